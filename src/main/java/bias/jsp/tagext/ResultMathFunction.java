/*
 * Base for functions over one WebContent; its list operate reports actionNotSupported and
 * otherwise returns 0.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;

abstract class ResultMathFunction extends MathFunction
{
        public double operate(WebContentList dataSet, String[] args) throws Exception
        {
			ThrowException.actionNotSupported("Math:WebContent");
			return 0;	
		}
	}
