/*
 * Sums over each list item the product of its named properties, e.g. items (2,3) and (4,5) give
 * 6+20=26; an empty list gives 0.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContentList;

class QueryMultiplySumFunction extends QueryMathFunction
{
		public double operate(WebContentList dataSet, String[] args) throws Exception
		{
			double total = 0;
			for (int i = 0;i<dataSet.size();i++)
				{
					double subtotal = 1;	
					for (int j = 0;j<args.length;j++) 
						{
							subtotal = subtotal * getPropertyValue(dataSet.getContent(i),args[j],i);	
						}
					total = total + subtotal;
				}
			return total;
		}
	}
