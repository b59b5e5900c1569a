/* Stand-in for the outside library com.vaultagemedia.io: only the members BIAS calls. */
package com.vaultagemedia.io;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringTool
{
    private StringTool()
    {
    }

    /**
     * Pads a string with a fill character up to a length, e.g. pad("5", 2, false, '0') gives "05".
     * A string already that long or longer is returned as it is.
     *
     * @param right true to add the fill on the right, false on the left.
     */
    public static String pad(String s, int length, boolean right, char fill)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < length; i++)
        {
            sb.append(fill);
        }
        return right ? s + sb : sb + s;
    }

    /**
     * Makes a string safe to show in an HTML page: the characters &amp; &lt; &gt; &quot; and '
     * become entities. null stays null.
     */
    public static String sanitize(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Splits at every occurrence of the delimiter, with no escapes: "a|b||c" gives "a", "b", ""
     * and "c".
     */
    public static String[] split(String s, char delimiter)
    {
        List<String> result = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(delimiter, start)) >= 0)
        {
            result.add(s.substring(start, pos));
            start = pos + 1;
        }
        result.add(s.substring(start));
        return result.toArray(new String[result.size()]);
    }
}
