/*
 * Checks whether an operation is permitted, with its parameters given either as a map or as a
 * single name and value. Only user.upload is handled: its size is compared to the user.filelimit
 * configuration property. A null operation, or any other operation, throws
 * InvalidAlgorithmParameterException.
 */
package com.caldelin.bias.impl;

import bias.app.ApplicationPermissions;
import bias.app.ServiceImplBase;

import java.security.InvalidAlgorithmParameterException;
import java.util.Map;
import java.util.Properties;

public class ApplicationPermissionsImpl extends ServiceImplBase 
                      implements ApplicationPermissions 
{
  private static final long serialVersionUID = 1L;
  
  @Override
  public void check(String operation, 
                    String propertyname,
                    String propertyvalue) throws Exception
  {
    Properties map = new Properties();
    
    map.setProperty(propertyname, propertyvalue);
    
    this.check(operation, map);
  }
  
  @Override
  public void check(String operation, Map params) throws Exception
  {
    checkInvalidParameter(operation,"operation");
    
    if(operation.equals("user.upload"))
    {   
      // The size is read through toString and parsed as an int, so params must hold a numeric size
      // entry.
      checkUserUploadSizeLimit(Integer.parseInt(params.get("size").toString()));
      return;
    }
    
    checkInvalidParameter(null, operation);
  }

  private void checkUserUploadSizeLimit(int filesize) throws Exception
  {
    // A size equal to the limit is allowed; only a larger size is refused.
    if(filesize>Integer.parseInt(getApplication().getConfiguration().getProperty("user.filelimit")))
    {
      this.throwPermissionException("Size exceeds limit: "
                                    +getApplication().getConfiguration().getProperty("user.filelimit"));
    }
  }

  private void throwPermissionException(String rule) throws Exception
  {
    throw new Exception();
  }
  
  private void checkInvalidParameter(Object param, String name) throws Exception
  {
    if(param==null)
    {
      throw new InvalidAlgorithmParameterException(name);
    }
  }
}
