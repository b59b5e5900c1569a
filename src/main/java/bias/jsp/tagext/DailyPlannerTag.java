package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;
import bias.jsp.widgets.textfilters.BIASTextFilter;

import jakarta.servlet.jsp.JspTagException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Shows the notices in a regular table. Users have to use 
 * this tag with iterator while looping through items using c forEach tag. Please 
 * keep in mind that this tag will not implicitly put the current notice into the page scope.
 *
 * @jsp.tag tag-class="bias.jsp.tagext.DailyPlannerTag"
 * 	name="dailyplanner" body-content="scriptless"
 */

public class DailyPlannerTag extends BIASBodyTagSupport implements ContentResult {
	/**
	 * Length of each planner slot in minutes.
	 */
	private int periodTime = 30;

/**
 * How long to show (in minutes) in every planner
 * @jsp.attribute
 *	required="false" 
 *	rtexprvalue="true"
 */

	public void setPeriodtime(int value) {periodTime = value;}


	private int periods = 20;

/**
 * How many planner columns to show
 *
 * @jsp.attribute
 *	required="false" 
 *	rtexprvalue="true"
 */
	public void setPeriods(int value) {periods = value;}

	private int starthour = 8;
	private String query;
	private BIASTextFilter datefilter;
	private String datefilter_string;
	private BIASTextFilter timefilter;
	private String timefilter_string;


/**
 * Starhour where planner starts to show
 *
 * @jsp.attribute
 * 	description="8"
 *	required="false" 
 *	rtexprvalue="true"
 */
	public void setStarthour(int value) {starthour = value;}


/**
 * @jsp.attribute
 *   description="The Content Query Tag from which the content is taken"
 *   rtexprvalue="true"
 */

    public String getQuery() {return query;}

/**
 * @jsp.attribute
 *    description="The filter to show timestamps"
 *    rtexprvalue="true"
 */
	public void setDatefilter(String value) {datefilter_string = value;}


/**
 * @jsp.attribute
 *    description="The filter to show hour and minutes"
 *    rtexprvalue="true"
 */
	public void setTimefilter(String value) {timefilter_string = value;}

	private String blank = "&nbsp;";

/**
 * @jsp.attribute
 *    description="What to show in blank is not defined"
 *    rtexprvalue="true"
 */

	public void setBlank(String value) {blank = value;}
	public void setQuery(String value) {query = value;}


	private String styleclass="bias";

	private int currentIndex;

/**
 * @jsp.attribute
 *   description="A css location"
 *   rtexprvalue="true"
 */
	public void setStyleclassprefix(String value) {styleclass = value;}

	// get current query starttime
	private long getFromTime() throws Exception {
		// Any failure, including a query tag without a from date, is reported as
		// queryTagNotByDate.
		try {
			return ContentQueryTag.getQueryTag(pageContext, getQuery()).getFromdate().getTime();
		} catch (Exception ex) { ThrowException.queryTagNotByDate("dailyplanner", getQuery()); return 0; }
	}

	// get current query endtime
	private long getToTime() throws Exception {
		try {
			return ContentQueryTag.getQueryTag(pageContext, getQuery()).getTodate().getTime();
		} catch (Exception ex) { ThrowException.queryTagNotByDate("dailyplanner", getQuery()); return 0; }
	}


	/**
	* Implementation of custom tag methods, to control execution
	* of tag control flow and invocation of optional body content
	**/

	public int doStartTag() throws JspTagException {
		int returnValue = SKIP_BODY;

		try {
			// The container reuses the tag: the index starts again and an earlier page's spans go.
			currentIndex = 0;
			ranges.clear();
			if (datefilter_string != null)
				datefilter = TextFilterTag.find(pageContext, datefilter_string);

			if (timefilter_string != null)
				timefilter = TextFilterTag.find(pageContext, timefilter_string);
			
			ContentQueryData	queryTag = ContentQueryTag.getQueryTag(pageContext,query);

			totalInput = queryTag.getResult();
			// getContentInPeriod stops at the first item at or past a slot's end, so it relies on
			// this date ordering.
			totalInput.sortByDate(true);
			iterator = new PlannerIterator(getFromTime(), getToTime(), periodTime, periods, starthour);
			println("<table class=\"" + styleclass + "table\">");
			println(" <tr class=\"" + styleclass + "tablehead\">");

			printBlankHeaderCell("celldate");

			// Writes one date cell per click until the iterator is back at the start of a row;
			// this fixes the column count. The do-while always writes at least one cell.
			do {
				String currentPeriodFrom = filter(datefilter, iterator.getCurrentPeriodFromAsDate(), "MMM dd");
				printCell(currentPeriodFrom, "celldate");
				iterator.click();
			} while (iterator.startOfPeriod() == false);

			// Rewinds so the body walk starts at the same slot the header began with.
			iterator.reset();
			if (printBlankCells() == true)
				returnValue = EVAL_BODY_INCLUDE;
		} catch (Exception ex) { error(ex, true, false); }

		return returnValue;
	}



	public int doEndTag() throws JspTagException {
		try {
		    // Closes the last row left open by printBlankCells.
		    println(" </tr>");
			println("</table>");
		} catch (Exception ex) {error(ex, true); }
	    return EVAL_BODY_INCLUDE;
	}



	public int doAfterBody() throws JspTagException {
		try {
			// notices stays null when no slot held any item.
			if (notices == null) return SKIP_BODY;

			// Further items in the same slot share the open cell. When they run out, the cell
			// closes and the walk resumes at the next slot, unless that was the last one.
			if (notices.hasNext()) {
				nextitem = (WebContent) notices.next();
				currentIndex++;
				return EVAL_BODY_AGAIN;
			} else {
				printCellClose();
				nextitem = null;

				if (iterator.hasEnded() == true || printBlankCells() == false) return SKIP_BODY;
				else return EVAL_BODY_AGAIN;
			}
		} catch (Exception ex) {
			ThrowException.throwJspTagException(ex); 
			return SKIP_BODY;
		}
	}

	/**
	* Methods related to the functionality of the
	* content tabular result
	**/

	/**
	* Returns the index of the current loop step. 
	*/

	public int currentIndex() throws Exception { 
		return currentIndex; 
	}

	private WebContent nextitem;
	public WebContent next() {
		return nextitem;
	}

	public boolean hasNext(){
		return nextitem != null;
	}

	private Iterator notices;

	private PlannerIterator iterator;

/**
 * Returns the content query tag this tag is using.
 */

	public ContentQueryData getQueryTag() throws Exception {
		return ContentQueryTag.getQueryTag(pageContext, query);
	}

	private WebContentList totalInput;

	private WebContentList periodData = new WebContentList();

	/**
	 * Walks the slots from the current one. At a row start it closes the previous row and opens a
	 * new one with a time label. Empty slots get a blank cell unless an earlier item's range
	 * covers them. It returns true, with the first item current and its cell open, at the first
	 * slot holding items.
	 */
	private boolean printBlankCells() throws Exception {
		do {
			if (iterator.startOfPeriod() == true) {
				println(" </tr>");
				println(" <tr class=\"" + styleclass + "tablerow\">");
				String dateValue = filter(timefilter, iterator.getCurrentPeriodFromAsDate(), "HH:mm");
				printCell(dateValue, "celltime");
			}
			long fromTime = iterator.getCurrentPeriodFrom();
			long toTime = iterator.getCurrentPeriodTo();

			getContentInPeriod(totalInput, fromTime, toTime, periodData);

			// Clicks before the data check, so the next call resumes after this slot.
			iterator.click();

			if (periodData.size() > 0){
				notices = periodData.iterator();
				nextitem = (WebContent) notices.next();

				// calcola rowspan
				try {
					// Rowspan is the number of slots the first item's duration reaches into, for
					// example 90 minutes in 30-minute slots = 3, the slots its DateRange covers.
					// A missing or non-numeric "_duration" opens a plain cell.
					int duration = Integer.parseInt(nextitem.getKey().getPart("_duration"));
					printCellOpen("cellbody",(duration + periodTime - 1) / periodTime);
				} catch (Exception ex) {
					printCellOpen("cellbody");
				}
				currentIndex++;
				return true;
			}
			else{
				if (isSpanning(fromTime) == false)
					printBlankCell("cellbody");
			}
		} while (iterator.hasEnded() == false);
		return false;
	}

	/**
	* Checks if notice startTime is in a range already shown.
	*/
	
	private boolean isSpanning(long fromTime) {
		// ranges only grows, so ranges from every earlier slot are checked.
		for (int i = 0; i < ranges.size(); i++) {
			DateRange dr = (DateRange)ranges.elementAt(i);

			if (dr.isInRange(fromTime) == true) return true;
		}
		return false;
	}


	/**
	 * Without a text filter, the default SimpleDateFormat pattern is used, with a new instance for
	 * each call.
	 */
	protected String filter(BIASTextFilter textfilter,  Date value,  String defaultformat) throws Exception {
		if (textfilter == null) {
			SimpleDateFormat sdf = new SimpleDateFormat(defaultformat);
			return sdf.format(value);
		}
		return textfilter.filter(value);
	}

	private SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateformat = new SimpleDateFormat("EE, dd MMMM");
   /**
    * Prints the blank value in a <td> element to show that
    * a planner item is not defined.
    * 
    */
	private void printBlankCell(String style) {
		printCell(blank, style);
	}

	private void printBlankHeaderCell(String style) {
		printCell("&nbsp;", style);
	}

	/**
	 * Output errors are ignored for single cells.
	 */
	private void printCell(Object data, String style) {
		try {
			printCellOpen(style);
			print(data);
			printCellClose();
		} catch (Exception ex) {
		}
	}

	private void printCellOpen(String style) throws Exception{
		print("  <td class=\""); print(styleclass); print(style);print("\">");
	}

	private void printCellOpen(String style, int spans) throws Exception{
		print("  <td class=\""+ styleclass + style+ "\" rowspan=\""+spans+"\">");
	}

        private void printCellClose() throws Exception {
  		println("" + "</td>");
	}

	private Vector ranges = new Vector();

	/**
	 * Clears result, then collects the items dated within [periodFrom, periodTo).
	 */
	private void getContentInPeriod(WebContentList input, long periodFrom , long periodTo, WebContentList result) {
		result.clear();

		for (int i = 0; i < input.size(); i++) {
			WebContent current = input.getContent(i);

			if (current.getDate() .getTime() >= periodFrom) {
				if (current.getDate() .getTime() >= periodTo) return;

				result.add(current);

				long duration;
				try {
					duration = Long.parseLong(current.getKey().getPart("_duration")); 
					// For example, "_duration" 45 gives 2,700,000 ms. A missing or invalid value
					// gives 1 ms, which covers only the slot start.
					duration *= 60 * 1000; // minuti tramutati in milli sec.
				}
				catch ( Exception nex ) {
					duration = 1;
				}
				// The range starts at the slot start, not at the item's own time.
				DateRange dr = new DateRange(periodFrom, duration + periodFrom);
			
				ranges.add(dr);
			}
		}
	}


   /**
    * Prints the passed value to the page output.
    */
	private void print(Object value) throws Exception {
		(pageContext.getOut()).print(value);
	}

   /**
    * Prints the passed value to the page output, followed by a line break.
    */
	private void println(Object value) throws Exception {
		(pageContext.getOut()).println(value);
	}


}
