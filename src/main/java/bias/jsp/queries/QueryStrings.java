/*
 * Shared constants: human-readable names for built-in lists, logs, property sets and file
 * locations, plus two integer defaults (1000 and 100) for result counts.
 */
package bias.jsp.queries;

public class QueryStrings {

	public static final String S_SHOPPING_CART = "shopping cart";
	public static final String S_MESSAGE_STORE = "personal message store";
	public static final String S_RESOURCE_LIST = "resource list";
	public static final String S_GROUP_LIST = "group list";
	public static final String S_USER_LIST = "user list";
	public static final String S_APP_LOG_FILE = "application log file";
	public static final String S_USER_LOG_FILE = "user log file";
	public static final String S_APP_PROPS = "application properties";
	public static final String S_SYSTEM_PROPS = "bias system properties";
	public static final String S_APPLICATION_FILES = "application files";
	public static final String S_APPLICATION_ROOT = "application root";
	
	public static final int DEF_MAX_RESULTS = 1000;
	public static final int DEF_PAGE_SIZE = 100;
}
