/*
 * Lays out maxitems cells in rows of cols columns. The handler writes each cell's markup,
 * including its td element, and an empty cell is written when the handler is null.
 */
package bias.jsp.widgets;

public class HTMLTiledTable extends HTMLWidget {

    public void writeTable(
        String tableclassname,
        String rowClassname,
        String headerClassName,
        int width,
        int cols, 
        int maxitems,
        TiledTableEventHandler handler) throws Exception
        {
             	
        
        print("<table");
        
        if (width > 0)
        	print(" width=\"" + width + "\"");
        	
        if (tableclassname != null)
			print(" class=\"" + tableclassname + "\"");
        
        println(">");
        

		boolean tiling = true;
		
		int rowid = 0;
		int itemid = 0;
		int colid;
		
		try {
			while (tiling) {
				println("<tr>");
				
				
				// columns
				for (colid=0; colid<cols; colid++) {
					
					// When items run out mid-row the remaining columns are padded: with cols 3 and
					// maxitems 7, row 2 holds item 6 and two blank cells, and maxitems 0 gives one
					// blank row.
					if (itemid >= maxitems) {
						completeRow(cols - colid);
						tiling = false;
						break;
					}
					
					if (handler != null) {
						
						handler.writeCell(rowid, colid, itemid);
						
					} else {
						println(" <td></td>");
					}
					
					itemid++;
				}
				
				// end columns
				
				println("</tr>");
				
				rowid++;
					
				if (itemid >= maxitems)
					tiling = false;

			}	
		} finally {
			println("</table>");
			flush();	
		}
	}
	
	public void completeRow(int number) throws Exception {
		for (int i=0; i<number; i++)
			println(" <td>&nbsp;</td>");
	}

}
