/*
 * Imports delimited and fixed-width text into a customer table through ImportUtility's main. The
 * tests cover a file pattern, header skipping, a quoted comma, a blank line, a defined field,
 * positions with implied decimals, schema generation with -g, and bad lines with and without -v.
 * The shared SCHEMA maps the four columns by seqno. The table is emptied before each test, and
 * rows() renders it ordered by ID for exact comparison.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.read;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportUtility's command line: a delimited or fixed-width text file into a table, and -g.
 */
public class ImportUtilityTest {

	private static final String TABLE = "IMPORTUTILITYTEST_CUSTOMER";

	/**
	 * seqno fixes which value of a line goes to which column; BIRTH is parsed as yyyy-MM-dd.
	 */
	private static final String SCHEMA = "<schema>"
			+ "<field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
			+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field>"
			+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type></field>"
			+ "<field seqno=\"4\"><name>BIRTH</name><type>DATE</type><format>yyyy-MM-dd</format></field></schema>";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10) NOT NULL, NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Before
	public void emptyTable() throws Exception {
		// Emptied before each test, so every rows() comparison sees only what that test imported.
		execute(connection, "delete from " + TABLE);
	}

	@Test
	public void csvFileFoundByPatternIsImported() throws Exception {
		// "-skip 1" drops the header, the quotes keep "Alice, A." as one value, and the blank line
		// adds no row.
		write(folder.getRoot(), "customer_20200131.csv",
				"ID,NAME,AMOUNT,BIRTH\n1,\"Alice, A.\",100.50,2020-01-31\n\n2,Bob,200,2021-02-28\n");
		File schema = write(folder.getRoot(), "customer_import.xml", SCHEMA);
		// -f is a pattern, resolved by FileFinder to the one matching file
		ImportUtility.main(new String[] { "-f", folder.getRoot().getPath() + File.separator + "customer*.csv",
				"-t", TABLE, "-s", schema.getPath(), "-skip", "1", "-v", "true", "-log", folder.getRoot().getPath() });
		// AMOUNT 200 comes back as 200.00 from DECIMAL(12,2).
		assertEquals("1|Alice, A.|100.50|2020-01-31;2|Bob|200.00|2021-02-28;", rows());
	}

	@Test
	public void definedFieldTakesNoColumnOfTheInsert() throws Exception {
		File input = write(folder.getRoot(), "customer.csv", "1,Alice,100.50,2020-01-31,x\n");
		// The NOTE field with define true takes the fifth value, "x", yet adds no column to the
		// insert, so the row holds only the four table columns.
		File schema = write(folder.getRoot(), "customer_import.xml", SCHEMA.replace("<schema>",
				"<schema><field seqno=\"5\"><name>NOTE</name><type>VARCHAR</type><define>true</define></field>"));
		ImportUtility.main(new String[] { "-f", input.getPath(), "-t", TABLE, "-s", schema.getPath(), "-log",
				folder.getRoot().getPath() });
		assertEquals("1|Alice|100.50|2020-01-31;", rows());
	}

	@Test
	public void fixedWidthLinesAreCutByPosition() throws Exception {
		// Each line is 4 + 10 + 10 characters: ID, padded NAME and a ten-digit amount.
		write(folder.getRoot(), "customer_fixed.txt", "0001Alice     0000010050\n0002Bob       0000020000\n");
		File schema = write(folder.getRoot(), "customer_fixed.xml", "<schema>"
				+ "<field><name>ID</name><type>DECIMAL</type><startIndex>0</startIndex><endIndex>3</endIndex></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type><startIndex>4</startIndex><endIndex>13</endIndex></field>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type><format>99999999.99</format><startIndex>14</startIndex><endIndex>23</endIndex></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><value>2019-12-24</value></field></schema>");
		// BIRTH has no position, so each line gives 3 values for 4 fields: -check false
		ImportUtility.main(new String[] { "-f", new File(folder.getRoot(), "customer_fixed.txt").getPath(), "-t", TABLE,
				"-s", schema.getPath(), "-check", "false", "-log", folder.getRoot().getPath() });
		// the format's two decimals are implied in the text
		assertEquals("1|Alice|100.50|2019-12-24;2|Bob|200.00|2019-12-24;", rows());
	}

	@Test
	public void generatedSchemaListsTheTableColumns() throws Exception {
		File gen = new File(folder.getRoot(), "gen.xml");
		// No input file: -g only writes a schema built from the table's columns.
		ImportUtility.main(new String[] { "-t", TABLE, "-g", gen.getPath() });
		// All whitespace is removed before matching, which is why the attribute reads as
		// fieldseqno.
		String xml = read(gen).replaceAll("\\s", "");
		assertTrue(xml, xml.contains("<fieldseqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"));
		assertTrue(xml, xml.contains("<fieldseqno=\"4\"><name>BIRTH</name><type>DATE</type></field>"));
		// the generated schema is a working import schema
		ImportUtility imp = new ImportUtility();
		imp.readSchema(gen);
		// One schema entry per table column: ID, NAME, AMOUNT and BIRTH.
		assertEquals(4, imp.getSchemas().size());
		// Generating a schema imports nothing.
		assertEquals("", rows());
	}

	@Test
	public void verifyRollsBackTheWholeFileOnABadLine() throws Exception {
		File data = write(folder.getRoot(), "bad.csv", "1,Ann,10,2020-01-01\nx2,Bad,abc,2020-01-02\n3,Cid,30,2020-03-03\n4,Short\n");
		File schema = write(folder.getRoot(), "customer_import.xml", SCHEMA);
		// A folder of its own for the logs, so the file count is not confused by the data and
		// schema files in the root.
		File logs = folder.newFolder("logs");
		ImportUtility.main(new String[] { "-f", data.getPath(), "-t", TABLE, "-s", schema.getPath(), "-v", "true",
				"-log", logs.getPath() });
		// With -v true one bad line rolls back the whole file, the good lines too.
		assertEquals("", rows());
		// without -v the good lines stay; the bad and the short line go to the log
		ImportUtility.main(new String[] { "-f", data.getPath(), "-t", TABLE, "-s", schema.getPath(),
				"-log", logs.getPath() });
		assertEquals("1|Ann|10.00|2020-01-01;3|Cid|30.00|2020-03-03;", rows());
		File[] log = logs.listFiles();
		assertEquals(1, log.length);
		String text = read(log[0]);
		assertTrue(text, text.contains("x2,Bad,abc,2020-01-02") && text.contains("4,Short"));
		// Of the second run's four lines, two go in and two go to the log.
		assertTrue(text, text.contains("Success = 2") && text.contains("Error = 2"));
	}

	private static String rows() throws Exception {
		return TestSupport.rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + TABLE + " order by ID");
	}
}
