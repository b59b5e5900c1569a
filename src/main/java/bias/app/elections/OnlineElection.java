/*
 * Holds one election's id, information text, open and close dates and its candidates. The
 * candidates are stored in a Hashtable keyed by candidate name. getTotalVotes walks the name keys,
 * looks each candidate up again and adds up their vote counts.
 */
package bias.app.elections;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OnlineElection implements Serializable {
    private static final long serialVersionUID = -833533556130394295L;

    /**
     * Hashtable rejects null keys and values, so addCandidate throws NullPointerException for a
     * null candidate or a null name.
     */
    private Hashtable<String, ElectionCandidate> candidates = new Hashtable<String, ElectionCandidate>();
    private String information;
    private Date dateOpen;
    private Date dateClose;
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date value) {
        dateOpen = value;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date value) {
        dateClose = value;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String newInformation) {
        information = newInformation;
    }

    public Enumeration<String> getCandidateNames() {
        return candidates.keys();
    }

    public void addCandidate(ElectionCandidate candidate) {
        // A second candidate with an existing name replaces the first, whose votes then drop out
        // of getTotalVotes.
        candidates.put(candidate.getName(), candidate);
    }

    public ElectionCandidate getCandidate(String name) {
        return candidates.get(name);
    }

    public int getTotalVotes() {
        // With no candidates the loop does not run and the total is 0; with candidates holding 3
        // and 5 votes it is 8.
        int result = 0;

        Enumeration<String> en = getCandidateNames();
        while (en.hasMoreElements()) {
            String name = en.nextElement();
            result += getCandidate(name).getVotes();
        }

        return result;
    }
}
