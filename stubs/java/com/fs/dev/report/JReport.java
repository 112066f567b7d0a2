/*
 * Plain stand-in for the maker's report engine com.fs.dev.report.JReport, written from its
 * callers (com.fs.dev.exim.JReportWriter) and the project's notes; it is not the maker's code.
 * It runs a query (or takes rows handed in by a subclass caller) and writes the rows as a table
 * into a DOCX document (Apache POI XWPF). An optional layout .docx is the starting document;
 * its ${name} placeholders are filled from the parameters, user, branch, date and dodate.
 */
package com.fs.dev.report;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class JReport {

	private static final Pattern NAMED_PARAMETER = Pattern.compile("\\?([A-Za-z_][A-Za-z0-9_]*)");
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private boolean connectionPool = true;
	private Connection connection = null;
	private String section = null;
	private String docFile = null;
	private String type = "docx";
	private String reportable = null;
	private String layoutFile = null;
	private String userid = null;
	private String userBranch = null;
	private java.util.Date date = null;
	private String dateable = null;
	private java.util.Date doDate = null;
	/** named values, looked up without regard to case */
	private Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public JReport() {
	}

	public static void usage(Class<?> caller) {
		System.out.println("USAGE : " + caller);
		System.out.println("\t-o output document file (.docx)");
		System.out.println("\t-r reportable: SQL query of the report, or a file holding it (named parameters ?name)");
		System.out.println("\t-l layout document (.docx) with ${name} placeholders");
		System.out.println("\t-t output type (docx)");
		System.out.println("\t-ms main data base section");
		System.out.println("\t-u user");
		System.out.println("\t-b branch");
		System.out.println("\t-d date format yyyy-MM-dd");
		System.out.println("\t-dd do date format yyyy-MM-dd");
		System.out.println("\t-pr parameter format (name=value)");
	}

	public void setConnectionPool(boolean connectionPool) {
		this.connectionPool = connectionPool;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setDocFile(String docFile) {
		this.docFile = docFile;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setReportable(String reportable) {
		this.reportable = reportable;
	}

	public void setLayoutFile(String layoutFile) {
		this.layoutFile = layoutFile;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUserBranch(String userBranch) {
		this.userBranch = userBranch;
	}

	public java.util.Date getDate() {
		return date;
	}

	/** the report date as text (yyyy-MM-dd), kept in step with setDate */
	public String getDateable() {
		return dateable;
	}

	public void setDate(java.util.Date date) {
		this.date = date;
		this.dateable = date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public java.util.Date getDoDate() {
		return doDate;
	}

	public void setDoDate(java.util.Date doDate) {
		this.doDate = doDate;
	}

	public void addParameter(String name, String value) {
		if (name != null)
			parameters.put(name, value);
	}

	/**
	 * Takes user, branch, date and the named values of a run's parameter; a null parameter
	 * changes nothing.
	 */
	public void obtain(com.fs.dev.template.Parameter parameter) throws Exception {
		if (parameter == null) return;
		if (parameter.getUser() != null) setUserid(parameter.getUser());
		if (parameter.getBranch() != null) setUserBranch(parameter.getBranch());
		if (parameter.getDate() != null) {
			setDate(parameter.getDate());
			setDoDate(parameter.getDate());
		}
		String[] names = parameter.getParameterNames();
		if (names != null) {
			for (String name : names) {
				Object value = parameter.getParamByName(name);
				if (value != null) addParameter(name, value.toString());
			}
		}
	}

	/**
	 * Standalone run: reads "-flag value" pairs (flags in any case, a flag without a value is
	 * ignored), then runs the report.
	 */
	public void runApplication(String[] args) throws Exception {
		for (int i = 0; i + 1 < args.length; i++) {
			if (parseArgument(args[i], args[i + 1])) i++;
		}
		runApplication();
	}

	/** Returns true when flag was known and took value. */
	protected boolean parseArgument(String flag, String value) throws Exception {
		if (flag.equalsIgnoreCase("-o")) {
			setDocFile(value);
		} else if (flag.equalsIgnoreCase("-r")) {
			setReportable(value);
		} else if (flag.equalsIgnoreCase("-l")) {
			setLayoutFile(value);
		} else if (flag.equalsIgnoreCase("-t")) {
			setType(value);
		} else if (flag.equalsIgnoreCase("-ms")) {
			setSection(value);
		} else if (flag.equalsIgnoreCase("-u")) {
			setUserid(value);
		} else if (flag.equalsIgnoreCase("-b")) {
			setUserBranch(value);
		} else if (flag.equalsIgnoreCase("-d")) {
			setDate(java.sql.Date.valueOf(value));
		} else if (flag.equalsIgnoreCase("-dd")) {
			setDoDate(java.sql.Date.valueOf(value));
		} else if (flag.equalsIgnoreCase("-pr")) {
			int idx = value.indexOf('=');
			if (idx > 0) addParameter(value.substring(0, idx), value.substring(idx + 1));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Embedded run with the settings already made. A connection handed in is used and left open;
	 * one opened here is closed at the end.
	 */
	public void runApplication() throws Exception {
		writeDocuments(null);
	}

	/**
	 * Writes the rows of rs (or, when rs is null, of the reportable query) into the output. A
	 * given rs is read to its end but not closed.
	 */
	protected void writeDocuments(ResultSet rs) throws Exception {
		checkSettings();
		if (rs != null) {
			writeRows(rs);
			return;
		}
		String sql = getReportSQL();
		if (sql == null) {
			// No data: only the layout (with placeholders filled) is written.
			writeRows(null);
			return;
		}
		Connection conn = connection;
		boolean opened = false;
		if (conn == null) {
			conn = openConnection();
			opened = true;
		}
		try {
			List<String> names = new ArrayList<String>();
			Matcher m = NAMED_PARAMETER.matcher(sql);
			StringBuffer buf = new StringBuffer();
			while (m.find()) {
				names.add(m.group(1));
				m.appendReplacement(buf, "?");
			}
			m.appendTail(buf);
			PreparedStatement stmt = conn.prepareStatement(buf.toString());
			try {
				Map<String, Object> values = getValues();
				for (int i = 0; i < names.size(); i++) {
					String name = names.get(i);
					if (!values.containsKey(name))
						throw new SQLException("Parameter is not specified (" + name + ")");
					stmt.setObject(i + 1, values.get(name));
				}
				ResultSet qrs = stmt.executeQuery();
				try {
					writeRows(qrs);
				} finally {
					qrs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			if (opened) conn.close();
		}
	}

	protected void checkSettings() throws Exception {
		if (docFile == null || docFile.trim().length() == 0)
			throw new IllegalArgumentException("Output document file is not specified");
		if (type != null && !type.trim().equalsIgnoreCase("docx"))
			throw new IllegalArgumentException("Unsupported report type (" + type + "), only docx is written");
	}

	/** Writes one document from the rows (null: no table) into the doc file. */
	protected void writeRows(ResultSet rs) throws Exception {
		writeDocument(docFile, rs == null ? null : rs.getMetaData(), rs == null ? null : readRows(rs));
	}

	/** Reads every row of rs as display text, one array per row. */
	protected List<String[]> readRows(ResultSet rs) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		int cols = meta.getColumnCount();
		List<String[]> rows = new ArrayList<String[]>();
		while (rs.next()) {
			String[] row = new String[cols];
			for (int c = 1; c <= cols; c++) {
				row[c - 1] = formatValue(meta.getColumnLabel(c), rs.getObject(c));
			}
			rows.add(row);
		}
		return rows;
	}

	/** A display text for a column value; subclasses apply per-field pictures. */
	protected String formatValue(String field, Object value) {
		if (value == null) return "";
		if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	/** Formats a value with a date or number picture. */
	protected static String formatPicture(String picture, Object value) {
		if (value instanceof java.util.Date)
			return new SimpleDateFormat(picture).format((java.util.Date) value);
		if (value instanceof Number)
			return new DecimalFormat(picture).format(value);
		return value.toString();
	}

	protected void writeDocument(String file, ResultSetMetaData meta, List<String[]> rows) throws Exception {
		XWPFDocument doc = null;
		if (layoutFile != null && layoutFile.trim().length() > 0) {
			InputStream in = new FileInputStream(layoutFile);
			try {
				doc = new XWPFDocument(in);
			} finally {
				in.close();
			}
			fillPlaceholders(doc);
		} else {
			doc = new XWPFDocument();
		}
		if (meta != null) {
			int cols = meta.getColumnCount();
			XWPFTable table = doc.createTable(rows.size() + 1, cols);
			XWPFTableRow header = table.getRow(0);
			for (int c = 0; c < cols; c++) {
				XWPFTableCell cell = header.getCell(c);
				XWPFRun run = cell.getParagraphs().get(0).createRun();
				run.setBold(true);
				run.setText(meta.getColumnLabel(c + 1));
			}
			for (int r = 0; r < rows.size(); r++) {
				String[] row = rows.get(r);
				XWPFTableRow trow = table.getRow(r + 1);
				for (int c = 0; c < cols; c++) {
					trow.getCell(c).setText(row[c]);
				}
			}
		}
		File out = new File(file);
		if (out.getAbsoluteFile().getParentFile() != null)
			out.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		try {
			doc.write(os);
		} finally {
			os.close();
		}
		System.out.println("write " + file + (rows == null ? "" : " (" + rows.size() + " rows)"));
	}

	/** Replaces ${name} in the body paragraphs and table cells; unknown names stay. */
	private void fillPlaceholders(XWPFDocument doc) {
		Map<String, Object> values = getValues();
		List<XWPFParagraph> paragraphs = new ArrayList<XWPFParagraph>(doc.getParagraphs());
		for (XWPFTable table : doc.getTables()) {
			for (XWPFTableRow row : table.getRows()) {
				for (XWPFTableCell cell : row.getTableCells()) {
					paragraphs.addAll(cell.getParagraphs());
				}
			}
		}
		for (XWPFParagraph p : paragraphs) {
			String text = p.getText();
			if (text == null || text.indexOf("${") < 0) continue;
			Matcher m = PLACEHOLDER.matcher(text);
			StringBuffer buf = new StringBuffer();
			boolean changed = false;
			while (m.find()) {
				String name = m.group(1).trim();
				String replacement = m.group();
				if (values.containsKey(name)) {
					Object value = values.get(name);
					replacement = value == null ? "" : formatValue(name, value);
					changed = true;
				}
				m.appendReplacement(buf, Matcher.quoteReplacement(replacement));
			}
			m.appendTail(buf);
			if (!changed) continue;
			// A placeholder may be split over runs: the whole text goes into the first run.
			List<XWPFRun> runs = p.getRuns();
			for (int i = runs.size() - 1; i > 0; i--) p.removeRun(i);
			if (runs.isEmpty()) p.createRun().setText(buf.toString());
			else p.getRuns().get(0).setText(buf.toString(), 0);
		}
	}

	/** Values for placeholders and named query parameters. */
	protected Map<String, Object> getValues() {
		Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		if (userid != null) values.put("user", userid);
		if (userBranch != null) values.put("branch", userBranch);
		if (date != null) values.put("date", new java.sql.Date(date.getTime()));
		if (doDate != null) values.put("dodate", new java.sql.Date(doDate.getTime()));
		values.putAll(parameters);
		return values;
	}

	/** The reportable text as SQL, read from a file when it names one; null when blank. */
	protected String getReportSQL() throws Exception {
		if (reportable == null || reportable.trim().length() == 0) return null;
		File f = new File(reportable.trim());
		if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
		return reportable.trim();
	}

	/**
	 * With the pool: DBConnection for the section. Without: the global keys
	 * [SECTION_]DRIVER/URL/USER/PASSWORD and DriverManager.
	 */
	protected Connection openConnection() throws Exception {
		if (connectionPool) return DBConnection.getConnection(section);
		String prefix = (section != null && section.length() > 0) ? section + "_" : "";
		String driver = (String) GlobalVariable.getVariable(prefix + "DRIVER");
		String url = (String) GlobalVariable.getVariable(prefix + "URL");
		String user = (String) GlobalVariable.getVariable(prefix + "USER");
		String password = (String) GlobalVariable.getVariable(prefix + "PASSWORD");
		if (driver == null) throw new SQLException("Driver name is not specified (" + section + ")");
		if (url == null) throw new SQLException("URL is not specified (" + section + ")");
		Class.forName(driver);
		return DriverManager.getConnection(url, user, password);
	}

	protected String getDocFile() {
		return docFile;
	}

}
