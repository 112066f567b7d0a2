/*
 * Runs ImportManager's main on a csv item whose observer downloads the source file over HTTP
 * before the import reads it. One JDK HTTP server, started once per class on a free port, serves
 * the class folder served. It also acts as the proxy through an extra /proxied/ context that
 * records each Proxy-Authorization header. restore puts standard error back and empties the table
 * after each test, and stop drops the table and stops the server.
 */
package com.fs.dev.exim.prog;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fs.dev.exim.TestSupport;
import com.fs.dev.exim.aps.ImportManager;
import com.fs.dev.exim.plug.LoopbackServers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportManager with ContentGrabberObserverable: the item's source is downloaded from DOWNLOAD_URL
 * (LoopbackServers' HTTP server), directly or through the PROXY_* proxy, before it is imported.
 */
public class ContentGrabberObserverableTest {

	private static final String TABLE = "CONTENTGRABBEROBSERVERABLETEST_CUSTOMER";

	@ClassRule
	public static TemporaryFolder served = new TemporaryFolder();

	private static HttpServer http;
	private static String base;
	/**
	 * Static so the proxy handler, set up once for the class, can record into it; the one test
	 * that uses the proxy expects exactly one entry.
	 */
	private static final List<String> proxyAuthorizations = new ArrayList<String>();
	private static Connection connection;
	/**
	 * Captured at construction, before main redirects standard error, so restore can put it back.
	 */
	private final PrintStream err = System.err;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		write(served.getRoot(), "customer.csv", "ID,NAME\n1,Alice\n2,Bob\n");
		http = LoopbackServers.startHttp(0, served.getRoot().toPath());
		// Port 0 in startHttp picks a free port; base is the URL prefix of the served folder.
		base = "http://" + LoopbackServers.HOST + ":" + http.getAddress().getPort() + "/";
		// the same server as a proxy: it sees the absolute URL, answers from its folder and notes the login
		http.createContext("/proxied/", exchange -> {
			// getFirst gives null when the request carries no such header, and that null is
			// recorded too.
			proxyAuthorizations.add(exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
			byte[] body = "ID,NAME\n3,Carol\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50))");
	}

	@AfterClass
	public static void stop() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
		http.stop(0);
	}

	@After
	public void restore() throws Exception {
		// ImportManager's main sends standard error to standard output
		System.setErr(err);
		execute(connection, "delete from " + TABLE);
	}

	@Test
	public void importDownloadsTheSourceFirst() throws Exception {
		// grabbed.csv does not exist beforehand, so the rows prove the downloaded file was
		// imported.
		runImport("<property name=\"DOWNLOAD_URL\" value=\"" + base + "customer.csv\"/>");
		assertEquals("1|Alice;2|Bob;", rows());
	}

	@Test
	public void failedDownloadLeavesNoSourceAndProxyIsUsedWhenSet() throws Exception {
		execute(connection, "insert into " + TABLE + " values (7, 'Kept')");
		// A stale copy under the source name; after the failed download it must be gone rather
		// than imported.
		File stale = write(folder.getRoot(), "grabbed.csv", "ID,NAME\n9,Stale\n");
		// startHttp answers 404 for a file that is not in the folder.
		runImport("<property name=\"DOWNLOAD_URL\" value=\"" + base + "missing.csv\"/>");
		assertFalse("a 404 leaves neither the old copy nor a partial file", stale.exists());
		assertEquals("the item's delete is rolled back", "7|Kept;", rows());

		// nothing listens on 127.0.0.2:9, so only the proxy can answer
		runImport("<property name=\"DOWNLOAD_URL\" value=\"http://127.0.0.2:9/proxied/customer.csv\"/>"
				+ "<property name=\"PROXY_HOST\" value=\"" + LoopbackServers.HOST + "\"/>"
				+ "<property name=\"PROXY_PORT\" value=\" " + http.getAddress().getPort() + " \"/>"
				+ "<property name=\"PROXY_USER\" value=\"proxy\"/><property name=\"PROXY_PASSWORD\" value=\"secret\"/>");
		// The request path /proxied/customer.csv selects the /proxied/ context by its longer
		// prefix, which answers Carol. PROXY_PORT has spaces around the port and still works, and
		// this time the delete statement removed row 7.
		assertEquals("3|Carol;", rows());
		// Exactly one header was recorded, in the Basic scheme, so the proxy login was sent once.
		assertEquals("[Basic cHJveHk6c2VjcmV0]", proxyAuthorizations.toString());
	}

	/** ImportManager's command line on a csv item grabbed.csv with these observer properties. */
	private void runImport(String properties) throws Exception {
		// The config path is the per-test folder, so the downloaded grabbed.csv lands where the
		// item reads its source; skip 1 drops the header and the delete statement runs as part of
		// the item.
		write(folder.getRoot(), "schema.xml", "<schema><field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field></schema>");
		File config = write(folder.getRoot(), "import.xml",
				"<config path=\"" + folder.getRoot() + "\"><import name=\"IMP\"><item type=\"csv\">"
				+ "<source>grabbed.csv</source><target>" + TABLE + "</target><schema>schema.xml</schema><delimiter>,</delimiter>"
				+ "<skip>1</skip><observer>com.fs.dev.exim.prog.ContentGrabberObserverable</observer><properties>" + properties
				+ "</properties><statement><sql>delete from " + TABLE + "</sql></statement></item></import></config>");
		ImportManager.main(new String[] { "-f", config.getPath(), "-p", "IMP", "-ms", "MAIN" });
	}

	private static String rows() throws Exception {
		return TestSupport.rows(connection, "select ID, NAME from " + TABLE + " order by ID");
	}
}
