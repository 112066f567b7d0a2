/*
 * Tests imports posted over HTTP to the example web server, which reads the multipart form and
 * runs the configured upload program. Before each test the customer table is dropped and
 * recreated, and a server is started on a free port with the config path; the server is stopped
 * afterwards. Each test writes its config through writeConfig(item(...)), sends a form with post,
 * and checks the status code, the rows() the table holds and the files saved in the in folder.
 */
package com.fs.dev.exim.aps;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.dev.exim.TestSupport;
import com.fs.dev.exim.web.ExampleWebServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Imports of files posted through a web form: the example host page parses the multipart request
 * (SmartUpload), lets ImportExportElement.observe/obtain read the form fields, saves and unzips
 * with ImportManager.upload and imports with ImportManager.execute.
 */
public class UploadImportTest {
	private static final String TABLE = "UPLOADIMPORTTEST_CUSTOMER";
	/**
	 * Dates are imported too, but rows() compares only ID and NAME.
	 */
	private static final String CSV = "ID,NAME,AMOUNT,BIRTH\n1,Alice,100.50,2020-01-31\n2,Bob,200,2021-02-28\n";

	private static Connection connection;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File config;
	private File folder;
	private Server server;
	private String url;

	@BeforeClass
	public static void connectDatabase() throws Exception {
		connection = connect();
	}

	@AfterClass
	public static void closeDatabase() throws Exception {
		connection.close();
	}

	@Before
	public void setUp() throws Exception {
		// Dropping and recreating gives each test an empty table.
		execute(connection, "drop table if exists " + TABLE);
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10) not null, NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
		folder = tmp.newFolder("in");
		config = new File(tmp.getRoot(), "upload_config.xml");
		// Port 0 lets the system pick a free port, which is read back from the first connector to
		// build the URL.
		server = ExampleWebServer.start(0, TABLE, config.getPath());
		url = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/exim/host/upload";
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void uploadedCsvOrZipLandsInTheTable() throws Exception {
		writeConfig(item("cust", true));
		// The server answers 200 once the upload is saved and imported.
		assertEquals(200, post("file", "customer.csv", CSV.getBytes(StandardCharsets.UTF_8)));
		assertEquals("1|Alice;2|Bob;", rows());
		// the file is kept under a new name made from the item's source
		String[] saved = folder.list((dir, name) -> name.endsWith(".csv"));
		assertEquals(1, saved.length);
		// The saved name starts with cust_, taken from the item's source cust.csv.
		assertTrue(saved[0], saved[0].startsWith("cust_") && saved[0].endsWith(".csv"));

		// a zip is unzipped into the folder, where it must hold the item's source
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		// The entry must be named after the item's source for the import to find it.
		zos.putNextEntry(new ZipEntry("cust.csv"));
		zos.write((CSV + "3,Carol,300,2022-03-15\n").getBytes(StandardCharsets.UTF_8));
		zos.close();
		assertEquals(200, post("file", "customers.zip", zip.toByteArray()));
		// Alice and Bob are not doubled: the item's delete statement runs with minid at its
		// default 0, so it clears every row before the three zipped rows are imported.
		assertEquals("1|Alice;2|Bob;3|Carol;", rows());

		// a broken archive fails the request and imports nothing
		assertEquals(500, post("file", "broken.zip", "not a zip".getBytes(StandardCharsets.UTF_8)));
		assertEquals("1|Alice;2|Bob;3|Carol;", rows());
	}

	@Test
	public void formFieldsPickTheItemsAndFillTheParameters() throws Exception {
		// two upload items: the file fields go to them in order; only the checked one runs
		writeConfig(item("first", false) + item("second", true));
		execute(connection, "insert into " + TABLE + " values (1, 'Old', 1, null), (7, 'Gone', 7, null)");
		// file0 has no file name and no content, file1 carries b.csv, fsItem1 ticks the second
		// item, and minid is a plain field set to 6.
		assertEquals(200, post("file0", "", new byte[0], "file1", "b.csv", "ID,NAME,AMOUNT,BIRTH\n5,Eve,5,\n6,Finn,6,\n".getBytes(StandardCharsets.UTF_8),
			"fsItem1", null, "on".getBytes(StandardCharsets.UTF_8), "minid", null, "6".getBytes(StandardCharsets.UTF_8)));
		// minid=6 deleted 7 but kept 1; the empty field saved nothing for the first item
		assertEquals("1|Old;5|Eve;6|Finn;", rows());
		String[] saved = folder.list((dir, name) -> name.endsWith(".csv"));
		// The message lists the saved names if the count differs.
		assertEquals(Arrays.toString(saved), 1, saved.length);
		assertTrue(saved[0], saved[0].startsWith("second_"));
	}

	/**
	 * upload and naming make the item take a posted file and save it under a new name;
	 * withStatement adds a delete of IDs at or above minid, which defaults to 0.
	 */
	private String item(String name, boolean withStatement) {
		return "<item type=\"csv\" name=\"" + name + "\" upload=\"true\" naming=\"true\"><source>" + name + ".csv</source>"
			+ "<target>" + TABLE + "</target><schema>examples/customer_import.xml</schema>"
			+ "<delimiter>,</delimiter><skip>1</skip>"
			+ (!withStatement ? "" : "<statement><sql>delete from " + TABLE + " where ID &gt;= ?minid</sql>"
				+ "<param name=\"minid\" type=\"decimal\" value=\"0\"/></statement>")
			+ "</item>";
	}

	private void writeConfig(String items) throws Exception {
		String path = folder.getPath();
		// The same folder serves as path and outpath, so uploads are saved and read in one place.
		Files.write(config.toPath(), ("<config path=\"" + path + "\" outpath=\"" + path + "\" itemno=\"0\">"
			+ "<import name=\"IMP_UPLOAD\" section=\"MAIN\">" + items + "</import></config>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Posts a multipart form of (field, file name or null for a plain field, content) triples.
	 */
	private int post(Object... parts) throws Exception {
		// nanoTime makes a boundary that is unlikely to appear in the content.
		String boundary = "----upload" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		for (int i = 0; i < parts.length; i += 3) {
			// A null file name makes a plain field without a Content-Type; file parts are sent as
			// application/octet-stream.
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
				+ (parts[i + 1] == null ? "" : "; filename=\"" + parts[i + 1] + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write((byte[])parts[i + 2]);
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing boundary ends with "--".
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		// Returns the status instead of throwing, so the 500 of a broken archive can be asserted.
		return c.getResponseCode();
	}

	private static String rows() throws Exception {
		// Each row is ID and NAME joined by '|' and ended with ';'.
		return TestSupport.rows(connection, "select ID, NAME from " + TABLE + " order by ID");
	}
}
