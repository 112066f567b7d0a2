/*
 * Round-trips rows through PDF: PDFWriter.main renders rows of the source table into a PDF in the
 * temporary folder, and PDFImporter.main reads that PDF back into the target table through a
 * four-field schema written next to it. Both tables are created once for the class on one shared
 * connection, and the target is emptied before each test, so rows() sees only what the current
 * import inserted. The importer's standard output is captured and checked for its counters, and
 * the target's rows are compared as one joined string.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PDFImporter: the text lines of a PDF, split on |, into a table. The PDFs are written by PDFWriter
 * from one table and read back into another, both through their mains.
 */
public class PDFImporterTest {

	private static final String SOURCE = "PDFIMPORTERTEST_SOURCE";
	private static final String TABLE = "PDFIMPORTERTEST_CUSTOMER";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTables() throws Exception {
		connection = connect();
		// Both tables share one column list, so a row exported from the source fits the target
		// column for column; AMOUNT keeps two decimals, which is why 200 reads back as 200.00.
		String columns = " (ID DECIMAL(10) NOT NULL, NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)";
		execute(connection, "create table " + SOURCE + columns);
		execute(connection, "create table " + TABLE + columns);
		// The third row's NULL BIRTH is what the page test relies on: its PDF line comes out one
		// field short.
		execute(connection, "insert into " + SOURCE + " values (1, 'Alice A.', 100.50, DATE '2020-01-31'), (2, 'Bob', 200, DATE '2021-02-28'),"
				+ " (3, 'Carol', -3.25, null), (4, 'Dan', 4, DATE '2000-01-01'), (5, 'Eve', 5.5, DATE '2001-01-01')");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		execute(connection, "drop table " + SOURCE);
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Before
	public void emptyTable() throws Exception {
		// The tables live for the whole class, so without this a test would also see the rows a
		// previous test imported.
		execute(connection, "delete from " + TABLE);
	}

	@Test
	public void pdfReportIsImportedBackWithTheSameValues() throws Exception {
		// a caption line, then one line a row
		File pdf = report("customer.pdf", "select * from " + SOURCE + " where ID <= 2 order by ID", "-h", "true");
		// -skip 1 passes over the caption line, leaving the two data lines, hence Success = 2.
		String out = importPdf(pdf, "-skip", "1");
		assertEquals("1|Alice A.|100.50|2020-01-31;2|Bob|200.00|2021-02-28;", rows());
		assertTrue(out, out.contains("Success = 2"));
	}

	@Test
	public void eachLineOfEveryPageIsReadOnceAndShortLinesAreRejected() throws Exception {
		// no captions, two rows a page, so three pages; Carol's empty BIRTH cell has no text, so
		// her line has three fields for four schema fields
		File pdf = report("pages.pdf", "select * from " + SOURCE + " order by ID", "-h", "false", "-lpp", "1");
		// Five rows at two a page give 5 / 2 rounded up = 3 pages; the reader is closed before the
		// import opens the same file.
		com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(pdf.getPath());
		assertEquals(3, reader.getNumberOfPages());
		reader.close();
		String out = importPdf(pdf);
		assertEquals("1|Alice A.|100.50|2020-01-31;2|Bob|200.00|2021-02-28;4|Dan|4.00|2000-01-01;5|Eve|5.50|2001-01-01;", rows());
		// Five lines are read, one for each row; the third is the short one, so 5 - 1 = 4 succeed.
		assertTrue(out, out.contains("TotalRecord = 5") && out.contains("Success = 4"));
		// -v: the short line stops the import and the rows before it are rolled back
		execute(connection, "delete from " + TABLE);
		importPdf(pdf, "-v", "true");
		// An empty string means no row remained, not even the two imported before the short line.
		assertEquals("", rows());
	}

	/**
	 * Runs PDFWriter.main with the query and an output path in the temporary folder, the caller's
	 * options appended after them, and returns that path.
	 */
	private File report(String name, String sql, String... options) throws Exception {
		File out = new File(folder.getRoot(), name);
		List<String> args = new ArrayList<String>(Arrays.asList("-sql", sql, "-out", out.getPath()));
		args.addAll(Arrays.asList(options));
		PDFWriter.main(args.toArray(new String[0]));
		return out;
	}

	private String importPdf(File pdf, String... options) throws Exception {
		// The four fields follow the order of the pipe-separated values on each PDF line; each
		// call writes the schema to the same file name again.
		File schema = write(folder.getRoot(), "schema.xml", "<schema>"
				+ "<field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"4\"><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format></field></schema>");
		// The importer's log goes into the temporary folder, which the rule removes after each
		// test.
		List<String> args = new ArrayList<String>(Arrays.asList("-f", pdf.getPath(), "-t", TABLE, "-s", schema.getPath(),
				"-log", folder.getRoot().getPath()));
		args.addAll(Arrays.asList(options));
		// Returns what the importer printed, which is where the TotalRecord and Success counters
		// appear.
		return TestSupport.printed(PDFImporter::main, args.toArray(new String[0]));
	}

	private String rows() throws Exception {
		// Sorted by ID so the joined string is stable; a NULL column would appear as the text
		// null.
		return TestSupport.rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + TABLE + " order by ID");
	}

}
