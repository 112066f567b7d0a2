/*
 * Exercises PDFWriter four ways through main: a table report laid out by a schema, a query report
 * locked with a user password, a text file rendered line by line and a single message, each
 * checked by the text extracted from its first page. Failures are driven by building a PDFWriter
 * with the same global connection settings and calling execute directly, since main only prints
 * them. One three-row table, one row with a NULL date, is created once for the class on a shared
 * connection and dropped afterwards; every output goes to the per-test temporary folder.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.pageText;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fs.bean.util.GlobalVariable;

import java.io.File;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PDFWriter's jobs: a table or query report, and a text file or a message rendered as PDF.
 * The jobs run through main; the error paths, which main only prints, through the calls main makes.
 */
public class PDFWriterTest {

	private static final String TABLE = "PDFWRITERTEST_CUSTOMER";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		// AMOUNT DECIMAL(12,2) stores 200 as 200.00, which the reports show even where no format
		// is given.
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10) NOT NULL, NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
		execute(connection, "insert into " + TABLE + " values (1, 'Alice A.', 100.50, DATE '2020-01-31'), (2, 'Bob', 200, DATE '2021-02-28'),"
				+ " (3, 'Carol', -3.25, null)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void tableReportHasTheRowsInTheSchemaFormats() throws Exception {
		// Each field gives a column, an optional format and a caption; the captions make the
		// header line and the formats shape the numbers and dates.
		File schema = write(folder.getRoot(), "export.xml", "<schema>"
				+ "<field seqno=\"1\"><name>ID</name><type>DECIMAL</type><caption>Id</caption></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type><caption>Name</caption></field>"
				+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type><format>#,##0.00</format><caption>Amount</caption></field>"
				+ "<field seqno=\"4\"><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format><caption>Birth</caption></field></schema>");
		File out = new File(folder.getRoot(), "customer.pdf");
		PDFWriter.main(new String[] { "-t", TABLE, "-s", schema.getPath(), "-theme", "green_zone", "-out", out.getPath() });
		// Extracted text puts one space between cells and a newline between rows; the NULL date
		// leaves the third line ending at its amount, and -3.25 comes through #,##0.00 unchanged.
		assertEquals("Id Name Amount Birth\n1 Alice A. 100.50 31/01/2020\n2 Bob 200.00 28/02/2021\n3 Carol -3.25",
				pageText(out));
	}

	@Test
	public void cellJoinsItsFieldsWithOneDelimiter() throws Exception {
		// A cell groups three fields under one caption and one delimiter, so each row becomes a
		// single column of joined values.
		File schema = write(folder.getRoot(), "joined.xml", "<schema><cell><caption>Joined</caption><delimiter>/</delimiter>"
				+ "<field><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type><format>0.00</format></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>yyyy-MM-dd</format></field></cell></schema>");
		File out = new File(folder.getRoot(), "joined.pdf");
		PDFWriter.main(new String[] { "-sql", "select NAME, AMOUNT, BIRTH from " + TABLE + " order by ID", "-s", schema.getPath(),
				"-out", out.getPath() });
		// a NULL date adds nothing of its own
		assertEquals("Joined\nAlice A./100.50/2020-01-31\nBob/200.00/2021-02-28\nCarol/-3.25/", pageText(out));
	}

	@Test
	public void queryReportIsLockedWithTheUserPassword() throws Exception {
		File out = new File(folder.getRoot(), "query.pdf");
		// Only rows with a positive AMOUNT are selected, so the third row, with -3.25, must be
		// absent from the page.
		PDFWriter.main(new String[] { "-sql", "select NAME, AMOUNT from " + TABLE + " where AMOUNT > 0 order by ID",
				"-pwd", "secret", "-out", out.getPath() });
		// Opened with the user password as bytes, the reader can decrypt the file and extract page
		// 1.
		com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(out.getPath(), "secret".getBytes());
		assertTrue(reader.isEncrypted());
		String text = new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("Alice A.") && text.contains("Bob") && !text.contains("Carol"));
		try {
			// Opening without a password has to throw BadPasswordException; reaching fail means
			// the file was not protected.
			new com.lowagie.text.pdf.PdfReader(out.getPath());
			fail("opened without the password");
		} catch (com.lowagie.text.exceptions.BadPasswordException expected) {
		}
		// the author's sample com.fs.test.PDFReader copies its pages with the owner password
		File copy = new File(folder.getRoot(), "copy.pdf");
		// The third argument is PDFWriter's owner password constant; the copy is then read by
		// pageText with no password at all.
		com.fs.test.PDFReader.main(new String[] { out.getPath(), copy.getPath(), PDFWriter.OWNER_PASSWORD });
		assertTrue(pageText(copy).contains("Bob"));
	}

	@Test
	public void textFileAndMessageAreRenderedAsPdf() throws Exception {
		// The file ends with a newline, yet the expected page text has none after its last line.
		File text = write(folder.getRoot(), "notes.txt", "Customer notes\nAlice A. first order\nBob pays by transfer\n");
		File out = new File(folder.getRoot(), "notes.pdf");
		// one line a row
		PDFWriter.main(new String[] { "-render", "-i", text.getPath(), "-out", out.getPath() });
		assertEquals("Customer notes\nAlice A. first order\nBob pays by transfer", pageText(out));
		File message = new File(folder.getRoot(), "message.pdf");
		// -create takes the message text itself as its argument, not a file.
		PDFWriter.main(new String[] { "-create", "Nothing to report", "-out", message.getPath() });
		assertEquals("Nothing to report", pageText(message));
	}

	@Test
	public void reportWithoutOutputOrSourceWritesNothing() throws Exception {
		// A table but no output file: execute has to fail with exactly this message.
		PDFWriter writer = connected(null);
		writer.setTable(TABLE);
		assertFails(writer, "Output file is undefined");
		File out = new File(folder.getRoot(), "none.pdf");
		// Now an output file but neither a table nor a query, which gives the second message.
		writer = connected(out);
		assertFails(writer, "Table name or query statement is undefined");
		// An unknown table passes both checks and fails only in the database, with an
		// SQLException.
		writer.setTable("PDFWRITERTEST_NOSUCH");
		try {
			writer.execute();
			fail("no such table");
		} catch (java.sql.SQLException expected) {
		}
		// None of the three failures leaves a file behind, not even the one that reached the
		// database.
		assertFalse(out.exists());
	}

	/** The connection settings main takes from the global variables when the command line has none. */
	private PDFWriter connected(File out) {
		PDFWriter writer = new PDFWriter();
		writer.setURL((String) GlobalVariable.getVariable("URL"));
		writer.setUser((String) GlobalVariable.getVariable("USER"));
		writer.setPassword((String) GlobalVariable.getVariable("PASSWORD"));
		writer.setDriver((String) GlobalVariable.getVariable("DRIVER"));
		// A null out leaves the file name null, the case the first check in
		// reportWithoutOutputOrSourceWritesNothing rejects.
		writer.setFileName(out == null ? null : out.getPath());
		return writer;
	}

	/**
	 * Passes only if execute throws an Exception whose message equals the text; fail throws an
	 * AssertionError, an Error rather than an Exception, so it is not caught here and ends the
	 * test.
	 */
	private void assertFails(PDFWriter writer, String message) {
		try {
			writer.execute();
			fail(message);
		} catch (Exception ex) {
			assertEquals(message, ex.getMessage());
		}
	}

}
