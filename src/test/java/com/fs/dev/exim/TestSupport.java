package com.fs.dev.exim;

import com.fs.bean.util.GlobalVariable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * What the tests share: the test database of src/test/resources/global_config.xml (one in-memory
 * H2 database for the whole run), the programs' mains and the UTF-8 text files, workbooks and PDFs
 * they read and write.
 */
public class TestSupport {

	/** A program's main. */
	public interface Main {
		void main(String[] args) throws Exception;
	}

	/**
	 * Runs main and returns what it printed on standard output. System.out and System.err (which
	 * the managers' mains send to standard output) are restored afterwards.
	 */
	public static String printed(Main main, String... args) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString("UTF-8");
	}

	/** A new connection to the test database: the global DRIVER, URL, USER and PASSWORD. */
	public static Connection connect() throws Exception {
		Class.forName((String) GlobalVariable.getVariable("DRIVER"));
		return DriverManager.getConnection((String) GlobalVariable.getVariable("URL"),
				(String) GlobalVariable.getVariable("USER"), (String) GlobalVariable.getVariable("PASSWORD"));
	}

	public static void execute(Connection connection, String sql) throws Exception {
		Statement stm = connection.createStatement();
		try {
			stm.execute(sql);
		} finally {
			stm.close();
		}
	}

	/** The rows of the query as text: "|" between the columns, ";" after each row. */
	public static String rows(Connection connection, String sql) throws Exception {
		StringBuilder buf = new StringBuilder();
		Statement stm = connection.createStatement();
		try {
			ResultSet rs = stm.executeQuery(sql);
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= columns; i++) {
					buf.append(rs.getString(i)).append(i < columns ? "|" : ";");
				}
			}
		} finally {
			stm.close();
		}
		return buf.toString();
	}

	/** Writes the text as the UTF-8 file name of dir. */
	public static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The text of a UTF-8 file. */
	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Adds a sheet of these rows to the workbook: numbers as numeric cells, dates as date cells
	 * (yyyy-mm-dd), anything else as text.
	 */
	public static void sheet(Workbook workbook, String name, Object[][] rows) {
		Sheet sheet = workbook.createSheet(name);
		CellStyle date = workbook.createCellStyle();
		date.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Cell cell = row.createCell(c);
				if (rows[r][c] instanceof Number) {
					cell.setCellValue(((Number) rows[r][c]).doubleValue());
				} else if (rows[r][c] instanceof Date) {
					cell.setCellValue((Date) rows[r][c]);
					cell.setCellStyle(date);
				} else {
					cell.setCellValue((String) rows[r][c]);
				}
			}
		}
	}

	/** A field of a schema file. */
	public static String field(int seqno, String name, String type) {
		return "<field seqno=\"" + seqno + "\"><name>" + name + "</name><type>" + type + "</type></field>";
	}

	/** A property of a configuration's item. */
	public static String property(String name, String value) {
		return "<property name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	/** The text of the PDF's first page. */
	public static String pageText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		try {
			return PdfTextExtractor.getTextFromPage(reader, 1);
		} finally {
			reader.close();
		}
	}

	/** Writes the workbook to the file and closes it. */
	public static File save(Workbook workbook, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		try {
			workbook.write(out);
		} finally {
			out.close();
		}
		workbook.close();
		return file;
	}
}
