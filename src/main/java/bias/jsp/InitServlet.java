/*
 * Starts the BIAS runtime when the servlet container loads this servlet, and stops it when the
 * servlet is taken down. Startup finds the ini file, makes GMT the JVM default time zone,
 * initializes BIAS, validates the product license for this edition and applies the license's
 * application limit. Each stage prints a failure to standard output and returns the throwable
 * instead of throwing it, so the caller decides what happens next.
 */
package bias.jsp;

import bias.app.BIAS;
import bias.app.BIASConfiguration;
import bias.app.BiasDatasourceException;

import com.vaultagemedia.licensing.LicenseFile;
import com.vaultagemedia.licensing.ProductLicense;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;

import java.sql.SQLException;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * BIAS web server initialization class.
 * <p>
 * Loads the configuration, initializes BIAS with the GMT time zone as default,
 * validates the product license and applies the licensed application limit.
 * </p>
 */
public class InitServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  /** the sub-version identification number of this product. */
  public static final String VERSION="0.77";
  /** the edition identification token of this product, used to look up its license. */
  public static final String edition="bias2";
  
  @Override
  public void init(ServletConfig config) throws ServletException {
    String inifile=config.getInitParameter("inifile");
    // A blank or missing init parameter falls back to the 'inifile' JVM system property, which may
    // itself be null.
    if(inifile==null||inifile.trim().equals("")) inifile=System.getProperty("inifile");
	Throwable ex=null;
	ex=init(inifile);
	// A failed startup stops BIAS with its cause, yet super.init still runs below.
	if(ex!=null)
      BIAS.stop(ex);
	super.init(config);
  }

  public Throwable init(String inifile) throws ServletException {
    BIASConfiguration conf=new BIASConfiguration();
	// A configuration load failure is the one case that is thrown, wrapped in ServletException,
	// instead of returned.
	try {BIASConfiguration.init(inifile);}catch(Throwable ex){throw new ServletException(ex);}
    return init(conf);
  }
  
  /**
   * Returns null only when every stage succeeds; otherwise it prints and returns the first
   * throwable met.
   */
  public Throwable init(BIASConfiguration conf) {
    String err_Any="BIAS 2 encountered an error when initializing";
    String err_DB2="Check database services are started and firewalls are configured for access";
    try {
	  // Set before BIAS.init so the runtime sees GMT as the default; this changes the default for
	  // the whole JVM.
	  TimeZone.setDefault(new SimpleTimeZone(0, "GMT+00:00"));
      BIAS.init(conf);
      info(BIAS.getFormatter().formatMessage(20,getVersion()));
    }
    catch(BiasDatasourceException ex) {
      // Datasource and SQL failures add the hint about database services and firewalls, while
      // other failures print no second line.
      printError(ex,err_Any,err_DB2);
	  return ex;
    }
    catch(SQLException ex) {
      printError(ex,err_Any,err_DB2);
	  return ex;
    }
    catch(Throwable ex) {
      printError(ex,err_Any,null);
		return ex;
    }
    LicenseFile lf=new LicenseFile();
    ProductLicense license=null;
    try {
      BIAS.getConfiguration();
      lf.load(BIASConfiguration.getProperty("license"));
      license=lf.getProductLicense(edition);
      try {
        license.validate();
      }
      catch(Exception ex) {
        printError(ex,BIAS.getFormatter().formatMessage(75,getVersion()),"");
		return ex;
      }
    }
    catch(Throwable ex) {
      printError(ex,BIAS.getFormatter().formatMessage(74,getVersion()),ex.getClass().getName()+": '"+ex.getMessage()+"'");
      ex.printStackTrace();
      return ex;
    }
    try {
      // A maxapplications value that is not a decimal integer, such as '10x', throws
      // NumberFormatException and is reported with message 74, as a license load failure is.
      int applications=Integer.parseInt(license.getProperty("maxapplications"));
      BIAS.setMaxApplications(applications);
      return null;
    }
    catch(NumberFormatException ex) {
      printError(ex,BIAS.getFormatter().formatMessage(74,getVersion()),ex.getClass().getName()+": '"+ex.getMessage()+"'");
      return ex;
    }
  }

  public void destroy() {
    try {
      info("BIAS 2 IS SHUTTING DOWN");
      // Any failure while stopping is swallowed so container shutdown carries on.
      BIAS.stop();
    }
    catch(Throwable e) {
    }
  }

  private void printError(Throwable ex,String line1,String line2) {
    info("");info("");info("");
    // A null line is skipped, while an empty string prints as a blank line.
    if(line1!=null) info(line1.toUpperCase());if(line2!=null)info(line2.toUpperCase());
    info("Version: 3.4 Build: 184");info("Utilities Version: 3.263");
    info(ex.getClass().getName()+": '"+ex.getMessage()+"'");
    info("");info("");
  }

  private void info(String value) {
    System.out.println(value);
  }

  public String getServletInfo() {
    return "BIAS 2 initialization servlet";
  }

  private String getVersion() {
    StringBuffer sb=new StringBuffer();
    // Yields '3.4 (build 184)', the text passed into messages 20, 74 and 75.
    sb.append("3.4");sb.append(" (build ");sb.append(184);sb.append(')');
    return sb.toString();
  }
}
