/*
 * Narrows a list of users through profile filters and keeps a group name alongside. Each addFilter
 * keeps only the users that pass the new filter and then records that filter.
 */
package com.caldelin.bias.admin;

import bias.security.User;
import bias.security.UserList;

import java.io.Serializable;

/**
 * Define state/place-wise for browsing and selecting.
 */
public class UserChooser extends Chooser implements Serializable 
{
    private UserList users = new UserList();
    private String group;
    
    public UserChooser()
    {
        super();
    }
    
    public UserList getUsers()
    {
        return this.users;
    }
    
    public ChooserFilter getFilter(int index)
    {
        return (UserChooserFilter)filters.get(index);
    }
    
    public void addFilter(ChooserFilter filter)
    {
        // Any other ChooserFilter type throws ClassCastException here, before the users or the
        // filter list change.
        UserChooserFilter ufilter = (UserChooserFilter)filter;
        UserList newlist = new UserList();
        for (int i = 0; i < this.users.size(); i++)
        {
            User user = this.users.get(i);
            if (ufilter.pass(user))
            {
                newlist.add(user);
            }
        }
        // The new list is a fresh object, so a list obtained earlier from getUsers still holds the
        // unfiltered users.
        this.users = newlist;
        this.filters.add(filter);
    }
    
    public String getGroup()
    {
        return this.group;
    }
    
    public void setGroup(String value)
    {
        this.group = value;
    }

 
}
