package bias.jsp.widgets.textfilters;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Strips HTML tags from text, including tags that span several lines.
 * 
 */

public class NoHTMLFilter implements BIASTextFilter {

    public void init(String match, String instructions) throws Exception {
    }

    public String filter(Object d) throws FilterException {
        //strip out every single HTML tag (includes detection of inner html
        // too)
        String result = "";
        try {
            // Non-String input and null both end in a FilterException. readLine drops the line
            // breaks, so the result is one line.
            BufferedReader br = new BufferedReader(new StringReader((String) d));
            String line = br.readLine();
            //if a < exists and the first > comes before it then you know
            //you are inside nested stuff
            boolean insideHTML = (line != null && line.indexOf(">") != -1 && line.indexOf(">") < line.indexOf("<"));
            // insideHTML carries an unclosed tag from one line to the next, so the following line
            // is dropped up to its first '>'.
            while (line != null) {
                int gtindex;
                int ltindex;

                if (insideHTML) {
                    gtindex = line.indexOf(">");
                    if (gtindex != -1) {
                        insideHTML = false;
                        line = line.substring(gtindex + 1);
                    } else {
                        insideHTML = true;
                        //insideHTML - complete line is html so skip
                        line = "";
                    }
                }
                // Text before each '<' is kept and the line is cut after its first '>'. A '<' with
                // no '>' left on the line drops the rest and marks the next line as inside a tag.
                ltindex = line.indexOf("<");
                while (ltindex != -1) {
                    result += line.substring(0, ltindex);
                    gtindex = line.indexOf(">");
                    if (gtindex != -1) {
                        line = line.substring(gtindex + 1);
                    } else
                        {
                        //end of line is html so skip it and switch status
                        insideHTML = true;
                        //get rid of remainder of line as you are in html now
                        line = "";
                    }
                    ltindex = line.indexOf("<");
                }

                result += line;
                line = br.readLine();
            }

            return result;
        } catch (Exception ex) {
            throw new FilterException(this, ex);
        }
    }

    public static void main(String args[]) {
        NoHTMLFilter nhm = new NoHTMLFilter();
        try {
            System.out.print(nhm.filter(FilterUtils.LARGE_TEXT));
        } catch (FilterException e) {
            e.printStackTrace();
        }
    }
}
