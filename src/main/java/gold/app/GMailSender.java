/*
 * Builds one authenticated mail session per instance and sends UTF-8 text messages through it. The
 * host and port are read when the sender is built, so they must be set before the constructor
 * runs.
 */
package gold.app;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP with the given login. The server is the system properties
 * mail.smtp.host and mail.smtp.port, Gmail's with STARTTLS by default.
 */
public class GMailSender {
	private final Session session;

	public GMailSender(final String user, final String password) {
		Properties props = new Properties();
		// Read at construction time; a property set later does not change an existing sender.
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.smtp.starttls.enable", "true");
		// The authenticator hands over the login whenever the transport connects, since
		// mail.smtp.auth requires it.
		session = Session.getInstance(props, new javax.mail.Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
	}

	/**
	 * @param recipients one address or several, separated by commas
	 */
	public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		// The UTF-8 charset lets non-ASCII subjects and bodies arrive intact.
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		// Connects, sends and closes in one call; any failure is thrown to the caller.
		Transport.send(message);
	}
}
