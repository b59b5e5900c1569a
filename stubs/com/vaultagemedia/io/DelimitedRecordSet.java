/* Stand-in for the outside library com.vaultagemedia.io: only the members BIAS calls. */
package com.vaultagemedia.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Records read from delimited text, one per line. The first line loaded is the header that names
 * the fields. A field that starts with a double quote runs to the next lone double quote and may
 * hold the delimiter; a doubled quote inside stands for one quote.
 */
public class DelimitedRecordSet
{
    private String token = ",";
    private List<String> lines = new ArrayList<String>();
    private String[] header = new String[0];
    private int position = -1;
    private String[] record = null;

    /**
     * @param delimiter the string between fields; "," unless set.
     */
    public void setToken(String delimiter)
    {
        token = delimiter;
    }

    /**
     * Reads all lines. The first gives the field names; next() then moves to the records that
     * follow it.
     */
    public void load(Reader in) throws IOException
    {
        BufferedReader br = new BufferedReader(in);
        List<String> read = new ArrayList<String>();
        String line;
        while ((line = br.readLine()) != null)
        {
            read.add(line);
        }
        header = read.isEmpty() ? new String[0] : parse(read.remove(0));
        lines = read;
        position = -1;
        record = null;
    }

    /**
     * Moves to the next record.
     *
     * @return 1 if the record has a value, 0 if all its fields are empty, -1 if there is no
     *         further record.
     */
    public int next()
    {
        position++;
        if (position >= lines.size())
        {
            position = lines.size();
            record = null;
            return -1;
        }
        record = parse(lines.get(position));
        for (String value : record)
        {
            if (value.length() > 0)
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * @return the value of the column in the current record, or null if it is empty or missing.
     * @throws IllegalStateException if there is no current record.
     */
    public String getString(int column)
    {
        return getField(column).getData();
    }

    /**
     * @return the value of the named field in the current record, or null if it is empty or the
     *         header has no such name.
     */
    public String getString(String fieldName)
    {
        for (int i = 0; i < header.length; i++)
        {
            if (header[i].equals(fieldName))
            {
                return getString(i);
            }
        }
        return null;
    }

    /**
     * @return the field at the index of the current record.
     * @throws IllegalStateException if there is no current record.
     */
    public Field getField(int index)
    {
        if (record == null)
        {
            throw new IllegalStateException("no current record");
        }
        String name = index < header.length ? header[index] : null;
        String data = index < record.length && record[index].length() > 0 ? record[index] : null;
        return new Field(name, data);
    }

    private String[] parse(String line)
    {
        List<String> result = new ArrayList<String>();
        int pos = 0;
        while (true)
        {
            StringBuilder value = new StringBuilder();
            if (line.startsWith("\"", pos))
            {
                pos++;
                while (pos < line.length())
                {
                    char c = line.charAt(pos++);
                    if (c != '"')
                    {
                        value.append(c);
                    }
                    else if (line.startsWith("\"", pos))
                    {
                        value.append('"');
                        pos++;
                    }
                    else
                    {
                        break;
                    }
                }
            }
            int end = line.indexOf(token, pos);
            if (end < 0)
            {
                value.append(line.substring(pos));
                result.add(value.toString());
                return result.toArray(new String[result.size()]);
            }
            value.append(line, pos, end);
            result.add(value.toString());
            pos = end + token.length();
        }
    }
}
