/*
 * Builds a JavaMail session from the static host and port on every send, fills a plain-text
 * message from the static sender and subject, and hands it to Transport.send.
 */
package ads;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the password-recovery mail (the secret time as "h:m") over plain SMTP, without
 * authentication, to the mail server at host:port.
 */
public class MailSender {
    /** SMTP server the recovery mail goes to; a test may point these elsewhere. */
    public static String host = "127.0.0.1";
    public static int port = 2525;
    public static String from = "recovery@localhost";
    public static String subject = "Password recovery";

    /**
     * Returns the recipient and the Message-ID of the sent mail; throws when the mail could not
     * be handed to the server.
     */
    public String[] send(String email, String text) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        // JavaMail reads the port from a string property.
        props.put("mail.smtp.port", String.valueOf(port));
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        // InternetAddress.parse accepts a comma-separated list and throws on a malformed address,
        // so a bad address fails before any connection.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email));
        message.setSubject(subject);
        message.setText(text);
        Transport.send(message);
        // Transport.send saves the message first, which assigns the Message-ID read here.
        return new String[]{email, message.getMessageID()};
    }
}
