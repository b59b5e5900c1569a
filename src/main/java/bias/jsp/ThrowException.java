package bias.jsp;

import bias.app.BIAS;
import bias.security.BiasSecurityException;

import com.vaultagemedia.i18n.MessageFormatter;

import jakarta.servlet.ServletException;
import jakarta.servlet.jsp.JspTagException;

/**
 * Central point for throwing exceptions with localised messages from the
 * BIAS message formatter.
 */
public class ThrowException {
  /**
   * The formatter is read once, when the class loads. BIAS must be initialized first, and later
   * formatter changes are not seen.
   */
  private static MessageFormatter formatter = BIAS.getFormatter();

  private ThrowException() {
  }

  /**
   * The application attribute has not been indicated for a BIAS-extended
   * web page.
   * @param tagname String
   * @throws Exception
   */
  public static void applicationNotSpecifiedInTag(String tagname) throws Exception {
    // Every method here always throws; callers needing a return value must follow the call with
    // code that is never reached.
    throw new Exception(formatter.formatMessage(1,tagname));
  }

  /**
   * The user has attempted to process an empty cart.
   * @throws Exception
   */
  public static void cartIsEmpty() throws Exception {
    throw new Exception(formatter.formatMessage(2));
  }

  /**
   * A text filter was requested by name, but the text filter does not exist.
   * @param name String - The supplied name of the filter
   * @throws Exception
   */
  public static void textFilterNotFound(String name) throws Exception {
    throw new Exception(formatter.formatMessage(3,name));
  }

  /**
   * The parameter type is unknown.
   * @param paramtype
   * @throws Exception
   */
  public static void tagParamTypeNotRecognized(String paramtype) throws Exception {
    throw new Exception(formatter.formatMessage(7,paramtype));
  }

  /**
   * A query tag could not be processed by date.
   * @param widget
   * @param tagname
   * @throws Exception
   */
  public static void queryTagNotByDate(String widget, String tagname) throws Exception {
    // Message 17 receives widget first, then tagname.
    throw new Exception(formatter.formatMessage(17,widget,tagname));
  }

  /**
   * An attribute expecting a Date type could not be transformed from the
   * supplied value.
   * @param tagname
   * @param argname
   * @param argvalue
   * @throws Exception
   */
  public static void dateParameterIncorrectFormat(String tagname, String argname, String argvalue) throws Exception {
    // Message 4 takes argname, tagname, argvalue, which is not the parameter order.
    Object[] args={argname,tagname,argvalue};
    throw new Exception(formatter.formatMessage(4,args));
  }

  /**
   * The submitted form request or button press is not supported.
   * @param fireactionid
   * @throws Exception
   */
  public static void actionNotSupported(String fireactionid) throws Exception {
    throw new Exception(formatter.formatMessage(5,fireactionid));
  }

  /**
   * A general purpose method to simply apply an exception to a <code>JspTagException</code> and
   * throw it.
   * @param ex Exception
   * @throws JspTagException
   */
  public static void throwJspTagException(Exception ex) throws JspTagException {
    // Only the message survives in the JspTagException, so the stack trace is printed here first.
    ex.printStackTrace();
    throw new JspTagException(ex.getMessage());
  }

  /**
   * A general purpose method to simply apply an exception to a <code>ServletException</code> and
   * throw it.
   * @param ex Exception
   * @throws ServletException
   */
  public static void throwServletException(Exception ex) throws ServletException {
    // Unlike the JSP variant, the original exception is kept as the cause.
    throw new ServletException(ex);
  }

  /**
   * The parent content item of a tag could not be found.
   * @param property
   * @throws JspTagException
   */
  public static void contentItemParentNotFound(String property) throws JspTagException {
    throw new JspTagException(formatter.formatMessage(18,property));
  }

  /**
   * The transaction of the named form requires a logon.
   * @param formname String
   * @throws Exception
   */
  public static void transactionRequiresLogon(String formname) throws Exception {
    throw new Exception(formatter.formatMessage(19,formname));
  }

  /**
   * A tag or form request has referenced a transaction named <tt>txnname</tt> which
   * does not exist.
   * @param txnname String - the name of the transaction that did not exist
   * @throws Exception with message details
   */
  public static void transactionNotFound(String txnname) throws Exception {
    throw new Exception(formatter.formatMessage(14,txnname));
  }

  /**
   * No valid session exists for the given session id.
   * @param sessionid
   * @throws BiasSecurityException
   */
  public static void sessionNotFound(String sessionid) throws BiasSecurityException {
    // The message is the raw session id, not a formatted text.
    throw new BiasSecurityException(null,null,sessionid);
  }

  /**
   * The admin group cannot be modified.
   * @throws BiasSecurityException
   */
  public static void cannotModifyAdminGroup() throws BiasSecurityException {
    throw new BiasSecurityException(null,null,formatter.formatMessage(15));
  }

  /**
   * The admin user cannot be deleted.
   * @throws BiasSecurityException
   */
  public static void cannotDeleteAdminUser() throws BiasSecurityException {
    throw new BiasSecurityException(null,null,formatter.formatMessage(16));
  }

  /**
   * A permission was checked for a user, but the permission does not exist.
   * @param name the name of the permission
   * @throws Exception with a message that contains information about the name of the permission
   */
  public static void noSuchPermission(String name) throws Exception {
    throw new Exception(formatter.formatMessage(12,name));
  }

  /**
   * The query datasource is unavailable.
   * @throws Exception
   */
  public static void queryDatasourceUnavailable() throws Exception {
    throw new Exception(formatter.formatMessage(9));
  }

  /**
   * Stream is not available to the tag.
   * @throws Exception
   */
  public static void streamNotSpecified() throws Exception {
    throw new Exception(formatter.formatMessage(8));
  }

  /**
   * A query tag was declared with a query type that is not supported.
   * @param tagname String - The name of the BIAS query tag.
   * @param name String - The name of the reference that was not found.
   * @throws Exception
   */
  public static void queryTypeNotSupported(String tagname,String name) throws Exception {
    // Only name is passed to message 6.
    throw new Exception(formatter.formatMessage(6,name));
  }

  /**
   * The query was not found.
   * @param name String
   * @throws Exception
   */
  public static void queryNotFound(String name) throws Exception {
    throw new Exception(formatter.formatMessage(13,name));
  }

  /**
   * A parameter expected to hold a double value was missing or invalid.
   * @param name
   * @param value
   * @throws ParameterNotFoundException
   */
  public static void assertDoubleFailed(String name, String value) throws ParameterNotFoundException {
    // The assert* methods differ only in which ParameterNotFoundException constructor they use:
    // name, name and value, or name, value and format.
    throw new ParameterNotFoundException(name, value);
  }

  /**
   * A parameter expected to hold an integer value was missing or invalid.
   * @param name String
   * @param value
   * @throws ParameterNotFoundException
   */
  public static void assertIntFailed(String name, String value) throws ParameterNotFoundException {
    throw new ParameterNotFoundException(name, value);
  }

  /**
   * A parameter expected to hold a date in the given format was missing or invalid.
   * @param name
   * @param value
   * @param format
   * @throws ParameterNotFoundException
   */
  public static void assertDateFailed(String name, String value, String format) throws ParameterNotFoundException {
    throw new ParameterNotFoundException(name, value, format);
  }

  /**
   * A parameter expected to hold a string value was missing.
   * @param name
   * @throws ParameterNotFoundException
   */
  public static void assertStringFailed(String name) throws ParameterNotFoundException {
    throw new ParameterNotFoundException(name);
  }

  /**
   * A parameter expected to hold a boolean value was missing.
   * @param name String
   * @throws ParameterNotFoundException
   */
  public static void assertBooleanFailed(String name) throws ParameterNotFoundException {
    throw new ParameterNotFoundException(name);
  }

  /**
   * Indicates that the request expecting a multi-part HTTP post was not
   * sent with the correct information.
   * @throws Exception
   */
  public static void requestNotMulti() throws Exception {
    throw new Exception(formatter.formatMessage(10));
  }

  /**
   * The number of allowed users has been exceeded.
   * @param users_allowed
   * @throws Exception
   */
  public static void exceededUserLimit(int users_allowed) throws Exception {
    // The limit reaches the formatter as plain decimal text; for example, 1000 becomes "1000".
    throw new Exception(formatter.formatMessage(11,Integer.toString(users_allowed)));
  }
  
  /**
   * A request was processed with a parameter type that is not known to BIAS.
   * @param paramname the parameter name
   * @param badvalue the value of the parameter or value type that didn't make sense
   * @param allowedParams a list of the valid parameter types
   * @throws Exception
   */
  public static void paramTypeNotRecognized(String paramname, String badvalue, String allowedParams) throws Exception {
    String[] params={paramname,badvalue,allowedParams};
    // Message 73 takes paramname, badvalue, allowedParams in that order.
    throw new Exception(formatter.formatMessage(73,params));
  }

  /**
   * An email address provided to a method did not look like an email address.
   * @param address
   * @throws Exception
   */
  public static void invalidEmailAddress(String address) throws Exception {
    throw new Exception(formatter.formatMessage(77,address));
  }

  /**
   * A query was run with more than the specified number of results.
   * @param number The number of results returned
   * @param limit The maximum requested by the application for display
   * @throws Exception
   */
  @SuppressWarnings("unused")
  public static void tooManyResults(int number,int limit) throws Exception {
    // Only limit reaches message 78.
    throw new Exception(formatter.formatMessage(78,Integer.toString(limit)));
  }

}
