package bias.app;

import java.util.Date;
import java.util.TimeZone;

/**
 * Application time is system time minus a fixed offset given at construction.
 */
public class ApplicationClock
{
    private long offset;
    private Date m_InitTime= null;
    private TimeZone localTimeZone;

    public ApplicationClock(long offset, TimeZone timeZone)
    {
        this.offset= offset;
        // The offset must be assigned first because currentTimeMillis reads it, so the init time
        // is already offset.
        m_InitTime= new Date(currentTimeMillis());
        this.localTimeZone= timeZone;
    }

    /**
    * Performs the required millisecond offset to compensate the
    * system and the BIAS Security system's time of day.
    */
    public long currentTimeMillis()
    {
        // An offset of 2000 turns a system time of 10000 ms into 8000 ms.
        return System.currentTimeMillis()-offset;
    }

    /**
    * Gets the 'DateTime' from the system clock that is
    * adjusted for the BIAS Security system's time of day.
    */
    public Date getTime()
    {
        return new Date(currentTimeMillis());
    }

    /**
    * Gets the millisecond offset subtracted from the system clock.
    */
    public long getOffset()
    {
        return this.offset;
    }

    /**
    * Returns when the Application's clock was initialized.
    */
    public Date getInitTime()
    {
        return this.m_InitTime;
    }

    /**
    * Gets the local Time Zone given when this clock was created.
    */
    public TimeZone getLocalTimeZone()
    {
        return this.localTimeZone;
    }
}
