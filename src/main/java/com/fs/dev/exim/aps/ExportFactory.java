/*
 * Builds the export writer named by an ItemElement's type and copies the item's settings into it.
 * getExportConcrete picks a create method by a case-insensitive type name. Each create method
 * makes a new writer, sets target file name, style, log path, handler and format-specific options
 * from the item, and returns it. Apart from its single shared instance the factory holds no state,
 * so every call gives a fresh writer.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.ExcelWriter;
import com.fs.dev.exim.ExportConcrete;
import com.fs.dev.exim.ExportQuery;
import com.fs.dev.exim.ExportUtility;
import com.fs.dev.exim.JReportWriter;
import com.fs.dev.exim.JXDocWriter;
import com.fs.dev.exim.MXDocWriter;
import com.fs.dev.exim.PDFWriter;
import com.fs.dev.exim.XMLExporter;
import com.fs.dev.exim.util.ItemElement;

public class ExportFactory
{
    /**
     * The one shared factory, created on the first getInstance call.
     */
    private static ExportFactory instance = null;

    /**
     * Private so that getInstance is the only way to obtain a factory.
     */
    private ExportFactory(){
    }

    public static ExportFactory getInstance(){
        if(instance==null){
            instance = new ExportFactory();
        }
        return instance;
    }

    /**
     * Builds an Excel writer: item.getSource() becomes the table and item.getTarget() the output
     * file name.
     */
    public ExcelWriter   createExcelConcrete(ItemElement item)
    {
        ExcelWriter writer = new com.fs.dev.exim.ExcelWriter();
        writer.setTable(item.getSource());
        writer.setPrintHeader(item.isHeader());
        // Native conversion is the inverse of the item's unicode flag, so a unicode item is
        // written without conversion.
        writer.setToNative(!item.isUnicode());
        writer.setFileName(item.getTarget());
        // Skip count, sheet number, template and template rows come over from the item unchanged.
        writer.setSkip(item.getSkip());
        writer.setSheetNumber(item.getSheet());
        writer.setAllowEncoding(item.isAllowEncoding());
        writer.setTemplate(item.getTemplate());
        writer.setTemplateRows(item.getTemplateRows());
        writer.addHandler(item.getHandler());
        // The item's writer setting is handed to addWriter as is, alongside the handler.
        writer.addWriter(item.getWriter());
        writer.setAppended(item.isAppended());
        writer.setAutoFlush(item.getAutoFlush());
        writer.setStyle(item.getStyle());
        writer.setLogPath(item.getLogPath());
        writer.setAutoResizeColumns(item.isResized());
        writer.setCancelCellStyle(item.isCancelStyle());
        writer.setCloneCellStyle(item.isCloneStyle());
        return writer;
    }

    /**
     * Builds a template-based report writer. It gets no source table and takes provider, keying,
     * typing, action and reportable settings instead.
     */
    public JReportWriter   createJReportConcrete(ItemElement item){
        com.fs.dev.exim.JReportWriter writer = new com.fs.dev.exim.JReportWriter();
        writer.setPrintHeader(item.isHeader());
        writer.setFileName(item.getTarget());
        writer.setTemplate(item.getTemplate());
        writer.addHandler(item.getHandler());
        writer.addWriter(item.getWriter());
        writer.setProvider(item.getProvider());
        writer.setKeying(item.getKeying());
        writer.setUsagekey(item.isUsagekey());
        writer.setDelimeter(item.getDelimiter());
        writer.setTyping(item.getTyping());
        writer.setAction(item.getAction());
        writer.setStyle(item.getStyle());
        writer.setReportable(item.getReportable());
        writer.setLogPath(item.getLogPath());
        return writer;
    }

    /**
     * Takes the same settings as the report writer, applied to the JXDoc writer.
     */
    public JXDocWriter   createJXDocConcrete(ItemElement item){
        com.fs.dev.exim.JXDocWriter writer = new com.fs.dev.exim.JXDocWriter();
        writer.setPrintHeader(item.isHeader());
        writer.setFileName(item.getTarget());
        writer.setTemplate(item.getTemplate());
        writer.addHandler(item.getHandler());
        writer.addWriter(item.getWriter());
        writer.setProvider(item.getProvider());
        writer.setKeying(item.getKeying());
        writer.setUsagekey(item.isUsagekey());
        writer.setDelimeter(item.getDelimiter());
        writer.setTyping(item.getTyping());
        writer.setAction(item.getAction());
        writer.setStyle(item.getStyle());
        writer.setReportable(item.getReportable());
        writer.setLogPath(item.getLogPath());
        return writer;
    }

    /**
     * Same settings again for the MXDoc writer, which serves both the "docx" and "mxdoc" types.
     */
    public MXDocWriter   createMXDocConcrete(ItemElement item){
        com.fs.dev.exim.MXDocWriter writer = new com.fs.dev.exim.MXDocWriter();
        writer.setPrintHeader(item.isHeader());
        writer.setFileName(item.getTarget());
        writer.setTemplate(item.getTemplate());
        writer.addHandler(item.getHandler());
        writer.addWriter(item.getWriter());
        writer.setProvider(item.getProvider());
        writer.setKeying(item.getKeying());
        writer.setUsagekey(item.isUsagekey());
        writer.setDelimeter(item.getDelimiter());
        writer.setTyping(item.getTyping());
        writer.setAction(item.getAction());
        writer.setStyle(item.getStyle());
        writer.setReportable(item.getReportable());
        writer.setLogPath(item.getLogPath());
        return writer;
    }

    /**
     * The PDF writer gets table, header, native conversion, file name, handler, writer, style and
     * log path, but no template.
     */
    public com.fs.dev.exim.PDFWriter   createPDFConcrete(ItemElement item)
    {
        com.fs.dev.exim.PDFWriter writer = new com.fs.dev.exim.PDFWriter();
        writer.setTable(item.getSource());
        writer.setPrintHeader(item.isHeader());
        writer.setToNative(!item.isUnicode());
        writer.setFileName(item.getTarget());
        writer.addHandler(item.getHandler());
        writer.addWriter(item.getWriter());
        writer.setStyle(item.getStyle());
        writer.setLogPath(item.getLogPath());
        return writer;
    }

    /**
     * Builds a query export. Unlike the text and XML writers, it gets only the handler and no
     * writer setting.
     */
    public ExportQuery   createQueryConcrete(ItemElement item)
    {
        ExportQuery writer = new ExportQuery();
        writer.setTable(item.getSource());
        writer.setDelimeter(item.getDelimiter());
        writer.setEncoding(item.getEncoding());
        // Here the unicode flag is passed straight through, not inverted as for Excel and PDF.
        writer.setToUnicode(item.isUnicode());
        writer.addHandler(item.getHandler());
        writer.setPrintHeader(item.isHeader());
        writer.setFileName(item.getTarget());
        writer.setStyle(item.getStyle());
        writer.setLogPath(item.getLogPath());
        return writer;
    }

    public ExportUtility   createTextConcrete(ItemElement item){
        ExportUtility writer = new ExportUtility();
        writer.setTable(item.getSource());
        writer.setDelimeter(item.getDelimiter());
        writer.setEncoding(item.getEncoding());
        writer.setToUnicode(item.isUnicode());
        writer.addHandler(item.getHandler());
        writer.setPrintHeader(item.isHeader());
        writer.setFileName(item.getTarget());
        writer.addWriter(item.getWriter());
        writer.setStyle(item.getStyle());
        writer.setLogPath(item.getLogPath());
        return writer;
    }

    /**
     * XML export takes the text settings plus root, row and element tag names and the XML
     * encoding.
     */
    public com.fs.dev.exim.XMLExporter createXMLConcrete(ItemElement item)
    {
        com.fs.dev.exim.XMLExporter writer = new com.fs.dev.exim.XMLExporter();
        writer.setTable(item.getSource());
        writer.setDelimeter(item.getDelimiter());
        writer.setEncoding(item.getEncoding());
        writer.setToUnicode(item.isUnicode());
        writer.addHandler(item.getHandler());
        writer.setPrintHeader(item.isHeader());
        writer.setFileName(item.getTarget());
        writer.addWriter(item.getWriter());
        writer.setStyle(item.getStyle());

        writer.setRootTag(item.getRootTag());
        writer.setRowTag(item.getRowTag());
        writer.setElementTag(item.getElementTag());
        writer.setXMLEncoding(item.getXMLEncoding());
        writer.setLogPath(item.getLogPath());
        return writer;
    }

    public ExportConcrete   getExportConcrete(ItemElement item)
    {
        // Type names are compared ignoring case, so "EXCEL" and "excel" both give an Excel writer.
        if("excel".equalsIgnoreCase(item.getType())){
            return createExcelConcrete(item);
        }else if("text".equalsIgnoreCase(item.getType())){
            return createTextConcrete(item);
        }else if("pdf".equalsIgnoreCase(item.getType())){
            return createPDFConcrete(item);
        }else if("docx".equalsIgnoreCase(item.getType())){
            // "docx" and "mxdoc" are two names for the same writer.
            return createMXDocConcrete(item);
        }else if("mxdoc".equalsIgnoreCase(item.getType())){
            return createMXDocConcrete(item);
        }else if("jxdoc".equalsIgnoreCase(item.getType())){
            return createJXDocConcrete(item);
        }else if("jreport".equalsIgnoreCase(item.getType())){
            return createJReportConcrete(item);
        }else if("query".equalsIgnoreCase(item.getType())){
            return createQueryConcrete(item);
        }else if("xml".equalsIgnoreCase(item.getType())){
            return createXMLConcrete(item);
        }
        // An unknown or null type gives null, so callers must check the result before use.
        return null;
    }
}
