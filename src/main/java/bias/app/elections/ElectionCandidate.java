/*
 * Pairs a candidate's fixed name and description with a vote count that only setVotes changes.
 */
package bias.app.elections;

import java.io.Serializable;

/**
 * A candidate in an online election. The name identifies the candidate within its election.
 */
public class ElectionCandidate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * setVotes overwrites this count rather than adding to it, so a caller counting votes reads,
     * adds and sets, e.g. 4 plus one vote is setVotes(5).
     */
    private int votes;

    public ElectionCandidate(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the number of votes cast for the candidate; 0 for a new candidate.
     */
    public int getVotes() {
        return votes;
    }

    public void setVotes(int value) {
        votes = value;
    }
}
