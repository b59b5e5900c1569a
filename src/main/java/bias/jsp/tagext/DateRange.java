/*
 * Holds a time span as two millisecond values.
 */
package bias.jsp.tagext;

class DateRange{
	private long fromTime;
	private long toTime;

	public DateRange(long fromTime,  long toTime) {
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public long getFromDate() { return fromTime; }
	public long getToDate() { return toTime; }
	public void setFromDate(long time) { fromTime = time; }
	public void setToDate(long time) {  toTime = time; }

	/**
	 * Start is inclusive and end exclusive, so a span from 1000 to 2000 contains 1000 and 1999 but
	 * not 2000.
	 */
	public boolean isInRange(long aTime) {
		if ((aTime >= fromTime) && (aTime < toTime))
			return true;
		else
			return false;
	}
}
