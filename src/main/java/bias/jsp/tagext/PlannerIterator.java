/*
 * Walks a grid of planner slots with a two-dimensional XIterator: dimension 0 steps one day at a
 * time, and dimension 1 steps periodtime minutes, periods times. The constructor moves the start
 * to midnight of its day and then to starthour, and both dimensions use that instant as their
 * base. Callers read the current slot via getCurrentPeriodFrom/To and advance with click, which
 * throws once hasEnded reports the iterator has clocked; reset rewinds it.
 */
package bias.jsp.tagext;

import com.vaultagemedia.apputils.XIterator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class PlannerIterator
{
	private XIterator iterator;
	private int periodTime;
	
	public static final long ONE_DAY = 86400000;
	
	public PlannerIterator(long fromTime, long toTime,int periodtime, int periods, int starthour)
	{
		periodTime = periodtime;
		
		Date dayFrom = new Date(fromTime);
		GregorianCalendar datecal = getNearestDay(dayFrom);
		datecal.set(Calendar.HOUR_OF_DAY, starthour);
		dayFrom = datecal.getTime();		

		iterator = new XIterator();
		// outer dimension steps through days, inner through periods of periodtime minutes
		iterator.addDimension(dayFrom.getTime(),Calendar.DAY_OF_MONTH,1,getDays(dayFrom.getTime(),toTime));
		iterator.addDimension(dayFrom.getTime(),Calendar.MINUTE,periodtime,periods);
	}
	
	/**		
			advances iterator
	*/
	public void click() throws Exception
	{
		if (hasEnded()) throw new Exception("Error in execution - iterator has ended");
		iterator.click();
	}
	
	/**
			true if we are at the beginning of a train
	*/
	public boolean startOfPeriod()
	{
		return (iterator.atStart(0));
	}
	
	/** returns time in ms so can be set into a calendar if necessary  */
	public long getCurrentPeriodFrom()
	{
		// Takes the date from dimension 0 and the time of day from dimension 1, so e.g. day 5 Mar
		// plus period 09:30 gives 5 Mar 09:30.
		long date = iterator.read(0);
		
		GregorianCalendar datecal = new GregorianCalendar();
		datecal.setTime(new Date(date));		
		
		long time = iterator.read(1);
	
		GregorianCalendar timecal = new GregorianCalendar();
		timecal.setTime(new Date(time));			
		
		timecal.set(Calendar.YEAR,datecal.get(Calendar.YEAR));
		timecal.set(Calendar.MONTH,datecal.get(Calendar.MONTH));
		timecal.set(Calendar.DATE,datecal.get(Calendar.DATE));
		return timecal.getTime().getTime();
	}
	
	public long getCurrentPeriodTo()
	{
		// Adds the period length in ms, e.g. 30 minutes adds 1,800,000.
		return getCurrentPeriodFrom()+(periodTime*60000);
	}
	
	public Date getCurrentPeriodFromAsDate()
	{
		return new Date(getCurrentPeriodFrom());
	}
	
	/**
			true if we have clocked around the iterator
	*/
	public boolean hasEnded()
	{
		return iterator.hasClocked();
	}
	
	public void reset()
	{
		iterator.reset();
	}	
		
	private GregorianCalendar getNearestDay(Date date)
	{
		GregorianCalendar result = new GregorianCalendar();
		result.setTime(date);
		result.set(Calendar.HOUR_OF_DAY,0);
		result.set(Calendar.MINUTE,0);
		result.set(Calendar.SECOND,0);
		result.set(Calendar.MILLISECOND,0);
		return result;
	}
	
	private int getDays(long fromTime, long toTime)
	{			
		// Integer division truncates before rounding, so 36 hours gives 1, plus 1 = 2 days; the
		// count is then clamped to 1..366.
		int result = (int)(Math.round((toTime-fromTime)/ONE_DAY)+ 1);
		if  (result>366) result = 366;  // screens if runaways
		if  (result<1) result = 1;
		return result;
	}
}
