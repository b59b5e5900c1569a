/*
 * Declares election operations: listing open elections, fetching one by name, creating one
 * (returning an int), killing one by id, casting a voter's vote for a named candidate, and
 * checking canVote.
 */
package bias.app.elections;

import bias.app.BIASService;

public interface VotingService extends BIASService {
	public OnlineElectionList getOpenElections() throws Exception;

	public OnlineElection getElection(String name) throws Exception;

	public int newElection(OnlineElection election) throws Exception;

	public void killElection(int id) throws Exception;

	public void castVote(int electionId, String candidate, String voter)
			throws Exception;

	public boolean canVote(String voter);
}
