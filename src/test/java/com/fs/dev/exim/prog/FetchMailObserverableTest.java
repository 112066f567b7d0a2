package com.fs.dev.exim.prog;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;

import com.fs.dev.exim.TestSupport;
import com.fs.dev.exim.aps.ImportManager;
import com.fs.dev.exim.plug.LoopbackServers;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportManager with FetchMailObserverable: the source is an attachment of a mail in
 * LoopbackServers' mailbox. The import FETCHMAIL reads the section FETCHMAIL of the test
 * configuration (pop3, exim/exim, subject Customer*); host, port and save path are item properties.
 */
public class FetchMailObserverableTest {

	private static final String TABLE = "FETCHMAILOBSERVERABLETEST_CUSTOMER";
	private static final byte[] CSV = "ID,NAME\n1,Alice\n2,Bob\n".getBytes(StandardCharsets.UTF_8);

	private static GreenMail mail;
	private static Connection connection;
	private final PrintStream err = System.err;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		mail = LoopbackServers.startMail(0, 0);
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50))");
	}

	@AfterClass
	public static void stop() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
		mail.stop();
	}

	@After
	public void restore() throws Exception {
		// ImportManager's main sends standard error to standard output
		System.setErr(err);
		execute(connection, "delete from " + TABLE);
		mail.purgeEmailFromAllMailboxes();
	}

	@Test
	public void importTakesTheMatchingAttachmentAndTrashesItsMail() throws Exception {
		LoopbackServers.deliver(mail, "Weekly notes", "notes.txt", "nothing to import\n".getBytes(StandardCharsets.UTF_8));
		LoopbackServers.deliver(mail, "Customer data", "customer.csv", CSV);
		runImport(null);
		assertEquals("1|Alice;2|Bob;", rows());
		assertEquals("Weekly notes|", subjects());
	}

	@Test
	public void noMatchingMailImportsNothingAndTheFirstAttachmentIsTheFallback() throws Exception {
		// over IMAP: the item's properties override the section's protocol
		execute(connection, "insert into " + TABLE + " values (7, 'Kept')");
		LoopbackServers.deliver(mail, "Weekly notes", "customer.csv", CSV);
		runImport("imap");
		assertEquals("the subject does not match: the item's delete is rolled back", "7|Kept;", rows());
		assertEquals("Weekly notes|", subjects());

		LoopbackServers.deliver(mail, "Customer data", "data.txt", CSV);
		runImport("imap");
		assertEquals("no customer*.csv: the mail's first attachment is imported", "1|Alice;2|Bob;", rows());
		assertEquals("Weekly notes|", subjects());
	}

	/** ImportManager's command line on the csv item of the import FETCHMAIL, over pop3 or imap. */
	private void runImport(String protocol) throws Exception {
		String properties = protocol == null ? "" : "<property name=\"MAIL_PROTOCOL\" value=\"" + protocol + "\"/>";
		int port = protocol == null ? mail.getPop3().getPort() : mail.getImap().getPort();
		write(folder.getRoot(), "schema.xml", "<schema><field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field></schema>");
		// the path folder stays empty: with no attachment found the source is blank, and a folder
		// would be imported from its first file
		File in = new File(folder.getRoot(), "in");
		in.mkdir();
		File config = write(folder.getRoot(), "import.xml",
				"<config path=\"" + in + "\"><import name=\"FETCHMAIL\"><item type=\"csv\">"
				+ "<source>mailed.csv</source><target>" + TABLE + "</target><schema>" + new File(folder.getRoot(), "schema.xml")
				+ "</schema><delimiter>,</delimiter>"
				+ "<skip>1</skip><observer>com.fs.dev.exim.prog.FetchMailObserverable</observer><properties>"
				+ "<property name=\"MAIL_HOST\" value=\"" + LoopbackServers.HOST + "\"/>"
				+ "<property name=\"MAIL_PORT\" value=\"" + port + "\"/>"
				+ "<property name=\"MAIL_SAVE_PATH\" value=\"" + new File(folder.getRoot(), "mail") + "\"/>"
				+ "<property name=\"FILENAME_FILTER\" value=\"customer*.csv\"/>" + properties
				+ "</properties><statement><sql>delete from " + TABLE + "</sql></statement></item></import></config>");
		ImportManager.main(new String[] { "-f", config.getPath(), "-p", "FETCHMAIL", "-ms", "MAIN" });
	}

	/** The subjects of the mails left in the mailbox. */
	private static String subjects() throws Exception {
		StringBuilder buf = new StringBuilder();
		for (MimeMessage msg : mail.getReceivedMessages()) {
			buf.append(msg.getSubject()).append('|');
		}
		return buf.toString();
	}

	private static String rows() throws Exception {
		return TestSupport.rows(connection, "select ID, NAME from " + TABLE + " order by ID");
	}
}
