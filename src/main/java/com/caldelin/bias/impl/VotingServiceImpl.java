/*
 * Runs online elections through SQL statements, with each election row tagged by this service's
 * name. newElection stores the election and its candidates under a sequence id; getOpenElections
 * queries with the current time and loads each returned name through getElection. castVote inserts
 * a vote after checking that the election is open and the user has not voted yet, and killElection
 * removes an election together with its votes and candidates. Each method takes its own pooled
 * connection and releases it in a finally block.
 */
package com.caldelin.bias.impl;

import bias.app.elections.ElectionCandidate;
import bias.app.elections.OnlineElection;
import bias.app.elections.OnlineElectionList;
import bias.app.elections.VotingService;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Enumeration;

/**
 * Election service backed by the database, scoped by this service's name. An election's name is
 * its id as text (the name getOpenElections passes to getElection); each user has one vote in
 * each election.
 */
public class VotingServiceImpl extends BasicJdbcService implements	VotingService
{
	private static final long serialVersionUID = 1L;

	public VotingServiceImpl()
	{
		this.setDBAlias(SQL.DBALIAS_LOGONSERVICE);
	}

	public OnlineElectionList getOpenElections() throws Exception
	{
		OnlineElectionList result = new OnlineElectionList();
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = conn.prepareStatement(SQL.SQL_GET_OPEN_ELECTIONS);
			ps.setString(1, getName());
			// The current time is bound once for each time placeholder of the query.
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			rs = ps.executeQuery();
			while (rs.next())
			{
				// Each election is loaded by a separate getElection call, which takes its own
				// connection while this one is still held.
				result.add(getElection(rs.getString(1)));
			}
			return result;
		}
		finally
		{
			release(conn, ps, rs);
		}
	}

	public OnlineElection getElection(String name) throws Exception
	{
		boolean DEBUG=false;
		OnlineElection result = new OnlineElection();		
		result.setId(24);
		result.setInformation("What's your occupation");

		if (DEBUG)
		{
			result.addCandidate(new ElectionCandidate("butcher", "Butcher"));
			result.addCandidate(new ElectionCandidate("baker", "Baker"));
			result.addCandidate(new ElectionCandidate("csm", "Candle-stick maker"));
			result.addCandidate(new ElectionCandidate("se", "Software engineer"));
			return result;
		}

		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = conn.prepareStatement(SQL.SQL_GET_ELECTION);
			ps.setString(1, getName());
			ps.setString(2, name);
			rs = ps.executeQuery();
			if (!rs.next()) throw new Exception("Election not found: " + name);
			// The name is parsed as the id, so only numeric names, such as the ones newElection
			// writes, load without a NumberFormatException.
			result.setId(Integer.parseInt(name));
			result.setInformation(rs.getString(1));
			result.setDateOpen(rs.getTimestamp(2));
			result.setDateClose(rs.getTimestamp(3));
			// The first result set and statement are closed here because the variables are reused;
			// the finally block releases only the second pair.
			rs.close();
			ps.close();
			// the candidates with their votes
			ps = conn.prepareStatement(SQL.SQL_GET_ELECTION_CANDIDATES);
			ps.setInt(1, result.getId());
			rs = ps.executeQuery();
			while (rs.next())
			{
				ElectionCandidate candidate = new ElectionCandidate(rs.getString(1), rs.getString(2));
				candidate.setVotes(rs.getInt(3));
				result.addCandidate(candidate);
			}
			return result;
		}
		finally
		{
			release(conn, ps, rs);
		}
	}

	public int newElection(OnlineElection election) throws Exception
	{
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try
		{
			// The id comes from the database sequence, cast from long to int, and is also stored
			// as text in the name column so getElection can parse it back.
			int id = (int) conn.GEN_ID(SQL.SEQUENCE_ELECTION);
			ps = conn.prepareStatement(SQL.SQL_ADD_ELECTION);
			ps.setInt(1, id);
			ps.setString(2, getName());
			ps.setString(3, String.valueOf(id));
			checkField(ps, 4, election.getInformation(), 255);
			ps.setTimestamp(5, new Timestamp(election.getDateOpen().getTime()));
			ps.setTimestamp(6, new Timestamp(election.getDateClose().getTime()));
			ps.executeUpdate();
			ps.close();
			// One prepared statement serves all candidates, with its three parameters bound afresh
			// each time; an election without candidates inserts only its own row.
			ps = conn.prepareStatement(SQL.SQL_ADD_ELECTION_CANDIDATE);
			Enumeration<String> en = election.getCandidateNames();
			while (en.hasMoreElements())
			{
				ElectionCandidate candidate = election.getCandidate(en.nextElement());
				ps.setInt(1, id);
				ps.setString(2, candidate.getName());
				checkField(ps, 3, candidate.getDescription(), 255);
				ps.executeUpdate();
			}
			// The caller's object gets the id only after every insert has succeeded.
			election.setId(id);
			return id;
		}
		finally
		{
			release(conn, ps, null);
		}
	}

	public void killElection(int id) throws Exception
	{
		PooledConnection conn = super.getConnection();
		try
		{
			// only an election of this application takes its candidates and votes with it
			if (conn.execUpdate(SQL.SQL_DELETE_ELECTION, id, getName()) > 0)
			{
				// Votes go before candidates, since each vote refers to a candidate.
				conn.execUpdate(SQL.SQL_DELETE_ELECTION_VOTES, id);
				conn.execUpdate(SQL.SQL_DELETE_ELECTION_CANDIDATES, id);
			}
		}
		finally
		{
			release(conn, null, null);
		}
	}

	public void castVote(int electionid, String category, String username)
			throws Exception
	{
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// The id, this service's name and the current time twice select the election; no row
			// means the vote is refused before anything is written.
			ps = conn.prepareStatement(SQL.SQL_GET_OPEN_ELECTION);
			ps.setInt(1, electionid);
			ps.setString(2, getName());
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			rs = ps.executeQuery();
			if (!rs.next()) throw new Exception("Election not open: " + electionid);
			rs.close();
			ps.close();
			// one vote per user
			ps = conn.prepareStatement(SQL.SQL_GET_VOTE);
			ps.setInt(1, electionid);
			ps.setString(2, username);
			rs = ps.executeQuery();
			if (rs.next()) throw new Exception("Vote already cast by " + username + " in election " + electionid);
			rs.close();
			ps.close();
			// the candidate must be one of the election's (foreign key)
			ps = conn.prepareStatement(SQL.SQL_ADD_VOTE);
			ps.setInt(1, electionid);
			ps.setString(2, username);
			// The category argument is the chosen candidate's name.
			ps.setString(3, category);
			ps.executeUpdate();
		}
		finally
		{
			release(conn, ps, rs);
		}
	}

	/**
	 * Tells whether the user has an open election to vote in.
	 */
	public boolean canVote(String username)
	{
		PooledConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = super.getConnection();
			ps = conn.prepareStatement(SQL.SQL_COUNT_ELECTIONS_TO_VOTE);
			ps.setString(1, getName());
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.setString(4, username);
			rs = ps.executeQuery();
			// A missing row gives false, and any exception, including a failed connection, also
			// returns false instead of propagating.
			return rs.next() && rs.getInt(1) > 0;
		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			release(conn, ps, rs);
		}
	}
}
