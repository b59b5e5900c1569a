/*
 * Adds every named property of every list item into one total, e.g. items (2,3) and (4,5) give 14.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContentList;

class QuerySumFunction extends QueryMathFunction
{
		public double operate(WebContentList dataSet, String[] args) throws Exception
		{
			double sum = 0;
			for (int i = 0;i<dataSet.size();i++)
				{
					for (int j = 0;j<args.length;j++) sum += getPropertyValue(dataSet.getContent(i),args[j],i);	
				}
			return sum;
		}
}
