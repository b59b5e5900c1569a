/*
 * Wraps a raw Vector of OnlineElection objects kept in insertion order. get casts by index and
 * throws for an index out of range.
 */
package bias.app.elections;

import java.io.Serializable;
import java.util.Vector;

public class OnlineElectionList implements Serializable {
    private Vector m_Data = new Vector();

    public void add(OnlineElection election) {
        m_Data.addElement(election);
    }

    public OnlineElection get(int index) {
        return (OnlineElection) m_Data.elementAt(index);
    }

    public int size() {
        return m_Data.size();
    }

}
