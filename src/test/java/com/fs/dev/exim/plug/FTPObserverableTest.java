/*
 * Drives ImportManager and ExportManager through their main methods with the SFTP observer
 * plug-ins, against an SFTP server started once per class on a free port whose root is the class
 * folder remote. Each test writes its config, schema and data into the per-test folder, runs a
 * manager, then checks the table through rows() or the files on the SFTP side. The table is
 * created in start and dropped in stop. restore undoes each test's changes to standard error, the
 * ftp.* system properties and the table's rows, so the tests do not depend on their order.
 */
package com.fs.dev.exim.plug;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.read;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.dev.exim.TestSupport;
import com.fs.dev.exim.aps.ExportManager;
import com.fs.dev.exim.aps.ImportManager;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SFTP plug-ins around ImportManager and ExportManager, against LoopbackServers' SFTP server:
 * the source fetched before an import item, the written file sent after an export item. The
 * logins are the globals IMPORT_FTP_USER... of the test configuration.
 */
public class FTPObserverableTest {

	/**
	 * One table for the whole class; restore empties it after each test, so a test that needs
	 * existing rows inserts them itself.
	 */
	private static final String TABLE = "FTPOBSERVERABLETEST_CUSTOMER";
	/**
	 * Header plus two rows; with skip 1 in runImport the header is not imported, and AMOUNT 200
	 * comes back as 200.00 from DECIMAL(12,2).
	 */
	private static final String CSV = "ID,NAME,AMOUNT\n1,Alice,100.50\n2,Bob,200\n";

	/**
	 * Class-wide so the SFTP server, started once in start, keeps one root: remote paths such as
	 * in and upload resolve inside it.
	 */
	@ClassRule
	public static TemporaryFolder remote = new TemporaryFolder();

	private static SshServer sftp;
	private static Connection connection;
	/**
	 * Captured when the test instance is built, before any main redirects standard error, so
	 * restore can put the real stream back.
	 */
	private final PrintStream err = System.err;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 picks a free port; the configs read it back through sftp.getPort() into the
		// HOST:port value of the *_FTP_HOST property.
		sftp = LoopbackServers.startSftp(0, remote.getRoot().toPath());
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2))");
	}

	@AfterClass
	public static void stop() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
		sftp.stop();
	}

	@After
	public void restore() throws Exception {
		// the managers' mains send standard error to standard output
		System.setErr(err);
		// Cleared after every test so that one test's skip switch does not turn off the transfer
		// in the next.
		System.clearProperty("ftp.export");
		System.clearProperty("ftp.import");
		execute(connection, "delete from " + TABLE);
	}

	@Test
	public void importFetchesTheSourceBySftpOverAnOldCopy() throws Exception {
		// The stale local copy would import row 9; getting Alice and Bob proves the download
		// replaced it before the item read the file.
		write(remote.newFolder("in"), "customer.csv", CSV);
		write(folder.getRoot(), "ftp_customer.csv", "ID,NAME,AMOUNT\n9,Stale,1\n");
		runImport("customer.csv");
		assertEquals("1|Alice|100.50;2|Bob|200.00;", rows());
	}

	@Test
	public void failedDownloadImportsNoStaleCopyAndRollsBack() throws Exception {
		// A row that only survives if the item's delete statement is undone when the download
		// fails.
		execute(connection, "insert into " + TABLE + " values (7, 'Kept', 1)");
		File stale = write(folder.getRoot(), "ftp_customer.csv", "ID,NAME,AMOUNT\n9,Stale,1\n");
		// missing.csv does not exist in the remote folder in, so the download fails.
		runImport("missing.csv");
		assertFalse("the old local copy is removed before the download", stale.exists());
		assertEquals("the item's delete is rolled back", "7|Kept|1.00;", rows());
	}

	@Test
	public void ftpImportSkipsTheDownloadAndImportsTheLocalCopy() throws Exception {
		write(folder.getRoot(), "ftp_customer.csv", "ID,NAME,AMOUNT\n9,Local,1\n");
		// Set to the empty string; the expected row 9 shows that this alone makes the observer
		// skip the SFTP fetch and use the local file.
		System.setProperty("ftp.import", "");
		runImport("customer.csv");
		assertEquals("9|Local|1.00;", rows());
	}

	@Test
	public void exportSendsTheWrittenFileUnlessFtpExportIsSet() throws Exception {
		execute(connection, "insert into " + TABLE + " values (1, 'Alice', 100.50), (2, 'Bob', 200)");
		File upload = new File(remote.getRoot(), "upload");
		upload.mkdir();
		File out = folder.newFolder("out");
		// The captions, not the column names, become the header line Id|Name of the written file.
		write(folder.getRoot(), "schema.xml", "<schema><field><name>ID</name><type>DECIMAL</type><caption>Id</caption></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type><caption>Name</caption></field></schema>");
		// outpath is where the written file goes; the observer then sends it to EXPORT_FTP_PATH,
		// the folder upload under the SFTP root.
		File config = write(folder.getRoot(), "export.xml", "<config path=\"" + folder.getRoot() + "\" outpath=\"" + out
				+ "\"><export name=\"EXP\"><item type=\"text\"><target>ftp_customer.txt</target><schema>schema.xml</schema>"
				+ "<delimiter>|</delimiter><observer>com.fs.dev.exim.plug.FTPExportObserverable</observer><properties>"
				+ "<property name=\"EXPORT_FTP_HOST\" value=\"" + LoopbackServers.HOST + ":" + sftp.getPort() + "\"/>"
				+ "<property name=\"EXPORT_FTP_PATH\" value=\"upload\"/></properties>"
				+ "<statement><sql>select ID, NAME from " + TABLE + " order by ID</sql></statement></item></export></config>");
		String[] args = { "-f", config.getPath(), "-p", "EXP", "-ms", "MAIN" };
		ExportManager.main(args);

		File sent = new File(upload, "ftp_customer.txt");
		assertEquals("Id|Name\n1|Alice\n2|Bob\n", read(sent));
		// The sent file must match the locally written file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(out, "ftp_customer.txt").toPath()), Files.readAllBytes(sent.toPath()));

		// Removed so the second run can show whether anything was uploaded.
		sent.delete();
		System.setProperty("ftp.export", "");
		ExportManager.main(args);
		assertTrue(new File(out, "ftp_customer.txt").exists());
		assertFalse("-Dftp.export skips the upload", sent.exists());
	}

	/** ImportManager's command line on a csv item whose observer fetches remoteFile from the remote folder "in". */
	private void runImport(String remoteFile) throws Exception {
		// The config path is the per-test folder, so the source ftp_customer.csv is read from
		// there once the observer has fetched it; skip 1 drops the header line and the delete
		// statement clears the table as part of the item.
		write(folder.getRoot(), "schema.xml", "<schema><field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type></field></schema>");
		File config = write(folder.getRoot(), "import.xml", "<config path=\"" + folder.getRoot() + "\">"
				+ "<import name=\"IMP\"><item type=\"csv\"><source>ftp_customer.csv</source><target>" + TABLE + "</target>"
				+ "<schema>schema.xml</schema><delimiter>,</delimiter><skip>1</skip>"
				+ "<observer>com.fs.dev.exim.plug.FTPImportObserverable</observer><properties>"
				+ "<property name=\"IMPORT_FTP_HOST\" value=\"" + LoopbackServers.HOST + ":" + sftp.getPort() + "\"/>"
				+ "<property name=\"IMPORT_FTP_PATH\" value=\"in\"/><property name=\"IMPORT_FTP_FILE\" value=\"" + remoteFile + "\"/>"
				+ "</properties><statement><sql>delete from " + TABLE + "</sql></statement></item></import></config>");
		ImportManager.main(new String[] { "-f", config.getPath(), "-p", "IMP", "-ms", "MAIN" });
	}

	private static String rows() throws Exception {
		return TestSupport.rows(connection, "select ID, NAME, AMOUNT from " + TABLE + " order by ID");
	}
}
