/*
 * Checks that ExcelImporter's command line loads a workbook sheet into a database table by way of
 * a schema file. One table and one connection are shared by the whole class: the table is created
 * before any test and dropped after all of them. Each test writes its workbook and schema into a
 * temporary folder, runs main, and then reads the table back as a single string to compare.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.save;
import static com.fs.dev.exim.TestSupport.sheet;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.util.GregorianCalendar;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExcelImporter's command line with a schema (-s): the first sheet of a workbook into a table.
 */
public class ExcelImporterTest {

	private static final String TABLE = "EXCELIMPORTERTEST_CUSTOMER";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		// AMOUNT keeps two decimals, so the cell 100.5 and the text "200" read back as 100.50 and
		// 200.00.
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		// The drop has to run before the close, because it uses the same connection.
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void workbookRowsAreImportedByColumnNumber() throws Exception {
		Workbook workbook = new XSSFWorkbook();
		sheet(workbook, "Customer", new Object[][] { { "ID", "NAME", "AMOUNT", "BIRTH" },
				// numbers and a date cell
				{ 1, "Alice, A.", 100.5, new GregorianCalendar(2020, 0, 31).getTime() },
				// the same values typed as text
				{ "2", "Bob", "200", "2021-02-28" } });
		File xlsx = save(workbook, new File(folder.getRoot(), "customer.xlsx"));

		// The test expects each seqno to pick a column by its number, and the BIRTH format to
		// parse the text "2021-02-28".
		File schema = write(folder.getRoot(), "customer_import.xml", "<schema>"
				+ "<field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"4\"><name>BIRTH</name><type>DATE</type><format>yyyy-MM-dd</format></field></schema>");
		ExcelImporter.main(new String[] { "-f", xlsx.getPath(), "-h", "1", "-t", TABLE, "-s", schema.getPath(),
				"-v", "true", "-log", folder.getRoot().getPath() });
		// The rows are read back in ID order, and "Alice, A." must reach NAME whole, comma
		// included.
		assertEquals("1|Alice, A.|100.50|2020-01-31;2|Bob|200.00|2021-02-28;",
				rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + TABLE + " order by ID"));
	}
}
