/*
 * Builds and configures an importer for one ItemElement, choosing the importer class by the item's
 * type string. getImportConcrete dispatches to one of four create methods. Each creates a fresh
 * importer and copies the item's target table, validation, parsing and reporting settings onto it.
 * It then registers a new ExecuteHandler, a format-specific ImportListener bound to the same item,
 * and the item's handler, reader, executer, exception and repeater objects, and turns isolated off
 * and autosave on. The factory keeps no state besides its single lazily created instance.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.ExcelImporter;
import com.fs.dev.exim.ImportConcrete;
import com.fs.dev.exim.ImportUtility;
import com.fs.dev.exim.PDFImporter;
import com.fs.dev.exim.XMLImporter;
import com.fs.dev.exim.util.ItemElement;

public class ImportFactory {
	/**
	 * Single shared factory, created by the first getInstance call; the private constructor leaves
	 * getInstance as the only way to obtain it.
	 */
	private static ImportFactory instance = null;

	private ImportFactory() {
		super();
	}

	public static ImportFactory getInstance() {
		if (instance == null) {
			instance = new ImportFactory();
		}

		return instance;
	}

	/**
	 * Excel import passes the item's skip value both as the header row count and as the rows to
	 * skip, selects the sheet by number and by name, and uses the item's source as the file name.
	 */
	public ExcelImporter createExcelConcrete(ItemElement item) {
		ExcelImporter imp = new ExcelImporter();

		imp.setComposer(item);

		imp.setTable(item.getTarget());
		imp.setVerifyError(item.isVerify());
		imp.setHeaderRows(item.getSkip());
		imp.setSkip(item.getSkip());
		imp.setToUnicode(item.isUnicode());

		imp.setChecking(item.isChecking());
		imp.setNullable(item.isNullable());

		imp.addExecuteListener(new ExecuteHandler());
		imp.addImportListener(new ImportExcelHandler(item));
		imp.addHandler(item.getHandler());
		imp.addReader(item.getReader());
		imp.addExecuter(item.getExecuter());
		imp.addException(item.getExceptioner());
		imp.setRepeatableInterface(item.getRepeater());

		imp.setIsolated(false);
		imp.setAutoSave(true);

		imp.setGroup(item.getGroupname());
		imp.setTitle(item.getTitle());
		imp.setSheetNumber(item.getSheet());
		imp.setSheetName(item.getSheetname());

		imp.setFileName(item.getSource());

		imp.setStyle(item.getStyle());
		imp.setLogPath(item.getLogPath());

		imp.setVerifySheetName(item.isVerifySheetName());

		return imp;
	}

	/**
	 * Matching ignores case, so "CSV" and "csv" both reach the text builder. Any other type,
	 * including null, returns null rather than throwing, so callers must check the result.
	 */
	public ImportConcrete getImportConcrete(ItemElement item) {
		if ("excel".equalsIgnoreCase(item.getType())) {
			return createExcelConcrete(item);
		} else if ("text".equalsIgnoreCase(item.getType())
				|| "csv".equalsIgnoreCase(item.getType())) {
			return createTextConcrete(item);
		} else if ("xml".equalsIgnoreCase(item.getType())) {
			return createXMLConcrete(item);
		} else if ("pdf".equalsIgnoreCase(item.getType())) {
			return createPDFConcrete(item);
		}

		return null;
	}

	/**
	 * Text and CSV import share this builder: delimiter, encoding, decoding and quoting come from
	 * the item, and the attached ImportTextHandler applies the item's filters to each row.
	 */
	public ImportUtility createTextConcrete(ItemElement item) {
		ImportUtility imp = new ImportUtility();

		imp.setComposer(item);

		imp.setTable(item.getTarget());
		imp.setVerifyError(item.isVerify());
		imp.setDelimeter(item.getDelimiter());
		imp.setEncoding(item.getEncoding());
		imp.setDecoder(item.getDecoding());
		imp.setSkip(item.getSkip());
		imp.setToUnicode(item.isUnicode());

		imp.setChecking(item.isChecking());
		imp.setNullable(item.isNullable());
		imp.setQuotable(item.isQuotable());

		imp.addHandler(item.getHandler());
		imp.addReader(item.getReader());
		imp.addExecuter(item.getExecuter());
		imp.addException(item.getExceptioner());
		imp.setRepeatableInterface(item.getRepeater());
		imp.addExecuteListener(new ExecuteHandler());
		imp.addImportListener(new ImportTextHandler(item));

		imp.setIsolated(false);
		imp.setAutoSave(true);

		imp.setGroup(item.getGroupname());
		imp.setTitle(item.getTitle());

		imp.setStyle(item.getStyle());
		imp.setLogPath(item.getLogPath());

		return imp;
	}

	/**
	 * XML import takes an XPath from the item in place of a delimiter, and attaches
	 * ImportXmlHandler, which reads each record as a dom4j Element.
	 */
	public XMLImporter createXMLConcrete(ItemElement item) {
		XMLImporter imp = new XMLImporter();

		imp.setComposer(item);

		imp.setTable(item.getTarget());
		imp.setVerifyError(item.isVerify());
		imp.setXPath(item.getXPath());
		imp.setEncoding(item.getEncoding());
		imp.setDecoder(item.getDecoding());
		imp.setSkip(item.getSkip());
		imp.setToUnicode(item.isUnicode());

		imp.setChecking(item.isChecking());
		imp.setNullable(item.isNullable());

		imp.addExecuteListener(new ExecuteHandler());
		imp.addImportListener(new ImportXmlHandler(item));
		imp.addHandler(item.getHandler());
		imp.addReader(item.getReader());
		imp.addExecuter(item.getExecuter());
		imp.addException(item.getExceptioner());
		imp.setRepeatableInterface(item.getRepeater());

		imp.setIsolated(false);
		imp.setAutoSave(true);

		imp.setGroup(item.getGroupname());
		imp.setTitle(item.getTitle());

		imp.setStyle(item.getStyle());
		imp.setLogPath(item.getLogPath());

		return imp;
	}

	/**
	 * PDF import takes the same settings as text import and reuses ImportTextHandler. That handler
	 * casts each event's data to String[], so its filters only work if PDFImporter delivers rows
	 * in that form.
	 */
	public PDFImporter createPDFConcrete(ItemElement item) {
		PDFImporter imp = new PDFImporter();

		imp.setComposer(item);

		imp.setTable(item.getTarget());
		imp.setVerifyError(item.isVerify());
		imp.setDelimeter(item.getDelimiter());
		imp.setEncoding(item.getEncoding());
		imp.setDecoder(item.getDecoding());
		imp.setSkip(item.getSkip());
		imp.setToUnicode(item.isUnicode());

		imp.setChecking(item.isChecking());
		imp.setNullable(item.isNullable());
		imp.setQuotable(item.isQuotable());

		imp.addHandler(item.getHandler());
		imp.addReader(item.getReader());
		imp.addExecuter(item.getExecuter());
		imp.addException(item.getExceptioner());
		imp.setRepeatableInterface(item.getRepeater());
		imp.addExecuteListener(new ExecuteHandler());
		imp.addImportListener(new ImportTextHandler(item));

		imp.setIsolated(false);
		imp.setAutoSave(true);

		imp.setGroup(item.getGroupname());
		imp.setTitle(item.getTitle());

		imp.setStyle(item.getStyle());
		imp.setLogPath(item.getLogPath());

		return imp;
	}
}
