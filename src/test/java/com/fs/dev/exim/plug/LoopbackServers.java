package com.fs.dev.exim.plug;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * The hosts of the transfer plug-ins, on 127.0.0.1 only: an SFTP server (Apache MINA sshd) and an
 * HTTP server (the JDK's) serving one folder, and a mail server (GreenMail, POP3 and IMAP) with one
 * mailbox. Used by the plug-in tests, and started by hand for the README's examples:
 * <pre>
 * LoopbackServers [folder [sftp-port http-port pop3-port imap-port]]
 * </pre>
 * The folder (default target/loopback) gets a copy of examples/customer.csv and an empty folder
 * upload, and the mailbox two
 * mails: "Weekly notes" with notes.txt and "Customer data" with customer.csv. User and password
 * are exim/exim on every server. Stop it with Ctrl+C.
 */
public class LoopbackServers {

	public static final String HOST = "127.0.0.1";
	public static final String USER = "exim";
	public static final String PASSWORD = "exim";

	static {
		// iText 2.1.7 brings an old BouncyCastle that sshd must not pick up
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
	}

	/**
	 * An SFTP server on port (0: any free one) whose users see root as "/".
	 */
	public static SshServer startSftp(int port, Path root) throws Exception {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost(HOST);
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
		server.start();
		return server;
	}

	/**
	 * An HTTP server on port (0: any free one) that answers GET /name with the file root/name.
	 */
	public static HttpServer startHttp(int port, Path root) throws Exception {
		final Path base = root.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			Path f = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!"GET".equals(exchange.getRequestMethod()) || !f.startsWith(base) || !Files.isRegularFile(f)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, Files.size(f));
				OutputStream out = exchange.getResponseBody();
				Files.copy(f, out);
				out.close();
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * A POP3 and an IMAP server (port 0: any free one) with the mailbox of USER.
	 */
	public static GreenMail startMail(int pop3Port, int imapPort) {
		ServerSetup pop3 = new ServerSetup(pop3Port, HOST, ServerSetup.PROTOCOL_POP3);
		ServerSetup imap = new ServerSetup(imapPort, HOST, ServerSetup.PROTOCOL_IMAP);
		GreenMail mail = new GreenMail(new ServerSetup[] { pop3Port == 0 ? pop3.dynamicPort() : pop3, imapPort == 0 ? imap.dynamicPort() : imap });
		mail.start();
		mail.setUser(USER + "@localhost", USER, PASSWORD);
		return mail;
	}

	/**
	 * Puts a mail with a text body and one attachment into the mailbox of USER. The attachment goes
	 * as application/octet-stream, so its bytes come back unchanged.
	 */
	public static void deliver(GreenMail mail, String subject, String fileName, byte[] content) throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress("sender@localhost"));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(USER + "@localhost"));
		msg.setSubject(subject);
		MimeBodyPart text = new MimeBodyPart();
		text.setText("see the attachment");
		MimeBodyPart file = new MimeBodyPart();
		file.setDataHandler(new DataHandler(new ByteArrayDataSource(content, "application/octet-stream")));
		file.setFileName(fileName);
		MimeMultipart body = new MimeMultipart();
		body.addBodyPart(text);
		body.addBodyPart(file);
		msg.setContent(body);
		msg.saveChanges();
		mail.getUserManager().getUser(USER).deliver(msg);
	}

	public static void main(String[] args) throws Exception {
		Path root = Paths.get(args.length > 0 ? args[0] : "target/loopback");
		int sftpPort = args.length > 4 ? Integer.parseInt(args[1]) : 20022;
		int httpPort = args.length > 4 ? Integer.parseInt(args[2]) : 20080;
		int pop3Port = args.length > 4 ? Integer.parseInt(args[3]) : 20110;
		int imapPort = args.length > 4 ? Integer.parseInt(args[4]) : 20143;

		Files.createDirectories(root.resolve("upload"));
		Path csv = Paths.get("examples", "customer.csv");
		Files.copy(csv, root.resolve("customer.csv"), StandardCopyOption.REPLACE_EXISTING);

		final SshServer sftp = startSftp(sftpPort, root);
		final HttpServer http = startHttp(httpPort, root);
		final GreenMail mail = startMail(pop3Port, imapPort);
		deliver(mail, "Weekly notes", "notes.txt", "nothing to import\n".getBytes("UTF-8"));
		deliver(mail, "Customer data", "customer.csv", Files.readAllBytes(csv));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			mail.stop();
			http.stop(0);
			try {
				sftp.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}));

		System.out.println("serving " + new File(root.toString()).getAbsolutePath() + " as " + USER + "/" + PASSWORD);
		System.out.println("sftp " + HOST + ":" + sftp.getPort());
		System.out.println("http http://" + HOST + ":" + http.getAddress().getPort() + "/");
		System.out.println("pop3 " + HOST + ":" + mail.getPop3().getPort() + ", imap " + HOST + ":" + mail.getImap().getPort());
		System.out.println("Ctrl+C stops the servers");
		Thread.currentThread().join();
	}

}
