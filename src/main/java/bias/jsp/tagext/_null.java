/*
 * Form action whose processing does nothing and always returns "ok".
 */
package bias.jsp.tagext;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.jsp.forms.BIASAction;

class _null extends BIASAction
{
  @Override
  public String doProcess(Application app, BIASServletRequest request) throws Exception
  {
    return "ok";
  }



}
