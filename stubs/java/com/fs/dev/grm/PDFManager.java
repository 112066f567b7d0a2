/*
 * Plain stand-in for the maker's pre-printed form engine com.fs.dev.grm.PDFManager, written from
 * its caller (com.fs.dev.exim.aps.FormManager) and the project's notes; it is not the maker's code.
 * For every data row it takes the template's pages (the included pages, else the template page,
 * else all pages), stamps the row's values at the layout positions (iText 2 PdfStamper) and
 * appends those pages to one output PDF. Layout format: see DataManager.
 */
package com.fs.dev.grm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

public class PDFManager extends DataManager {

	public PDFManager() {
		super();
	}

	@Override
	protected List<String> render(File template, File out, List<FieldLayout> fields, List<Map<String, String>> rows) throws Exception {
		byte[] tpl = Files.readAllBytes(template.toPath());
		BaseFont font = createFont();
		String pages = getIncludedPages();
		if ((pages == null || pages.trim().length() == 0) && getTemplatepage() > 0)
			pages = String.valueOf(getTemplatepage());
		Document document = new Document();
		FileOutputStream os = new FileOutputStream(out);
		try {
			PdfCopy copy = new PdfCopy(document, os);
			document.open();
			for (Map<String, String> row : rows) {
				PdfReader reader = new PdfReader(tpl);
				if (pages != null && pages.trim().length() > 0) reader.selectPages(pages.trim());
				int count = reader.getNumberOfPages();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				PdfStamper stamper = new PdfStamper(reader, buf);
				for (FieldLayout field : fields) {
					if (field.page < 1 || field.page > count) continue;
					PdfContentByte cb = stamper.getOverContent(field.page);
					cb.beginText();
					cb.setFontAndSize(font, field.size);
					cb.showTextAligned(alignment(field.align), valueOf(row, field), field.x, field.y, 0);
					cb.endText();
				}
				stamper.close();
				PdfReader stamped = new PdfReader(buf.toByteArray());
				for (int p = 1; p <= stamped.getNumberOfPages(); p++) {
					copy.addPage(copy.getImportedPage(stamped, p));
				}
				copy.freeReader(stamped);
			}
			document.close();
		} finally {
			os.close();
		}
		List<String> files = new ArrayList<String>();
		files.add(out.getPath());
		return files;
	}

	private BaseFont createFont() throws Exception {
		String family = getFontFamily();
		if (family != null && new File(family).isFile())
			return BaseFont.createFont(family, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
		return BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
	}

	private static int alignment(String align) {
		if ("center".equalsIgnoreCase(align)) return PdfContentByte.ALIGN_CENTER;
		if ("right".equalsIgnoreCase(align)) return PdfContentByte.ALIGN_RIGHT;
		return PdfContentByte.ALIGN_LEFT;
	}

}
