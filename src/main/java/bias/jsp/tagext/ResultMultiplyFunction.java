/*
 * Multiplies the named properties of one WebContent, read at the inherited index; e.g. (2,3,4)
 * gives 24, and no names give 1.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;

class ResultMultiplyFunction extends ResultMathFunction
{
       public  double operate(WebContent dataSet, String[] args) throws Exception
	   {
		   double subtotal = 1;	
		   for (int j = 0;j<args.length;j++) 
				{
					subtotal = subtotal * getPropertyValue(dataSet,args[j],index);	
				}
		   return subtotal;
			
		}
}
