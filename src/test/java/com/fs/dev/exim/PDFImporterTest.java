package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;

import com.fs.bean.util.GlobalVariable;

import java.io.File;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PDFImporter: the text lines of a PDF, split on |, into a table. The PDFs are written by PDFWriter
 * from one table and read back into another. Both mains call System.exit on -h, so the tests make
 * the calls the mains hand their options to.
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
		String columns = " (ID DECIMAL(10) NOT NULL, NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)";
		execute(connection, "create table " + SOURCE + columns);
		execute(connection, "create table " + TABLE + columns);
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
		execute(connection, "delete from " + TABLE);
	}

	@Test
	public void pdfReportIsImportedBackWithTheSameValues() throws Exception {
		// PDFWriter -sql "..." -out customer.pdf: a caption line, then one line a row
		File pdf = report("customer.pdf", "select * from " + SOURCE + " where ID <= 2 order by ID", true, 0);
		// PDFImporter -f customer.pdf -t TABLE -s schema.xml -skip 1
		PDFImporter imp = importer(pdf, 1, false);
		imp.execute();
		assertEquals("1|Alice A.|100.50|2020-01-31;2|Bob|200.00|2021-02-28;", rows());
		assertEquals(2, imp.getCounter());
	}

	@Test
	public void eachLineOfEveryPageIsReadOnceAndShortLinesAreRejected() throws Exception {
		// -h false -lpp 1: no captions, two rows a page, so three pages; Carol's empty BIRTH cell
		// has no text, so her line has three fields for four schema fields
		File pdf = report("pages.pdf", "select * from " + SOURCE + " order by ID", false, 1);
		assertEquals(3, new com.itextpdf.text.pdf.PdfReader(pdf.getPath()).getNumberOfPages());
		PDFImporter imp = importer(pdf, 0, false);
		imp.execute();
		assertEquals("1|Alice A.|100.50|2020-01-31;2|Bob|200.00|2021-02-28;4|Dan|4.00|2000-01-01;5|Eve|5.50|2001-01-01;", rows());
		assertEquals(5, imp.getTotal());
		assertEquals(4, imp.getCounter());
		// -v: the short line stops the import and the rows before it are rolled back
		execute(connection, "delete from " + TABLE);
		imp = importer(pdf, 0, true);
		imp.execute();
		assertEquals("", rows());
	}

	private File report(String name, String sql, boolean header, int linesPerPage) throws Exception {
		File out = new File(folder.getRoot(), name);
		PDFWriter writer = new PDFWriter();
		writer.setURL((String) GlobalVariable.getVariable("URL"));
		writer.setUser((String) GlobalVariable.getVariable("USER"));
		writer.setPassword((String) GlobalVariable.getVariable("PASSWORD"));
		writer.setDriver((String) GlobalVariable.getVariable("DRIVER"));
		writer.setFileName(out.getPath());
		writer.setSQL(sql);
		writer.setPrintHeader(header);
		writer.setLinesPerpage(linesPerPage);
		writer.execute();
		return out;
	}

	private PDFImporter importer(File pdf, int skip, boolean verify) throws Exception {
		File schema = write(folder.getRoot(), "schema.xml", "<schema>"
				+ "<field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"4\"><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format></field></schema>");
		PDFImporter imp = new PDFImporter();
		imp.setTable(TABLE);
		imp.setUser((String) GlobalVariable.getVariable("USER"));
		imp.setPassword((String) GlobalVariable.getVariable("PASSWORD"));
		imp.setURL((String) GlobalVariable.getVariable("URL"));
		imp.setDriver((String) GlobalVariable.getVariable("DRIVER"));
		imp.setFileName(pdf.getPath());
		imp.setDirectory("");
		imp.setLogPath(folder.getRoot().getPath());
		imp.setSkip(skip);
		imp.setVerifyError(verify);
		imp.readSchema(schema.getPath());
		return imp;
	}

	private String rows() throws Exception {
		return TestSupport.rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + TABLE + " order by ID");
	}

}
