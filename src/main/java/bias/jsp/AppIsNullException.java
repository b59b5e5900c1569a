/*
 * Checked exception whose message names the action id that could not be resolved for lack of an
 * application.
 */
package bias.jsp;

/**
 * No application was available to resolve the action id.
 */
public class AppIsNullException extends Exception
{
  private static final long serialVersionUID = 1L;

  public AppIsNullException(String actionid)
  {
    super("No application available for action: " + actionid);
  }
}
