package standin;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.util.List;
import java.util.stream.Collectors;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import standin.Enterprise.Contact;
import standin.Enterprise.Ent;

/**
 * Stand-in for the enterprise's mail server, over the served GreenMail (com.icegreen:greenmail):
 * POP3 at POP3_PORT and SMTP at SMTP_PORT on this machine, which the mail hosts of the data's
 * domains (pop3.DOMAIN, smtp.DOMAIN in stubs/hosts) name. Each account of the data (a contact with
 * a password) has a mailbox at its e-mail address, with its login password, and the mailbox
 * starts with one welcome mail. Mail sent to it over SMTP lands in it.
 */
public class MailServer implements Closeable {
    public static final int POP3_PORT = Integer.getInteger("standin.pop3Port", 8110);
    public static final int SMTP_PORT = Integer.getInteger("standin.smtpPort", 8025);
    public static final ServerSetup SMTP = new ServerSetup(SMTP_PORT, StandIns.HOST, ServerSetup.PROTOCOL_SMTP);

    private final GreenMail mail;

    public MailServer(StandIns standIns) throws IOException {
        mail = new GreenMail(new ServerSetup[]{new ServerSetup(POP3_PORT, StandIns.HOST, ServerSetup.PROTOCOL_POP3), SMTP});
        try {
            mail.start();
        } catch (IllegalStateException e) { // a port still held by the last run: StandIns.start's callers try again
            mail.stop();
            throw (BindException) new BindException("mail ports " + POP3_PORT + ", " + SMTP_PORT).initCause(e);
        }
        standIns.mail = this;
        for (Ent ent : standIns.enterprise.enterprises) {
            for (Contact c : ent.contacts) {
                if (c.password != null && c.email != null) {
                    GreenMailUser user = mail.setUser(c.email, c.email, c.password);
                    MimeMessage welcome = GreenMailUtil.createTextEmail(c.email, "admin@" + domain(c), "欢迎使用企业邮箱",
                            c.name + "，您好！这是您的企业邮箱。", SMTP);
                    try {
                        welcome.saveChanges();
                    } catch (MessagingException e) {
                        throw new IOException(e);
                    }
                    user.deliver(welcome);
                }
            }
        }
    }

    @Override
    public void close() {
        mail.stop();
    }

    static String domain(Contact c) {
        return c.email.substring(c.email.indexOf('@') + 1);
    }

    /** Whether the contact has a mailbox here. */
    boolean hasMailbox(Contact c) {
        return c.email != null && mail.getUserManager().getUser(c.email) != null;
    }

    /** The messages of the contact's inbox. */
    List<MimeMessage> inbox(Contact c) {
        return mail.findReceivedMessages(user -> user.getEmail().equals(c.email), m -> true).collect(Collectors.toList());
    }
}
