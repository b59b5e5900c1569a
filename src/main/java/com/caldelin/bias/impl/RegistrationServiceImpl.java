/*
 * Registers, activates and deactivates users. The realm's element manager creates and removes the
 * accounts, while this service keeps start and end times in a users table of the logon database,
 * found by realm name and user id. A user counts as active when the start is zero or more and the
 * end is zero or less. activate writes -1 as the end, and deactivate writes the current clock
 * time. Passwords are either supplied by the caller or generated here and sent by email.
 */
package com.caldelin.bias.impl;

import bias.app.BIAS;
import bias.app.RegistrationService;
import bias.app.ThrowBIASException;
import bias.app.messaging.MessagingService;
import bias.app.messaging.PersonalMessage;
import bias.security.User;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class RegistrationServiceImpl extends BasicJdbcService implements RegistrationService {

	private static final long serialVersionUID = 1L;
	
	/**
	 * One shared generator serves every call to choosePassword.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * minimum username length
	 */
	public static final int MIN_USERNAME_LENGTH = 4;

	/**
	 * maximum username length
	 */
	public static final int MAX_USERNAME_LENGTH = 16;
	
	
	public RegistrationServiceImpl() {
		setDBAlias(SQL.DBALIAS_LOGONSERVICE);		
	}

	
	/**
	 * Returns a random password prefixed with the application name
	 * @return a string password
	 */
	private String choosePassword() { 
		// Twelve bytes read as a non-negative number give at most 96 bits, written in base 36 as
		// up to 19 characters. Leading zero bytes give a shorter string.
		byte[] bytes = new byte[12];
		RANDOM.nextBytes(bytes);
		return getApplication().getName()+new BigInteger(1, bytes).toString(36);
	}
	
	@Override
	public int register(User user, String password, boolean activate) throws Exception {				
		// The name is checked before the realm is touched, so a rejected name creates nothing.
		validateInputs(user);
		int result = getApplication().getRealm().getElementManager().addUser(null, user, password);
		// This and the activation step find the row by user.getId(), so the user must carry its id
		// by this point.
		register(user);

		// Both times were just set to the same value, say 1000. isActive then sees an end of 1000
		// > 0, so activate goes ahead and writes -1.
		if (activate)
			activate(user);
		else
			deactivate(user);

		return result;
	}
	
	@Override
	public int registerEmailActivate(User user) throws Exception {
		// Unlike register, this path neither runs validateInputs nor stamps the users row. It
		// creates the account with a generated password and emails that password.
		String password = choosePassword();
		int result = getApplication().getRealm().getElementManager().addUser(null, user, password);

		User from = getApplication().getRealm().getElementManager().getAdminUser();
		
		PersonalMessage message = createPasswordMessage(from, user, password);
		getApplication().getServices().getMessageService().sendToUser(from, user, message, MessagingService.PROTOCOL_EMAIL);		
		
		return result;
	}

	@Override
	public void remove(String username) throws Exception {
		getApplication().getRealm().getElementManager().deleteUser(null, username);
	}
	
	/**
	 * method should only be called if the user has already been
	 * added to the realm correctly 
	 * @param user the user to add to the logon database
	 * @throws Exception	 
	 */
	private void register(User user) throws Exception {
		PooledConnection pc = super.getConnection();
		PreparedStatement ps = null;

		try {
			ps = pc.prepareStatement("UPDATE users SET userstart = ?, userend = ? WHERE realm = ? AND user_id = ?");
			long time = getApplication().getClock().currentTimeMillis();
			// Start and end get the same clock time, so the new row reads as inactive until
			// activate changes the end.
			pc.setLong(ps, 1, time);			
			pc.setLong(ps, 2, time);
			ps.setString(3, getName().toLowerCase());
			ps.setInt(4,user.getId());		
			ps.executeUpdate();
		} finally {
			release(pc, ps, null);
		}		
	}
	
	private void validateInputs(User user) throws Exception {
		if (user.getName() == null)
			ThrowBIASException.usernameNotSupplied();

		// Lengths from 4 to 16 inclusive pass: "abc" is rejected and "abcd" is accepted. Spaces
		// and commas are rejected afterwards.
		if (user.getName().length() < MIN_USERNAME_LENGTH || user.getName().length() > MAX_USERNAME_LENGTH)
			ThrowBIASException.usernameWrongLength(user.getName().length(), MIN_USERNAME_LENGTH, MAX_USERNAME_LENGTH);
			
		if (user.getName().indexOf(' ')>-1)
			ThrowBIASException.usernameInvalidChar();

		if (user.getName().indexOf(',')>-1)
			ThrowBIASException.usernameInvalidChar();
	}

	
	@Override
	public void activate(User user) throws Exception {						
		
		// An active user is left untouched, and no log entry is written.
		if (isActive(user)) 
			return;
		
		PooledConnection pc = super.getConnection();
		PreparedStatement ps = null;

		try {
			ps = pc.prepareStatement("UPDATE users SET userend = -1 WHERE realm = ? AND user_id = ?");			
			ps.setString(1, getName());
			ps.setInt(2,user.getId());		
			ps.executeUpdate();
		} finally {
			release(pc, ps, null);
		}		
		getApplication().getLogger().info(this, "actusr", user.getName());
	}
	
	@Override
	public void deactivate(User user) throws Exception {	
		PooledConnection pc = super.getConnection();
		PreparedStatement ps = null;

		try {
			ps = pc.prepareStatement("UPDATE users SET userend = ? WHERE realm = ? AND user_id = ?");
			// A current clock time is positive, which makes isActive false from now on.
			pc.setLong(ps, 1, getApplication().getClock().currentTimeMillis());
			ps.setString(2, getName());
			ps.setInt(3,user.getId());		
			ps.executeUpdate();
		} finally {
			release(pc, ps, null);
		}		
	}
	
	public boolean isActive(User user) throws Exception {
		PooledConnection pc = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = pc.prepareStatement("SELECT userstart, userend FROM users WHERE realm = ? AND user_id = ?");
			ps.setString(1, getName());
			ps.setInt(2,user.getId());		
			rs = ps.executeQuery();
			// With no row, the user is inactive. Start 1000 with end -1 is active, end 1000 is
			// not, and a start of -5 is never active.
			if (rs.next()) {
				long userstart = rs.getLong(1);
				long userend = rs.getLong(2);
				
				return ((userstart >= 0) && (userend <= 0));
				
			} else {
				return false;
			}
			
		} finally {
			release(pc, ps, rs);
		}		
	}
	
	
	
	@Override
	public void sendPassword(String username) throws Exception {
		PersonalMessage message = new PersonalMessage();
		User from = getApplication().getRealm().getElementManager().getAdminUser();
		// The attributes of both users are loaded before the user name is used to read the stored
		// password.
		getApplication().getRealm().getElementManager().getUserAttributes(from);		
		User to = getApplication().getRealm().getElementManager().getUser(username);

		getApplication().getRealm().getElementManager().getUserAttributes(to);
		String password = getApplication().getRealm().getElementManager().getPassword(to.getName());
		
		message.setHeader(BIAS.getFormatter().formatMessage(64));

		// Formatted message 64 gives the header; message 63 gives the body, filled with the
		// application description and the password.
		String body = BIAS.getFormatter().formatMessage(63, getApplication().getDescription(), password);
		message.setBody(body);
		getApplication().getServices().getMessageService().sendToUser(from, to, message, MessagingService.PROTOCOL_EMAIL);
	}
	
	@Override
	public String getSecretQuestion(String username) throws Exception {
		// Reads the "secretquestion" entry of the user's profile.
		return getApplication().getRealm().getElementManager().getUser(username).getProfile().get("secretquestion");
	}
	
	/**
	 * Builds the welcome message carrying the user name and password.
	 * 
	 * @param admin the sending user
	 * @param user the receiving user
	 * @param password the password to include
	 */
	private PersonalMessage createPasswordMessage(User admin, User user, String password) throws Exception {

		PersonalMessage result = new PersonalMessage();
		result.setHeader("Welcome to the service");
		
		
		Properties props = new Properties();
		props.setProperty("username", user.getName());
		props.setProperty("password", password);		
		// The body comes from the "welcome" notice template, filled from the username and password
		// properties.
		String body = getApplication().getServices().getFormatNoticeService().formatNotice(props, "welcome");
		
		result.setBody(body);
		result.setFromUser(admin.getName());
		return result;
	}
	

}
