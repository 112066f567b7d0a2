/*
 * Runs the sample mains TestExcelWriter and TestExcel, then reads the workbooks they write back
 * with POI. A table of two known rows is created once on a shared connection and dropped after all
 * tests. Each test writes into its own temporary folder. The checks cover the fixed header
 * captions, cell values, the repeated records, the message written for an empty result, and the
 * shape of the random workbook.
 */
package com.fs.test;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sample programs TestExcelWriter (a query of the MAIN section through TheTransportor into
 * ExcelWriter) and TestExcel (a streamed random workbook), run from their mains.
 */
public class TestExcelWriterTest {

	private static final String TABLE = "TESTEXCELWRITERTEST_SAMPLE";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		// Seven columns, one under each of the seven header captions checked below.
		execute(connection, "create table " + TABLE + " (fieldchar VARCHAR(20), fielddecimal DECIMAL(12,3), fielddate DATE, "
				+ "fieldtime TIME, fieldinteger INT, fieldvarchar VARCHAR(20), fieldtext CLOB)");
		// fieldinteger is 1 here and 2 below, so a filter on :status 1 keeps both rows for >= and
		// none for <.
		execute(connection, "insert into " + TABLE + " values ('A1', 10.125, DATE '2020-01-31', TIME '08:30:00', 1, 'first', 'long text one')");
		execute(connection, "insert into " + TABLE + " values ('B2', 20.5, DATE '2021-02-28', TIME '17:45:00', 2, 'second', 'long text two')");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void queryRowsAreWrittenUnderTheFixedHeaders() throws Exception {
		File out = new File(folder.getRoot(), "sample.xlsx");
		// -sql keeps the :status binding (1); -count 1 writes every record twice; -flush 1 streams
		TestExcelWriter.main(new String[] { "-ms", "MAIN", "-sql",
				"select * from " + TABLE + " where fieldinteger >= :status order by fieldinteger",
				"-out", out.getPath(), "-count", "1", "-flush", "1", "-cancel", "false" });
		Sheet sheet = read(out);
		assertEquals("testwriter", sheet.getSheetName());
		assertEquals("String|Decimal|Date|Time|Integer|Char|Text", text(sheet.getRow(0)));
		// A header and four data rows. Rows 3 and 4 repeat rows 1 and 2 in the same order, so the
		// whole result is written a second time rather than each record doubled in place.
		assertEquals(4, sheet.getLastRowNum());
		assertEquals("A1", text(sheet.getRow(1)).split("\\|")[0]);
		// A small tolerance for the DECIMAL(12,3) value 10.125 read as a double.
		assertEquals(10.125, sheet.getRow(1).getCell(1).getNumericCellValue(), 0.0001);
		assertEquals(2, sheet.getRow(2).getCell(4).getNumericCellValue(), 0);
		// The CLOB column arrives as a plain string cell.
		assertEquals("long text two", sheet.getRow(2).getCell(6).getStringCellValue());
		assertEquals(text(sheet.getRow(1)), text(sheet.getRow(3)));
		assertEquals(text(sheet.getRow(2)), text(sheet.getRow(4)));
	}

	@Test
	public void emptyResultWritesTheMessageUnderTheHeaders() throws Exception {
		File out = new File(folder.getRoot(), "empty.xlsx");
		TestExcelWriter.main(new String[] { "-ms", "MAIN", "-sql", "select * from " + TABLE + " where fieldinteger < :status",
				"-out", out.getPath() });
		Sheet sheet = read(out);
		assertEquals("String", sheet.getRow(0).getCell(0).getStringCellValue());
		// Header row 0 and a single message row 1.
		assertEquals(1, sheet.getLastRowNum());
		assertEquals("Records not found", sheet.getRow(1).getCell(0).getStringCellValue());
	}

	@Test
	public void testExcelWritesNumberedRows() throws Exception {
		File out = new File(folder.getRoot(), "big.xlsx");
		// Ten rows of three columns on a sheet named Random.
		TestExcel.main(new String[] { "-out", out.getPath(), "-rows", "10", "-cols", "3", "-sheet", "Random" });
		Sheet sheet = read(out);
		assertEquals("Random", sheet.getSheetName());
		// Ten rows without a header give a last index of 9.
		assertEquals(9, sheet.getLastRowNum());
		for (int i = 0; i < 10; i++) {
			Row row = sheet.getRow(i);
			// getLastCellNum is one past the last cell index, so 3 means cells 0 to 2.
			assertEquals(3, row.getLastCellNum());
			// The first cell holds the one-based row number as text.
			assertEquals(Integer.toString(i + 1), row.getCell(0).getStringCellValue());
			assertTrue(row.getCell(2).getStringCellValue().matches("[0-9a-f]+"));
		}
	}

	private static Sheet read(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			// create reads the whole stream, so the sheet stays usable after the stream is closed
			// in finally.
			Workbook workbook = WorkbookFactory.create(in);
			assertEquals(1, workbook.getNumberOfSheets());
			return workbook.getSheetAt(0);
		} finally {
			in.close();
		}
	}

	private static String text(Row row) {
		// DataFormatter renders each cell as Excel would display it, so numbers and dates compare
		// as text; a missing cell gives an empty string.
		DataFormatter formatter = new DataFormatter();
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < row.getLastCellNum(); i++) {
			if (i > 0) buf.append('|');
			buf.append(formatter.formatCellValue(row.getCell(i)));
		}
		return buf.toString();
	}
}
