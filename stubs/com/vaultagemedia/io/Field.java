/* Stand-in for the outside library com.vaultagemedia.io: only the members BIAS calls. */
package com.vaultagemedia.io;

/**
 * One field of a record: its name from the header line and its value.
 */
public class Field
{
    private final String name;
    private final String data;

    public Field(String name, String data)
    {
        this.name = name;
        this.data = data;
    }

    /**
     * @return the field name, or null if the header has no name at its place.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the value, or null if it is empty or missing from the record.
     */
    public String getData()
    {
        return data;
    }
}
