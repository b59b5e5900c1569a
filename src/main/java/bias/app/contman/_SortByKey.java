/*
 * Orders items by one named key part. If both values parse as doubles they compare as numbers; a
 * numeric value sorts before a non-numeric one; two non-numeric values compare as lower-cased
 * text. Ascending, "9" precedes "10", and "10" precedes "abc".
 */
package bias.app.contman;

class _SortByKey extends _WCSortBy{
	private String key;
	public _SortByKey(String key, boolean asc) {
		super(asc);
		this.key = key;
	}

	public int doCompare(WebContent oo1, WebContent oo2) {
		 String oo1key = oo1.getKey().getPart(key); 
		 String oo2key = oo2.getKey().getPart(key); 
		 
		try
		{
			double oo1num = Double.parseDouble(oo1key);
			try
			{
				double oo2num = Double.parseDouble(oo2key);
				return (oo1num > oo2num) ? 1 : ((oo1num < oo2num) ? -1 : 0); 
			}
			catch(Exception ex)
			{
				return -1;
			}
		}
		catch(Exception ex)
		{
			try
			{
				Double.parseDouble(oo2key);
				return 1;
			}
			catch(Exception ex2)
			{
				return oo1.getKey().getPart(key).toLowerCase().compareTo(oo2.getKey().getPart(key).toLowerCase());
			}
		} 
	}
}
