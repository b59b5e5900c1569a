/* Stand-in for the outside library com.vaultagemedia.apputils.logging: only the members BIAS calls. */
package com.vaultagemedia.apputils.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * A log that appends time-stamped lines to a file.
 */
public class FileLog implements Log
{
    private final String path;

    public FileLog(String path)
    {
        this.path = path;
    }

    /**
     * Appends one line. A line that cannot be written is printed to standard error instead.
     */
    public synchronized void log(String message)
    {
        try
        {
            PrintWriter out = new PrintWriter(new FileWriter(path, true));
            try
            {
                out.println(new Date() + " " + message);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException ex)
        {
            System.err.println(path + ": " + ex.getMessage() + ": " + message);
        }
    }
}
