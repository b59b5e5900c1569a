/* Stand-in for the outside library com.vaultagemedia.i18n: only the members BIAS calls. */
package com.vaultagemedia.i18n;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Numbered messages read from a properties file ("4=Date {0} of tag {1} ..."). The texts follow
 * java.text.MessageFormat: {0}, {1}... take the arguments, and a single quote must be doubled.
 */
public class MessageFormatter
{
    private final Properties messages = new Properties();

    /**
     * @param path the message properties file.
     * @throws IOException if the file cannot be read.
     */
    public MessageFormatter(String path) throws IOException
    {
        InputStream in = new FileInputStream(path);
        try
        {
            messages.load(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * @param id the message number.
     * @param args the values for {0}, {1}...
     * @return the message text with the arguments put in. A number the file does not have gives
     *         "message #id" followed by the arguments.
     */
    public String formatMessage(int id, Object... args)
    {
        String pattern = messages.getProperty(Integer.toString(id));
        if (pattern == null)
        {
            StringBuilder sb = new StringBuilder("message #" + id);
            for (Object arg : args)
            {
                sb.append(" : ").append(arg);
            }
            return sb.toString();
        }
        return MessageFormat.format(pattern, args);
    }
}
