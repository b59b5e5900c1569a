/* Stand-in for the outside library com.vaultagemedia.apputils: only the members BIAS calls. */
package com.vaultagemedia.apputils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * File helpers.
 */
public class CopyUtils
{
    private CopyUtils()
    {
    }

    /**
     * Reads a file in java.util.Properties format.
     *
     * @param file the file to read.
     * @return the properties it holds.
     * @throws IOException if the file cannot be read.
     */
    public static Properties loadProperties(File file) throws IOException
    {
        Properties result = new Properties();
        InputStream in = new FileInputStream(file);
        try
        {
            result.load(in);
        }
        finally
        {
            in.close();
        }
        return result;
    }

    /**
     * Writes the rest of the stream to the file, replacing the file if it exists. The stream is
     * left open for the caller to close.
     */
    public static void copy(InputStream in, File to) throws IOException
    {
        Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
