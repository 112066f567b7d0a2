/*
 * Starts ExampleWebServer once on a free port against a fresh table of three customers, and stops
 * it after all tests. Excel and PDF files are downloaded through the host page, which puts the
 * queried rows and a writer into the request before forwarding. The tests check status, content
 * type, file name and the cells or extracted text. They also cover the PDF stream mode fed by a
 * posted text body. Each download servlet is also called directly, without the attributes a host
 * page sets, and its text answer is checked.
 */
package com.fs.dev.exim.web;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * ExcelServlet and PDFServlet as registered in src/main/webapp/WEB-INF/web.xml, in Jetty, reached
 * through the example host page that puts the rows in the request and forwards.
 */
public class ServletTest {
	/**
	 * The table that CustomerPage queries, passed to start.
	 */
	private static final String TABLE = "SERVLETTEST_CUSTOMER";
	private static Server server;
	/**
	 * The server's root URL, with the port actually bound, shared by open.
	 */
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		Connection con = connect();
		try {
			// Dropping first keeps the create from failing on a table left behind by an earlier
			// run.
			execute(con, "drop table if exists " + TABLE);
			execute(con, "create table " + TABLE + " (ID DECIMAL(10) not null, NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
			// Carol's BIRTH is null, so her PDF line is checked only up to the amount.
			execute(con, "insert into " + TABLE + " values (1, 'Alice', 100.50, DATE '2020-01-31'),"
				+ " (2, 'Bob', 200, DATE '2021-02-28'), (3, 'Carol', 300.25, null)");
		}
		finally {
			con.close();
		}
		// Port 0 asks for any free port. The upload configuration is loaded only when an upload is
		// posted, which these tests never do.
		server = ExampleWebServer.start(0, TABLE, "no_upload_here.xml");
		// The bound port is read from the first connector, since port 0 leaves the choice to the
		// server.
		base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/exim";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Null when startup failed before the server was assigned.
		if (server != null) server.stop();
	}

	@Test
	public void excelDownloadHoldsTheForwardedRows() throws Exception {
		// minamt 150 keeps AMOUNT >= 150: Bob (200) and Carol (300.25), dropping Alice (100.50).
		HttpURLConnection c = open("/host/customers.xls?minamt=150", null);
		assertEquals(200, c.getResponseCode());
		assertEquals("application/vnd.ms-excel", c.getContentType());
		assertEquals("attachment;filename=customer.xls", c.getHeaderField("Content-Disposition"));
		Workbook wb = WorkbookFactory.create(c.getInputStream());
		// named .xls and typed application/vnd.ms-excel: the content must be the old binary format
		assertTrue(wb instanceof HSSFWorkbook);
		Sheet sheet = wb.getSheet("customer");
		// getLastRowNum is zero-based: the header row 0 plus two data rows gives 2.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("Name", sheet.getRow(0).getCell(1).getStringCellValue());
		Row bob = sheet.getRow(1);
		// ID and AMOUNT are read as numeric cells, compared with zero tolerance.
		assertEquals(2, bob.getCell(0).getNumericCellValue(), 0);
		assertEquals("Bob", bob.getCell(1).getStringCellValue());
		assertEquals(200, bob.getCell(2).getNumericCellValue(), 0);
		assertEquals("Carol", sheet.getRow(2).getCell(1).getStringCellValue());
		assertEquals(300.25, sheet.getRow(2).getCell(2).getNumericCellValue(), 0);

		// called without the bean that a host page puts in the request
		c = open("/excel?progid=customer", null);
		// trim drops any line end around the message.
		assertEquals("No contents found", text(c.getInputStream()).trim());
	}

	@Test
	public void pdfDownloadOfTheRowsAndOfAText() throws Exception {
		// Without minamt the host page uses 0, so all three rows come back.
		HttpURLConnection c = open("/host/customers.pdf", null);
		assertEquals("application/pdf", c.getContentType());
		assertEquals("attachment;filename=customer.pdf", c.getHeaderField("Content-Disposition"));
		String pdf = pdfText(c.getInputStream());
		// The extracted text separates cells with spaces.
		assertTrue(pdf, pdf.contains("Id Name Amount Birth"));
		assertTrue(pdf, pdf.contains("1 Alice 100.50 2020-01-31"));
		assertTrue(pdf, pdf.contains("3 Carol 300.25"));

		// stream mode: the text the host hands over as inputstream, one line a row
		c = open("/host/text.pdf", "Customer notes\nBob pays by transfer\n");
		assertEquals("application/pdf", c.getContentType());
		assertEquals("attachment;filename=text.pdf", c.getHeaderField("Content-Disposition"));
		pdf = pdfText(c.getInputStream());
		// The two posted lines come back as two lines.
		assertTrue(pdf, pdf.contains("Customer notes\nBob pays by transfer"));

		// neither a bean nor a stream with a writer
		c = open("/pdf?progid=customer", null);
		assertEquals("No contents found", text(c.getInputStream()).trim());
	}

	private static HttpURLConnection open(String path, String body) throws Exception {
		// Without a body this is a GET, sent when the response is first read; with one,
		// setDoOutput turns it into a POST.
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		return c;
	}

	private static String text(InputStream in) throws Exception {
		// The servlets' plain answers are decoded as UTF-8.
		return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
	}

	private static String pdfText(InputStream in) throws Exception {
		PdfReader reader = new PdfReader(IOUtils.toByteArray(in));
		StringBuilder buf = new StringBuilder();
		// PDF page numbers start at 1; a newline after each page keeps the last line of one page
		// apart from the first of the next.
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			buf.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
		}
		reader.close();
		return buf.toString();
	}
}
