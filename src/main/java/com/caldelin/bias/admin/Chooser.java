package com.caldelin.bias.admin;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Filters are applied in the order they were added. Each one narrows the current list, and removed
 * records never come back. Serializable, so that a chooser keeps its filters and return address.
 */
public abstract class Chooser implements Serializable
{
    /**
     * filters applied so far.
     */
    protected ArrayList filters = new ArrayList();
    
    /**
     * uri for displaying result, including name of parameter
     * for passing record/s chosen.
     */
    private String address;
    
    public int filterSize()
    {
        return filters.size();
    }
    
    /**
     * Subclasses cast to their own filter type, so passing another type throws ClassCastException.
     */
    public abstract ChooserFilter getFilter(int index);
    
    public abstract void addFilter(ChooserFilter filter);
    
    public String getReturnAddress()
    {
        return this.address;
    }
    
    public void setReturnAddress(String value)
    {
        this.address = value;
    }
}
