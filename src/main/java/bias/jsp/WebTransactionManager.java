/*
 * Keeps named groups of serializable objects, each a WebTransaction with a numeric id, in a map
 * owned by one manager instance. start opens a group under a name or returns the id of the one
 * already open. addObject and getObject reach objects by group and object name. commit drops the
 * group with all its objects.
 */
package bias.jsp;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Manages named web transactions, each grouping data objects under a
 * common identifier.
 */
public class WebTransactionManager {
  /**
   * Shared by every manager and read only through synchronized newId, so ids start at 0 and differ
   * across all managers in the JVM.
   */
  private static long TXN_ID=0;
  private HashMap txns;

  public WebTransactionManager() {
    this.txns=new HashMap();
  }

  public long start(String txnname) throws Exception {
    WebTransaction oldtxn=get(txnname);
    // Starting a name that is already open reuses it: calling start("cart") twice returns the same
    // id and keeps its objects.
    if(oldtxn!=null) {
      return oldtxn.getId();
    }
    long result=newId();
    this.txns.put(txnname,new WebTransaction(result));
    return result;
  }

  public void commit(String txnname) throws Exception {
    // Removing an unknown name does nothing, and a removed id is never handed out again.
    this.txns.remove(txnname);
  }

  /**
   * Matches by id, not name, by scanning every open transaction.
   */
  public boolean exists(long txnid) {
    Iterator it=this.txns.keySet().iterator();
    while(it.hasNext()){
      String name=it.next().toString();
      WebTransaction wt=get(name);
      if(wt.getId()==txnid) return true;
    }
    return false;
  }

  /**
   * @throws Exception if the transaction does not exist.
   */
  public void addObject(String txnname, String objectname, Serializable object) throws Exception {
    WebTransaction wt=get(txnname);
    // transactionNotFound always throws, so the next line runs only for an open transaction.
    if(wt==null) ThrowException.transactionNotFound(txnname);
    wt.addObject(objectname,object);
  }

  public Serializable getObject(String txnname,String objectname) throws Exception {
    return get(txnname).getObject(objectname);
  }

  public void print(OutputStream out) {
    PrintWriter pw=new PrintWriter(out);
    Iterator it=this.txns.keySet().iterator();
    while(it.hasNext()){
      String name=it.next().toString();
      WebTransaction wt=get(name);
      pw.println("TXN  name='"+name+"' id="+wt.getId()+" age="+wt.age());
      Iterator itobj=wt.getObjectNames().iterator();
      while(itobj.hasNext()){
        String objname=itobj.next().toString();
        Serializable value=wt.getObject(objname);
        pw.println(" - "+objname+" = "+value.toString());
      }
    }
    pw.flush();
  }

  private WebTransaction get(String txnname) {
    if(txnname==null) return null;
    return(WebTransaction)this.txns.get(txnname);
  }

  private static synchronized long newId() {
    return TXN_ID++;
  }
}
