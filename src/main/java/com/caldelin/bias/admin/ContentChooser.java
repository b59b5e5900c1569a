/*
 * Narrows a list of web contents through filters and keeps a topic id alongside. getContents
 * returns the live list. Each addFilter replaces that list with the subset that passes the new
 * filter and then records the filter.
 */
package com.caldelin.bias.admin;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import java.io.Serializable;

/**
 * Define state/place-wise for browsing and selecting.
 */
public class ContentChooser extends Chooser implements Serializable 
{
    private WebContentList contents = new WebContentList();
    private int topicid;
    
    public ContentChooser()
    {
    }
    
    public WebContentList getContents()
    {
        return this.contents;
    }
    
    public ChooserFilter getFilter(int index)
    {
        // Filters only enter the list through addFilter, so each one is a ContentChooserFilter.
        return (ContentChooserFilter)filters.get(index);
    }
    
    public void addFilter(ChooserFilter filter)
    {
        // Any other ChooserFilter type throws ClassCastException here, before the contents or the
        // filter list change.
        ContentChooserFilter c_filter = (ContentChooserFilter)filter;
        WebContentList newlist = new WebContentList();
        for (int i = 0; i < this.contents.size(); i++)
        {
            WebContent content = this.contents.getContent(i);
            if (c_filter.pass(content))
            {
                newlist.add(content);
            }
        }
        // The new list is a fresh object, so a list obtained earlier from getContents still holds
        // the unfiltered items.
        this.contents = newlist;
        this.filters.add(filter);
    }
    
    public int getTopicid()
    {
        return this.topicid;
    }
    
    public void setTopicid(int value)
    {
        this.topicid = value;
    }

 
}
