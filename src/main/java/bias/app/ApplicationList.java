/*
 * Keeps applications both in an ordered list, for index access and sorting, and in a map for
 * lookup by name; add and remove update both under the object's lock.
 */
package bias.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationList implements Serializable
{
    private List<Application> list= new ArrayList<Application>();
    private Map<String, Application> map= new HashMap<String, Application>();

    public ApplicationList()
    {
    }

    public Application get(int index)
    {
        return list.get(index);
    }

    public Application get(String name)
    {
        return map.get(name);
    }

    public synchronized Application remove(String name)
    {
        Application app= get(name);
        if (app == null)
            return null;

        map.remove(name);
        list.remove(app);

        return app;
    }

    public int size()
    {
        return list.size();
    }

    /**
     * The map is keyed by getName at add time; a second application with the same name replaces
     * the first in the map only, so the list keeps both.
     */
    public synchronized void add(Application value)
    {
        list.add(value);
        map.put(value.getName(), value);
    }

    /**
     * Sorts the list in place and returns this for chaining; name lookups are unaffected.
     */
    public ApplicationList sortByCreated(boolean ascending)
    {
        Collections.sort(list, new _SortByCreated(ascending));

        return this;
    }

    public ApplicationList sortByName(boolean ascending)
    {
        Collections.sort(list, new _SortByName(ascending));

        return this;
    }

    public ApplicationList sortByUrl(boolean ascending)
    {
        Collections.sort(list, new _SortByUrl(ascending));

        return this;
    }
}
