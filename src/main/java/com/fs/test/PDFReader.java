package com.fs.test;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * PDFReader
 */
public class PDFReader {

	public static void main(String[] args) {
		try {
			String infile = "pdfwriter_11.pdf";
			String outfile = "pdfwriter_11_as.pdf";
			String ownerpassword = null; 
			
			// Optional arguments, in order: input file, output file, owner password.
			if (args.length > 0)
				infile = args[0];
			if (args.length > 1)
				outfile = args[1];
			if (args.length > 2)
				ownerpassword = args[2];
			
			try (FileInputStream fin = new FileInputStream(infile);
				FileOutputStream fos = new FileOutputStream(outfile)) {

			System.out.println("reading : " + infile);
			System.out.println("writing : " + outfile);
			
			PdfReader reader = null;
			if (ownerpassword != null) {
				reader = new PdfReader(fin, ownerpassword.getBytes());
			} else {
				reader = new PdfReader(fin);
			}
			try {
	        Document document = new Document();
	        PdfWriter writer = PdfWriter.getInstance( document, fos );
	        document.open();
	        PdfContentByte cb = writer.getDirectContent();

	        // Holds a reference to all the pages
	        PdfImportedPage page;
	        
	        // Retrieve the total number of pages
	        int pageCount = reader.getNumberOfPages();
	        // iText page numbers start at 1, so the counter is raised before each import.
	        int currentPage = 0;

	        // Loop through all of the pages and copy them
	        while (currentPage < pageCount) {
	            // Move to a new page in the document
	            document.newPage();

	            // Increase the current page
	            currentPage++;

	            // Get the page from the source document
	            page = writer.getImportedPage(reader, currentPage);

	            // Add the page to the destination document, set the position
	            float y = document.getPageSize().getHeight() - page.getHeight();
	            // Aligns the top of the imported page with the top of the output page, e.g. an
	            // 842-high output page and a 792-high imported page give y = 50.
	            cb.addTemplate(page, 0, y);
	        }

			fos.flush();
			// Closing the document writes the end of the PDF, so it must run before fos.close().
			document.close();
			fos.close();			
			} finally {
				reader.close();
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
