/*
 * Tests FormManager.main, which fills a template PDF with one copy per selected row. The customer
 * table is created once per class; each test builds a one-page template, a layout and a config
 * through config(), runs main, and inspects the result with iText's PdfReader. restoreErr puts
 * back System.err, which main redirects.
 */
package com.fs.dev.exim.aps;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FormManager's command line: the rows of an item's statement stamped onto a template PDF.
 */
public class FormManagerTest {

	private static final String TABLE = "FORMMANAGERTEST_CUSTOMER";

	private static Connection connection;
	/**
	 * Captured before main redirects standard error, so restoreErr can restore it.
	 */
	private final PrintStream err = System.err;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2))");
		// With minamt=1 Alice and Bob are selected and Carol (0.25) is not, giving two pages.
		execute(connection, "insert into " + TABLE + " values (1, 'Alice', 100.50), (2, 'Bob', 2500), (3, 'Carol', 0.25)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@After
	public void restoreErr() {
		// main sends standard error to standard output
		System.setErr(err);
	}

	@Test
	public void everyRowFillsOneCopyOfTheTemplate() throws Exception {
		// config() does not create out, so the test creates it before main writes cards.pdf there.
		File out = new File(folder.newFolder("out"), "cards.pdf");
		FormManager.main(new String[] { "-f", config("template.pdf").getPath(), "-p", "FORM", "-pr", "minamt=1" });

		PdfReader reader = new PdfReader(out.getPath());
		assertEquals(2, reader.getNumberOfPages());
		// Extracted text merges the template labels with the stamped values, and the amount keeps
		// the column's two decimals (100.50, 2500.00).
		assertEquals("CARD\nId: 1\nName: Alice\nAmount: 100.50", PdfTextExtractor.getTextFromPage(reader, 1));
		assertEquals("CARD\nId: 2\nName: Bob\nAmount: 2500.00", PdfTextExtractor.getTextFromPage(reader, 2));
		reader.close();
	}

	@Test
	public void missingTemplateWritesNothing() throws Exception {
		File out = new File(folder.newFolder("out"), "cards.pdf");
		// template.pdf is still made, but the config names a file that does not exist, so no
		// output appears.
		FormManager.main(new String[] { "-f", config("nothere.pdf").getPath(), "-p", "FORM", "-pr", "minamt=1" });
		assertFalse(out.exists());
	}

	private File config(String template) throws Exception {
		// Always writes template.pdf, whatever name the config is given.
		makeTemplate(new File(folder.getRoot(), "template.pdf"));
		// Each field's y matches the y of its label in makeTemplate, so the value prints on the
		// label's line; AMOUNT is right-aligned at x 200, and the size is 11.
		write(folder.getRoot(), "layout.xml",
				"<form size=\"11\"><field name=\"ID\" x=\"100\" y=\"220\"/><field name=\"NAME\" x=\"100\" y=\"190\"/>"
				+ "<field name=\"AMOUNT\" x=\"200\" y=\"160\" align=\"right\"/></form>");
		return write(folder.getRoot(), "preprint_config.xml", "<config path=\"" + folder.getRoot().getPath() + "\" outpath=\""
				+ new File(folder.getRoot(), "out").getPath() + "\"><export name=\"FORM\"><item type=\"pdf\">"
				+ "<schema>layout.xml</schema><target>cards.pdf</target><template>" + template + "</template>"
				+ "<statement><sql>select ID, NAME, AMOUNT from " + TABLE + " where AMOUNT &gt;= ?minamt order by ID</sql>"
				+ "<param name=\"minamt\" type=\"decimal\"/></statement></item></export></config>");
	}

	/** A one-page form: a title and the labels the layout's values go next to. */
	private static void makeTemplate(File file) throws Exception {
		// A 420 by 300 point page, tall enough for the title at y 260.
		Document doc = new Document(new Rectangle(420, 300));
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		PdfContentByte cb = writer.getDirectContent();
		// A standard Helvetica font with Cp1252 encoding, not embedded.
		BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		cb.beginText();
		cb.setFontAndSize(font, 11);
		cb.showTextAligned(Element.ALIGN_LEFT, "CARD", 30, 260, 0);
		cb.showTextAligned(Element.ALIGN_LEFT, "Id:", 30, 220, 0);
		cb.showTextAligned(Element.ALIGN_LEFT, "Name:", 30, 190, 0);
		cb.showTextAligned(Element.ALIGN_LEFT, "Amount:", 30, 160, 0);
		cb.endText();
		doc.close();
	}
}
