/*
 * Prints the result of a numeric function, named by the function attribute, over comma-separated
 * property names. With a query attribute the function runs over that query's whole result; without
 * one it runs over the current item of the nearest enclosing ContentResult tag. The number is
 * formatted through any enclosing text filter and can also be stored as a page attribute under the
 * tag's id.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;

import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.Tag;

import java.util.StringTokenizer;

public class MathTag extends BIASTagSupport {
  
  private static final String SEPARATOR = ",";
  private static final String QUERY_TYPE = "querytype";  
  private static final String RESULT_TYPE = "resulttype";  
  
  private String def = null;
  
  public String getDefault() {
    return def;
  }
  public void setDefault(String value) {
      def = value;
  }

  private String arguments;
  public void setArguments(String arguments) {
    this.arguments = arguments;
  }
  
  private String[] getArguments() {    
    // Empty tokens are dropped, so a,,b yields two arguments, a and b.
    StringTokenizer str = new StringTokenizer(arguments, SEPARATOR);
    String stringArr[] = new String[str.countTokens()];
    int i=0;
    while (str.hasMoreTokens()) {
      stringArr[i] = str.nextToken();
      i++;
    }
    return stringArr;
  }
  
  
  private String function;
  public void setFunction(String function) {
    this.function = function;
  }
  public static final String SUM_FUNCTION = "SUM";
  public static final String MULTIPLY_FUNCTION = "MULTIPLY";
  public static final String MULTIPLY_SUM_FUNCTION = "MULTIPLYSUM";
  
  private MathFunction getFunction(String mathtagtype) throws Exception{
    // Names compare case-sensitively, and each mode knows two functions: SUM or MULTIPLY for a
    // single item, SUM or MULTIPLYSUM for a query. Any other pairing goes to actionNotSupported.
    if (mathtagtype.equals(RESULT_TYPE)) {
      if (function.equals(SUM_FUNCTION)) return new  ResultSumFunction();
      else if (function.equals(MULTIPLY_FUNCTION)) return new ResultMultiplyFunction();        
    }
	else if (mathtagtype.equals(QUERY_TYPE)) {
	  if (function.equals(SUM_FUNCTION)) return new  QuerySumFunction();
	  else if (function.equals(MULTIPLY_SUM_FUNCTION)) return new QueryMultiplySumFunction();        
	}  
    ThrowException.actionNotSupported(function);
    return null;
  }
  
  private String query;
  public void setQuery(String query) {
      this.query = query;
  }
  
  private WebContentList getQuery() throws Exception{
    if (query == null) return null;
    WebContentList result;
    try {
      result = ContentQueryTag.getQueryTag(pageContext,query).getResult();
    }
    catch (Exception ex) {
      // A failed lookup is reported as queryNotFound for the given query name.
      ThrowException.queryNotFound(query);
      return null;
    }
    return result;
  }
  
  private ContentResult parent;
  
  /**
   * Find the parent ContentResult tag for this tag
   */
  private ContentResult findParent(Tag tag) throws JspTagException {
    // Walks up one tag at a time until it finds a ContentResult; reaching the top without one is
    // reported through contentItemParentNotFound.
    Tag tagparent = tag.getParent();
    if (tagparent == null)
       ThrowException.contentItemParentNotFound(arguments);

    if (tagparent instanceof ContentResult) {
      return (ContentResult) tagparent;
    }
    return findParent(tagparent);
  }
  
  /**
   * Start the Math Tag
   */
  public int doStartTag() throws JspTagException {
    String mathtagtype = null;
    Object dataSet = null;
    int index = -1;
    
    try {
      dataSet = getQuery();
      
      if (dataSet == null) {
        mathtagtype = RESULT_TYPE;
        parent = findParent(this);
        // Only a parent that reports a current item supplies the data set and its currentIndex,
        // which _index then returns; otherwise they stay null and -1.
        if (parent.hasNext()) {
          index = parent.currentIndex();
          dataSet = parent.next();
        }
      }
      else mathtagtype = QUERY_TYPE;
      
      MathFunction mathFunc = getFunction(mathtagtype);
      mathFunc.setDefault(getDefault());
      mathFunc.setIndex(index);
      double result = mathFunc.operate(dataSet,getArguments());
            
      // filter formats the number with the nearest TextFilterTag found from this tag.
      String res = ContentProperties.filter(result,TextFilterTag.find(this));
        if (getId() != null) {
          pageContext.setAttribute(getId(), res);
        }
        pageContext.getOut().print(res);
        
    }
    catch (Exception ex) {
      // Every failure, including a missing parent or an unsupported function, is rethrown as a
      // JspTagException.
      ThrowException.throwJspTagException(ex);
    }
    return EVAL_BODY_INCLUDE;
  }
}
