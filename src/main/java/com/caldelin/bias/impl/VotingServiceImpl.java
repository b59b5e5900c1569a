package com.caldelin.bias.impl;

import bias.app.elections.ElectionCandidate;
import bias.app.elections.OnlineElection;
import bias.app.elections.OnlineElectionList;
import bias.app.elections.VotingService;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * Election service backed by the database, scoped by this service's name.
 */
public class VotingServiceImpl extends BasicJdbcService implements	VotingService
{
	private static final long serialVersionUID = 1L;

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
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			rs = ps.executeQuery();
			while (rs.next())
			{
				// Column 1 of each open row is used as the election name and loaded through
				// getElection.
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
		boolean DEBUG=true;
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
			result.setId(0);
			result.setInformation(rs.getString(1));
			result.setDateOpen(rs.getTimestamp(2));
			result.setDateClose(rs.getTimestamp(3));
			return result;
		}
		finally
		{
			release(conn, ps, rs);
		}
	}

	public int newElection(OnlineElection election) throws Exception
	{
		return 0;
	}

	public void killElection(int id) throws Exception
	{
	}

	public void castVote(int electionid, String category, String username)
			throws Exception
	{
	}

	public boolean canVote(String username)
	{
		return true;
	}
}
