/*
 * Gathers the program's error reporting into static helpers that each build one exception and
 * throw it, so a call site needs one line per failure. Plain exceptions take their text from
 * BIAS.getFormatter().formatMessage with a numeric message id and the values involved. Stream,
 * security, datasource and application failures get their own exception types, which carry the
 * realm, user, resource or names involved. Every helper except assertNotNull throws
 * unconditionally, but each returns void, so the compiler still requires the caller's own control
 * flow after the call.
 */
package bias.app;

import bias.app.contman.StreamExistsException;
import bias.app.contman.StreamNotFoundException;
import bias.security.AccountNotActiveException;
import bias.security.BiasSecurityException;
import bias.security.Realm;
import bias.security.Resource;
import bias.security.ResourceNotFoundException;
import bias.security.User;

import jakarta.servlet.ServletException;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class ThrowBIASException
{
	/**
	 * The private constructor blocks instances; the class is used only through its static helpers.
	 */
	private ThrowBIASException()
	{
	}

	public static void formattingNoticeError(int responseCode, String query) throws Exception
	{
		// Picks one of two messages: a response code of 500 uses message 61, and any other code,
		// such as 404, uses message 60. Both get the query text.
		if (responseCode==HttpURLConnection.HTTP_INTERNAL_ERROR)
			throw new Exception(BIAS.getFormatter().formatMessage(61,query));
		throw new Exception(BIAS.getFormatter().formatMessage(60,query));
	}
	public static void noChatRooms(String housename) throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(55,housename));
	}
	public static void invalidUrl(String appname, String url) throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(62,appname, url));
	}

	/**
	 * Wraps the original throwable together with the application and service name instead of
	 * formatting a message.
	 */
	public static void serviceUnavailable(Application app, String servicename, Throwable original) throws ServiceUnavailableException
	{
		throw new ServiceUnavailableException(app, servicename, original);
	}
	public static void biasAlreadyInit(String filename) throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(57,filename));
	}
	public static void streamExists(String name) throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(56,name));
	}
	public static void streamNotFound(int id) throws StreamNotFoundException
	{
		throw new StreamNotFoundException(id);
	}
	public static void streamNotFound(String name) throws StreamNotFoundException
	{
		throw new StreamNotFoundException(name);
	}

	public static void biasSecurityException(Realm realm, User user, Resource res) throws BiasSecurityException
	{
		// The resource is described by its toString form, unlike permissionDenied, which uses the
		// resource name.
		throw new BiasSecurityException(realm, user, res.toString());
	}
	public static void userNotFound(Realm realm, String name) throws BiasSecurityException
	{
		// Passes a null user, with the looked-up name as the exception text.
		throw new BiasSecurityException(realm, null, name);
	}
	public static void userNotFound(Realm realm, int id) throws BiasSecurityException
	{
		// The numeric id becomes the exception text through string concatenation; for example, 42
		// becomes "42".
		throw new BiasSecurityException(realm, null, ""+id);
	}

	public static void resourceNotFound(Realm realm, String name) throws ResourceNotFoundException
	{
		throw new ResourceNotFoundException(realm, name);
	}
	public static void resourceNotFound(Realm realm, int id) throws ResourceNotFoundException
	{
		throw new ResourceNotFoundException(realm, id);
	}
	public static void permissionDenied(Realm realm, User user, Resource resource) throws BiasSecurityException
	{
		// Formats message 54 around the resource name, so the denial text names what was refused.
		throw new BiasSecurityException(realm, user, BIAS.getFormatter().formatMessage(54, resource.getName()));
	}
	/**
	 * Declared as throwing Exception although it always throws AccountNotActiveException, so
	 * callers must handle the broader type.
	 */
	public static void accountNotActive(Realm realm, User user) throws Exception
	{
		throw new AccountNotActiveException(realm, user);
	}
	public static void throwServletException(Exception original) throws ServletException
	{
		throw new ServletException(original);
	}
	public static void parameterNotSpecified(String param) throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(58,param));
	}
	public static void encTypeNotFormData(String enctype) throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(59,enctype));
	}
	public static void applicationNotFound(String name) throws ApplicationNotFoundException
	{
		throw new ApplicationNotFoundException(name);
	}
	public static void streamAlreadyExists(String name) throws StreamExistsException
	{
		throw new StreamExistsException(name);
	}
	public static void jdbcConnectionException(Exception original, String datasource, String server) throws BiasDatasourceException
	{
		throw new BiasDatasourceException(original, datasource, server);
	}
	public static void datasourceDoesNotExist(String datasource) throws DatasourceNotExistException
	{
		throw new DatasourceNotExistException(datasource);
	}
	public static void cannotPBind(String cmd, String err, String server) throws BiasDatasourceException
	{
		// Builds the cause from the command and the error joined by " : ", so "bind" and "timeout"
		// give "bind : timeout". The datasource is reported as "<any>".
		throw new BiasDatasourceException(new Exception(cmd + " : "+err), "<any>", server);
	}

	public static void usernameInvalidChar() throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(65));
	}

	public static void usernameWrongLength(int actual, int min, int max) throws Exception
	{
		// The min and max bounds reach the message as strings.
		throw new Exception(BIAS.getFormatter().formatMessage(66,""+min,""+max));
	}

	public static void usernameNotSupplied() throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(67));
	}

	public static void methodNotImplemented(Method meth) throws Exception
	{
		// Uses the method's full toString signature in the message.
		throw new Exception(BIAS.getFormatter().formatMessage(69,meth.toString()));
	}

	public static void exceedsMaxApplications(int numberOfApps) throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(76, String.valueOf(numberOfApps)));
	}


	/**
	 * The only helper that can return normally: it throws only when value is null.
	 */
	public static void assertNotNull(Object caller, Object value, String variableName) throws NullPointerException
	{
		if (value==null)
			throw new NullPointerException(caller.toString()+":"+variableName+" not set");
	}

	public static void wrongPassword() throws Exception
	{
		throw new Exception(BIAS.getFormatter().formatMessage(89));
	}

}
