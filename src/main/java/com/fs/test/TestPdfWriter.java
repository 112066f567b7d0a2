/*
 * Reads an XML file given as the first argument and takes the lists "rows" and "items" from its
 * root attributes. It writes them as two categories, "trx1" and "trx2", into the PDF named by the
 * second argument. A listener on the writer swaps the column headers for each category. Nothing
 * happens with fewer than two arguments.
 */
package com.fs.test;

import com.fs.dev.exim.InitialWriterEvent;
import com.fs.dev.exim.InitialWriterListener;
import com.fs.dev.exim.PDFWriter;
import com.fs.dom.XMLExtractor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * TestPdfWriter
 */
public class TestPdfWriter {

	public static void main(String[] args) {
		try {
			if (args.length > 1) {
				String filename = args[0];
				String outfilename = args[1];
		
				XMLExtractor dom = new XMLExtractor(3);
				dom.setConverter(0);
				dom.loadXML(new FileInputStream(filename));
				Hashtable hat = dom.getRootAttributes(); // get as hashtable
				List rows = (List) hat.get("rows");
				List items = (List) hat.get("items");
				System.out.println("rows = " + rows);
				System.out.println("items = " + items);

				// The TreeMap keeps keys sorted, so iteration yields "trx1" before "trx2".
				Map<String, Collection> datachunks = 
					new TreeMap<String, Collection>();
				datachunks.put("trx1", rows);
				datachunks.put("trx2", items);
				
				// writer is final so the anonymous listener below can refer to it.
				final PDFWriter writer = new PDFWriter();
				
				// With no page break between categories, the "trx2" branch adds a blank paragraph
				// to separate the second table from the first.
				writer.setNewPageWhenCategoryChanged(false);
				writer.addInitialWriterListener(new InitialWriterListener() {
					@Override
					public void initialWriter(InitialWriterEvent event) {
						if ("trx1".equals(event.getCategory())) {
							// removeHeaders clears the previous category's columns first, so the
							// headers added next are not appended to the old ones.
							writer.removeHeaders(); // reset all headers
							writer.addHeader("share", "Share");
							writer.addHeader("unit", "Unit").setAlignment("right");
							writer.addHeader("price", "Price").setAlignment("right");
						} else if ("trx2".equals(event.getCategory())) {
							try {
								writer.addParagraph(event.getDocument(), " ", event.getFont());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							writer.removeHeaders(); // reset all headers
							writer.addHeader("share", "Share");
							writer.addHeader("par", "Par").setAlignment("right");
							writer.addHeader("yield", "Yield").setAlignment("right");
						}
					}
				});
				
				System.out.println("create file " + outfilename);
				FileOutputStream outfile = new FileOutputStream(outfilename);	
				// The output stream is closed in finally even if the PDF export throws.
				try {
					writer.execute(outfile, "test", datachunks);
				} finally {
					outfile.close();
				}
				System.out.println("saving " + outfilename);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
