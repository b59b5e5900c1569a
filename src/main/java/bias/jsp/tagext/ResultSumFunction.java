/*
 * Adds the named properties of one WebContent, read at the inherited index; e.g. (2,3,4) gives 9,
 * and no names give 0.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;

class ResultSumFunction extends ResultMathFunction
{
       public double operate(WebContent dataSet, String[] args) throws Exception
	   {
		   double subtotal = 0;	
		   for (int j = 0;j<args.length;j++) 
				{
					subtotal = subtotal + getPropertyValue(dataSet,args[j],index);	
				}
		   return subtotal;
		}
}
