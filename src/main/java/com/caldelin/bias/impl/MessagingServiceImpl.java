package com.caldelin.bias.impl;

import bias.app.ApplicationConfiguration;
import bias.app.messaging.MessagingService;
import bias.app.messaging.PersonalMessage;
import bias.app.messaging.PersonalMessageList;
import bias.security.RealmElementManager;
import bias.security.User;
import bias.security.UserList;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

/**
 * Keeps personal messages in the recipient's store (table personalmessages) for the default
 * protocol, and sends them by e-mail through the application's mail.smtp.host for the e-mail
 * protocol.
 */
public class MessagingServiceImpl extends BasicJdbcService implements MessagingService {

	@Override
	public void init() throws Throwable {
		setDBAlias(SQL.DBALIAS_CONTENT);
	}

	@Override
	public void cleanup() {

	}

	@Override
	public void remove() throws Exception {

	}

	@Override
	public void sendToUser(User userfrom, User userto,
			PersonalMessage message, int protocol) throws Exception {
		// No delivery is written for any protocol other than these two (e.g. SMS).
		if (protocol == PROTOCOL_DEFAULT)
			store(userfrom, userto, message);
		else if (protocol == PROTOCOL_EMAIL)
			mail(userfrom, userto, message);
		else
			incomplete("protocol " + protocol);
	}

	@Override
	public void broadcastMessage(User userfrom, UserList userto,
			PersonalMessage message, int protocol) throws Exception {
		for (int i = 0; i < userto.size(); i++)
			sendToUser(userfrom, userto.get(i), message, protocol);
	}

	/**
	 * Stores the message for the recipient, dated by the application clock.
	 */
	private void store(User userfrom, User userto, PersonalMessage message) throws Exception {
		PooledConnection pc = getConnection();
		PreparedStatement ps = null;
		try {
			long id = pc.GEN_ID(SQL.GEN_PERSONALMESSID);
			ps = pc.prepareStatement(SQL.SQL_ADDPERSONALMESSAGE);
			ps.setLong(1, id);
			ps.setString(2, getName());
			checkField(ps, 3, userto.getName(), 64);
			checkField(ps, 4, userfrom.getName(), 64);
			checkField(ps, 5, message.getHeader(), 255);
			pc.setBlob(ps, 6, message.getBody());
			pc.setLong(ps, 7, getApplication().getClock().currentTimeMillis());
			ps.executeUpdate();
		} finally {
			release(pc, ps, null);
		}
	}

	/**
	 * Mails the message from the sender's email attribute to the recipient's, with the attached
	 * file if there is one. A message of type text/html goes as HTML, any other as plain text.
	 */
	private void mail(User userfrom, User userto, PersonalMessage message) throws Exception {
		// Callers may pass users without their attributes, so the addresses are read here.
		RealmElementManager em = getApplication().getRealm().getElementManager();
		em.getUserAttributes(userfrom);
		em.getUserAttributes(userto);

		ApplicationConfiguration conf = getApplication().getConfiguration();
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", conf.getMailHost());
		// The SMTP port is 25 unless app.properties names another.
		if (conf.propertyNames().contains("mail.smtp.port"))
			props.setProperty("mail.smtp.port", conf.getProperty("mail.smtp.port"));

		MimeMessage mail = new MimeMessage(Session.getInstance(props));
		mail.setFrom(new InternetAddress(userfrom.getEmail()));
		mail.setRecipient(Message.RecipientType.TO, new InternetAddress(userto.getEmail()));
		mail.setSubject(message.getHeader(), "UTF-8");
		mail.setSentDate(new Date(getApplication().getClock().currentTimeMillis()));
		String subtype = "text/html".equals(message.getType()) ? "html" : "plain";
		if (message.getFile() == null) {
			mail.setText(message.getBody(), "UTF-8", subtype);
		} else {
			MimeBodyPart text = new MimeBodyPart();
			text.setText(message.getBody(), "UTF-8", subtype);
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(message.getFile());
			mail.setContent(new MimeMultipart(text, file));
		}
		Transport.send(mail);
	}

	@Override
	public PersonalMessageList getMessages(String username) throws Exception {
        // Every stored message of the user, as the statement gives them: none is older than 0.
        PersonalMessageList result = new PersonalMessageList();
		PooledConnection pc = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = pc.prepareStatement(SQL.SQL_GET_PERSONALMESSAGES);
			ps.setString(1, username);
			ps.setString(2, getName());
			pc.setLong(ps, 3, 0L);
			rs = ps.executeQuery();
			while (rs.next()) {
				PersonalMessage message = new PersonalMessage();
				message.setId(rs.getInt(1));
				message.setSendDate(new Date(rs.getLong(2)));
				message.setHeader(rs.getString(3));
				message.setFromUser(rs.getString(4));
				message.setBody(pc.getBlobAsString(rs, 5));
				message.setIsRead(rs.getInt(6) != 0);
				message.setToUser(username);
				result.addMessage(message);
			}
		} finally {
			release(pc, ps, rs);
		}
        return result;
	}

	/**
	 * Deletes the user's message of that id (its messid).
	 */
	@Override
	public void deleteMessage(String username, int index) throws Exception {
		PooledConnection pc = getConnection();
		try {
			pc.execUpdate(SQL.SQL_DELETE_PERSONALMESSAGE, index, getName(), username);
		} finally {
			release(pc, null, null);
		}
	}
	private static final long serialVersionUID = 1L;
}
