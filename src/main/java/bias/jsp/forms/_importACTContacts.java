/*
 * Creates or updates realm users from uploaded tab-separated contact exports. Each uploaded file
 * is read whole, given a fixed column header and parsed row by row. A row with a value in the
 * username column becomes a user whose profile holds every column. When adding that user fails
 * with an SQL error, the existing user's attributes are updated instead.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.security.User;

import com.vaultagemedia.io.DelimitedRecordSet;
import com.vaultagemedia.io.Field;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * Imports a set of ACT contacts to the application as a group of users
 * 
 */
public class _importACTContacts extends BIASAction {
  
/**
 * A single generator is shared by every import and used for the 96-bit passwords of new users.
 */
private static final SecureRandom RANDOM = new SecureRandom();

/**
 * Gets list of files and calls doProcess on each file
 */
public String doProcess(Application app,BIASServletRequest req) throws Exception {
  Enumeration fileNames = req.getFileNames();
  while (fileNames.hasMoreElements()) {
    String name = (String)fileNames.nextElement();
    // The username column defaults to "User1", and the same column is used for every uploaded
    // file.
    doProcess(req.getBIASSession().getUser(),app,req.getFile(name), req.getParameter("usernamefield","User1"));
  }
  
  return "ok";
}

public String doProcess(User addUser, Application app, File file, String usernameField) throws Exception {
  // The uploaded rows carry no header, so these 78 tab-separated names are placed ahead of them.
  // They give each column the name that usernameField and the profile keys refer to.
  String header = "Public/Private\tRecordManager\tCompany\tContact\tAddress1\tAddress2\tAddress3\tCity\tState\tPostcode\tCountry\tID/Status\tPhone\tFax\tHomePhone\t"+
                  "MobilePhone\tPager\tSalutation\tLastMeeting\tLastReach\tLastAttempt\tLetterDate\tTitle\tAssistant\tLastResults\tRefferedBy\tUser1\tUser2\tUser3\t"+
"User4\tUser5\tUser6\tUser7\tUser8\tUser9\tUser10\tUser11\tUser12\tUser13\tUser14\tUser15\tHomeAddress1\tHomeAddress2\tHomeCity\tHomeState\tHomePostcode\tHomeCountry\t"+
"AltPhone\t2ndContact\t2ndTitle\t2ndPhone\t3rdContact\t3rdTitle\t3rdPhone\tFirstName\tLastName\tPhoneExt\tFaxExt\tAltPhoneExt\t2ndPhoneExt\t3rdPhoneExt\t"+
"AssistantTitle\tAssistantPhone\tAssistantPhoneExt\tDepartment\tSpouse\tRecordCreator\tOwner\t2ndLastReach\t3rdLastReach\tWebSite\tTickerSymbol\tCreateDate\t"+
"EditDate\tMergeDate\tE-MailLogin\temail\tBirthdate\n";

  String body = "";
  BufferedReader br = new BufferedReader(new FileReader(file));
  String line;
  while ((line=br.readLine())!=null) body+=line+"\n";
  br.close();
  file = new File(file.getAbsolutePath());
  DelimitedRecordSet drs = new DelimitedRecordSet();
  drs.setToken("\t");
  drs.load(new StringReader(header+body));
  while (drs.next()==1) {
    String uname = drs.getString(usernameField);
    // Rows with no value in the username column are skipped.
    if (uname != null) {
      User user = new User();
      user.setName(uname);
      // The count of 78 matches the header's column count, so every named column is copied. A
      // missing value is stored as an empty string, and a put that throws drops only that one
      // field.
      for (int count=0;count<78;count++) {
        Field field = drs.getField(count);
        String fieldName=field.getName();
        String value= field.getData()==null?"":field.getData();
        System.out.println(fieldName+" = "+value);
        try {
          user.getProfile().put(fieldName,value);        
        }
        catch(Exception ex){}
      }
      
      int userid;
      
      try {
        // each new user gets a random password of its own (send_password mails it)
        userid = app.getRealm().getElementManager().addUser(addUser, user, new BigInteger(96, RANDOM).toString(36));
      }
      catch(SQLException ex) {
        // An SQLException from addUser is taken to mean the user already exists. Its id is looked
        // up by name, and the profile update below then applies to that user.
        userid = app.getRealm().getElementManager().getUser(user.getName()).getId();
      }
      app.getRealm().getElementManager().updateUserAttributes(addUser, userid, user.getProfile());
    }
  }
  
  return "ok";
}
}
