package bias.jsp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * application transaction object to represent a set of data objects grouped
 * together under a common identifier. These are <b>NOT DATABASE transactions</b>,
 * but are meant instead to control data objects in the session context
 */
class WebTransaction {
  private long id;
  private long created;
  private HashMap objects;

  /**
   * The creation time is taken here; age() measures milliseconds since then.
   */
  public WebTransaction(long newid) {
    this.created=System.currentTimeMillis();
    this.objects=new HashMap();
    this.id=newid;
  }

  /**
   * Adding an existing name replaces the earlier object.
   */
  public void addObject(String objectname,Serializable object) {
    this.objects.put(objectname,object);
  }

  public Serializable getObject(String name) {
    return(Serializable)this.objects.get(name);
  }

  /**
   * Returns the live key set, so later additions show through it.
   */
  public Set getObjectNames() {
    return this.objects.keySet();
  }

  public long getId() {
    return id;
  }

  public long age() {
    return System.currentTimeMillis()-created;
  }
}
