/*
 * Runs the mains of the three DOCX writers against one three-row table and reads the first table
 * of each document back as one string. The query carries a ?minamt parameter set by -pr, so its
 * value decides which rows appear; JXDocWriter also gets a picture format for AMOUNT, and
 * MXDocWriter writes one file per key value, named after that value. The second test checks the
 * usage text printed for no arguments, and that a parameter given no value leaves no document.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DOCX report writers' command lines (JReportWriter, JXDocWriter, MXDocWriter): the rows of a
 * query as a table of a Word document, read through the global DRIVER/URL/USER/PASSWORD.
 */
public class ReportWriterTest {

	private static final String TABLE = "REPORTWRITERTEST_CUSTOMER";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2))");
		// The amounts 100.50, 2500 and 0.25 make the minamt filter visible: at 1 the third row
		// drops out, at 0 it stays.
		execute(connection, "insert into " + TABLE + " values (1, 'Alice', 100.50), (2, 'Bob', 2500), (3, 'Carol', 0.25)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void writersPutTheQueryRowsIntoDocx() throws Exception {
		String sql = "select ID, NAME, AMOUNT from " + TABLE + " where AMOUNT >= ?minamt order by ID";
		File jreport = new File(folder.getRoot(), "jreport.docx");
		// minamt=1 keeps IDs 1 and 2; a header row of column names comes first, and AMOUNT shows
		// the column's scale, 2500.00, without grouping.
		JReportWriter.main(new String[] { "-o", jreport.getPath(), "-r", sql, "-pr", "minamt=1" });
		assertEquals("ID|NAME|AMOUNT|;1|Alice|100.50|;2|Bob|2500.00|;", rows(jreport));

		File jxdoc = new File(folder.getRoot(), "jxdoc.docx");
		// The -pic picture #,##0.00 on AMOUNT adds the grouping comma, giving 2,500.00, and
		// minamt=0 lets the 0.25 row through.
		JXDocWriter.main(new String[] { "-o", jxdoc.getPath(), "-r", sql, "-pr", "minamt=0", "-pic", "AMOUNT=#,##0.00" });
		assertEquals("ID|NAME|AMOUNT|;1|Alice|100.50|;2|Bob|2,500.00|;3|Carol|0.25|;", rows(jxdoc));

		// with keys in use, one document for each key value
		File mxdoc = new File(folder.getRoot(), "mxdoc.docx");
		// With -k ID and -uk true the output name gets _ and the ID, giving mxdoc_1 and mxdoc_2;
		// ID 3 fails minamt=1, so no mxdoc_3 is written.
		MXDocWriter.main(new String[] { "-o", mxdoc.getPath(), "-r", sql, "-pr", "minamt=1", "-k", "ID", "-uk", "true" });
		assertEquals("ID|NAME|AMOUNT|;1|Alice|100.50|;", rows(new File(folder.getRoot(), "mxdoc_1.docx")));
		assertEquals("ID|NAME|AMOUNT|;2|Bob|2500.00|;", rows(new File(folder.getRoot(), "mxdoc_2.docx")));
		assertFalse(new File(folder.getRoot(), "mxdoc_3.docx").exists());
	}

	@Test
	public void usageWithoutArgumentsAndNoDocumentWithoutAValue() throws Exception {
		// No arguments, so main prints its usage, which printed captures from standard output.
		String usage = printed(MXDocWriter::main);
		assertTrue(usage, usage.startsWith("USAGE : class com.fs.dev.exim.MXDocWriter") && usage.contains("-o output document file"));

		File doc = new File(folder.getRoot(), "none.docx");
		// ?id gets no -pr value, and the writer must leave nothing at the output path.
		JReportWriter.main(new String[] { "-o", doc.getPath(), "-r", "select * from " + TABLE + " where ID = ?id" });
		assertFalse(doc.exists());
	}

	/** The cells of the document's table, "|" after each cell and ";" after each row. */
	private static String rows(File docx) throws Exception {
		XWPFDocument doc = new XWPFDocument(new FileInputStream(docx));
		StringBuilder buf = new StringBuilder();
		// Only the document's first table is read; the cell count is taken per row, so a row of
		// any width prints all its cells.
		List<XWPFTableRow> rows = doc.getTables().get(0).getRows();
		for (XWPFTableRow row : rows) {
			for (int c = 0; c < row.getTableCells().size(); c++) buf.append(row.getCell(c).getText()).append('|');
			buf.append(';');
		}
		doc.close();
		return buf.toString();
	}
}
