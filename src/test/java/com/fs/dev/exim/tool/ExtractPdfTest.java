package com.fs.dev.exim.tool;

import static com.fs.dev.exim.TestSupport.read;
import static org.junit.Assert.assertEquals;

import com.fs.dev.exim.PDFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExtractPdf pdf-file txt-file [delimiter]: the text of each page, one line a text line, with the
 * delimiter between the cells of a table row.
 */
public class ExtractPdfTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pageTextHoldsTheRowsWithTheDelimiter() throws Exception {
		File pdf = new File(folder.getRoot(), "shares.pdf");
		File txt = new File(folder.getRoot(), "shares.txt");
		// a table report of three rows, two a page, with the captions on each page
		PDFWriter writer = new PDFWriter();
		writer.addHeader("share", "Share");
		writer.addHeader("unit", "Unit").setAlignment("right");
		writer.addHeader("price", "Price").setAlignment("right");
		writer.setLinesPerpage(2);
		Vector rows = new Vector();
		rows.addElement(row("ACME", "1000", "12.50"));
		rows.addElement(row("GLOBEX CORP", "250", "88.10"));
		rows.addElement(row("INITECH", "10", "1.00"));
		FileOutputStream out = new FileOutputStream(pdf);
		writer.execute(out, "shares", rows);
		out.close();
		ExtractPdf.main(new String[] { pdf.getPath(), txt.getPath(), ";" });
		assertEquals("Share;Unit;Price\nACME;1000;12.50\nGLOBEX CORP;250;88.10\n"
				+ "Share;Unit;Price\nINITECH;10;1.00\n",
				read(txt).replace(System.lineSeparator(), "\n"));
	}

	private Hashtable row(String share, String unit, String price) {
		Hashtable row = new Hashtable();
		row.put("share", share);
		row.put("unit", unit);
		row.put("price", price);
		return row;
	}

}
