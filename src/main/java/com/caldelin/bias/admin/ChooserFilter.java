package com.caldelin.bias.admin;

import java.io.Serializable;

public class ChooserFilter implements Serializable
{
    /**
     * whether to include records which meet selection, or
     * those that don't.
     */
    public boolean select = true;

    /**
     * name field against which selection is made
     */
    public String name;
    
    /**
     * value of that field which is required.
     */
    public String value;
    
    /**
     * pass if the field is null (not specified)
     */
    public boolean passIfNull = false;
    
    protected boolean eval(boolean a){
         // Returns a when select is true and !a when it is false. For example, a match with select
         // false fails.
         return (a&&this.select)||(!a&&!this.select);
    }
}
