package com.fs.dev.exim;

import com.fs.bean.gener.BeanFieldConvertable;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.util.ItemElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes a result set, or a collection or iterator of maps and beans, into one sheet of an Excel
 * workbook. A new workbook is .xlsx unless the file name ends in .xls; setAutoFlush(n) streams a new
 * .xlsx keeping n rows in memory. A template workbook is filled in place, and appended mode reopens
 * the output file and continues below its last row.
 * <p>
 * Sheet layout from the top: skip rows left untouched, addon row headers, addon headers, the caption
 * row (isPrintHeader), the data rows (not above getTemplateRows()), addon row footers and addon
 * footers. WriterListeners get startWriting before the headers, notifyBeforeData and
 * notifyAfterData around every record with the record's row (the row a listener leaves on the
 * after-data event is the last row of that record), and finishWriting with the first row after the
 * data before the workbook is saved. ExportListeners get each column value as TbData; numbers stay
 * numbers.
 */
public class ExcelWriter extends WriterConcrete implements Serializable {

	/** Pictures used when a date, time or timestamp field has no format of its own. */
	private static final String DATE_PICTURE = "dd/MM/yyyy";
	private static final String TIME_PICTURE = "HH:mm:ss";
	private static final String TIMESTAMP_PICTURE = "dd/MM/yyyy HH:mm:ss";
	/** Excel's widest column, 255 characters in 1/256 units. */
	private static final int MAX_COLUMN_WIDTH = 255 * 256;

	private int skip = 0;
	/**
	 * Zero-based sheet index in a template or appended workbook; -1 means none.
	 */
	private int sheetNumber = -1;
	private boolean allowEncoding = false;
	private String template = null;
	private int templateRows = 0;
	private boolean appended = false;
	private int autoFlush = -1;
	private boolean autoResizeColumns = false;
	private boolean cancelCellStyle = false;
	private boolean cloneCellStyle = true;
	private int totalRecords = 0;

	/*
	 * State of the workbook being written. Styles are cached per workbook so that repeated calls do
	 * not exhaust the workbook's style table.
	 */
	private transient Workbook styleOwner = null;
	private transient Map<String, CellStyle> styleCache = null;
	private transient Font dataFont = null;
	private transient Font boldFont = null;
	private transient Map<Integer, CellStyle> templateStyles = null;
	private transient boolean reopened = false;
	private transient int dataRow = 0;
	private transient BeanFormat formater = null;

	/**
	 * Plain bean used by the demo outputs (PDFWriter -demobean).
	 */
	public class Person implements Serializable {
		private int age = 0;
		private String name = null;
		private String surname = null;
		private Date birthday = null;
		private double balance = 0;

		public Person() {
			super();
		}

		public int getAge() {
			return age;
		}

		public double getBalance() {
			return balance;
		}

		public Date getBirthday() {
			return birthday;
		}

		public String getName() {
			return name;
		}

		public String getSurname() {
			return surname;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}

		public void setBirthday(Date birthday) {
			this.birthday = birthday;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSurname(String surname) {
			this.surname = surname;
		}
	}

	/**
	 * One sheet column: a schema cell, or a result set column when there is no schema.
	 */
	private static class Column {
		TbCell cell = null;
		TbField field = null;
		String caption = "";
		/** 1-based result set column read when the field name is blank, otherwise 0 */
		int position = 0;
		boolean visible = true;
	}

	public ExcelWriter() {
		super();
		setType("excel");
		setToUnicode(false);
	}

	/**
	 * Maps a border name (thin, medium, dashed, dotted, thick, double, hair, medium_dashed,
	 * dash_dot, medium_dash_dot, dash_dot_dot, medium_dash_dot_dot, slanted_dash_dot or none, in
	 * any case, '-' or ' ' for '_') or its POI code to the POI border code. Blank gives none; any
	 * other text gives thin.
	 */
	public static short parseBorderStyle(String style) {
		if (style == null || style.trim().length() <= 0) return BorderStyle.NONE.getCode();
		String name = style.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
		if (name.startsWith("BORDER_")) name = name.substring(7);
		try {
			return BorderStyle.valueOf(name).getCode();
		}
		catch (IllegalArgumentException ex) { }
		try {
			short code = Short.parseShort(name);
			if (code >= 0 && code < BorderStyle.values().length) return code;
		}
		catch (NumberFormatException ex) { }
		return BorderStyle.THIN.getCode();
	}

	/**
	 * Returns a style the caller may change and set on the cell. With cloned (and clone cell style
	 * on) it starts as a copy of the cell's current style. Styles are cached per workbook by key,
	 * column, source style and the row's offset from the record being written, so every record gets
	 * the same styles back instead of new ones.
	 */
	public CellStyle createCellStyle(Workbook wb, Sheet sheet, Cell cell, String key, boolean cloned) {
		CellStyle source = (cell == null) ? null : cell.getCellStyle();
		boolean cloning = cloned && isCloneCellStyle() && source != null;
		StringBuilder buf = new StringBuilder("U|").append(key).append('|');
		if (cell != null) {
			buf.append(cell.getColumnIndex()).append('|').append(cell.getRowIndex() - dataRow);
		}
		buf.append('|').append(cloning ? source.getIndex() : -1);
		Map<String, CellStyle> cache = getStyleCache(wb);
		CellStyle result = cache.get(buf.toString());
		if (result == null) {
			result = wb.createCellStyle();
			if (cloning) result.cloneStyleFrom(source);
			cache.put(buf.toString(), result);
		}
		return result;
	}

	/**
	 * Runs getSQL(), or select * from getTable(), on getConnection() and writes getFileName(). A
	 * connection opened here is closed here; one set with setConnection is left open.
	 */
	public void execute() throws Exception {
		validate();
		String sql = getSQL();
		if (sql == null || sql.trim().equals("")) {
			sql = "select * from " + getTable();
		}
		boolean owned = (connection == null);
		Connection con = getConnection();
		try {
			Statement stmt = con.createStatement();
			try {
				ResultSet rs = stmt.executeQuery(sql);
				execute(getFileName(), getSheetName(), rs);
				rs.close();
			}
			finally {
				stmt.close();
			}
		}
		finally {
			if (owned) {
				try {
					con.close();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public boolean execute(OutputStream out, String sheetname, Collection collection) throws Exception {
		if (collection == null) throw new SQLException("Collection set is undefined");
		return execute(out, sheetname, collection.iterator());
	}

	/**
	 * The output stream is written but not closed.
	 */
	public boolean execute(OutputStream out, String sheetname, Iterator iterator) throws Exception {
		if (iterator == null) throw new SQLException("Iterator set is undefined");
		if (out == null) throw new Exception("Output stream is undefined");
		return write(out, defaultFileName(), sheetname, null, iterator, null);
	}

	/**
	 * Writes the result set to the file; a blank name takes the default (table).xlsx or book1.xlsx.
	 */
	@Override
	public boolean execute(String filename, String sheetname, ResultSet rs) throws Exception {
		if (rs == null) throw new SQLException("Result set is undefined");
		if (filename == null || filename.trim().equals("")) {
			setFileName(null);
			filename = defaultFileName();
		}
		else {
			setFileName(filename);
		}
		return write(null, filename, sheetname, rs, null, null);
	}

	/**
	 * Writes a workbook without data: addon headers, captions, the message across the columns, and
	 * the footers.
	 */
	public boolean process(OutputStream out, String sheetname, String message) throws Exception {
		if (out == null) throw new Exception("Output stream is undefined");
		return write(out, defaultFileName(), sheetname, null, null, message == null ? "" : message);
	}

	public int getAutoFlush() {
		return autoFlush;
	}

	public int getSheetNumber() {
		return sheetNumber;
	}

	public int getSkip() {
		return skip;
	}

	public String getTemplate() {
		return template;
	}

	public int getTemplateRows() {
		return templateRows;
	}

	/**
	 * Records written by the last execute; 0 after process.
	 */
	public int getTotalRecords() {
		return totalRecords;
	}

	/**
	 * When on (with isToUnicode), data text goes through BeanUtility.nativeToUnicode as well;
	 * captions and addon texts follow isToUnicode alone.
	 */
	public boolean isAllowEncoding() {
		return allowEncoding;
	}

	public boolean isAppended() {
		return appended;
	}

	public boolean isAutoResizeColumns() {
		return autoResizeColumns;
	}

	/**
	 * When on, cells get no styles of their own: dates and times are written as text in their
	 * picture, and captions and addon texts are plain.
	 */
	public boolean isCancelCellStyle() {
		return cancelCellStyle;
	}

	/**
	 * When on, cells written over a template take their style from the existing cell, or from the
	 * cell in the first data row of the template.
	 */
	public boolean isCloneCellStyle() {
		return cloneCellStyle;
	}

	public void setAllowEncoding(boolean allowEncoding) {
		this.allowEncoding = allowEncoding;
	}

	public void setAppended(boolean appended) {
		this.appended = appended;
	}

	/**
	 * A positive value streams a new .xlsx workbook keeping that many rows in memory. It is not used
	 * for .xls, templates, appending, or when the DATA_ROWS property is set (rows are shifted then).
	 */
	public void setAutoFlush(int autoFlush) {
		this.autoFlush = autoFlush;
	}

	public void setAutoResizeColumns(boolean autoResizeColumns) {
		this.autoResizeColumns = autoResizeColumns;
	}

	public void setCancelCellStyle(boolean cancelCellStyle) {
		this.cancelCellStyle = cancelCellStyle;
	}

	public void setCloneCellStyle(boolean cloneCellStyle) {
		this.cloneCellStyle = cloneCellStyle;
	}

	public void setSheetNumber(int sheetNumber) {
		this.sheetNumber = sheetNumber;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	/**
	 * Workbook (.xls or .xlsx) to fill instead of a new one; blank means none.
	 */
	@Override
	public void setTemplate(String template) {
		this.template = template;
	}

	public void setTemplateRows(int templateRows) {
		this.templateRows = templateRows;
	}

	@Override
	public String fetchVersion() {
		return super.fetchVersion() + ExcelWriter.class + "=$Revision$\n";
	}

	/**
	 * A BeanFieldConvertable answers by field name as a string; any other object through its public
	 * getter, "name" calling getName().
	 */
	protected Object getValueFromBean(Object object, String fieldName) throws Exception {
		if (object == null) return null;
		if (fieldName == null || fieldName.length() <= 0) return null;
		if (object instanceof BeanFieldConvertable) {
			return ((BeanFieldConvertable)object).getFieldByName(fieldName).asString();
		}
		String methodName = "get" + fieldName.substring(0, 1).toUpperCase(Locale.US) + fieldName.substring(1);
		java.lang.reflect.Method met = object.getClass().getMethod(methodName, new Class[0]);
		return met.invoke(object, new Object[0]);
	}

	private void validate() throws Exception {
		defaultFileName(); // keeps the default when the file name is blank
		if ((getTable() == null || getTable().trim().equals("")) && (getSQL() == null || getSQL().trim().equals(""))) throw new Exception("Table name or query statement is undefined");
		if (connection == null) {
			if (getURL() == null || getURL().trim().equals("")) throw new Exception("URL is undefined");
			if (getUser() == null) throw new Exception("User is not specified");
			if (getPassword() == null) throw new Exception("Password is not specified");
		}
	}

	/**
	 * The writer's file name, or (table).xlsx, or book1.xlsx; a default is kept as the file name.
	 */
	private String defaultFileName() {
		if (getFileName() == null || getFileName().trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				setFileName(getTable() + ".xlsx");
			}
			else {
				setFileName("book1.xlsx");
			}
		}
		return getFileName();
	}

	/**
	 * Builds and saves the workbook. Rows come from rs or iterator; with neither, message is written
	 * instead. With out null the workbook is saved as filename.
	 */
	private boolean write(OutputStream out, String filename, String sheetname, ResultSet rs, Iterator iterator, String message) throws Exception {
		totalRecords = 0;
		if (sheetname == null || sheetname.trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				sheetname = getTable();
			}
			else {
				sheetname = "sheet1";
			}
		}
		Object source = (rs != null) ? (Object)rs : (iterator != null) ? (Object)iterator : (Object)sheetname;
		ResultSetMetaData meta = (rs == null) ? null : rs.getMetaData();
		Workbook wb = createWorkbook(filename);
		try {
			styleOwner = null;
			boolean fresh = !reopened && (getTemplate() == null || getTemplate().trim().length() <= 0);
			Sheet sheet = openSheet(wb, sheetname, fresh);
			if (sheet instanceof SXSSFSheet && isAutoResizeColumns()) ((SXSSFSheet)sheet).trackAllColumnsForAutoSizing();
			boolean appending = reopened && sheet.getPhysicalNumberOfRows() > 0;
			dataFont = firstCellFont(wb, sheet);
			List<Column> columns = composeColumns(meta);
			int count = Math.max(columns.size(), 1);
			int row = appending ? sheet.getLastRowNum() + 1 : Math.max(getSkip(), 0);
			dataRow = row;
			if (!appending) setColumnWidths(sheet, columns);

			firedStart(new WriterEvent(source, this, wb, sheet, row));
			if (!appending) row = writeHeaders(wb, sheet, columns, row);
			row = Math.max(row, getTemplateRows());
			dataRow = row;
			captureTemplateStyles(sheet, row, count);

			if (rs != null || iterator != null) {
				Map<String, Integer> positions = new HashMap<String, Integer>();
				if (meta != null) {
					for (int i = meta.getColumnCount(); i >= 1; i--) {
						positions.put(meta.getColumnLabel(i).toUpperCase(Locale.US), Integer.valueOf(i));
					}
				}
				int seqno = 0;
				while ((rs != null) ? rs.next() : iterator.hasNext()) {
					Object record = (rs != null) ? rs : iterator.next();
					WriterEvent event = new WriterEvent(record, this, wb, sheet, row);
					firedBeforeData(event);
					// a cancelled record is not written
					if (event.isCancel()) continue;
					row = event.getRow();
					seqno++;
					dataRow = row;
					writeRecord(wb, sheet, row, columns, record, rs, meta, positions, seqno);
					totalRecords++;
					event = new WriterEvent(record, this, wb, sheet, row);
					firedAfterData(event);
					row = event.getRow() + 1;
				}
			}
			else if (message.length() > 0) {
				if (isToUnicode()) message = BeanUtility.nativeToUnicode(message);
				writeText(wb, sheet, row, 0, message, count, false, false, TbField.ALIGN_UNKNOWN);
				row++;
			}

			int footerRow = row;
			writeAddons(wb, sheet, getAddonRowFooters(), getAddonFooters(), count, row);
			firedFinish(new WriterEvent(source, this, wb, sheet, footerRow));

			if (isAutoResizeColumns()) {
				for (int i = 0; i < count; i++) {
					sheet.autoSizeColumn(i);
				}
			}
			if (out != null) {
				wb.write(out);
				out.flush();
			}
			else {
				FileOutputStream fos = new FileOutputStream(filename);
				try {
					wb.write(fos);
				}
				finally {
					fos.close();
				}
				System.out.println("saving " + filename);
			}
		}
		finally {
			if (wb instanceof SXSSFWorkbook) ((SXSSFWorkbook)wb).dispose();
			templateStyles = null;
			styleOwner = null;
			styleCache = null;
		}
		return true;
	}

	/**
	 * The existing output file in appended mode, else the template, else a new workbook: .xls names
	 * give HSSF, others XSSF, streamed (SXSSF) when auto flush is positive and DATA_ROWS is unset.
	 */
	private Workbook createWorkbook(String filename) throws Exception {
		reopened = false;
		if (isAppended() && filename != null && filename.trim().length() > 0) {
			File f = new File(filename);
			if (f.isFile() && f.length() > 0) {
				reopened = true;
				return readWorkbook(f);
			}
		}
		if (getTemplate() != null && getTemplate().trim().length() > 0) {
			File f = new File(getTemplate());
			if (!f.isFile()) throw new FileNotFoundException("Template not found : " + getTemplate());
			return readWorkbook(f);
		}
		if (filename != null && filename.trim().toLowerCase(Locale.US).endsWith(".xls")) {
			return new HSSFWorkbook();
		}
		if (getAutoFlush() > 0 && getProperty("DATA_ROWS") == null) {
			return new SXSSFWorkbook(getAutoFlush());
		}
		return new XSSFWorkbook();
	}

	/**
	 * Reads the whole workbook into memory, so the same file can be written afterwards.
	 */
	private Workbook readWorkbook(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		try {
			return WorkbookFactory.create(fis);
		}
		finally {
			fis.close();
		}
	}

	/**
	 * The sheet at getSheetNumber() if the workbook has it, else the sheet of that name, else the
	 * first sheet of a template, else a new sheet.
	 */
	private Sheet openSheet(Workbook wb, String sheetname, boolean fresh) {
		int n = getSheetNumber();
		if (n >= 0 && n < wb.getNumberOfSheets()) return wb.getSheetAt(n);
		String name = WorkbookUtil.createSafeSheetName(sheetname);
		Sheet sheet = wb.getSheet(name);
		if (sheet != null) return sheet;
		if (!fresh && !reopened && n < 0 && wb.getNumberOfSheets() > 0) return wb.getSheetAt(0);
		return wb.createSheet(name);
	}

	/**
	 * Font of the first cell on the sheet, used for the data cells.
	 */
	private Font firstCellFont(Workbook wb, Sheet sheet) {
		if (sheet.getPhysicalNumberOfRows() <= 0) return null;
		Row row = sheet.getRow(sheet.getFirstRowNum());
		if (row == null || row.getFirstCellNum() < 0) return null;
		Cell cell = row.getCell(row.getFirstCellNum());
		if (cell == null) return null;
		return wb.getFontAt(cell.getCellStyle().getFontIndex());
	}

	/**
	 * Styles of the template's first data row, per column, used as the source for all data rows.
	 */
	private void captureTemplateStyles(Sheet sheet, int rowIndex, int count) {
		templateStyles = new HashMap<Integer, CellStyle>();
		if (!isCloneCellStyle() || isCancelCellStyle()) return;
		Row row = sheet.getRow(rowIndex);
		if (row == null) return;
		for (int i = 0; i < count; i++) {
			Cell cell = row.getCell(i);
			if (cell != null) templateStyles.put(Integer.valueOf(i), cell.getCellStyle());
		}
	}

	private List<Column> composeColumns(ResultSetMetaData meta) throws SQLException {
		List<Column> result = new ArrayList<Column>();
		if (schemas != null && schemas.size() > 0) {
			for (int i = 0, isz = schemas.size(); i < isz; i++) {
				Column column = new Column();
				TbCell hcell = (TbCell)schemas.elementAt(i);
				column.cell = hcell;
				if (hcell != null) {
					column.field = hcell.getField();
					if (column.field == null) column.field = new TbField("", "", hcell.getCellType());
					column.caption = hcell.getCaption();
					if (column.caption == null) column.caption = hcell.getFieldName();
					column.visible = hcell.isVisible();
					String fname = column.field.getFieldName();
					if (fname == null || fname.length() <= 0) column.position = i + 1;
				}
				result.add(column);
			}
		}
		else if (meta != null) {
			for (int i = 1, isz = meta.getColumnCount(); i <= isz; i++) {
				Column column = new Column();
				column.caption = meta.getColumnLabel(i);
				column.field = new TbField(column.caption, "", meta.getColumnType(i));
				result.add(column);
			}
		}
		return result;
	}

	/**
	 * Column width from the cell's length in characters, else from its display size taken as pixels
	 * at 8 per character (the estimate TbCell uses), never narrower than the sheet default. Hidden
	 * cells hide their column.
	 */
	private void setColumnWidths(Sheet sheet, List<Column> columns) {
		for (int i = 0, isz = columns.size(); i < isz; i++) {
			TbCell hcell = columns.get(i).cell;
			if (hcell == null) continue;
			int width = 0;
			if (hcell.getLength() > 0) {
				width = hcell.getLength() * 256;
			}
			else if (hcell.getDisplaySize() > 0) {
				width = Math.max(hcell.getDisplaySize() * 32, sheet.getDefaultColumnWidth() * 256);
			}
			if (width > 0) sheet.setColumnWidth(i, Math.min(width, MAX_COLUMN_WIDTH));
			if (!hcell.isVisible()) sheet.setColumnHidden(i, true);
		}
	}

	private int writeHeaders(Workbook wb, Sheet sheet, List<Column> columns, int row) {
		row = writeAddons(wb, sheet, getAddonRowHeaders(), getAddonHeaders(), Math.max(columns.size(), 1), row);
		if (isPrintHeader() && columns.size() > 0) {
			for (int i = 0; i < columns.size(); i++) {
				Column column = columns.get(i);
				String text = column.visible ? column.caption : "";
				if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
				writeText(wb, sheet, row, i, text, 1, true, true, TbField.ALIGN_CENTER);
			}
			row++;
		}
		return row;
	}

	/**
	 * The addon rows, then the addon texts each merged across count columns; returns the row after
	 * them.
	 */
	private int writeAddons(Workbook wb, Sheet sheet, List<TbField[]> addonRows, List<TbField> addonTexts, int count, int row) {
		if (addonRows != null) {
			for (TbField[] fields : addonRows) {
				if (fields != null) {
					writeAddonRow(wb, sheet, row, fields);
					row++;
				}
			}
		}
		if (addonTexts != null) {
			for (TbField f : addonTexts) {
				if (f != null) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					writeText(wb, sheet, row, 0, text, count, true, f.isBordered(), f.getAlignment());
					row++;
				}
			}
		}
		return row;
	}

	/**
	 * One row of addon fields from column 0, each spanning its colspan (at least one column).
	 */
	private void writeAddonRow(Workbook wb, Sheet sheet, int row, TbField[] fields) {
		int col = 0;
		for (TbField f : fields) {
			if (f == null) continue;
			int span = (f.getColspan() > 0) ? f.getColspan() : 1;
			String text = f.getValue();
			if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
			writeText(wb, sheet, row, col, text, span, false, f.isBordered(), f.getAlignment());
			col += span;
		}
	}

	/**
	 * Writes a text cell merged over span columns. An existing cell keeps its style when clone cell
	 * style is on.
	 */
	private void writeText(Workbook wb, Sheet sheet, int rowIndex, int col, String text, int span, boolean bold, boolean bordered, int alignment) {
		Row row = sheet.getRow(rowIndex);
		if (row == null) row = sheet.createRow(rowIndex);
		Cell cell = row.getCell(col);
		boolean existed = (cell != null);
		if (cell == null) cell = row.createCell(col);
		if (text != null) cell.setCellValue(wb.getCreationHelper().createRichTextString(text));
		if (isCancelCellStyle()) return;
		CellStyle style = (existed && isCloneCellStyle()) ? cell.getCellStyle() : getTextStyle(wb, bold, bordered, alignment);
		if (style != null) cell.setCellStyle(style);
		if (span > 1) {
			for (int c = col + 1; c < col + span; c++) {
				Cell other = row.getCell(c);
				if (other == null) other = row.createCell(c);
				if (style != null) other.setCellStyle(style);
			}
			try {
				sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, col, col + span - 1));
			}
			catch (IllegalStateException ex) {
				// overlaps a merged region of the template; the text stays unmerged
			}
		}
	}

	private CellStyle getTextStyle(Workbook wb, boolean bold, boolean bordered, int alignment) {
		HorizontalAlignment align = toHorizontalAlignment(alignment);
		if (!bold && !bordered && align == null && dataFont == null) return null;
		String key = "T|" + bold + "|" + bordered + "|" + align;
		Map<String, CellStyle> cache = getStyleCache(wb);
		CellStyle style = cache.get(key);
		if (style == null) {
			style = wb.createCellStyle();
			if (bold) {
				style.setFont(getBoldFont(wb));
			}
			else if (dataFont != null) {
				style.setFont(dataFont);
			}
			if (bordered) {
				style.setBorderLeft(BorderStyle.THIN);
				style.setBorderTop(BorderStyle.THIN);
				style.setBorderRight(BorderStyle.THIN);
				style.setBorderBottom(BorderStyle.THIN);
			}
			if (align != null) style.setAlignment(align);
			cache.put(key, style);
		}
		return style;
	}

	private Font getBoldFont(Workbook wb) {
		getStyleCache(wb);
		if (boldFont == null) {
			boldFont = wb.createFont();
			if (dataFont != null) {
				boldFont.setFontName(dataFont.getFontName());
				boldFont.setFontHeightInPoints(dataFont.getFontHeightInPoints());
			}
			boldFont.setBold(true);
		}
		return boldFont;
	}

	private Map<String, CellStyle> getStyleCache(Workbook wb) {
		if (styleOwner != wb || styleCache == null) {
			styleOwner = wb;
			styleCache = new HashMap<String, CellStyle>();
			boldFont = null;
		}
		return styleCache;
	}

	private void writeRecord(Workbook wb, Sheet sheet, int rowIndex, List<Column> columns, Object record, ResultSet rs, ResultSetMetaData meta, Map<String, Integer> positions, int seqno) throws Exception {
		Row row = sheet.getRow(rowIndex);
		if (row == null) row = sheet.createRow(rowIndex);
		for (int i = 0, isz = columns.size(); i < isz; i++) {
			Column column = columns.get(i);
			if (column.field == null) continue;
			Object value;
			TbField field = column.field;
			if (column.cell != null && column.cell.getFieldCount() > 1) {
				// several fields make one text cell, joined with the cell's delimiter
				StringBuilder buf = new StringBuilder();
				for (int k = 0; k < column.cell.getFieldCount(); k++) {
					TbField f = column.cell.getFieldsAt(k);
					Object v = coerce(readValue(record, rs, meta, positions, f.getFieldName(), 0), f);
					TbData data = new TbData(v, f);
					ExportEvent event = new ExportEvent(this, data, seqno, i, record);
					firedExport(event);
					if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage(), event.getThrowable());
					if (event.isCancel() || data.getValue() == null) continue;
					if (buf.length() > 0) buf.append(column.cell.getDelimiter());
					buf.append(toText(data.getValue(), f));
				}
				value = buf.toString();
				field = null;
			}
			else {
				Object v = coerce(readValue(record, rs, meta, positions, field.getFieldName(), column.position), field);
				TbData data = new TbData(v, field);
				ExportEvent event = new ExportEvent(this, data, seqno, i, record);
				firedExport(event);
				if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage(), event.getThrowable());
				if (event.isCancel()) continue;
				value = data.getValue();
			}
			if (!column.visible) continue;
			writeCell(wb, row, i, value, field, (column.cell == null) ? TbField.ALIGN_UNKNOWN : column.cell.getAlignment());
		}
	}

	/**
	 * Value of a field in the record: result set columns by their SQL type, map entries by key,
	 * beans through getValueFromBean.
	 */
	private Object readValue(Object record, ResultSet rs, ResultSetMetaData meta, Map<String, Integer> positions, String name, int position) throws Exception {
		if (rs != null) {
			int idx = position;
			if (name != null && name.length() > 0) {
				Integer pos = positions.get(name.toUpperCase(Locale.US));
				if (pos == null) return rs.getObject(name);
				idx = pos.intValue();
			}
			if (idx <= 0) return null;
			int type = meta.getColumnType(idx);
			if (isNumericType(type)) return rs.getBigDecimal(idx);
			switch (type) {
				case Types.DATE:
					return rs.getDate(idx);
				case Types.TIME:
					return rs.getTime(idx);
				case Types.TIMESTAMP:
					return rs.getTimestamp(idx);
				case Types.BIT:
				case Types.BOOLEAN:
					boolean flag = rs.getBoolean(idx);
					return rs.wasNull() ? null : Boolean.valueOf(flag);
				default:
					return rs.getString(idx);
			}
		}
		if (record instanceof Map) return ((Map)record).get(name);
		return getValueFromBean(record, name);
	}

	/**
	 * Text of a numeric field becomes a number; anything else is kept.
	 */
	private Object coerce(Object value, TbField field) {
		if (value instanceof String && field != null && isNumericType(field.getFieldType())) {
			String text = ((String)value).trim().replace(",", "");
			if (text.length() <= 0) return null;
			try {
				return new BigDecimal(text);
			}
			catch (NumberFormatException ex) {
				return value;
			}
		}
		return value;
	}

	private static boolean isNumericType(int type) {
		switch (type) {
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
				return true;
		}
		return false;
	}

	/**
	 * The field's format, else the default picture for a date, time or timestamp value.
	 */
	private String datePicture(Object value, TbField field) {
		if (field != null && field.getFormat() != null && field.getFormat().trim().length() > 0) return field.getFormat();
		int type = (field == null) ? Types.OTHER : field.getFieldType();
		if (type == Types.TIME || value instanceof Time) return TIME_PICTURE;
		if (type == Types.TIMESTAMP || value instanceof Timestamp) return TIMESTAMP_PICTURE;
		return DATE_PICTURE;
	}

	private String toText(Object value, TbField field) {
		if (value instanceof Date) {
			if (formater == null) formater = new BeanFormat();
			return formater.formatDate((Date)value, datePicture(value, field));
		}
		if (value instanceof BigDecimal) return ((BigDecimal)value).toPlainString();
		return value.toString();
	}

	/**
	 * Writes a typed value: numbers and booleans as such, dates and times as Excel dates with their
	 * picture (as text when cell styles are cancelled), everything else as rich text.
	 */
	private void writeCell(Workbook wb, Row row, int col, Object value, TbField field, int alignment) {
		Cell cell = row.getCell(col);
		boolean existed = (cell != null);
		if (cell == null) cell = row.createCell(col);
		if (isCancelCellStyle()) {
			if (value == null) {
				if (existed) cell.setCellType(CellType.BLANK);
			}
			else if (value instanceof Number) {
				cell.setCellValue(((Number)value).doubleValue());
			}
			else if (value instanceof Boolean) {
				cell.setCellValue(((Boolean)value).booleanValue());
			}
			else {
				cell.setCellValue(wb.getCreationHelper().createRichTextString(encodeText(toText(value, field))));
			}
			return;
		}
		CellStyle source = null;
		if (isCloneCellStyle()) {
			source = existed ? cell.getCellStyle() : templateStyles.get(Integer.valueOf(col));
		}
		String picture = null;
		boolean dateFormat = false;
		if (value instanceof Date) {
			picture = datePicture(value, field);
			dateFormat = true;
		}
		else if (value instanceof Number && field != null && field.getFormat() != null && field.getFormat().trim().length() > 0) {
			picture = field.getFormat();
		}
		CellStyle style = getDataStyle(wb, source, picture, dateFormat, alignment);
		if (value == null) {
			if (existed) cell.setCellType(CellType.BLANK);
		}
		else if (value instanceof Number) {
			cell.setCellValue(((Number)value).doubleValue());
		}
		else if (value instanceof Boolean) {
			cell.setCellValue(((Boolean)value).booleanValue());
		}
		else if (value instanceof Time) {
			// a time of day is a fraction of a day, since Excel has no dates before 1900
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date)value);
			int seconds = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
			cell.setCellValue(seconds / 86400.0);
		}
		else if (value instanceof Date) {
			cell.setCellValue((Date)value);
		}
		else {
			cell.setCellValue(wb.getCreationHelper().createRichTextString(encodeText(value.toString())));
		}
		if (style != null) cell.setCellStyle(style);
	}

	private String encodeText(String text) {
		if (isToUnicode() && isAllowEncoding()) return BeanUtility.nativeToUnicode(text);
		return text;
	}

	/**
	 * The source style when it already fits, else a cached style derived from it with the picture
	 * (a template's own number or date format wins), alignment and data font applied.
	 */
	private CellStyle getDataStyle(Workbook wb, CellStyle source, String picture, boolean dateFormat, int alignment) {
		boolean needFormat = false;
		if (picture != null) {
			if (source == null) {
				needFormat = true;
			}
			else if (dateFormat) {
				needFormat = !DateUtil.isADateFormat(source.getDataFormat(), source.getDataFormatString());
			}
			else {
				needFormat = (source.getDataFormat() == 0);
			}
		}
		HorizontalAlignment align = (source == null) ? toHorizontalAlignment(alignment) : null;
		boolean needFont = (source == null && dataFont != null);
		if (!needFormat && align == null && !needFont) return source;
		String key = "D|" + ((source == null) ? -1 : source.getIndex()) + "|" + (needFormat ? picture : "") + "|" + align + "|" + needFont;
		Map<String, CellStyle> cache = getStyleCache(wb);
		CellStyle style = cache.get(key);
		if (style == null) {
			style = wb.createCellStyle();
			if (source != null) style.cloneStyleFrom(source);
			if (needFormat) style.setDataFormat(wb.createDataFormat().getFormat(picture));
			if (align != null) style.setAlignment(align);
			if (needFont) style.setFont(dataFont);
			cache.put(key, style);
		}
		return style;
	}

	/**
	 * Center and right only; left and unknown stay general.
	 */
	private static HorizontalAlignment toHorizontalAlignment(int alignment) {
		if (alignment == TbField.ALIGN_CENTER) return HorizontalAlignment.CENTER;
		if (alignment == TbField.ALIGN_RIGHT) return HorizontalAlignment.RIGHT;
		return null;
	}

	/**
	 * A writer property, else the same property of the export item.
	 */
	private String getProperty(String key) {
		Map map = getProperties();
		Object result = map.get(key);
		if (result == null && map.get("ItemElement") instanceof ItemElement) {
			Map prop = ((ItemElement)map.get("ItemElement")).getProperties();
			if (prop != null) result = prop.get(key);
		}
		return (result == null) ? null : result.toString();
	}

}
