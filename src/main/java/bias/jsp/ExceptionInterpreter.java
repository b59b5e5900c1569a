/*
 * Turns a Throwable into a filled WebMessageInfo for an error page, setting its header, details,
 * advice message, severity and sometimes a next URL. interpret tests the exception against a chain
 * of instanceof checks where the first match wins, so subclasses must be tested before their
 * superclasses. Wrapper exceptions recurse on their cause and then overwrite some fields. SQL
 * exceptions go to interpretSQL, which matches error codes and message text, then tries the "ORA-"
 * handler, then falls back to a generic code/state line. Most text comes from the shared message
 * formatter by numeric id, with a plain "message #id" fallback when no formatter is available.
 */
package bias.jsp;

import bias.app.Application;
import bias.app.ApplicationNotFoundException;
import bias.app.BIAS;
import bias.app.BiasDatasourceException;
import bias.app.DatasourceNotExistException;
import bias.app.ServiceUnavailableException;
import bias.app.contman.StreamExistsException;
import bias.app.contman.StreamNotFoundException;
import bias.security.AccountNotActiveException;
import bias.security.BiasSecurityException;
import bias.security.NoPermissionException;
import bias.security.ResourceNotFoundException;
import bias.security.User;

import com.vaultagemedia.i18n.MessageFormatter;

import jakarta.servlet.ServletException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.DataTruncation;
import java.sql.SQLException;

import org.xml.sax.SAXParseException;
 
/**
 * <code>ExceptionInterpreter</code> attempts to classify and transform exceptions into user friendly messages.
 */
public class ExceptionInterpreter{

   /**
    * Puts the error id between a fixed prefix and suffix to build the support link shown in the
    * message.
    */
   private String getOracleSupport(String errorid){
      return "http://ora-"+errorid+".ora-code.com/";
   }

   /**
    * Returns true only when it has filled result itself, and interpretSQL then returns at once,
    * keeping this header, message and details. Example: for a message "ORA-00020: ...", indexOf
    * finds the prefix, substring(4,9) gives "00020", and details start at index 11, after
    * "ORA-00020: ".
    */
   private boolean interpretOracle(SQLException e,WebMessageInfo result,User user){
      if(e.getMessage().indexOf("ORA-")>=0){
         String oracleError=e.getMessage().substring(4, 9);
         String GENERAL_ORACLE_SUPPORT="Please contact your <a href=\""+getOracleSupport(oracleError)+"\">Oracle support</a>.";
         result.setHeader("Oracle ERROR "+oracleError+" has occurred.");
         result.setMessage(GENERAL_ORACLE_SUPPORT);
         result.setDetails(e.getMessage().substring(11));
         result.setSeverity(2);
         // The five characters must all be digits, or parseInt throws NumberFormatException out of
         // this method. For "00020" it yields 20, which selects the extra advice sentence appended
         // below.
         int orErr=Integer.parseInt(oracleError);
         if(orErr==20){
            result.setMessage(result.getMessage()+" You can use 'Oracle Manager' to increase this limit. Select the database, select View/Edit details, then change the value under Init Params.");
         }   
         return true;
      }else if(e.getErrorCode()==17002){
         result.setHeader("Oracle has run out of connections");
         result.setDetails(e.getMessage());
         result.setMessage("Please contact your Oracle support.");
         return true;
      }
      return false;
   }

   /**
    * The generic header and severity 2 are set first, so each case only overrides what differs.
    * details and message stay null when no case matches, and a null details value triggers the
    * fallback further down.
    */
   public void interpretSQL(SQLException e,WebMessageInfo result,User user){
      String message=null;
      String details=null;      
      result.setHeader("A data error has occurred in the page you were viewing");
      result.setSeverity(2);
      switch(e.getErrorCode()){         
         case 2://interclient
           details="The database connection was unexpectedly closed.";
           message="You may not be able to perform this operation until the problem is corrected.";
           result.setSeverity(3);
           break;
         case 335544349://duplicate key
           details="A record with this key already exists in the database.";
           message="Try the operation again using different information.";           
           result.setSeverity(1);
           break;
         case 335544665://primary key in use
           details="A record with this key already exists in the database.";
           message="Try the operation again using different information.";           
           result.setSeverity(1);
           break;
         case 335544517:
           details="The information supplied to this operation was incorrect.";
           message="Please go back and retry your last operation.";           
           result.setSeverity(2);
           break;
         case 335544741:
           details="A database server has restarted.";
           message="Please go back and retry your last operation.";           
           result.setSeverity(2);
           break;
         // Code 0 carries no vendor error number, so this case tests the exception type and then
         // looks for known driver exception class names in the message text. If none match,
         // details stays null and the fallback below handles it.
         case 0:
            if(e instanceof DataTruncation){
               details="A database field length was exceeded.";
               message="The record could not be written. Try again with a different length input.";           
               result.setSeverity(2);
            }else if(e.getMessage().indexOf("interbase.interclient.UnavailableInterBaseServerException")>-1){
               result.setHeader("The database server is not running");
               details="The Interbase database service has not been started or is not responding.";
               message="Please restart all application services.";
               result.setSeverity(3);
            }else if(e.getMessage().indexOf("interbase.interclient.CommunicationException")>-1){
               result.setHeader("Interserver is not running");
               details="The JDBC component 'Interserver' has not been started or is not responding.";            
               message="Please restart all application services.";
               result.setSeverity(3);
            }else if(e.getMessage().indexOf("interbase.interclient.UnknownHostException")>-1){
               result.setHeader("The database server could not be found");
               details=e.getMessage();
               message="Check the database connection properties and ensure the "+
                       "application has access to the database server.";
               result.setSeverity(3);
            }else if(e.getMessage().indexOf("interbase.interclient.UnavailableDatabaseFileException")>-1){
               result.setHeader("Unavailable database");
               details="A database has been moved or deleted.";
               message="Please check your configuration.";
               result.setSeverity(3);
            }else if(e.getMessage().indexOf("interbase.interclient.InvalidOperationException")>-1){
               result.setHeader("Database connection lost");
               details="A connection to this database was lost.";
               message="Please restart the server application.";
               result.setSeverity(3);
            }
            break;
         default:
      }  
      // The ORA- handler gets the first try and returns early when it fills result. Otherwise
      // details becomes, for example, "code: 0 state: null - <message>".
      if(details==null){//try Oracle errors
         if(interpretOracle(e,result,user)) return;
         details="code: "+e.getErrorCode()+" state: "+e.getSQLState()+" - "+e.getMessage();
      }   
      // message is still null only on the fallback path, because every case above that sets
      // details also sets message.
      if(message==null)message=formatMessage(37);
      result.setDetails(details);
      result.setMessage(message);
   }

   /**
    * Each of the three overloads fetches the formatter from BIAS on every call. Without one it
    * returns a debug string such as "message #41 : name", so the page still shows the id and its
    * arguments.
    */
   private String formatMessage(int id,String value1,String value2){
      MessageFormatter result=BIAS.getFormatter();
      if(result==null)return "message #"+id+" : "+value1+" : "+value2;
      return result.formatMessage(id,value1,value2);
   }   
   private String formatMessage(int id,String value){
      MessageFormatter result=BIAS.getFormatter();
      if(result==null)return "message #"+id+" : "+value;
      return result.formatMessage(id,value);
   }   
   private String formatMessage(int id){
      MessageFormatter result=BIAS.getFormatter();
      if(result==null)return "message #"+id;
      return result.formatMessage(id);
   }

   /**
    * Interprets an exception, generating information for error text on a html page. The interpretation
    * occurs bottom up so that errors such as a NoSuchMethodError can be classified independently of any
    * default handling for an underlying exception.
    * @param ex the raised exception
    * @param app the server application
    * @param user the user - for displaying information
    * @param result a <code>WebMessageInfo</code> for parsing result details
    * @return false if the exception could not be classified
    */
   public boolean interpret(Throwable ex,Application app,User user,WebMessageInfo result){
      //default severity
      result.setException(ex);         
      result.setUser(user);
      result.setApplication(app);
      // Severity 1 is the default, and branches that never set severity, such as IOException, keep
      // it.
      result.setSeverity(1);
      // A null Throwable arrives either directly or through recursion on a missing cause, for
      // example a ServletException without a root cause. It still counts as classified and returns
      // true.
      if(ex==null){
         result.setHeader(formatMessage(35));
         result.setDetails(formatMessage(38));
         result.setMessage(formatMessage(39));
         result.setSeverity(2);
      }else if(ex instanceof StreamNotFoundException){
			StreamNotFoundException custEx=(StreamNotFoundException)ex;
			result.setHeader(formatMessage(40));
			result.setDetails(formatMessage(41,custEx.getMessage()));
			result.setMessage(formatMessage(42));
			result.setSeverity(2);
      }else if(ex instanceof StreamExistsException){
			StreamExistsException custEx=(StreamExistsException)ex;
			result.setHeader(formatMessage(43));
			result.setDetails(formatMessage(44,custEx.getMessage()));
			result.setMessage(formatMessage(45));
			result.setSeverity(2);
      }else if(ex instanceof ServletException){
         ServletException servletEx=(ServletException)ex;
         // The recursive call fills result from the root cause, and its boolean is ignored, so
         // this call returns true even when the root cause is unknown.
         interpret(servletEx.getRootCause(),app,user,result);
      }else if(ex instanceof SAXParseException){
         result.setHeader(formatMessage(46));
         result.setDetails(formatMessage(47));
         result.setMessage(formatMessage(48));
         result.setSeverity(1);         
      }else if(ex instanceof NoSuchMethodError){
         result.setHeader(formatMessage(34));
         result.setDetails(formatMessage(38));
         result.setMessage(formatMessage(37));
			result.setSeverity(3);
      }else if(ex instanceof NoClassDefFoundError){
         result.setHeader(formatMessage(34));
         result.setDetails(formatMessage(38));
         result.setMessage(formatMessage(37));
			result.setSeverity(3);
      }else if(ex instanceof NoPermissionException){
         result.setHeader(formatMessage(33));
         result.setDetails(formatMessage(49));
         result.setMessage(formatMessage(50));
			result.setSeverity(1);
      }else if(ex instanceof AccountNotActiveException){
         AccountNotActiveException custEx=(AccountNotActiveException)ex;
			result.setHeader(formatMessage(33));
         result.setDetails(formatMessage(51,custEx.getUser().getName()));
         // String.valueOf makes a null realm print as "null" instead of throwing. The next URL
         // below sends the user back to index.jsp.
         result.setMessage("Please contact the administrator of '"+String.valueOf(custEx.getRealm())+
                                           "' to enable your account.");
         result.setNextUrl("index.jsp");
         result.setSeverity(1);            
      }else if(ex instanceof ResourceNotFoundException){
			result.setHeader(formatMessage(70));
			result.setDetails(formatMessage(71,ex.getMessage()));
			result.setMessage(formatMessage(72));
			result.setSeverity(1);
      }else if(ex instanceof BiasSecurityException){
			result.setHeader(formatMessage(33));
			result.setDetails(formatMessage(53));
			result.setMessage(formatMessage(52));
			result.setNextUrl("index.jsp");
			result.setSeverity(1);
      }else if(ex instanceof GeneralSecurityException){
         GeneralSecurityException custEx=(GeneralSecurityException)ex;
         result.setHeader(formatMessage(30));
         String reason=custEx.getMessage();
			// Only an exact message of "locked" selects the alternate details and message pair;
			// any other message, null included, gets the standard pair.
			if("locked".equals(reason)){
            result.setDetails(formatMessage(90));
            result.setMessage(formatMessage(91));
         }else{
            result.setDetails(formatMessage(31));
            result.setMessage(formatMessage(32));
         }
         result.setSeverity(1);
      }else if(ex instanceof ParameterNotFoundException){
         ParameterNotFoundException paramEx=(ParameterNotFoundException)ex;
         result.setHeader(formatMessage(81));
         String details=formatMessage(82,paramEx.getMessage(),paramEx.getValue());
         // The format part is appended only when the exception carries one, giving details of the
         // form "<formatted text> format: <format>".
         if(paramEx.getFormat()!=null)details+=" format: "+paramEx.getFormat();
         result.setDetails(details);
         result.setMessage(formatMessage(37));
         result.setSeverity(1);
      }else if(ex instanceof NullPointerException){
         result.setHeader(formatMessage(35));
         // The exception message is used directly when present, and id 36 covers the common case
         // of an NPE without a message.
         if(ex.getMessage()==null)
            result.setDetails(formatMessage(36));
         else
            result.setDetails(ex.getMessage());
         result.setMessage(formatMessage(37));
         result.setSeverity(2);
      }else if(ex instanceof ClassCastException){
         result.setHeader(formatMessage(80,ex.getMessage()));
         result.setDetails(ex.getMessage());
         result.setMessage(formatMessage(39));
         result.setSeverity(2);
      }else if(ex instanceof NumberFormatException){
         result.setHeader(formatMessage(83));
         result.setDetails(formatMessage(86,ex.getMessage()));
         result.setMessage(formatMessage(37));
         result.setSeverity(1);
      }else if(ex instanceof FileNotFoundException){
         FileNotFoundException custEx=(FileNotFoundException)ex;
         result.setHeader(formatMessage(35));
         result.setDetails(formatMessage(84,custEx.getMessage()));
         result.setMessage(formatMessage(37));
         result.setSeverity(2);
      }else if(ex instanceof IOException){
         IOException ioE=(IOException)ex;
         result.setHeader("File IO Error");
         result.setDetails(ioE.getMessage());
         result.setMessage("No further advice");
      }else if(ex instanceof ApplicationNotFoundException){
         result.setHeader(formatMessage(27));
         result.setDetails(formatMessage(28,ex.getMessage()));
         result.setMessage(formatMessage(29));
         result.setSeverity(2);
      }else if(ex instanceof ServiceUnavailableException){
         ServiceUnavailableException serviceUnavailableException=(ServiceUnavailableException)ex;
         // The cause is interpreted first, then the header and severity are overwritten, keeping
         // the cause's details and message. Example: a cause SQLException with error code 2 leaves
         // the "connection was unexpectedly closed" details while the header names the service and
         // severity becomes 3.
         interpret(serviceUnavailableException.getCause(),app,user,result);
         result.setHeader(formatMessage(85,serviceUnavailableException.getServiceName()));
         result.setSeverity(3);
      }else if(ex instanceof DatasourceNotExistException){
         DatasourceNotExistException dsne=(DatasourceNotExistException)ex;
         result.setHeader(formatMessage(24));
         result.setDetails(formatMessage(26,dsne.getDatasource()));
         result.setMessage(formatMessage(25));
         result.setSeverity(3);
      }else if(ex instanceof BiasDatasourceException){
         BiasDatasourceException de=(BiasDatasourceException)ex;
         // The original exception fills result first, and the datasource and server names are then
         // appended to whatever details it produced. With a null original, the appended text
         // follows the id 38 details from the null branch.
         interpret(de.getOriginal(),app,user,result);
         result.setDetails(result.getDetails()+
                                           " Datasource: "+de.getDatasource()+
                                           " Server: "+de.getServer());
      }else if(ex instanceof SQLException){
         // SQLException is checked last among the known types, after the wrappers that may carry
         // one as their cause.
         interpretSQL((SQLException)ex,result,user);
      }else{
         // Unrecognised types get generic text and the default severity 1. This is the only place
         // this call returns false; every other branch, the recursive ones included, returns true.
         result.setHeader(formatMessage(35));
         if(ex.getMessage()==null)
            result.setDetails(formatMessage(36));
         else
            result.setDetails(ex.getMessage());
         result.setMessage(formatMessage(37));
         return false;
      }
      return true;
   }
}
