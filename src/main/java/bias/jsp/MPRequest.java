/*
 * Gives read access to a multi-part POST: its form parameters as on a servlet request, plus
 * uploaded files by field name.
 */
package bias.jsp;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Handle for multi-part POST request operations.
 */
public interface MPRequest extends Serializable{

  public String getParameter(String name);

  public Enumeration<String> getParameterNames();

  public String[] getParameterValues(String name);

  public File getFile(String name) throws Exception;

  public Enumeration<String> getFileNames() throws Exception;
}
