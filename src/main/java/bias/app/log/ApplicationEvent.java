/*
 * Plain serializable holder for one log event. LogIO.interpret fills it and ApplogEventReceiver
 * callbacks receive it; it only carries values and checks none.
 */
package bias.app.log;

import java.io.Serializable;
import java.util.Date;

/**
 * One logged event, as a bean: the applog columns category, info (message), user_name (sender),
 * logtime, lv (level) and extra_info.
 */
public class ApplicationEvent implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String category;
    private String message;
    private String sender;
    /**
     * When read from a log line, LogIO sets this by parsing TIME_FORMAT text.
     */
    private Date   time;
    /**
     * Uses the same 0 to 3 scale as ApplicationLogger; 0 is also the value of an event whose level
     * was never set.
     */
    private int    level;
    /**
     * LogIO sets this only for XML lines that carry the extra attribute and leaves it null for
     * tab-separated lines.
     */
    private String extraInfo;

    public ApplicationEvent()
    {
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String value)
    {
        category = value;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String value)
    {
        message = value;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String value)
    {
        sender = value;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date value)
    {
        time = value;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int value)
    {
        level = value;
    }

    public String getExtraInfo()
    {
        return extraInfo;
    }

    public void setExtraInfo(String value)
    {
        extraInfo = value;
    }
}
