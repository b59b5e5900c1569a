package bias.jsp.widgets.textfilters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * BreakFilter replaces all new line (\n,\r) char. with the replacement text
 * (a space by default)
 */

public class BreakFilter implements BIASTextFilter {

    /**
     * Null instructions keep this single space.
     */
    private String replacement = " ";

    public void init(String match, String instructions) {
        if (instructions != null)
            replacement = instructions;
    }

    /**
     * Non-String input yields null. Lines are joined with the replacement only between them, and
     * readLine treats "\r\n" as one break, so "a\r\nb\n" becomes "a b" with no trailing
     * replacement. Empty text gives "".
     */
    public String filter(Object value) throws FilterException {
        if (!(value instanceof String))
            return null;
        String text = (String) value;
        String result = "";
        try {
            BufferedReader br = new BufferedReader(new StringReader(text));

            String line = br.readLine();

            while (line != null) {
                //replace all breaks with something nicer
                while (line.indexOf("\n") != -1 || line.indexOf("\r") != -1) {
                    int index = line.indexOf("\n");
                    if (index == -1)
                        index = line.indexOf("\r");
                    line = line.substring(0, index) + replacement + line.substring(index + 1);
                }

                result += line;
                line = br.readLine();
                //remove all breaks that aren't followed by another line.
                if (line != null)
                    result += replacement;

            }

        } catch (IOException ex) {
            //this should never happen;
            throw new FilterException(this, ex);
        }
        return result;
    }

}
