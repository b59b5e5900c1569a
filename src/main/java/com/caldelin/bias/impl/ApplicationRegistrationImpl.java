/*
 * Keeps the table of hosted applications in the logon-service database, and creates or removes
 * applications together with their security records. newApplication checks the application limit,
 * optionally builds an on-disk folder tree, then inserts the application, its resource, an admin
 * group and an admin user and links them. removeApplication authenticates as the host's admin and
 * initialises the target application. It then deletes its rows, followed by its services and
 * presentation files. Listing and single lookups read the same four columns into Application
 * objects, and the host is dropped from the list.
 */
package com.caldelin.bias.impl;

import bias.app.Application;
import bias.app.ApplicationList;
import bias.app.ApplicationRegistration;
import bias.app.ApplicationServices;
import bias.app.BIAS;
import bias.app.ThrowBIASException;

import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ApplicationRegistrationImpl extends BasicJdbcService 
                      implements ApplicationRegistration 
{
  private static final long serialVersionUID = 1L;
  private boolean useBiasFolderForPrivateData = false;

  public ApplicationRegistrationImpl()
  {
    super();
    // The alias passed to DataSourceManager.get in newApplication and removeApplication.
    setDBAlias(SQL.DBALIAS_LOGONSERVICE);
  }

  @Override
  public Application getApplication()
  {
    try
    {
      return BIAS.getHostApplication();
    }
    catch(Exception ex)
    {
      ThrowBIASException.assertNotNull(this, null, "Host Application");
    }
    return null;
  }

  @Override
  public void updateApplication(Application application) throws Exception
  {
    PooledConnection pc = getConnection();
    PreparedStatement ps = null;

    try
    {
      ps = pc.prepareStatement(SQL.SQL_UPDATEAPPLICATION);

      // The row is matched by name (parameter 4), so this method cannot rename an application.
      checkField(ps,1,application.getDescription(),128);
      checkField(ps,2,application.getUrl(),128);
      ps.setInt(3,application.getActive()?1:0);
      ps.setString(4,application.getName());
      ps.executeUpdate();
    }
    finally
    {
      release(pc,ps,null);
    }
  }

  private void new_application(PooledConnection pc, String app_name,
                               String app_desc, String app_url) throws Exception
  {

      pc.execUpdate(SQL.SQL_INSERTAPPLICATION,
          new String[]{app_name, app_desc, app_url});
  }

  private long new_resource(PooledConnection pc, String realm,
                            String res_name, String res_desc, int res_inputid) throws Exception
  {
    long uniqueId = res_inputid;
    // A res_inputid of 0 means generate one; the generator value is negated, so generated resource
    // ids are negative, e.g. 17 becomes -17.
    if(res_inputid==0)
    {
      uniqueId = -pc.GEN_ID("gen_res_id");
    }
    String[] params = new String[]{Long.toString(uniqueId), res_name, res_desc, realm};
    pc.execUpdate(SQL.INSERT_RESOURCE,params);
    return uniqueId;
  }

  private long new_group(PooledConnection pc, String realm,
                         String group_name, String group_desc) throws Exception
  {
    long uniqueId = pc.GEN_ID("gen_group_id");
    // A null or empty description falls back to the group name.
    if(group_desc==null || group_desc.length()==0)
    {
      group_desc=group_name;      
    }
    String[] params = new String[]{Long.toString(uniqueId), group_name, group_desc, realm};
    pc.execUpdate(SQL.INSERT_GROUP,params);
    return uniqueId;
  }

  private void add_user_to_group(PooledConnection pc,
                                 long user_id, long group_id) throws Exception
  {
    String[] params = new String[]{Long.toString(user_id),Long.toString(group_id)};
    
    pc.execUpdate(SQL.INSERT_USERGROUP,params);
  }

  private long new_user(PooledConnection pc, String realm, String user_name,
                        String userpassword, String useremail, long userstart) throws Exception
  {
    long uniqueId = pc.GEN_ID("gen_user_id");
    // The start time is stored as decimal text like every other parameter; the email goes into a
    // separate attribute row keyed by the new id.
    String[] params = new String[]{Long.toString(uniqueId), user_name, userpassword, Long.toString(userstart), realm};
    pc.execUpdate(SQL.INSERT_USER,params);
    params = new String[]{Long.toString(uniqueId),useremail};
    pc.execUpdate(SQL.INSERT_USERATTRIB,params);
    return uniqueId;
  }
  
  
  private void setupDirOld(String domain, String subdomain) throws Exception
  {
    // Builds home/domain/subdomain/bias with app.properties, temp and users inside; only the first
    // two folders are checked, by existence rather than by mkdir's result, so an existing folder
    // is accepted.
    String appfiledir = BIAS.getConfiguration().getBiasHomeDir() + "/" + domain;

    File f = new File(appfiledir);
    f.mkdir();

    if(!f.exists())
    {
      throw new Exception("Application directory could not be created: "+appfiledir);
    }
    appfiledir += "/" + subdomain;
    f = new File(appfiledir);
    f.mkdir();
    if(!f.exists())
    {
      throw new Exception("Application directory could not be created: "+appfiledir);
    }

    appfiledir += "/bias";
    f = new File(appfiledir);
    f.mkdir();

    f = new File(appfiledir, "app.properties");
    f.createNewFile();

    f = new File(appfiledir, "temp");
    f.mkdir();
    
    f = new File(appfiledir, "users");
    f.mkdir();
  }

  @Override
  public void newApplication(Application application,
                          String adminUserName, String adminemail) throws Exception
  {
    // Refuses once the count of non-host applications reaches the maximum; e.g. a maximum of 5
    // with 5 listed throws.
    if(BIAS.getMaxApplications()<=this.getApplications().size())
    {
      ThrowBIASException.exceedsMaxApplications(
              BIAS.getMaxApplications());  
    }
    
    if(useBiasFolderForPrivateData)
    {
      setupDirOld(application.getDomain(), application.getSubdomain());
    }
    
    PooledConnection pc = DataSourceManager.get(this,this.getDBAlias());

    try
    {
      // The admin user is linked to the group only after both ids exist, and updateApplication
      // runs last to write the active flag, which the insert does not receive.
      new_application(pc, application.getName(), application.getDescription(), application.getUrl());
      new_resource(pc, application.getName(), application.getName(), "application", 0);
      long admingroupid = new_group(pc, application.getName(), "admin" , "administrator");
      // The admin user gets the configured bias.adminpassword, and its start time comes from the
      // system clock.
      long adminuserid = new_user(pc, application.getName(), adminUserName, BIAS.getConfiguration().getProperty("bias.adminpassword") , adminemail, System.currentTimeMillis());
      add_user_to_group(pc, adminuserid, admingroupid);
      updateApplication(application);
    }
    finally
    {
      DataSourceManager.release(pc,null,null);
    }  
  }

  private void deleteFiles(File root)
  {
    File[] files = root.listFiles();
    // Recurses before deleting, so each directory is emptied before its own delete.
    for(int i=0;i<files.length;i++)
    {
      if(files[i].isDirectory())
      {
         deleteFiles(files[i]);
      }
      files[i].delete();
    }
  }

  @Override
  public void removeApplication(String appname, String rootpassword) throws Exception
  {
    debug("REMOVING: "+appname);
    // Only the root user, the admin user of the host application, may remove an application: a
    // wrong password throws here, before anything is deleted.
    Application host = getApplication();
    host.getRealm().getAuthentication().authenticate(host.getRealm().getElementManager().getAdminUser().getName(), rootpassword);
    Application app = this.getApplication(appname);
    
    try
    {
      // The application is initialised before its rows go, so its services and configuration are
      // available for the cleanup after the delete; a non-Exception throwable is wrapped in an
      // Exception.
      app.init();
    }
    catch(Throwable th)
    {
      if(th instanceof Exception)
        throw (Exception)th;
      
      throw new Exception(th);
    }
    
    PooledConnection pc = DataSourceManager.get(this,this.getDBAlias());
    try
    {
      // Deletes run in this order, from attribute, activity and link rows up to the application
      // row itself; each statement takes only the application name.
      pc.execUpdate(SQL.DELETE_USERATTRIB, appname);
      pc.execUpdate(SQL.DELETE_USERACTIVITY, appname);
      pc.execUpdate(SQL.DELETE_USERGROUP, appname);
      pc.execUpdate(SQL.DELETE_RESOURCEGROUP, appname);
      pc.execUpdate(SQL.DELETE_GROUP_GROUPID, appname);
      pc.execUpdate(SQL.DELETE_USER, appname);
      pc.execUpdate(SQL.DELETE_GROUP, appname);
      pc.execUpdate(SQL.DELETE_RESOURCE, appname);
      pc.execUpdate(SQL.DELETE_APPLICATION, appname);
    }
    finally
    {
     DataSourceManager.release(pc,null,null);
    }
    
    ApplicationServices services = app.getServices();
    
    // Service removal and file deletion are best effort: their failures are ignored once the
    // database rows are already gone.
    try{
    services.removeAll();
    }catch(Exception e)
    {
    }
    
    try{
    File file = new File(app.getConfiguration().getPresentationDir());
    this.deleteFiles(file);
    file.delete();
    }catch(Exception e)
    {
    }
  }

  @Override
  public ApplicationList getApplications() throws Exception
  {
    ApplicationList result = new ApplicationList();
    
    PooledConnection pc = getConnection();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = pc.prepareStatement(SQL.SQL_GETAPPLICATIONS);
      rs = ps.executeQuery();
      while(rs.next())
      {
        Application app = new Application();
        app.setName(rs.getString(1));
        app.setDescription(rs.getString(2));
        app.setUrl(rs.getString(3));
        app.setActive(rs.getBoolean(4));
        result.add(app);
      }
      
      // The host application is dropped, so listings and counts cover hosted applications only.
      result.remove("host");
      
      return result;
    }
    finally
    {
      release(pc,ps,rs);
    }  
  }

  @Override
  public Application getApplication(String name) throws Exception
  {

    return getApplicationFromDB(name);
  }

  private Application getApplicationFromDB(String name) throws Exception
  {
    Application result = null;

    PooledConnection pc = getConnection();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = pc.prepareStatement(SQL.SQL_GETAPPLICATION);
      ps.setString(1,name);
      rs = ps.executeQuery();
      if(rs.next())
      {
        result = new Application();
        result.setName(rs.getString(1));
        result.setDescription(rs.getString(2));
        result.setUrl(rs.getString(3));
        result.setActive(rs.getBoolean(4));
      }
      // A missing row goes to applicationNotFound; the final null is returned only if that call
      // does not throw.
      if(result!=null)
      {
        return result;
      }
      ThrowBIASException.applicationNotFound(name);
    }
    finally
    {
      release(pc,ps,rs);
    }
    return null;
  }

  /**
   * Any failure while reading the list counts as zero applications.
   */
  public int size()
  {
    try
    {
      return getApplications().size();
    }
    catch(Exception ex)
    {
    }
    return 0;
  }

  public static void main(String[] args) throws Throwable
  {
    System.out.println("Application registration utility");
    
    System.out.println("Parameters: BIAS_CONFIG_FILE APP_NAME APP_URL ADMIN_USERNAME, ADMIN_EMAIL");

    // Arguments in order: config file, application name, URL, admin user name, admin email; fewer
    // than five throws ArrayIndexOutOfBoundsException.
    BIAS.init(args[0]);

    ApplicationRegistrationImpl am =
    (ApplicationRegistrationImpl)BIAS.getApplicationRegistration();

    Application app = new Application();
    app.setName(args[1]);
    app.setDescription("New application "+args[1]);
    app.setUrl(args[2]);
    am.newApplication(app,args[3],args[4]);
  }
}
