package bias.jsp.widgets.textfilters;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This filter takes keywords and highlights them in a body of text. It is very
 * similar to the Google search results page.
 * 
 */

public class HTMLHighlightFilter implements BIASTextFilter {

    private Object[] mymatch = new String[] {};
    private String replacementleft;
    private String replacementright;

    public static void main(String[] args) throws Exception {
        HTMLHighlightFilter hf = new HTMLHighlightFilter();
        //two words to test the breaking muliple word mechanism
        hf.init("alice bob", "<font color=\"red\">|</font>");
        System.out.println(hf.filter("bob is The best web developer in the world and so is his friend, Alice."));

    }

    public void init(String match, String instructions) throws Exception {

        // Keywords are split on both commas and spaces, so "alice bob" and "alice,bob" both give
        // two keywords. Match must be non-null.
        StringTokenizer st = new StringTokenizer(match, ",");
        ArrayList tokens = new ArrayList();
        while (st.hasMoreTokens()) {
            StringTokenizer st2 = new StringTokenizer(st.nextToken(), " ");
            while (st2.hasMoreTokens()) {
                tokens.add(st2.nextToken());
            }
        }
        // With no keywords the instructions are never read, and filter returns its input
        // unchanged.
        if (tokens.size() == 0)
            return;

        //tokenize the replacement instructions
        //they are always the same - just on either side of the replacement text
        replacementleft = instructions.substring(0, instructions.indexOf('|'));
        // Text before the first '|' goes before each keyword and the rest goes after it.
        // Instructions without a '|' make init throw.
        replacementright = instructions.substring(instructions.indexOf('|') + 1);

        mymatch = tokens.toArray();

    }

    public String filter(Object d) throws FilterException {
        try {
            return filter(d.toString());
        } catch (Exception ex) {
            throw new FilterException(this, ex);
        }
    }

    public String filter(String value) throws Exception {
        if (mymatch.length == 0)
            return value;
        // Matching is case-insensitive and the found text keeps its case, so the sample turns
        // "Alice." into "<font color="red">Alice</font>.".
        String result = FilterUtils.replaceAll(value, (String) mymatch[0], replacementleft, replacementright);
        for (int i = 1; i < mymatch.length; i++)
            result = FilterUtils.replaceAll(result, (String) mymatch[i], replacementleft, replacementright);
        return result;
    }

}
