/*
 * Event carrying an iText PDF Document, its PdfWriter, a category string and a Font to listeners
 * that prepare a PDF writer. All four are set once in the constructor and only read afterward;
 * EventObject rejects a null source.
 */
package com.fs.dev.exim;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfWriter;

import java.util.EventObject;

public class InitialWriterEvent extends EventObject
{
    private Document document = null;
    private PdfWriter writer = null;
    private String category = "";
    private Font font = null;

    public InitialWriterEvent(Object object, Document document, PdfWriter writer, String category, Font font)
    {
        super(object);
        this.document = document;
        this.writer = writer;
        this.category = category;
        this.font = font;
    }

    public String getCategory() { return category; }

    public Document getDocument() { return this.document; }
    public Font getFont() { return this.font; }

    public PdfWriter getWriter() { return writer; }
}
