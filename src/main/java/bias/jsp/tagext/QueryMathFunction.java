/*
 * Base for functions over a whole WebContentList; its single-WebContent operate reports
 * actionNotSupported and otherwise returns 0.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.jsp.ThrowException;

abstract class QueryMathFunction extends MathFunction
{
        public double operate(WebContent dataSet, String[] args) throws Exception
        {
			ThrowException.actionNotSupported("Math:WebContentList");
			return 0;	
		}
	}
