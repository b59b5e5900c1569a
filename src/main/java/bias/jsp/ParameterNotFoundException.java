/*
 * Checked exception for request-parameter problems. The shorter constructors chain to the full
 * one, so value and format stay null when they are not given. getMessage returns the parameter
 * name passed as the first argument.
 */
package bias.jsp;

/**
 * A request parameter was missing or did not have the expected form. The message is the name of
 * the parameter.
 */
public class ParameterNotFoundException extends Exception
{
  private static final long serialVersionUID = 1L;

  private String value;
  private String format;

  public ParameterNotFoundException(String name)
  {
    this(name, null, null);
  }

  public ParameterNotFoundException(String name, String value)
  {
    this(name, value, null);
  }

  public ParameterNotFoundException(String name, String value, String format)
  {
    super(name);
    this.value = value;
    this.format = format;
  }

  /**
   * The value found, or null.
   */
  public String getValue()
  {
    return value;
  }

  /**
   * The expected format, or null.
   */
  public String getFormat()
  {
    return format;
  }
}
