/*
 * Keeps an ordered in-memory list of WebContent items that can be filtered by date range or by key
 * part, sorted with the _WCSortBy comparators, shuffled, or reordered one step at a time. Each
 * sortBy method records the field, direction and, for key sorts, the key name it applied. Calling
 * the same sort again returns at once without re-sorting. add, add(WebContentList),
 * remove(WebContent) and sortRandom set the record back to UNSORTED, so the next sort call always
 * runs. Every sort and sortRandom returns this same list, so calls can be chained.
 */
package bias.app.contman;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WebContentList implements Serializable, Iterable<WebContent> {
    private static final long serialVersionUID = 1L;

    /**
     * UNSORTED means no order is assumed, so no sort call is skipped; the other values name the
     * comparator last applied to data.
     */
    public static enum SORTBY
    {
        UNSORTED, SORTBY_DATE, SORTBY_SIZE, SORTBY_HEADING, SORTBY_OWNER, SORTBY_DESCRIPTION, SORTBY_KEY
    }

    /**
     * getAll and iterator hand out this same list, so changes made through them do not reset
     * sortedby.
     */
    private final List<WebContent> data;
    private SORTBY sortedby;
    private boolean sortedAscending;
    /**
     * Only checked when sortedby is SORTBY_KEY, to tell sorts on different key parts apart.
     */
    private String sortedKey;

    public WebContentList()
    {
        data = new ArrayList<WebContent>();

        sortedby = SORTBY.UNSORTED;
        sortedAscending = true;
    }

    public int size()
    {
        return data.size();
    }

    @Override
    public Iterator<WebContent> iterator()
    {
        return data.iterator();
    }

    public void add(WebContent content)
    {
        // An appended item may break the current order, so the recorded sort is dropped.
        sortedby = SORTBY.UNSORTED;
        data.add(content);
    }

    public void remove(WebContent item)
    {
        data.remove(item);
        sortedby = SORTBY.UNSORTED;
    }

    public List<WebContent> getAll()
    {
        return data;
    }

    public void add(WebContentList contents)
    {
        sortedby = SORTBY.UNSORTED;
        // Items are appended from the other list's backing list in its current order, as the same
        // object references.
        data.addAll(contents.getAll());
    }

    /**
     * Removing one element keeps the relative order of the rest, and sortedby is left unchanged
     * here; a bad index throws from the list.
     */
    public void remove(int index)
    {
        data.remove(index);
    }

    public WebContent getContent(int index)
    {
        return data.get(index);
    }

    /**
     * @param from
     *            :start date (inclusive)
     * @param to
     *            :end date (exclusive)
     */
    public WebContentList get(Date from, Date to)
    {
        // Half-open range: with from 10:00 and to 11:00, an item dated 11:00 is left out and one
        // dated 10:00 is kept.
        WebContentList result = new WebContentList();
        get(from, to, result);

        return result;
    }

    public WebContentList subset(String keyname, String keyvalue)
    {
        WebContentList result = new WebContentList();
        // Keeps items whose key part named keyname equals keyvalue; any exception while reading or
        // comparing that part drops the item silently.
        for (WebContent wc : data)
        {
            try
            {
                if (wc.getKey().getPart(keyname).equals(keyvalue))
                {
                    result.add(wc);
                }
            } catch (Exception ex)
            {
            }
        }
        return result;
    }

    /**
     * Appends into the caller's result without clearing it, comparing millisecond timestamps.
     */
    protected void get(Date from, Date to, WebContentList result)
    {
        for (WebContent notice : data)
        {

            if (notice.getDate().getTime() >= from.getTime() && notice.getDate().getTime() < to.getTime())
                result.add(notice);
        }
    }

    public void clear()
    {
        data.clear();
    }

    public WebContentList sortByHeading(boolean ascending)
    {
        // Same field and direction as the last sort, so the list is already in this order.
        if (sortedby == SORTBY.SORTBY_HEADING && sortedAscending == ascending)
        { return this; }
        Collections.sort(data, new _SortByHeading(ascending));
        sortedby = SORTBY.SORTBY_HEADING;
        sortedAscending = ascending;

        return this;
    }

    public WebContentList sortByDescription(boolean ascending)
    {
        if (sortedby == SORTBY.SORTBY_DESCRIPTION && sortedAscending == ascending)
        { return this; }
        Collections.sort(data, new _SortByDescription(ascending));
        sortedby = SORTBY.SORTBY_DESCRIPTION;
        sortedAscending = ascending;

        return this;
    }

    public WebContentList sortByOwner(boolean ascending)
    {
        if (sortedby == SORTBY.SORTBY_OWNER && sortedAscending == ascending)
        { return this; }
        Collections.sort(data, new _SortByOwner(ascending));
        sortedby = SORTBY.SORTBY_OWNER;
        sortedAscending = ascending;

        return this;
    }

    public WebContentList sortByDate(boolean ascending)
    {
        if (sortedby == SORTBY.SORTBY_DATE && sortedAscending == ascending)
        { return this; }
        Collections.sort(data, new _SortByDate(ascending));
        sortedby = SORTBY.SORTBY_DATE;
        sortedAscending = ascending;

        return this;
    }

    public WebContentList sortRandom()
    {
        // Seeded from the current time, so each call gives a different order; UNSORTED makes the
        // next sort call re-sort.
        Collections.shuffle(data, new Random(System.currentTimeMillis()));
        sortedby = SORTBY.UNSORTED;

        return this;
    }

    public WebContentList sortBySize(boolean ascending)
    {
        if (sortedby == SORTBY.SORTBY_SIZE && sortedAscending == ascending)
        { return this; }
        Collections.sort(data, new _SortBySize(ascending));
        sortedby = SORTBY.SORTBY_SIZE;
        sortedAscending = ascending;

        return this;
    }

    /**
     * 
     * @param key
     *            :the key name on which the sort has to be applied
     */
    public WebContentList sortByKey(String key, boolean ascending)
    {
        // A null key never matches the recorded key, so the list is always re-sorted in that case.
        if (sortedby == SORTBY.SORTBY_KEY && sortedAscending == ascending && key != null && key.equals(sortedKey))
        { return this; }
        Collections.sort(data, new _SortByKey(key, ascending));
        sortedby = SORTBY.SORTBY_KEY;
        sortedAscending = ascending;
        sortedKey = key;

        return this;
    }

    /**
     * Moves a given item upwards in the given list (without changing anything
     * else in the list
     * 
     * @param index
     *            :The item index to move
     */
    public void moveUp(int index)
    {
        // Index 0 has nothing above it and an index at or past size is ignored; index 3 swaps with
        // 2.
        if (index < 1)
            return;
        if (index >= size())
            return;
        exchange(index, index - 1);
    }

    /**
     * Moves a given item downwards in the given list (without changing anything
     * else in the list
     * 
     * @param index
     *            :The index of item to move
     */
    public void moveDown(int index)
    {
        if (index < 0)
            return;
        // The last index has nothing below it; with size 5, index 4 returns without change.
        if (index >= size() - 1)
            return;
        exchange(index, index + 1);
    }

    private void exchange(int a, int b)
    {
        // Puts the smaller index first, then swaps the two items in place; no other element moves.
        int left = (a < b) ? a : b;
        int right = (a < b) ? b : a;
        WebContent l = data.get(left);
        WebContent r = data.get(right);

        data.set(left, r);
        data.set(right, l);
    }
}
