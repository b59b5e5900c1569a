/*
 * Maps one User at a time to address-book columns. setUser stores the user and asks the realm to
 * load that user's attributes. The getters then read the name and e-mail from the user, and first
 * name, last name and company from its profile map.
 */
package bias.io.impl;

import bias.app.Application;
import bias.security.User;

class OutlookAddressBookTextRecord {

  /**
   * Starts as null, so setUser must be called before any getter.
   */
  private User user = null;

  private Application application = null;

  public OutlookAddressBookTextRecord(Application app) {
    application = app;
  }

  public void setUser(User usr) throws Exception {
    user = usr;
    application.getRealm().getElementManager().getUserAttributes(user);
  }

  public String getName() {
    return user.getName();
  }

  public String getEMail() {
    return user.getEmail();
  }

  public String getFirstName() {
    return user.getProfile().get("firstname");
  }

  public String getLastName() {
    return user.getProfile().get("lastname");
  }

  public String getCompany() {
    return user.getProfile().get("company");
  }

}
