/*
 * Checks two ways rows are pulled by a query: ExportQuery's main with -ms MAIN, whose printed
 * field=value pairs are searched, and a StatementElement parsed from inline XML whose #systemdate
 * parameter is resolved by reading TCOMP. The customer table is created and filled once for the
 * class, while TCOMP exists only inside the second test.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.printed;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.dev.exim.util.StatementElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExportQuery's command line (rows into data beans) and XLibrary.getSystemDate as the config
 * statements use it.
 */
public class ExportQueryTest {

	private static final String TABLE = "EXPORTQUERYTEST_CUSTOMER";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
		// The amounts 100.5 and 20 fall on either side of the > 50 filter, and the second BIRTH
		// equals the date put into TCOMP later.
		execute(connection, "insert into " + TABLE + " values (1, 'Alice', 100.5, DATE '2020-01-31'), (2, 'Bob', 20, DATE '2021-02-28')");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void queryRowsArePrintedFromTheSectionConnection() throws Exception {
		File schema = write(folder.getRoot(), "export.xml", "<schema><field><name>ID</name><type>DECIMAL</type></field></schema>");
		// -ms MAIN: the connection comes from the global MAIN_* variables
		String text = printed(ExportQuery::main, "-t", TABLE, "-s", schema.getPath(), "-ms", "MAIN",
				"-sql", "select ID, NAME from " + TABLE + " where AMOUNT > 50");
		// The printed bean shows NAME as well, even though the schema names only ID.
		assertTrue(text, text.contains("ID=1") && text.contains("NAME=Alice"));
		// The second customer's amount of 20 fails the where clause, so it never shows up.
		assertFalse(text, text.contains("Bob"));
	}

	@Test
	public void systemDateParameterTakesTheDateOfTcomp() throws Exception {
		// XLibrary runs "select systemdate from tcomp" (no SYSTEMDATE_QUERY in the test globals)
		execute(connection, "create table if not exists TCOMP (SYSTEMDATE DATE)");
		try {
			// The table may already exist with rows, so it is emptied first, leaving exactly one
			// system date.
			execute(connection, "delete from TCOMP");
			execute(connection, "insert into TCOMP values (DATE '2021-02-28')");
			// ?effdate in the SQL is bound from the param of that name, typed date, whose value
			// #systemdate is resolved at query time.
			StatementElement statement = new StatementElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(("<statement section=\"MAIN\">"
							+ "<sql>select NAME from " + TABLE + " where BIRTH = ?effdate</sql>"
							+ "<param name=\"effdate\" type=\"date\">#systemdate</param></statement>")
							.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
			ResultSet rs = statement.query(connection);
			assertTrue(rs.next());
			// Only the row whose BIRTH equals the TCOMP date 2021-02-28 matches.
			assertEquals("Bob", rs.getString(1));
			assertFalse(rs.next());
			// query returns only the result set, so its statement is closed through it.
			rs.getStatement().close();
		} finally {
			// Dropped in finally, so a failed assertion does not leave TCOMP behind for other
			// tests.
			execute(connection, "drop table TCOMP");
		}
	}
}
