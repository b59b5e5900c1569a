/*
 * Matches the content key part named by name against value, ignoring case; select inverts the
 * match, and passIfNull decides a missing part.
 */
package com.caldelin.bias.admin;

import bias.app.contman.WebContent;

import java.io.Serializable;

/**
 * Define the record/s to be chosen.
 */
public class ContentChooserFilter extends ChooserFilter implements Serializable 
{
    
    public boolean pass(WebContent content)
    {
        String actualvalue = content.getKey().getPart(this.name);
        if (actualvalue == null){
            return this.passIfNull;
        }
        return eval(actualvalue.equalsIgnoreCase(this.value));
    }
 
}
