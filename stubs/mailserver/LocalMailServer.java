/* Stand-in for the recovery-mail server that ads.MailSender sends to (the app names no real one): a local SMTP
 * server (protocol by subethasmtp) that writes each message it receives, as raw RFC 822 text, to one file. */
package mailserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.subethamail.smtp.server.SMTPServer;

public class LocalMailServer {
    public static final int DEFAULT_PORT = 2525;
    public static final String DEFAULT_FILE = "target/mail/received.eml";

    private final File file;
    private final SMTPServer server;

    /** Listens on port; the last message received is in file (replaced by each new one). */
    public LocalMailServer(int port, File file) {
        this.file = file;
        this.server = SMTPServer.port(port)
                .messageHandler((context, from, to, data) -> write(data))
                .build();
    }

    private synchronized void write(byte[] data) {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /** java mailserver.LocalMailServer [port] [file] */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : DEFAULT_FILE);
        new LocalMailServer(port, file).start();
        System.out.println("SMTP on port " + port + ", messages to " + file.getAbsolutePath());
    }
}
