/* Stand-in for the outside library com.vaultagemedia.apputils: only the members BIAS calls. */
package com.vaultagemedia.apputils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The printed stack trace of a throwable, as text.
 */
public class StackTrace
{
    private final Throwable throwable;

    public StackTrace(Throwable throwable)
    {
        this.throwable = throwable;
    }

    /**
     * @return the stack trace as printStackTrace would print it.
     */
    public String toString()
    {
        return toString(throwable);
    }

    public static String toString(Throwable throwable)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
