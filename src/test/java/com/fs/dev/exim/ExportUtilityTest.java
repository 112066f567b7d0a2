/*
 * Runs ExportUtility on a three-row table holding a negative amount, a null date and a null name.
 * The first test checks delimited output with captions, quoting and joined cells. The second
 * checks a fixed-width export that ImportUtility reads back into a twin table, and the two tables
 * must then give identical rows. read turns the platform line separator into \n, so the expected
 * text is the same on any system.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExportUtility's command line: a table or a query into delimited or fixed-width text.
 */
public class ExportUtilityTest {

	private static final String TABLE = "EXPORTUTILITYTEST_CUSTOMER";
	/**
	 * Same columns as TABLE, so the round trip can be checked by comparing the rows of the two
	 * tables.
	 */
	private static final String COPY = "EXPORTUTILITYTEST_COPY";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTables() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
		execute(connection, "create table " + COPY + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
		// Row 22 has a negative amount and a null BIRTH; row 3 has a null NAME and a zero amount.
		execute(connection, "insert into " + TABLE + " values (1, 'Alice', 100.5, DATE '2020-01-31'),"
				+ " (22, 'Bob', -3.25, null), (3, null, 0, DATE '1999-12-01')");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		execute(connection, "drop table " + TABLE);
		execute(connection, "drop table " + COPY);
		connection.close();
	}

	@Test
	public void queryIsExportedToDelimitedText() throws Exception {
		File schema = write(folder.getRoot(), "export.xml", "<schema>"
				+ "<field><name>ID</name><type>DECIMAL</type><caption>Id</caption></field>"
				+ "<cell><caption>Name</caption><quotable>true</quotable><field><name>NAME</name><type>VARCHAR</type></field></cell>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type><format>#,##0.00</format><caption>Amount</caption></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format><caption>Birth</caption></field>"
				// one delimiter between the joined fields, whatever their types
				+ "<cell><caption>Joined</caption><delimiter>/</delimiter><field><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type><format>0.00</format></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>yyyy-MM-dd</format></field></cell></schema>");
		File out = new File(folder.getRoot(), "out.txt");
		// The where clause drops row 22; -dir ends with a separator.
		ExportUtility.main(new String[] { "-t", TABLE, "-sql", "select * from " + TABLE + " where AMOUNT >= 0 order by ID",
				"-f", out.getPath(), "-s", schema.getPath(), "-delim", "|", "-dir", folder.getRoot().getPath() + File.separator });
		// NAME is quotable, so row 3's null name comes out as ""; #,##0.00 gives 100.50; in the
		// joined cell row 3's missing name adds no leading '/', giving 0.00/1999-12-01.
		assertEquals("Id|Name|Amount|Birth|Joined\n1|\"Alice\"|100.50|31/01/2020|Alice/100.50/2020-01-31\n"
				+ "3|\"\"|0.00|01/12/1999|0.00/1999-12-01\n", read(out));
	}

	@Test
	public void decimalAndDateColumnsSurviveAFixedWidthRoundTrip() throws Exception {
		File schema = write(folder.getRoot(), "fixed_export.xml", "<schema>"
				+ "<cell><length>4</length><alignment>right</alignment><field><name>ID</name><type>DECIMAL</type><format>0000</format></field></cell>"
				+ "<cell><length>10</length><alignment>left</alignment><field><name>NAME</name><type>VARCHAR</type></field></cell>"
				+ "<cell><length>11</length><alignment>right</alignment><field><name>AMOUNT</name><type>DECIMAL</type><format>0000000.00</format></field></cell>"
				+ "<cell><length>8</length><alignment>left</alignment><field><name>BIRTH</name><type>DATE</type><format>yyyyMMdd</format></field></cell></schema>");
		File out = new File(folder.getRoot(), "fixed.txt");
		// No -sql exports the whole table; an empty -delim puts no separator between cells and -h
		// false writes no header line.
		ExportUtility.main(new String[] { "-t", TABLE, "-f", out.getPath(), "-s", schema.getPath(), "-delim", "",
				"-h", "false", "-dir", folder.getRoot().getPath() + File.separator });
		String text = read(out);
		// Widths 4 + 10 + 11 + 8 make 33 characters plus \n: Alice is padded to 10, and the
		// 10-character 0000100.50 is right-aligned in 11, so six spaces follow Alice.
		assertEquals(text, "0001Alice      0000100.5020200131\n", text.substring(0, 34));

		// Import positions are zero-based and inclusive, matching the export widths: 0–3, 4–13,
		// 14–24 (including AMOUNT's pad space) and 25–32.
		File back = write(folder.getRoot(), "fixed_import.xml", "<schema>"
				+ "<field><name>ID</name><type>DECIMAL</type><startIndex>0</startIndex><endIndex>3</endIndex></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type><startIndex>4</startIndex><endIndex>13</endIndex></field>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type><startIndex>14</startIndex><endIndex>24</endIndex></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>yyyyMMdd</format><startIndex>25</startIndex><endIndex>32</endIndex></field></schema>");
		ImportUtility.main(new String[] { "-f", out.getPath(), "-t", COPY, "-s", back.getPath(), "-v", "true",
				"-log", folder.getRoot().getPath() });
		assertEquals(rows(TABLE), rows(COPY));
	}

	private static String read(File file) throws Exception {
		// The file is compared after turning the platform line separator into \n.
		return TestSupport.read(file).replace(System.lineSeparator(), "\n");
	}

	private static String rows(String table) throws Exception {
		return TestSupport.rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + table + " order by ID");
	}
}
