/*
 * Exercises ExcelWriter fed a live result set the way an excel export item feeds it, plus two
 * standalone mains: ExcelImage embedding a JPEG into a workbook and PDFWriter's -demobean mode.
 * The private write helper registers the plug helper as both writer and handler, applies the item
 * properties, runs the query ordered by QTY descending and reopens the first sheet of the written
 * file. text flattens a row into one '|' joined string so each assertion compares a single value.
 * The table holds two rows inserted once for the whole class.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.pageText;
import static com.fs.dev.exim.TestSupport.save;
import static com.fs.dev.exim.TestSupport.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExcelWriter writing a query the way ExportManager hands it an excel item (result set, item
 * properties, plug.ExcelWriterHelper named as the item's writer and handler), the ExcelImage demo
 * and PDFWriter -demobean (ExcelWriter.Person beans).
 */
public class ExcelWriterTest {

	private static final String TABLE = "EXCELWRITERTEST_ORDERS";
	/**
	 * Passed by class name: addWriter and addHandler take the name, not an instance.
	 */
	private static final String HELPER = "com.fs.dev.exim.plug.ExcelWriterHelper";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ITEM VARCHAR(20), QTY INT, PRICE DECIMAL(10,2))");
		execute(connection, "insert into " + TABLE + " values ('pen', 3, 1.25), ('book', 2, 10.50)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void dataRowsOpenABlockPerRecordAndMoveTheTemplateFooter() throws Exception {
		Map<String, String> prop = new HashMap<String, String>();
		// With DATA_ROWS 2 each record takes a block of two rows, so the records land on rows 1
		// and 3 and row 2 stays empty.
		prop.put("DATA_ROWS", "2");
		Sheet sheet = write(new ExcelWriter(), prop);
		// QTY comes back as a numeric cell read as double, so 3 prints as 3.0, and 10.50 prints as
		// 10.5.
		assertEquals("pen|3.0|1.25", text(sheet.getRow(1)));
		assertEquals("", text(sheet.getRow(2)));
		assertEquals("book|2.0|10.5", text(sheet.getRow(3)));

		// template: title, one data row, a footer that must move below the records
		Workbook template = new XSSFWorkbook();
		// Template rows: 0 is the title, 1 the empty data row, 2 the footer.
		sheet(template, "orders", new Object[][] { { "Orders" }, { "" }, { "Total" } });
		File tfile = save(template, new File(folder.getRoot(), "template.xlsx"));
		ExcelWriter writer = new ExcelWriter();
		writer.setTemplate(tfile.getPath());
		writer.setTemplateRows(1);
		// With no header, the first record goes straight into the template's data row under the
		// title.
		writer.setPrintHeader(false);
		prop.put("DATA_ROWS", "1");
		// The footer's column 2 gets the PRICE sum: 1.25 + 10.50 = 11.75, as asserted below.
		prop.put("SUMMARY_COLUMNS", "2");
		sheet = write(writer, prop);
		assertEquals("Orders", text(sheet.getRow(0)));
		assertEquals("pen|3.0|1.25", text(sheet.getRow(1)));
		assertEquals("book|2.0|10.5", text(sheet.getRow(2)));
		assertEquals("Total||11.75", text(sheet.getRow(3)));
		// The footer was moved below the records, not copied, so nothing follows it.
		assertNull(sheet.getRow(4));
	}

	@Test
	public void excelImageAddsThePicture() throws Exception {
		File jpg = new File(folder.getRoot(), "picture.jpg");
		// A 40 by 30 RGB image without alpha, which the JPEG writer accepts.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		File xlsx = new File(folder.getRoot(), "image.xlsx");
		ExcelImage.main(new String[] { xlsx.getPath(), jpg.getPath() });
		FileInputStream in = new FileInputStream(xlsx);
		XSSFWorkbook workbook = new XSSFWorkbook(in);
		in.close();
		assertEquals(1, workbook.getAllPictures().size());
		assertEquals(Workbook.PICTURE_TYPE_JPEG, workbook.getAllPictures().get(0).getPictureType());
		// The picture is anchored in this sheet as its only shape.
		XSSFDrawing drawing = workbook.getSheet("My Sample Excel").getDrawingPatriarch();
		assertEquals(1, drawing.getShapes().size());
	}

	@Test
	public void pdfWriterDemoBeanPrintsThePersons() throws Exception {
		File pdf = new File(folder.getRoot(), "demobean.pdf");
		PDFWriter.main(new String[] { "-demobean", "-out", pdf.getPath() });
		String text = pageText(pdf);
		assertTrue(text, text.contains("Age Name Surname Birthday Balance"));
		// Each bean is printed as age, name and surname in the order of the header columns.
		assertTrue(text, text.contains("10 AAA XXXXXX"));
		assertTrue(text, text.contains("20 BBB YYYYYY"));
	}

	/**
	 * Writes the table as ExportManager does for an excel item and reads the sheet back.
	 */
	private Sheet write(ExcelWriter writer, Map<String, String> prop) throws Exception {
		writer.addWriter(HELPER);
		writer.addHandler(HELPER);
		writer.setProperties(prop);
		// The same file name is used on every call, so a second write in one test replaces the
		// first.
		File file = new File(folder.getRoot(), "orders.xlsx");
		Statement stm = connection.createStatement();
		// Ordering by QTY descending puts the 3-unit row before the 2-unit row, giving the fixed
		// row order the assertions rely on.
		ResultSet rs = stm.executeQuery("select ITEM, QTY, PRICE from " + TABLE + " order by QTY desc");
		writer.execute(file.getPath(), "orders", rs);
		// Closing the statement also closes the result set the writer consumed.
		stm.close();
		FileInputStream in = new FileInputStream(file);
		try {
			// WorkbookFactory picks the format from the content, and the first sheet is the one
			// the writer filled.
			return WorkbookFactory.create(in).getSheetAt(0);
		} finally {
			in.close();
		}
	}

	/**
	 * Joins cells 0 to getLastCellNum() - 1 with '|'; a missing cell leaves an empty segment, as
	 * in "Total||11.75", and a row with no cells gives "".
	 */
	private static String text(Row row) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < row.getLastCellNum(); i++) {
			if (i > 0) buf.append('|');
			if (row.getCell(i) != null) {
				// Only numeric and string cells are expected; any other type is read as a string.
				switch (row.getCell(i).getCellTypeEnum()) {
					case NUMERIC:
						buf.append(row.getCell(i).getNumericCellValue());
						break;
					default:
						buf.append(row.getCell(i).getStringCellValue());
				}
			}
		}
		return buf.toString();
	}
}
