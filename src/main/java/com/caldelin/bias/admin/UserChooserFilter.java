/*
 * Matches the user profile entry named by name against value, ignoring case; select inverts the
 * match, and passIfNull decides a missing entry.
 */
package com.caldelin.bias.admin;

import bias.security.User;

import java.io.Serializable;

/**
 * Define the user/s to be chosen by a profile field.
 */
public class UserChooserFilter extends ChooserFilter implements Serializable 
{
    /**
     * A fixed serialization id, so changes to the class do not change the id Java would otherwise
     * compute.
     */
    private static final long serialVersionUID = 1L;

    public boolean pass(User user)
    {            
        String actualvalue = user.getProfile().get(this.name);
        
        if (actualvalue == null){
            return this.passIfNull;
        }
        return eval(actualvalue.equalsIgnoreCase(this.value));
    }
 
}
