package bias.jsp.widgets.textfilters;

/**
 * Utility class to help with text manipulation that doesn't use the regexpr
 * engine.
 * 
 */

public class FilterUtils {

    private static final String MATCH = "%MATCH%";

    /**
     * Returns a string which has all occurrences of the replace string replaced
     * by the replacement string.
     */
    public static String replaceAll(String buff, String match, String replacement) {
        // Null text gives null, a null match leaves the text unchanged, and a null replacement
        // deletes each match.
        if (buff == null)
            return null;
        if (match == null)
            return buff;
        if (replacement == null)
            replacement = "";

        StringBuffer sb = new StringBuffer(buff);
        replaceAll(sb, match, replacement);
        return sb.toString();
    }

    /**
     * Replace all instances of the matchtext string with the replacement string
     * in the given string buffer. All case insensitive.
     */
    public static void replaceAll(StringBuffer buff, String match, String replacement) {
        // Starting at -1 makes the first search begin at index 0, since String.indexOf treats a
        // negative start as zero. The loop ends when replace finds nothing more.
        int newpos = -1;
        do {
            newpos = replace(buff, match, replacement, newpos);
        } while (newpos > -1);
    }

    /**
     * Replaces text in a string buffer *
     * 
     * @param pos
     *            postion to start looking for
     * @return position just after the inserted replacement, or -1 if nothing
     *         was found (used for positioning another replace)
     */
    public static int replace(StringBuffer buff, String match, String replacement, int pos) {
        int newpos = indexOf(buff, match, pos);
        if (newpos == -1)
            return -1;
        //modify the replacement string if necessary
        replacement = modReplacement(replacement, match);
        buff.replace(newpos, newpos + match.length(), replacement);
        // Resuming after the inserted text stops a replacement that contains the match from being
        // matched again, e.g. "bob" replaced by "bobby".
        return newpos + replacement.length();
    }

    /**
     * If the replacement contains the match marker then replace the marker with match
     */
    private static String modReplacement(String replacement, String match) {
        if (replacement.indexOf(FilterUtils.MATCH) == -1)
            return replacement;
        return replacement.substring(0, replacement.indexOf(FilterUtils.MATCH)) + match
                + replacement.substring(replacement.indexOf(FilterUtils.MATCH) + FilterUtils.MATCH.length());
    }

    /**
     * Returns a string which has all occurrences of the match string wrapped
     * by the left and right replacement strings.
     */
    public static String replaceAll(String buff, String match, String replacementleft, String replacementright) {
        if (buff == null)
            return null;
        if (match == null)
            return buff;
        if (replacementleft == null)
            replacementleft = "";
        if (replacementright == null)
            replacementright = "";

        StringBuffer sb = new StringBuffer(buff);
        //modify the replacement string if necessary
        replacementleft = modReplacement(replacementleft, match);
        replacementright = modReplacement(replacementright, match);

        replaceAll(sb, match, replacementleft, replacementright);
        return sb.toString();
    }

    /**
     * Wrap all instances of the matchtext string with the replacement strings
     * in the given string buffer. All case insensitive.
     */
    public static void replaceAll(StringBuffer buff, String match, String replacementleft, String replacementright) {
        int newpos = -1;
        do {
            newpos = replace(buff, match, replacementleft, replacementright, newpos);
        } while (newpos > -1);
    }

    /**
     * Replaces text in a string buffer *
     * 
     * @param pos
     *            postion to start looking for
     * @return position just after the wrapped match, or -1 if nothing was
     *         found (used for positioning another replace)
     */
    public static int replace(StringBuffer buff, String match, String replacementleft, String replacementright,
            int pos) {
        int newpos = indexOf(buff, match, pos);
        if (newpos == -1)
            return -1;
        // The matched text stays in place, so its original case is kept.
        buff.insert(newpos, replacementleft);
        // The right side goes after the match, which has shifted by the left text. For example, "a
        // bob" with "<b>" and "</b>" finds the match at 2 and inserts the right side at 2+3+3=8,
        // giving "a <b>bob</b>". It returns 12, the end of the buffer.
        buff.insert(newpos + replacementleft.length() + match.length(), replacementright);
        return newpos + replacementleft.length() + replacementright.length() + match.length();
    }

    /**
     * Like the index of except that startpos is used and it does an insensitive
     * search.
     * 
     */
    private static int indexOf(StringBuffer buff, String tag, int pos) {
        // Both sides are lowercased so matching ignores case, and the whole buffer is copied and
        // lowercased on every call.
        return buff.toString().toLowerCase().indexOf(tag.toLowerCase(), pos);
    }

    /**
     * Test method
     */
    public static void main(String[] args) {
        // Prints the sample on one line, with every newline replaced by a space.
        System.out.print(replaceAll(LARGE_TEXT, "\n", " "));
    }

    //large amount of text to test search/replace speed, try replacing all \n with
    // a space (results in 1
    //line)- fairly nasty
    public static String LARGE_TEXT = "<html><head>\n" + "<meta name=\"keywords\" content=\"planners economists property advisors\">\n"
            + "  <meta name=\"description\" content=\"planners economists property advisors\">\n"
            + "  <title>Sample Consulting Group</title>\n"
            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n"
            + "</head>\n"
            + "<body bgcolor=\"#FFFFFF\" text=\"#000000\">\n"
            + "<!-- BIAS content query memberqry returned 6 -->\n"
            + "<table cellspacing=\"1\" cellpadding=\"4\">\n"
            + "  <tr>\n"
            + "    <td><a href=\"?actionid=home\">Home</a></td>\t\n"
            + "    <td><a href=\"?actionid=corporate\">Corporate Profile</a></td>\t\n"
            + "    <td><a href=\"?actionid=media\">In the Media</a></td>\t\n"
            + "    <td><a href=\"?actionid=presentations\">Presentations</a></td>\t\n"
            + "    <td><a href=\"?actionid=contact\">Contact Us</a></td>\n"
            + "\t\t<!-- BIAS FORM -->\n"
            + "<form action=\"default.jsp\" name=\"none\" enctype=\"multipart/form-data\" method=\"post\">\n"
            + "<input type=\"hidden\" name=\"actionid\" value=\"search\" />\n"
            + "\t<td><input name=\"search\" type=\"text\"></td>\n"
            + "\t<td><input name=\"searchBtn\" type=\"submit\" value=\"search\"></td>\t\n"
            + "</form>\n"
            + "  </tr>\n"
            + "</table>\n"
            + "Welcome Alex Example<br>\n"
            + "<a href=\"?actionid=members\">Members only area</a><br>\n"
            + "<a href=\"?actionid=profile\">Update profile</a><br> \n"
            + "  <!-- BIAS content query depqry returned 6 -->  \n"
            + "    <!-- management -->\n"
            + "    <!-- commercial -->    \n"
            + "    <a href=\"?actionid=department_management&department=commercial\">Update Commerecial Planning unit information</a><br>\n"
            + "    <!-- economic -->    \n"
            + "    <a href=\"?actionid=department_management&department=economic\">Update Economic Analysis unit information</a><br>\t  \n"
            + "    <!-- landuse -->    \n"
            + "    <a href=\"?actionid=department_management&department=landuse\">Update Land Use Planning unit information</a><br>" + "Hello\n";

}
