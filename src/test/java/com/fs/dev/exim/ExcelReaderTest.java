/*
 * Builds a two-sheet workbook in a per-test temporary folder and runs three command lines on it:
 * ExcelReader printing rows, ExcelExporter writing delimited text under a schema, and
 * ExcelImporter loading the table from -dt types. Each test calls book() for its own copy of the
 * workbook, while one static connection and one table serve the whole class, created before the
 * first test and dropped after the last. The assertions on printed text, exact file content and
 * exact table rows also show that nothing from the second sheet is consumed.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.printed;
import static com.fs.dev.exim.TestSupport.read;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.save;
import static com.fs.dev.exim.TestSupport.sheet;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.GregorianCalendar;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command lines that read the first sheet of a workbook with no sheet option: ExcelReader
 * (prints the rows), ExcelExporter (delimited text) and ExcelImporter without a schema (-dt types).
 * The workbook's second sheet must never be read.
 */
public class ExcelReaderTest {

	/**
	 * Prefixed with the class name, keeping this table apart from the tables the other test
	 * classes create.
	 */
	private static final String TABLE = "EXCELREADERTEST_CUSTOMER";

	private static Connection connection;

	/**
	 * A new folder for each test, so the workbook, schema and output files reused under the same
	 * names never clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		// AMOUNT is DECIMAL(12,2), which is why 1100.5 from the workbook reads back as 1100.50
		// after the import.
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void readerPrintsTheRowsOfTheFirstSheet() throws Exception {
		// Cells are printed keyed by zero-based column index, so NAME is column1 and BIRTH is
		// column3; with "-h 1" the header row still appears in this output.
		String printed = printed(ExcelReader::main, "-f", book().getPath(), "-h", "1");
		assertTrue(printed, printed.contains("column1=Alice"));
		assertTrue(printed, printed.contains("column1=Bob"));
		// the header row
		assertTrue(printed, printed.contains("column3=BIRTH"));
		// This text exists only on the second sheet, so its absence shows the reader stopped at
		// the first sheet.
		assertFalse(printed, printed.contains("second sheet"));
	}

	@Test
	public void exporterWritesTheFirstSheetAsDelimitedText() throws Exception {
		// The seqno order fixes the output column order, and the formats turn 1100.5 into 1100.50
		// and the date cell into 31/01/2020.
		File schema = write(folder.getRoot(), "customer_export.xml", "<schema>"
				+ "<field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type><format>0.00</format></field>"
				+ "<field seqno=\"4\"><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format></field></schema>");
		File out = new File(folder.getRoot(), "customer.csv");
		ExcelExporter.main(new String[] { "-f", book().getPath(), "-h", "1", "-s", schema.getPath(), "-as", out.getPath() });
		// The expected lines end with the platform separator, so the exact comparison holds on any
		// operating system.
		String lf = System.getProperty("line.separator");
		assertEquals("1,Alice,1100.50,31/01/2020" + lf + "2,Bob,200.00,28/02/2021" + lf,
				read(out));
	}

	@Test
	public void importerWithoutSchemaTakesTheDtTypes() throws Exception {
		String book = book().getPath();
		String printed = printed(ExcelImporter::main, "-f", book, "-h", "1", "-t", TABLE, "-dt", "ID=DECIMAL",
				"-dt", "NAME=STRING", "-dt", "AMOUNT=DECIMAL", "-dt", "BIRTH=DATE", "-log", folder.getRoot().getPath());
		// the summary names the file
		assertTrue(printed, printed.contains("File = " + book));
		// The rows helper joins columns with '|' and ends each row with ';'; the DATE column comes
		// back as 2020-01-31 from the date cell.
		assertEquals("1|Alice|1100.50|2020-01-31;2|Bob|200.00|2021-02-28;",
				rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + TABLE + " order by ID"));
	}

	/**
	 * Sheet 0: header ID, NAME, AMOUNT, BIRTH and two customers (BIRTH as date cells); sheet 1:
	 * text that none of the command lines may read.
	 */
	private File book() throws Exception {
		Workbook workbook = new XSSFWorkbook();
		// GregorianCalendar months are zero-based, so month 0 gives 2020-01-31 and month 1 gives
		// 2021-02-28; 200 is an int and 1100.5 a double, yet both export as two-decimal amounts.
		sheet(workbook, "Customer", new Object[][] { { "ID", "NAME", "AMOUNT", "BIRTH" },
				{ 1, "Alice", 1100.5, new GregorianCalendar(2020, 0, 31).getTime() },
				{ 2, "Bob", 200, new GregorianCalendar(2021, 1, 28).getTime() } });
		sheet(workbook, "Other", new Object[][] { { "second sheet" } });
		return save(workbook, new File(folder.getRoot(), "customer.xlsx"));
	}
}
