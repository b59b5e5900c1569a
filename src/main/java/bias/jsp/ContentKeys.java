package bias.jsp;

/**
* Content parameter key list. Contains a list of app definable keys that
* are commonly used for reference with the BIAS content manager. Also
* includes document search reference keys.
*/
public class ContentKeys{
   /**
    * Holds only static constant keys and is never instantiated. Each field is a compile-time
    * String constant, so classes that use it copy the value into their own bytecode: changing a
    * value needs those classes recompiled as well. Several names differ from their values
    * (KEY_COMPARE is "_compareby", KEY_ACTIVE is "_isactive", KEY_DATEFORMAT is "_format",
    * KEY_CARDEXPIRY is "_cardexp"), and only the value is what gets compared, so compare with
    * equals and keep values unique within each group.
    */
   private ContentKeys(){ /* All static */ } 
   /**blank constant*/ 
   public final static String BLANK="";
   /**the prefix for all function attribute keys */
   public final static String KEY_PREFIX="key_";
   /**the prefix for all user profile attributes */   
   public final static String PROFILE_PREFIX="up_";   

   /**a file extension (txt, .jpg etc) */
   public final static String KEY_FILE_EXTENSION="_extension";
   /**numeric id*/
   public final static String KEY_ID="_id";   
   /**id index number*/
   public final static String KEY_INDEX="_index";   
   /**the preference type*/
   public final static String KEY_TYPE="_type"; 
   /**short heading*/  
   public final static String KEY_HEADING="_heading";
   /**description*/
   public final static String KEY_DESCRIPTION="_description";
   /**large text searchable string*/
   public final static String KEY_TEXTSEARCH="_textsearch";
   /**keys as string*/
   public final static String KEY_KEYS="_keys";
   /**content as stream*/
   public final static String KEY_CONTENT="_content";
   /**size in bytes*/
   public final static String KEY_SIZE="_size";
   /**a reference to a content item on disk or a url*/
   public final static String KEY_CONTENTREF="_contentref";
   /**a name for a stream which is sent to the browser; often derived from a filename*/
   public final static String KEY_STREAMNAME="_streamname";
   /**name of file or virtual file*/
   public final static String KEY_FILENAME="_filename";
   /**a link to a stream owner*/
   public final static String KEY_STREAMID="_streamid";
   /**a page reference*/
   public final static String KEY_PAGE="_page";
   /**Name of an application*/
   public final static String KEY_APPLICATION="_application";
   /**a reference to the owner of a stream or thread */
   public final static String KEY_OWNER="_owner";
   /**a date of a particular event*/
   public final static String KEY_DATE="_date";
   /**the date a resource was created*/
   public final static String KEY_CREATED="_created";
   /**name of resource*/
   public final static String KEY_RESOURCENAME="_resourcename";
   /**Type of stream*/
   public final static String KEY_STREAMTYPE="_streamtype";
   /**sum total size of sub-resources*/   
   public final static String KEY_SIZETOTAL="_sizetotal";
   /**reference to number of pages*/   
   public final static String KEY_PAGES="_pages";
   /**reference to a number of items per page*/      
   public final static String KEY_PAGESIZE="_pagesize";
   /**a reference to an open or active status for a stream or thread */
   public final static String KEY_OPEN="_open";
   /**order of a result set*/
   public final static String KEY_ORDERBY="_orderby";
   /**a reference to a limit of results to return*/
   public final static String KEY_LIMIT="_limit";
   /**a reference to an ascending order*/
   public final static String KEY_ASCENDING="_ascending";
   /**referenced from a document*/
   public final static String KEY_LINKTO="_linkto";
   /**selected */
   public final static String KEY_SELECTEDVALUE="_selectedvalue";
   /**default key*/
   public final static String KEY_DEFAULT="_default";   
   /**flag to indicate replacing of given key*/
   public final static String KEY_REPLACE="_replace";
   /**a reference to a process a key and add a result key as well*/
   public final static String KEY_ADDKEY="_addkey";      
   /**a random number seed*/  
   public final static String KEY_RANDOM="_random";
   /**a year*/
   public final static String KEY_YEAR="_year";
   /**a month*/
   public final static String KEY_MONTH="_month";
   /**generic compare key*/
   public final static String KEY_COMPARE="_compareby";      
   /**directory*/
   public final static String KEY_DIRECTORY="_directory";   
   /**an internal user reference*/
   public final static String KEY_USERREF="_userref";   
   /**format*/
   public final static String KEY_DATEFORMAT="_format";         
   /**for searches based on a range of dates*/
   public final static String KEY_FROMDATE="_fromdate";         
   /**for searches based on a range of dates*/   
   public final static String KEY_TODATE="_todate";      
   /**for searches based on a range or duration*/   
   public final static String KEY_DURATION="_duration";         
   /**search query*/
   public final static String KEY_QUERY="_query";         
   /**category*/
   public final static String KEY_CATEGORY="_category";         
   /**a status level*/
   public final static String KEY_LEVEL="_level";         
   /**type of an operation*/
   public final static String KEY_QUERYTYPE="_querytype";
   /**a link to a chatroom*/
   public final static String KEY_CHATROOM="_chatroom";  
   /**additional information*/
   public final static String KEY_INFO="_info";            
   /**visibility of an item*/
   public final static String KEY_VISIBLE="_visible";            
   /**located at*/
   public final static String KEY_POSITION="_position";               
   /**severity*/   
   public final static String KEY_SEVERITY="_severity";      
   /**stack trace*/
   public final static String KEY_STACKTRACE="_stacktrace";   
   /**the name of a thrown exception*/
   public final static String KEY_EXCEPTION="_exception";      
   /**server advice*/
   public final static String KEY_ADVICE="_advice";   
   /**username*/
   public final static String KEY_USERNAME="_username"; 
   /**userid*/
   public final static String KEY_USERID="_userid";
   /**active*/
   public final static String KEY_ACTIVE="_isactive";   
   /**user groups*/
   public final static String KEY_USERGROUPS="_usergroups";      
   /**user realm*/
   public final static String KEY_USERREALM="_userrealm";   
   /**email address*/
   public final static String KEY_EMAIL="_email";
   /**group name*/
   public final static String KEY_GROUPNAME="_groupname";         
   /**principle*/
   public final static String KEY_PRINCIPLE="_principle";         
   /**principle value*/   
   public final static String KEY_PRINCIPLE_VALUE="_principlevalue";            
   /**name*/
   public final static String KEY_NAME="_name";      
   /**url*/   
   public final static String KEY_URL="_url";         
   /**version*/
   public final static String KEY_VERSION="_version";         
   /**admin console*/
   public final static String KEY_ADMINCONSOLE="_adminconsole";         
   /**copyright*/
   public final static String KEY_COPYRIGHT="_copyright";         
   /**server ip address*/
   public final static String KEY_IPADDRESS="_ipaddress";         
   /**application slogan */
   public final static String KEY_SLOGAN="_slogan";            
   /**server start timestamp*/
   public final static String KEY_SERVERSTART="_serverstart";               
   /**inifile name*/
   public final static String KEY_INIFILE="_inifile";            
   /**session id*/
   public final static String KEY_SESSIONID="_sessionid";               
   /**password*/
   public final static String KEY_PASSWORD="_password";                  
   /**new password*/
   public final static String KEY_NEWPASSWORD="_newpassword";
   /**a quantity*/
   public final static String KEY_QUANTITY="_quantity";   
   /**a recipient*/
   public final static String KEY_RECIPIENT="_recipient";   
   /**the type of recipient user,group etc*/
   public final static String KEY_RECIPIENTTYPE="_recipienttype";   
   /**a destination such as database etc*/
   public final static String KEY_DESTINATION="_destination";   
   /**a string representation value*/   
   public final static String KEY_SENDAS="_sendas";
   /**a microxml body*/
   public final static String KEY_BODY="_body";   
   /**body type*/
   public final static String KEY_BODYTYPE="_bodytype";   
   /**card no*/
   public final static String KEY_CARDNO="_cardno";      
   /**card type*/
   public final static String KEY_CARDTYPE="_cardtype";      
   /**expiry date*/
   public final static String KEY_CARDEXPIRY="_cardexp";      
   /**merchant txn id*/
   public final static String KEY_MERCHANTTXNID="_merchtxnid";      
   /**a permission*/
   public final static String KEY_PERMISSION="_permission";   
   /**granting of a permission*/
   public final static String KEY_GRANT="_grant";
   /**a link to a transaction*/
   public final static String KEY_TRANSACTION="_transaction";
   /**source stream for processing*/
   public final static String KEY_SOURCESTREAM="_sourcestream";   

   /**system stream*/
   public final static String SRC_STREAM="stream";
   /**system streams*/
   public final static String SRC_STREAMS="streams";
   /**system messages*/
   public final static String SRC_MESSAGES="messages";
   /**system application log*/
   public final static String SRC_APPLOG="applog";
   /**system user log*/
   public final static String SRC_USERLOG="userlog";   
   /**source logical system; typically a datasource*/   
   public final static String SRC_SYSTEM="system";
   /**source logical application; typically a .ini file*/      
   public final static String SRC_APPLICATION="application";
   /**source logical users; typically a user store*/         
   public final static String SRC_USERS="users";
   /**source group; typically a user store*/         
   public final static String SRC_GROUPS="groups";
   /**source resources; typically a user store*/         
   public final static String SRC_RESOURCES="resources";   
   /**source user buddies; typically users in the same groups*/         
   public final static String SRC_USERBUDDIES="buddies";       
   /**source shopping cart*/         
   public final static String SRC_SHOPPINGCART="shoppingcart";         
   /**source file contents stream */
   public static final String SRC_FILES="files";
   /**filtered source*/
   public static final String SRC_FILTER="filter";
   /**no source*/
   public static final String SRC_NULL="null";   
   /**source user store*/
   public static final String SRC_USERSTORE="userstore";      
   /**source google (query sets)*/
   public static final String SRC_GOOGLE="google";
   
   /**by stream reference */
   public final static String BY_STREAM="bystream";
   /**key based content search (and)*/
   public final static String BY_KEY_AND="bykey_and";
   /**key based content search (or)*/
   public final static String BY_KEY_OR="bykey_or";   
   /**text based content search (and)*/   
   public final static String BY_TEXT_AND="bytext_and";
   /**text based content search (or)*/      
   public final static String BY_TEXT_OR="bytext_or";
   /**date based search*/
   public final static String BY_DATE="bydate";   
   /**duration date based search*/
   public final static String BY_DATE_DURATION="bydate_duration";
   /**content by id*/   
   public final static String BY_ID="byid";      
   /**content by heading*/
   public final static String BY_HEADING="byheading";      
   /**by content objects which are linked to another object*/
   public final static String BY_LINKS="bylinks";   
   /**search whole or part of the KEY list*/
   public final static String BY_KEY_LIST="bykeylist";      
   /**directories only search*/
   public static final String BY_DIRECTORIES_ONLY="bydirectories_only";   
   /**files only search*/
   public static final String BY_FILES_ONLY="byfiles_only";
   /**directory based search*/
   public final static String BY_DIRECTORY="bydirectory";   
   /**logged in users*/
   public final static String BY_LOGGEDIN="byloggedin_users";   
   /**intersection lists*/
   public final static String BY_INTERSECT="byintersect";   
   /**union lists*/
   public final static String BY_UNION="byunion";      
   /**inverse intersection lists*/
   public final static String BY_INV_INTERSECT="byinv_intersect";   
   /**user lookup by name*/
   public final static String BY_USER="byuser";   
   /**group lookup by name*/
   public final static String BY_GROUP="bygroup";      
   /**number of members in a group*/
   public final static String BY_COUNT_GROUP="bycount_group";      
   /**number of belongers to a user*/
   public final static String BY_COUNT_USER="bycount_user";
   /**for security based searches*/   
   /**read*/
   public final static String OP_READ="read";      
   /**write*/
   public final static String OP_WRITE="write";         
   /**not read*/   
   public final static String OP_NOTREAD="notread";   
   /**not write*/      
   public final static String OP_NOTWRITE="notwrite";   
   /**both read and write*/
   public final static String OP_READANDWRITE="readandwrite";
   /**either read or write*/
   public final static String OP_READORWRITE="readorwrite";
   /**not read and not write*/      
   public final static String OP_NOTREADANDNOTWRITE="notreadandnotwrite";
   /**not read or not write*/   
   public final static String OP_NOTREADORNOTWRITE="notreadornotwrite";
   /**protected resources*/   
   public final static String OP_PROTECTED="protected";   
   /**unprotected resources*/
   public final static String OP_UNPROTECTED="unprotected";
   /**available for login*/      
   public final static String OP_LOGIN="login";   
   /**not available for login*/      
   public final static String OP_NOTLOGIN="notlogin";            
   /**user type*/   
   public final static String SM_USER="user";
   /**group type*/   
   public final static String SM_GROUP="group";   
   /**resource type*/   
   public final static String SM_RESOURCE="resource";   
   /**email type*/
   public final static String SM_EMAIL="email";
   /**personal type*/   
   public final static String SM_PERSONAL="personal";   
   /**"bodyparam" type*/   
   public final static String SM_BODYPARAM="bodyparam";   
   /**"form" type*/   
   public final static String SM_FORM="form";   
   /**"template" type*/
   public final static String SM_TEMPLATE="template";   
   /**"select" type*/
   public final static String SM_SELECT="select";   
   /**"all" type*/
   public final static String SM_ALL="all";         
}
