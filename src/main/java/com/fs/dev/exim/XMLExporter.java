package com.fs.dev.exim;

import com.fs.bean.gener.BeanFieldConvertable;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Export ResultSet or List of object to XML format file
 */
public class XMLExporter extends WriterHandler implements Serializable {
	private static String LF = "\r\n";

	private String table = null;
	private String user = null;
	private String password = null;
	private String url = null;
	private String driver = null;
	private String directory = "";
	private StringBuffer buffer = new StringBuffer();
	private StringBuffer summary = new StringBuffer();
	private int total = 0;
	private int counter = 0;
	private Connection connection = null;
	private String sql = null;
	private String rootTag = "root";
	private String rowTag = "rows";
	private String elementTag = "row";
	private String xmlEncoding = "TIS-620";

	/**
	 * Default constructor
	 */
	public XMLExporter() {
		super();
		setType("text");
	}

	/**
	 * Application entry method<br>
	 * user, password, url are required keyword arguments.
	 * 
	 * @param args input arguments
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			try {
				String user = null;
				String password = null;
				String URL = null;
				String driver = null;
				String schemaFile = null;
				String delim = ",";
				String genschemaFile = null;
				XMLExporter exp = new XMLExporter();
				// -------------------------------------------
				// Parsing argument
				// -------------------------------------------
				int isz = args.length;
				// The index is not advanced past an option's value. Each value is therefore also
				// tested against the option names on the next pass, and a value spelled like an
				// option is acted on as one.
				for (int i = 0; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-url")) {
						if (args.length > (i + 1)) {
							URL = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-u")) {
						if (args.length > (i + 1)) {
							user = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-p")) {
						if (args.length > (i + 1)) {
							password = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-d")) {
						if (args.length > (i + 1)) {
							driver = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-t")) {
						if (args.length > (i + 1)) {
							exp.setTable(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-f")) {
						if (args.length > (i + 1)) {
							exp.setFileName(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-s")) {
						if (args.length > (i + 1)) {
							schemaFile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-dir")) {
						if (args.length > (i + 1)) {
							exp.setDirectory(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-delim")) {
						if (args.length > (i + 1)) {
							delim = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-g")) {
						if (args.length > (i + 1)) {
							genschemaFile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-en")) {
						if (args.length > (i + 1)) {
							exp.setEncoding(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-sql")) {
						if (args.length > (i + 1)) {
							exp.setSQL(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-#")) {
						exp.setSequence(true);
						// This is a boolean option with an optional value. The next argument is
						// taken as its value only when it does not start with '-'. Boolean.valueOf
						// gives true only for "true" in any case, so "1" means false here.
						if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
							exp.setSequence(Boolean.valueOf(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-#align")) {
						if (args.length > (i + 1)) {
							exp.setSequenceAlignment(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-#len")) {
						if (args.length > (i + 1)) {
							// A non-numeric length throws NumberFormatException. The outer catch
							// prints it and the program ends without exporting.
							exp.setSequenceLength(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-unicode")) {
						exp.setToUnicode(true);
						if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
							exp.setToUnicode(Boolean.valueOf(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-h")) {
						exp.setPrintHeader(true);
						if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
							// Unlike -# and -unicode, -h accepts both "true" and "1" as true.
							exp.setPrintHeader(((args[i + 1].equalsIgnoreCase("true")) || (args[i + 1].equals("1"))));
						}
					} else if (para.equalsIgnoreCase("-class")) {
						if (args.length > (i + 1)) {
							exp.addHandler(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-roottag")) {
						if (args.length > (i + 1)) {
							exp.setRootTag(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-elementtag")) {
						if (args.length > (i + 1)) {
							exp.setElementTag(args[i + 1]);
						}
					} else if (para.equals("-?") || (para.equalsIgnoreCase("-h"))) {
						usage();
						System.exit(0);
					}
				}

				// -------------------------------------------
				// Initial variable
				// -------------------------------------------
				if (user == null) {
					user = (String) GlobalVariable.getVariable("USER");
				}
				if (password == null) {
					password = (String) GlobalVariable.getVariable("PASSWORD");
				}
				if (URL == null) {
					URL = (String) GlobalVariable.getVariable("URL");
				}
				if (driver == null) {
					driver = (String) GlobalVariable.getVariable("DRIVER");
				}
				// The word TAB, in any letter case, stands for a tab character.
				if (delim.equalsIgnoreCase("TAB")) {
					delim = "\t";
				}
				exp.setUser(user);
				exp.setPassword(password);
				exp.setURL(URL);
				exp.setDriver(driver);
				exp.setDelimeter(delim);

				// -------------------------------------------
				// Processing
				// -------------------------------------------
				if ((genschemaFile != null) && (!genschemaFile.trim().equals(""))) {
					exp.generateSchema(genschemaFile);
				} else {
					exp.readSchema(schemaFile);
					exp.execute();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			usage();
		}
	}

	/**
	 * define printing picture format from java.sql.Types(int)
	 * 
	 * @param type java.sql.Types
	 * @return picture definition
	 */
	public static String parseFormatFromType(int type) {
		// Only DATE, TIME and TIMESTAMP get a picture. Every other type, including unknown codes,
		// gets an empty one, which generateSchema writes as an empty format element.
		switch (type) {
			case Types.ARRAY: // 2003
			case Types.BLOB: // 2004
			case Types.CLOB: // 2005
			case Types.DATALINK: // 70
			case Types.DISTINCT: // 2001
			case Types.JAVA_OBJECT: // 2000
			case Types.LONGVARBINARY: // -4
			case Types.REF: // 2006
			case Types.STRUCT: // 2002
			case Types.VARBINARY: // -3
				return "";
			case Types.BOOLEAN: // 16
			case Types.CHAR: // 1
			case Types.LONGVARCHAR: // -1
			case Types.VARCHAR: // 12
				return "";
			case Types.BIT: // -7
			case Types.TINYINT: // -6
			case Types.SMALLINT: // 5
			case Types.INTEGER: // 4
				return "";
			case Types.BIGINT: // -5
			case Types.DECIMAL: // 3
			case Types.DOUBLE: // 8
			case Types.FLOAT: // 6
			case Types.NUMERIC: // 2
			case Types.REAL: // 7
				return "";
			case Types.DATE: // 91
				return "yyyy-MM-dd";
			case Types.TIME: // 92
				return "HH:mm:ss";
			case Types.TIMESTAMP: // 93
				return "yyyy-MM-dd HH:mm:ss";
			default:
				return "";
		}
	}

	/**
	 * Print usage
	 */
	public static void usage() {
		System.out.println("USAGE : " + XMLExporter.class);
		System.out.println("\t-url URL");
		System.out.println("\t-u user");
		System.out.println("\t-p password");
		System.out.println("\t-d driver");
		System.out.println("\t-t table name");
		System.out.println("\t-f text file");
		System.out.println("\t-s schema XML file");
		System.out.println("\t-dir output directory");
		System.out.println("\t-delim delimeter");
		System.out.println("\t-g generate-schema file");
		System.out.println("\t-en encoding");
		System.out.println("\t-h print-header");
		System.out.println("\t-sql SQL statement");
		System.out.println("\t-unicode [true/false]");
		System.out.println("\t-# sequence number");
		System.out.println("\t-#len sequence number length");
		System.out.println("\t-#align sequence number alignment");
		System.out.println("\t-roottag defined root tag default 'root'");
		System.out.println("\t-elementtag defined rows (element) tag default 'row'");
	}

	/**
	 * Validate running condition
	 * 
	 * @throws Exception
	 */
	private void validate() throws Exception {
		// The checks run in this order, and the first one that fails is reported. A table name is
		// required even when SQL is set. Credentials are checked only when no connection has been
		// assigned: the password may be empty but not null, and the URL must not be blank. The
		// driver is not checked.
		if ((getFileName() == null) || (getFileName().trim().equals(""))) {
			throw new Exception("Input file is undefined");
		}
		if ((getTable() == null) || (getTable().trim().equals(""))) {
			throw new Exception("Table name is undefined");
		}
		if ((schemas == null) || (schemas.size() <= 0)) {
			throw new Exception("Schemas is undefined");
		}
		if (connection == null) {
			if (getUser() == null) {
				throw new Exception("User is not specified");
			} else if (getPassword() == null) {
				throw new Exception("Password is not specified");
			} else if ((getURL() == null) || (getURL().trim().equals(""))) {
				throw new Exception("URL is undefined");
			}
		}
	}

	/**
	 * Extract file name without extension<br>
	 * 
	 * @return file name
	 */
	protected String extractFileName() {
		// The result is the simple name of the runtime class, so a subclass logs under its own
		// name. For example, com.fs.dev.exim.XMLExporter becomes "XMLExporter".
		String filename = getClass().getName();
		int idx = filename.lastIndexOf(".");
		if (idx > 0) {
			filename = filename.substring(idx + 1);
		}
		return filename;
	}

	/**
	 * Get value from java bean with field name<br>
	 * 
	 * @param object Java Bean
	 * @param fieldName field name
	 * @return field data value
	 * @throws Exception
	 */
	protected Object getValueFromBean(Object object, String fieldName) throws Exception {
		if (object == null) {
			return null;
		}
		if (fieldName == null) {
			return null;
		}
		// Beans that can convert fields are read by name and always yield a String. Others go
		// through a getter built from the field name, so "amount" calls getAmount().
		if (object instanceof BeanFieldConvertable) {
			return ((BeanFieldConvertable) object).getFieldByName(fieldName).asString();
		} else {
			String ch = ("" + fieldName.charAt(0)).toUpperCase();

			String methodName = "get" + ch + fieldName.substring(1);
			Method met = object.getClass().getMethod(methodName, new Class[0]);
			Object[] params = null;
			return met.invoke(object, params);
		}
	}

	/**
	 * Query schema field list from table name
	 * 
	 * @param connection database connection
	 * @return field list
	 * @throws SQLException
	 */
	protected Vector query(Connection connection) throws SQLException {
		if (connection == null) {
			throw new SQLException("Connection is null");
		}
		if ((getTable() == null) || (getTable().trim().equals(""))) {
			throw new SQLException("Table name is unspecified");
		}
		System.out.println("querying database schema for table " + getTable() + " ...");
		Vector flist = new Vector();

		DatabaseMetaData dmet = connection.getMetaData();
		// The catalog is asked first, with the table name used as the table pattern.
		ResultSet crs = dmet.getColumns(connection.getCatalog(), "", getTable(), "");
		while (crs.next()) {
			String colname = crs.getString("COLUMN_NAME");
			int coltype = crs.getInt("DATA_TYPE");
			TbField f = new TbField(colname, "", coltype);
			flist.addElement(f);
		}
		crs.close();
		// When the catalog reports no columns, the column list is taken from the metadata of a
		// select over the whole table. A column label is used whenever it is non-blank and differs
		// from the column name.
		if (flist.size() <= 0) {
			// ---------------------------------------------------------
			// No columns from the catalog, read them from a query instead
			// ---------------------------------------------------------
			String sql = "select * from " + getTable();
			System.out.println(sql);
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData met = rs.getMetaData();
			int colcount = met.getColumnCount();
			for (int i = 1; i <= colcount; i++) {
				String colname = met.getColumnName(i);
				String label = met.getColumnLabel(i);
				if ((label != null) && (label.trim().length() > 0) && (!colname.equals(label))) {
					colname = label;
				}
				int coltype = met.getColumnType(i);
				TbField f = new TbField(colname, "", coltype);
				flist.addElement(f);
			}
			rs.close();
			stmt.close();
		}
		// An empty vector, never null, is returned when nothing is found.
		if (flist.size() <= 0) {
			System.out.println("Cannot extracting out data base schemas ...");
		}
		return flist;
	}

	/**
	 * Save process output to file<br>
	 * 
	 * @param filename file name
	 * @throws Exception
	 */
	protected void save(String filename) throws Exception {
		// Writes only the buffer, replacing any existing file. A null or empty name, or a null
		// buffer, makes this a no-op.
		if ((filename == null) || (filename.equals(""))) {
			return;
		}
		if (buffer == null) {
			return;
		}
		System.out.println("saving log to " + filename);
		FileWriter fout = new FileWriter(filename);
		fout.write(buffer.toString());
		fout.close();
	}

	/**
	 * Execute process
	 */
	public void execute() throws Exception {
		validate();

		StringBuffer SQL = null;
		// A non-blank SQL statement takes precedence over the table name.
		if ((getSQL() != null) && (!getSQL().trim().equals(""))) {
			SQL = new StringBuffer(getSQL());
		} else {
			SQL = new StringBuffer("select * from " + getTable());
		}

		Connection connection = getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		FileOutputStream fos = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(SQL.toString());

			// The output goes to getFileName() exactly as given. The directory setting applies
			// only to the log file.
			fos = new FileOutputStream(getFileName());
			execute(fos, rs, null);
			fos.close();

			rs.close();
			stmt.close();
			System.out.println("saving " + getFileName());
		} catch (Exception ex) {
			throw ex;
		} finally {
			try { if (fos != null) fos.close(); } catch (Exception ex) { }
			try { if (rs != null) rs.close(); } catch (Exception ex) { }
			try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
			try {
				// When a connection was assigned through setConnection, getConnection returned
				// that same object, so this closes it too. A supplied connection serves exactly
				// one execute() call.
				connection.close();
				this.connection = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/** 
	   * Execute process from ResultSet and the web application <br> 
	   * 
	   * @param request HttpServletRequest
	   * @param response HttpServletResponse
	   * @param progid Program ID
	   * @param rs ResultSet
	   * @return true if no error occurs
	   * @throws Exception 
	   */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, ResultSet rs) throws Exception {
		OutputStream out = null;
		try {
			// Any failure getting the response stream is dropped and leaves out null. The delegate
			// then returns false instead of throwing.
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, rs);
	}

	/** 
	   * Execute process from ResultSet and the web application <br> 
	   * 
	   * @param request HttpServletRequest
	   * @param response HttpServletResponse
	   * @param progid Program ID
	   * @param rs ResultSet
	   * @param headMapper header mapping declaration
	   * @return true if no error occurs
	   * @throws Exception 
	   */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, ResultSet rs, Hashtable headMapper) throws Exception {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, rs, headMapper);
	}

	/**
	 * Execute process from collection set and the web application <br>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param progid Program ID
	 * @param collection collection of java object
	 * @return true if no error occurs
	 * @throws Exception 
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Collection collection) throws Exception {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, collection);
	}

	/**
	 * Execute process from collection set and the web application <br>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param progid Program ID
	 * @param collection collection of java object
	 * @param headMapper header mapping declaration
	 * @return true if no error occurs
	 * @throws Exception 
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Collection collection, Hashtable headMapper) throws Exception {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, collection, headMapper);
	}

	/**
	 * Execute process from Enumeration and the web application <br>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param progid Program ID
	 * @param elements Enumeration
	 * @return true if no error occurs
	 * @throws Exception 
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Enumeration elements) throws Exception {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, elements);
	}

	/**
	 * Execute process from Enumeration and the web application <br>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param progid Program ID
	 * @param elements Enumeration
	 * @param headMapper header mapping declaration
	 * @return true if no error occurs
	 * @throws Exception 
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Enumeration elements, Hashtable headMapper) throws Exception {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, elements, headMapper);
	}

	/**
	 * Execute process from Iterator and the web application <br>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param progid Program ID
	 * @param iterator Iterator
	 * @return true if no error occurs
	 * @throws Exception 
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Iterator iterator) throws Exception {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, iterator);
	}

	/**
	 * Execute process from Iterator and the web application <br>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param progid Program ID
	 * @param iterator Iterator
	 * @param headMapper header mapping declaration
	 * @return true if no error occurs
	 * @throws Exception 
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Iterator iterator, Hashtable headMapper) throws Exception {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (Exception ex) {
		}
		return execute(out, progid, iterator, headMapper);
	}

	public boolean execute(OutputStream out, ResultSet rs, Hashtable headMapper) throws Exception {
		return execute(out, null, rs, headMapper);
	}

	/** 
	   * Execute process from ResultSet and output stream (such as network)<br> 
	   * 
	   * @param out OutputStream
	   * @param progid Program ID
	   * @param rs ResultSet
	   * @return true if no error occurs
	   * @throws Exception 
	   */
	public boolean execute(OutputStream out, String progid, ResultSet rs) throws Exception {
		return execute(out, progid, rs, null);
	}

	/** 
	   * Execute process from ResultSet and output stream (such as network)<br> 
	   * 
	   * @param out OutputStream
	   * @param progid Program ID
	   * @param rs ResultSet
	   * @param headMapper header mapping declaration
	   * @return true if no error occurs
	   * @throws Exception 
	   */
	public boolean execute(OutputStream out, String progid, ResultSet rs, Hashtable headMapper) throws Exception {
		System.out.println("executing ...");
		// Returns false before anything is written or any event is fired, so no start event is
		// sent for a null stream or result set.
		if (out == null) {
			return false;
		}
		if (rs == null) {
			return false;
		}

		BufferedWriter wr = null;
		try {
			// With no encoding set, the writer uses the platform default charset. The encoding
			// named in the XML declaration comes from getXMLEncoding, which is separate from this
			// one. The two must be set to match, or the declaration will misdescribe the bytes.
			if ((getEncoding() == null) || (getEncoding().trim().equals(""))) {
				wr = new BufferedWriter(new OutputStreamWriter(out));
			} else {
				wr = new BufferedWriter(new OutputStreamWriter(out, getEncoding()));
			}

			// The buffer, the summary and the total are reset at the start of each run, so the
			// getters report only the most recent export.
			buffer = new StringBuffer();
			summary = new StringBuffer();
			total = 0;
			// ================================================================
			// Dispatch start process event
			// ================================================================
			firedStart(new WriterEvent(rs, this, wr, null, 0));

			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			int row = 0;
			String rTag = getRootTag();
			String eTag = getElementTag();

			// <?xml version="1.0" encoding="..."?>
			wr.write("<?xml version=\"1.0\" encoding=\"" + getXMLEncoding() + "\"?>");
			wr.write(LF);

			// <root>
			wr.write("<" + rTag + ">");

			BeanFormat formater = new BeanFormat();
			// ------------------------------
			// Get Field value
			// ------------------------------
			while (rs.next()) {
				// The row number starts at 1, so the first element is written as seqno="1".
				row++;
				total++;

				// -----------------------
				// Print row sequence
				// -----------------------
				if (isSequence()) {
					// <row seqno="0" >
					wr.write("<" + eTag + " seqno=\"");
					wr.write(String.valueOf(row));
					wr.write("\">");
				} else {
					// <row>
					wr.write("<" + eTag + ">");
				}

				// With schemas, schema entry i is paired with result set column i + 1 whenever the
				// entry has no field name of its own. The schema order must then follow the
				// query's column order.
				if ((schemas != null) && (schemas.size() > 0)) {
					// -----------------------------------
					// The schemas is defined
					// -----------------------------------
					int isz = schemas.size();
					for (int i = 0; i < isz; i++) {
						TbCell hcell = (TbCell) schemas.elementAt(i);
						if (hcell != null) {
							String fieldname = hcell.getFieldName();
							if (fieldname != null) {
								if (fieldname.equals("")) {
									fieldname = meta.getColumnName(i + 1);
								}
							} else {
								fieldname = meta.getColumnName(i + 1);
							}

							String value = "";
							// ==========================================================
							// There are mutil field definition, separate by delimiter<br>
							// ==========================================================
							if (hcell.getFieldCount() > 0) {
								for (int k = 0; k < hcell.getFieldCount(); k++) {
									TbField f = hcell.getFieldsAt(k);
									String fname = f.getFieldName();
									int fieldtype = f.getFieldType();
									String picture = f.getFormat();
									if (picture == null) {
										picture = "";
									}

									if (value.length() > 0) {
										value += hcell.getDelimiter();
									}

									if (fieldtype == Types.DATE) {
										String datestr = null;
										Date date = rs.getDate(fname);
										if (date != null) {
											if (picture.equals("")) {
												picture = "yyyyMMdd";
											}
											datestr = formater.formatDate(date, picture);
										}
										TbData data = new TbData(datestr, f);
										ExportEvent event = new ExportEvent(this, data, row, i, rs);
										firedExport(event);
										// A listener reports a failure through the event's
										// throwable. Only its message is carried into the
										// SQLException, and the export stops here. The root end
										// tag is never written, and the finally block closes the
										// writer.
										if (event.isThrowable()) {
											throw new SQLException(event.getThrowable().getMessage());
										}
										// A cancelled event drops only this part's text. The cell
										// element itself is still written.
										if (!event.isCancel()) {
											value += (data.getValue() == null ? "" : data.getValue().toString());
										}
									} else if (fieldtype == Types.TIME) {
										String timestr = null;
										Time time = rs.getTime(fname);
										if (time != null) {
											if (picture.equals("")) {
												picture = "HH:mm:ss";
											}
											timestr = formater.formatTime(time, picture);
										}
										TbData data = new TbData(timestr, f);
										ExportEvent event = new ExportEvent(this, data, row, i, rs);
										firedExport(event);
										if (event.isThrowable()) {
											throw new SQLException(event.getThrowable().getMessage());
										}
										if (!event.isCancel()) {
											value += (data.getValue() == null ? "" : data.getValue().toString());
										}
									} else if (fieldtype == Types.TIMESTAMP) {
										String timestr = null;
										Timestamp time = rs.getTimestamp(fname);
										if (time != null) {
											if (picture.equals("")) {
												// The timestamp default here is "dd/MM/yyyy
												// HH:mm:ss". A cell without a field list uses
												// "yyyyMMdd HH:mm:ss" instead, so the same column
												// prints differently depending on how the schema
												// declares it.
												picture = "dd/MM/yyyy HH:mm:ss";
											}
											timestr = formater.formatTime(time, picture);
										}
										TbData data = new TbData(timestr, f);
										ExportEvent event = new ExportEvent(this, data, row, i, rs);
										firedExport(event);
										if (event.isThrowable()) {
											throw new SQLException(event.getThrowable().getMessage());
										}
										if (!event.isCancel()) {
											value += (data.getValue() == null ? "" : data.getValue().toString());
										}
									} else if (fieldtype == Types.DECIMAL) {
										// Only Types.DECIMAL takes this numeric path. getDouble
										// turns SQL NULL into 0, and other numeric types fall
										// through to getString below.
										double dec = rs.getDouble(fname);
										if (picture.equals("")) {
											picture = "######.######";
										}
										String res = formater.formatDecimal(dec, picture);
										TbData data = new TbData(res, f);
										ExportEvent event = new ExportEvent(this, data, row, i, rs);
										firedExport(event);
										if (event.isThrowable()) {
											throw new SQLException(event.getThrowable().getMessage());
										}
										if (!event.isCancel()) {
											value += (data.getValue() == null ? "" : data.getValue().toString());
										}
									} else {
										String tstr = rs.getString(fname);
										if (fieldtype == Types.DATE) {
											Date date = rs.getDate(fname);
											if (date != null) {
												if (picture.equals("")) {
													picture = "yyyyMMdd";
												}
												tstr = formater.formatDate(date, picture);
											}
										} else if (fieldtype == Types.TIME) {
											Time time = rs.getTime(fname);
											if (time != null) {
												tstr = formater.formatTime(time, "HH:mm:ss");
											}
										} else if (fieldtype == Types.TIMESTAMP) {
											Timestamp time = rs.getTimestamp(fname);
											if (time != null) {
												if (picture.equals("")) {
													picture = "yyyyMMdd HH:mm:ss";
												}
												tstr = formater.formatTime(time, picture);
											}
										}
										TbData data = new TbData(tstr, f);
										ExportEvent event = new ExportEvent(this, data, row, i, rs);
										firedExport(event);
										if (event.isThrowable()) {
											throw new SQLException(event.getThrowable().getMessage());
										}
										if (!event.isCancel()) {
											value += (data.getValue() == null ? "" : data.getValue().toString());
										}
									}
								}
							} else {
								// ==========================================================
								// There are 1 field is defined, but not defined in schema<br>
								// ==========================================================
								TbField f = new TbField(fieldname);
								value = rs.getString(fieldname);
								// The cell type, not the column type, decides the formatting. A
								// cell whose type is left unset is written from getString as is,
								// and SQL NULL then becomes "".
								if (hcell.getCellType() == Types.DATE) {
									f.setFieldType(Types.DATE);
									Date date = rs.getDate(fieldname);
									if (date != null) {
										value = formater.formatDate(date, "yyyyMMdd");
									}
								} else if (hcell.getCellType() == Types.TIME) {
									f.setFieldType(Types.TIME);
									Time time = rs.getTime(fieldname);
									if (time != null) {
										value = formater.formatTime(time, "HH:mm:ss");
									}
								} else if (hcell.getCellType() == Types.TIMESTAMP) {
									f.setFieldType(Types.TIMESTAMP);
									Timestamp time = rs.getTimestamp(fieldname);
									if (time != null) {
										value = formater.formatTime(time, "yyyyMMdd HH:mm:ss");
									}
								}
								TbData data = new TbData(value, f);
								ExportEvent event = new ExportEvent(this, data, row, i, rs);
								firedExport(event);
								if (event.isThrowable()) {
									throw new SQLException(event.getThrowable().getMessage());
								}
								// Cancelling in this branch skips the whole cell, so no element is
								// written for it in this row.
								if (event.isCancel()) {
									continue;
								}
								value = (data.getValue() == null ? "" : data.getValue().toString());
							}

							// ------------------------------
							// Encoding into Unicode
							// ------------------------------
							if (isToUnicode()) {
								value = BeanUtility.nativeToUnicode(value);
							} else {
								value = BeanUtility.unicodeToNative(value);
							}
							value = BeanUtility.preserveXML(value);
							// <cellName> xxx </cellName>
							String colname = hcell.getCellName();
							wr.write("<" + colname + ">");
							wr.write(value);
							wr.write("</" + colname + ">");
						}
					}
				} else {
					// ==========================================================
					// There isn't schema declared<br>
					// ==========================================================
					for (int col = 0; col < count; col++) {
						String colval = null;
						// Tag names come straight from getColumnName, so the column names must
						// already be valid XML names.
						String colname = meta.getColumnName(col + 1);
						int coltype = meta.getColumnType(col + 1);
						// The variables colvalue, data, event and value are declared in the first
						// case that uses them and are reused by later cases. This works because
						// Java scopes a declaration to the whole switch block. Moving or
						// reordering these cases means moving the declarations with them, or the
						// later cases no longer compile.
						switch (coltype) {
							case Types.DECIMAL : // 3
							case Types.BIGINT : // -5
							case Types.DOUBLE : // 8
							case Types.FLOAT : // 6
							case Types.INTEGER : // 4
							case Types.NUMERIC : // 2
							case Types.REAL : // 7
							case Types.SMALLINT : // 5
							case Types.TINYINT : // -6
								// Every numeric type is read as a double and turned into text by
								// concatenation. An INTEGER 42 is written as "42.0", and SQL NULL
								// is written as "0.0" because getDouble returns 0 for NULL.
								// Numeric, date, time and timestamp values in this switch skip the
								// unicode conversion and preserveXML. Only the default branch
								// applies them.
								double dvalue = rs.getDouble(colname);
								String colvalue = "" + dvalue;
								TbData data = new TbData(colvalue, new TbField(colname, "", Types.DECIMAL));
								ExportEvent event = new ExportEvent(this, data, row, col, rs);
								firedExport(event);
								if (event.isThrowable()) {
									throw new SQLException(event.getThrowable().getMessage());
								}
								if (event.isCancel()) {
									continue;
								}
								colval = (data.getValue() == null ? "" : data.getValue().toString());
								// <columnName> xxx </columnName>
								wr.write("<" + colname + ">");
								wr.write(colval);
								wr.write("</" + colname + ">");
								break;
							case Types.DATE : // 91
								Date adate = rs.getDate(colname);
								if (adate != null) {
									colval = formater.formatDate(adate);
								}
								data = new TbData(colval, new TbField(colname, "", Types.DATE));
								event = new ExportEvent(this, data, row, col, rs);
								firedExport(event);
								if (event.isThrowable()) {
									throw new SQLException(event.getThrowable().getMessage());
								}
								if (event.isCancel()) {
									continue;
								}
								String value = (data.getValue() == null ? "" : data.getValue().toString());
								wr.write("<" + colname + ">");
								wr.write(value);
								wr.write("</" + colname + ">");
								break;
							case Types.TIME : // 92
								Time atime = rs.getTime(colname);
								if (atime != null) {
									colval = formater.formatTime(atime);
								}
								data = new TbData(colval, new TbField(colname, "", Types.TIME));
								event = new ExportEvent(this, data, row, col, rs);
								firedExport(event);
								if (event.isThrowable()) {
									throw new SQLException(event.getThrowable().getMessage());
								}
								if (event.isCancel()) {
									continue;
								}
								value = (data.getValue() == null ? "" : data.getValue().toString());
								wr.write("<" + colname + ">");
								wr.write(value);
								wr.write("</" + colname + ">");
								break;
							case Types.TIMESTAMP : // 93
								Timestamp astamp = rs.getTimestamp(colname);
								if (astamp != null) {
									colval = formater.formatTime(astamp, "yyyy-MM-dd HH:mm:ss");
								}
								data = new TbData(colval, new TbField(colname, "", Types.TIMESTAMP));
								event = new ExportEvent(this, data, row, col, rs);
								firedExport(event);
								if (event.isThrowable()) {
									throw new SQLException(event.getThrowable().getMessage());
								}
								if (event.isCancel()) {
									continue;
								}
								value = (data.getValue() == null ? "" : data.getValue().toString());
								wr.write("<" + colname + ">");
								wr.write(value);
								wr.write("</" + colname + ">");
								break;
							case Types.BIT : // -7
							case Types.ROWID : // -8
							case Types.NULL : // 0
							case Types.BINARY : // -2
							case Types.BOOLEAN : // 16
							case Types.CHAR : // 1
							case Types.LONGVARCHAR : // -1
							case Types.VARCHAR : // 12
							default :
								colvalue = rs.getString(colname);
								data = new TbData(colvalue, new TbField(colname, "", Types.VARCHAR));
								event = new ExportEvent(this, data, row, col, rs);
								firedExport(event);
								if (event.isThrowable()) {
									throw new SQLException(event.getThrowable().getMessage());
								}
								if (event.isCancel()) {
									continue;
								}
								colvalue = (data.getValue() == null ? "" : data.getValue().toString());
								// Only this branch converts text and passes it through
								// preserveXML.
								if (isToUnicode()) {
									colvalue = BeanUtility.nativeToUnicode(colvalue);
								} else {
									colvalue = BeanUtility.unicodeToNative(colvalue);
								}
								colvalue = BeanUtility.preserveXML(colvalue);
								// <columnName> xxx </columnName>
								wr.write("<" + colname + ">");
								wr.write(colvalue);
								wr.write("</" + colname + ">");
								break;
						}
					}
				}
				// </row>
				wr.write("</" + eTag + ">");
				wr.write(LF);
			}
			// </root>
			wr.write("</" + rTag + ">");

			// The summary and the log file are produced only after the root end tag. A failure
			// while saving the log is printed and not rethrown, so the export still finishes and
			// returns true.
			summary.append("Total Record = " + total);
			System.out.println(summary);
			try {
				buffer.append(LF + "Total Record = " + total);
				// The directory is joined to the name without a separator. A directory "out/"
				// gives "out/XMLExporter.log", while "out" gives "outXMLExporter.log".
				save(getDirectory() + extractFileName() + ".log");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// ================================================================
			// Dispatch finished process event
			// ================================================================
			firedFinish(new WriterEvent(rs, this, wr, null, total));
		} finally {
			if (wr != null) {
				// Closing the BufferedWriter also closes the OutputStream it wraps. After any run,
				// successful or not, the caller's stream (a servlet response or a file) is closed
				// and cannot be written again.
				wr.close();
			}
		}
		return true;
	}

	/**
	 * Parse collection to iterator
	 */
	public boolean execute(OutputStream out, String progid, Collection collection) throws Exception {
		if (collection == null) {
			throw new SQLException("Collection set is undefined");
		}
		return execute(out, progid, collection.iterator(), null);
	}

	/**
	 * Parse collection to iterator
	 */
	public boolean execute(OutputStream out, String progid, Collection collection, Hashtable headMapper) throws Exception {
		if (collection == null) {
			throw new SQLException("Collection set is undefined");
		}
		return execute(out, progid, collection.iterator(), headMapper);
	}

	/**
	 * Parse enumeration to vector then convert to iterator
	 */
	public boolean execute(OutputStream out, String progid, Enumeration elements) throws Exception {
		if (elements == null) {
			throw new SQLException("Element set is undefined");
		}
		// The whole enumeration is copied into memory before any output is written.
		Vector vector = new Vector();
		while (elements.hasMoreElements()) {
			vector.addElement(elements.nextElement());
		}
		return execute(out, progid, vector, null);
	}

	/**
	 * Parse enumeration to vector then convert to iterator
	 */
	public boolean execute(OutputStream out, String progid, Enumeration elements, Hashtable headMapper) throws Exception {
		if (elements == null) {
			throw new SQLException("Element set is undefined");
		}
		Vector vector = new Vector();
		while (elements.hasMoreElements()) {
			vector.addElement(elements.nextElement());
		}
		return execute(out, progid, vector, headMapper);
	}

	/**
	 * The sheet name is passed on in the program id position.
	 */
	public boolean execute(OutputStream out, String sheetname, Iterator iterator) throws Exception {
		return execute(out, sheetname, iterator, null);
	}

	/**
	 * Execute process from Iterator of Map or Java Bean and output stream
	 */
	public boolean execute(OutputStream out, String progid, Iterator iterator, Hashtable headMapper) throws Exception {
		System.out.println("execution ...");
		if (out == null) {
			return false;
		}
		if (iterator == null) {
			return false;
		}

		BufferedWriter wr = null;
		try {
			if ((getEncoding() == null) || (getEncoding().trim().equals(""))) {
				wr = new BufferedWriter(new OutputStreamWriter(out));
			} else {
				wr = new BufferedWriter(new OutputStreamWriter(out, getEncoding()));
			}

			buffer = new StringBuffer();
			summary = new StringBuffer();
			total = 0;
			// ================================================================
			// Dispatch start process event
			// ================================================================
			firedStart(new WriterEvent(iterator, this, wr, null, 0));

			int row = 0;
			String rTag = getRootTag();
			String eTag = getElementTag();

			// <?xml version="1.0" encoding="..."?>
			wr.write("<?xml version=\"1.0\" encoding=\"" + getXMLEncoding() + "\"?>");
			wr.write(LF);

			// <root>
			wr.write("<" + rTag + ">");

			BeanFormat formater = new BeanFormat();

			// ------------------------------
			// Get Field value
			// ------------------------------
			Object object;
			for (Iterator it = iterator; it.hasNext(); ) {
				object = it.next();
				Map hat = null;
				// Map items are read by key. Any other item is read through getValueFromBean.
				if (object instanceof Map) {
					hat = (Map) object;
				}
				row++;
				total++;

				// -----------------------
				// Print row sequence
				// -----------------------
				if (isSequence()) {
					// <row seqno="0" >
					wr.write("<" + eTag + " seqno=\"");
					wr.write(String.valueOf(row));
					wr.write("\">");
				} else {
					// <row>
					wr.write("<" + eTag + ">");
				}

				// Items are written only through the schema. Without schemas, each item still
				// produces its row start and end tags, but nothing goes between them.
				if ((schemas != null) && (schemas.size() > 0)) {
					// -----------------------------------
					// The schemas is defined
					// -----------------------------------
					int isz = schemas.size();
					for (int i = 0; i < isz; i++) {
						TbCell hcell = (TbCell) schemas.elementAt(i);
						if (hcell != null) {
							String cellname = hcell.getCellName();
							String fieldname = hcell.getFieldName();
							Object value;
							String values = "";
							// ==========================================================
							// There are mutil field definition, separate by delimiter<br>
							// ==========================================================
							if (hcell.getFieldCount() > 0) {
								for (int k = 0; k < hcell.getFieldCount(); k++) {
									TbField f = hcell.getFieldsAt(k);
									String fname = f.getFieldName();
									String picture = f.getFormat();
									if (picture == null) {
										picture = "";
									}

									if (values.length() > 0) {
										values += hcell.getDelimiter();
									}

									// ============================================
									// Value from Map or Java Bean
									// ============================================
									value = (hat != null ? hat.get(fname) : getValueFromBean(object, fname));
									// The java.sql Date, Time and Timestamp checks must stay ahead
									// of the java.util.Date check, because all three extend
									// java.util.Date. If they were moved after it, times and
									// timestamps would be formatted with the date-only "yyyyMMdd"
									// default. A null value matches none of the instanceof tests,
									// so it reaches the last branch as a null TbData value and is
									// written as "" unless a listener supplies one.
									if (value instanceof Date) {
										// ========================
										// Object instanceof Date
										// ========================
										Date date = (Date) value;
										if (date != null) {
											if (picture.equals("")) {
												picture = "yyyyMMdd";
											}
											String datestr = formater.formatDate(date, picture);
											TbData data = new TbData(datestr, f);
											ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
											firedExport(event);
											if (event.isThrowable()) {
												throw new SQLException(event.getThrowable().getMessage());
											}
											if (!event.isCancel()) {
												values += (data.getValue() == null ? "" : data.getValue().toString());
											}
										}
									} else if (value instanceof Time) {
										// ========================
										// Object instanceof Time
										// ========================
										Time time = (Time) value;
										if (time != null) {
											if (picture.equals("")) {
												picture = "HH:mm:ss";
											}
											String timestr = formater.formatTime(time, picture);
											TbData data = new TbData(timestr, f);
											ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
											firedExport(event);
											if (event.isThrowable()) {
												throw new SQLException(event.getThrowable().getMessage());
											}
											if (!event.isCancel()) {
												values += (data.getValue() == null ? "" : data.getValue().toString());
											}
										}
									} else if (value instanceof Timestamp) {
										// ========================
										// Object instanceof Timestamp
										// ========================
										Timestamp time = (Timestamp) value;
										if (time != null) {
											if (picture.equals("")) {
												picture = "dd/MM/yyyy HH:mm:ss";
											}
											String timestr = formater.formatTime(time, picture);
											TbData data = new TbData(timestr, f);
											ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
											firedExport(event);
											if (event.isThrowable()) {
												throw new SQLException(event.getThrowable().getMessage());
											}
											if (!event.isCancel()) {
												values += (data.getValue() == null ? "" : data.getValue().toString());
											}
										}
									} else if (value instanceof java.util.Date) {
										// ========================
										// Object instanceof java.util.Date
										// ========================
										java.util.Date date = (java.util.Date) value;
										if (date != null) {
											if (picture.equals("")) {
												picture = "yyyyMMdd";
											}
											String datestr = formater.formatDate(date, picture);
											TbData data = new TbData(datestr, f);
											ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
											firedExport(event);
											if (event.isThrowable()) {
												throw new SQLException(event.getThrowable().getMessage());
											}
											if (!event.isCancel()) {
												values += (data.getValue() == null ? "" : data.getValue().toString());
											}
										}
									} else if (value instanceof Number) {
										// ========================
										// Object instanceof Number
										// ========================
										double dec = ((Number) value).doubleValue();
										if (picture.equals("")) {
											picture = "######.######";
										}
										String res = formater.formatDecimal(dec, picture);
										TbData data = new TbData(res, f);
										ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
										firedExport(event);
										if (event.isThrowable()) {
											throw new SQLException(event.getThrowable().getMessage());
										}
										if (!event.isCancel()) {
											values += (data.getValue() == null ? "" : data.getValue().toString());
										}
									} else {
										// ========================
										// Other more classes
										// ========================
										TbData data = new TbData(value, f);
										ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
										firedExport(event);
										if (event.isThrowable()) {
											throw new SQLException(event.getThrowable().getMessage());
										}
										if (!event.isCancel()) {
											values += (data.getValue() == null ? "" : data.getValue().toString());
										}
									}
								}
							} else {
								// ==========================================================
								// There are 1 field is defined, but not defined in schema<br>
								// ==========================================================
								value = (hat != null ? hat.get(fieldname) : getValueFromBean(object, fieldname));
								if (value instanceof Date) {
									Date date = (Date) value;
									TbData data = new TbData(formater.formatDate(date, "yyyyMMdd"), new TbField(fieldname, "", Types.DATE));
									ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
									firedExport(event);
									if (event.isThrowable()) {
										throw new SQLException(event.getThrowable().getMessage());
									}
									if (event.isCancel()) {
										continue;
									}
									values = (data.getValue() == null ? "" : data.getValue().toString());
								} else if (value instanceof Time) {
									Time time = (Time) value;
									TbData data = new TbData(formater.formatTime(time, "HH:mm:ss"), new TbField(fieldname, "", Types.TIME));
									ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
									firedExport(event);
									if (event.isThrowable()) {
										throw new SQLException(event.getThrowable().getMessage());
									}
									if (event.isCancel()) {
										continue;
									}
									values = (data.getValue() == null ? "" : data.getValue().toString());
								} else if (value instanceof Timestamp) {
									Timestamp time = (Timestamp) value;
									TbData data = new TbData(formater.formatTime(time, "yyyyMMdd HH:mm:ss"), new TbField(fieldname, "", Types.TIMESTAMP));
									ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
									firedExport(event);
									if (event.isThrowable()) {
										throw new SQLException(event.getThrowable().getMessage());
									}
									if (event.isCancel()) {
										continue;
									}
									values = (data.getValue() == null ? "" : data.getValue().toString());
								} else if (value instanceof java.util.Date) {
									java.util.Date date = (java.util.Date) value;
									TbData data = new TbData(formater.formatDate(date, "yyyyMMdd"), new TbField(fieldname, "", Types.DATE));
									ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
									firedExport(event);
									if (event.isThrowable()) {
										throw new SQLException(event.getThrowable().getMessage());
									}
									if (event.isCancel()) {
										continue;
									}
									values = (data.getValue() == null ? "" : data.getValue().toString());
								} else if (value instanceof Number) {
									double dec = ((Number) value).doubleValue();
									TbData data = new TbData(formater.formatDecimal(dec, "######.######"), new TbField(fieldname, "", Types.DECIMAL));
									ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
									firedExport(event);
									if (event.isThrowable()) {
										throw new SQLException(event.getThrowable().getMessage());
									}
									if (event.isCancel()) {
										continue;
									}
									values = (data.getValue() == null ? "" : data.getValue().toString());
								} else {
									TbData data = new TbData(value, new TbField(fieldname, "", Types.VARCHAR));
									ExportEvent event = new ExportEvent(this, data, row, i, (hat == null ? object : hat));
									firedExport(event);
									if (event.isThrowable()) {
										throw new SQLException(event.getThrowable().getMessage());
									}
									if (event.isCancel()) {
										continue;
									}
									values = (data.getValue() == null ? "" : data.getValue().toString());
								}
							}

							// ------------------------------
							// Encoding into Unicode
							// ------------------------------
							if (isToUnicode()) {
								values = BeanUtility.nativeToUnicode(values);
							} else {
								values = BeanUtility.unicodeToNative(values);
							}
							values = BeanUtility.preserveXML(values);
							// <cellName> xxx </cellName>
							wr.write("<" + cellname + ">");
							wr.write(values);
							wr.write("</" + cellname + ">");
						}
					}
				}
				// </row>
				wr.write("</" + eTag + ">");
				wr.write(LF);
			}
			// </root>
			wr.write("</" + rTag + ">");

			summary.append("Total Record = " + total);
			System.out.println(summary);
			try {
				buffer.append(LF + "Total Record = " + total);
				save(getDirectory() + extractFileName() + ".log");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// ================================================================
			// Dispatch finished process event
			// ================================================================
			firedFinish(new WriterEvent(iterator, this, wr, null, total));
		} finally {
			if (wr != null) {
				wr.close();
			}
		}
		return true;
	}

	/**
	 * Execute process from ResultSet<br>
	 * 
	 * @param filename file name
	 * @param title sheet name (Excel)
	 * @param rs ResultSet
	 * @return true if no error occure
	 * @throws Exception
	 */
	public boolean execute(String filename, String title, ResultSet rs) throws Exception {
		if (filename == null) {
			return false;
		}
		if (rs == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			// Return values of the delegate are not examined. The null checks above are what
			// produce false.
			fos = new FileOutputStream(filename);
			execute(fos, rs, null);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return true;
	}

	/**
	 * Execute process from ResultSet<br>
	 * 
	 * @param filename file name
	 * @param progid export process id
	 * @param rs ResultSet
	 * @param headMapper header mapping declaration
	 * @return true if no error occure
	 * @throws Exception
	 */
	public boolean execute(String filename, String progid, ResultSet rs, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		// The file is created or truncated before any row is read, so a run that fails leaves an
		// empty or partial file behind.
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute(outfile, progid, rs, headMapper);
		} finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	/**
	 * Execute process from collection<br>
	 * 
	 * @param filename file name
	 * @param progid export process id
	 * @param collection collection of java object
	 * @return true if no error occure
	 * @throws Exception
	 */
	public boolean execute(String filename, String progid, Collection collection) throws Exception {
		return execute(filename, progid, collection, null);
	}

	/**
	 * Execute process from collection<br>
	 * 
	 * @param filename file name
	 * @param progid export process id
	 * @param collection collection of java object
	 * @param headMapper header mapping declaration
	 * @return true if no error occur
	 * @throws Exception
	 */
	public boolean execute(String filename, String progid, Collection collection, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute(outfile, progid, collection, headMapper);
		} finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	/**
	 * Execute process from Enumeration<br>
	 * 
	 * @param filename file name
	 * @param progid export process id
	 * @param elements Enumeration
	 * @return true if no error occure
	 * @throws Exception
	 */
	public boolean execute(String filename, String progid, Enumeration elements) throws Exception {
		return execute(filename, progid, elements, null);
	}

	/**
	 * Execute process from Enumeration<br>
	 * 
	 * @param filename file name
	 * @param progid export process id
	 * @param elements Enumeration
	 * @param headMapper header mapping declaration
	 * @return true if no error occur
	 * @throws Exception
	 */
	public boolean execute(String filename, String progid, Enumeration elements, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute(outfile, progid, elements, headMapper);
		} finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	/**
	 * Execute process from Iterator<br>
	 * 
	 * @param filename file name
	 * @param progid export process id
	 * @param iterator Iterator
	 * @return true if no error occure
	 * @throws Exception
	 */
	public boolean execute(String filename, String progid, Iterator iterator) throws Exception {
		return execute(filename, progid, iterator, null);
	}

	/**
	 * Execute process from Iterator<br>
	 * 
	 * @param filename file name
	 * @param progid export process id
	 * @param iterator Iterator
	 * @param headMapper header mapping declaration
	 * @return true if no error occur
	 * @throws Exception
	 */
	public boolean execute(String filename, String progid, Iterator iterator, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute(outfile, progid, iterator, headMapper);
		} finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	/**
	 * Print program Id (Program Name) encapsulation the processor
	 * 
	 * @return program id
	 */
	public String fetchVersion() {
		return super.fetchVersion() + XMLExporter.class + "=$Revision: FS-20140807-111111 $\n";
	}

	/**
	 * Generate schema file and save as XML<br>
	 * 
	 * @param schemaFile schema file name
	 * @throws Exception
	 */
	public void generateSchema(String schemaFile) throws Exception {
		Connection conn = getConnection();
		try {
			generateSchema(schemaFile, conn);
		} finally {
			if (connection == null) {
				conn.close();
			}
		}
	}

	/**
	 * Generate schema file and save as XML<br>
	 * 
	 * @param schemaFile schema file name
	 * @param connection database connection
	 * @throws Exception
	 */
	public void generateSchema(String schemaFile, Connection connection) throws Exception {
		if ((schemaFile == null) || (schemaFile.trim().equals(""))) {
			throw new Exception("Schema file is not definded");
		}
		if (connection == null) {
			throw new SQLException("Connection is null");
		}
		Vector flist = query(connection);
		// When no fields are found, no schema file is created at all.
		if ((flist != null) && (flist.size() > 0)) {
			System.out.println("generating schema file " + schemaFile);
			int index = 0;
			FileWriter fout = new FileWriter(schemaFile);
			fout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LF);
			fout.write("<schema>" + LF);
			int isz = flist.size();
			for (int i = 0; i < isz; i++) {
				TbField f = (TbField) flist.elementAt(i);
				if (f != null) {
					// Fields are numbered from 1 and skip null entries, so seqno stays
					// consecutive. The caption starts out equal to the field name.
					index++;
					fout.write("\t<field seqno=\"" + index + "\">" + LF);
					fout.write("\t\t<name>" + f.getFieldName() + "</name>" + LF);
					fout.write("\t\t<type>" + TbField.parseSQLType(f.getFieldType()) + "</type>" + LF);
					fout.write("\t\t<format>" + parseFormatFromType(f.getFieldType()) + "</format>" + LF);
					fout.write("\t\t<caption>" + f.getFieldName() + "</caption>" + LF);
					fout.write("\t</field>" + LF);
				}
			}
			fout.write("</schema>" + LF);
			fout.close();
		} else {
			System.out.println("No schema fields listing");
		}
	}

	/**
	 * Get database connection
	 * 
	 * @return database connection
	 */
	public Connection getConnection() throws Exception {
		// An assigned connection is returned every time. Otherwise each call loads the driver
		// class and opens a new connection, which the caller must close.
		if (connection != null) {
			return connection;
		}
		Class.forName(getDriver());
		Connection conn = DriverManager.getConnection(getURL(), getUser(), getPassword());
		return conn;
	}

	/**
	 * Get processor counter
	 * 
	 * @return processor counter
	 */
	public int getCounter() {
		return counter;
	}

	/**
	 * Get output directory (Path)
	 * 
	 * @return output directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Get driver class name
	 * 
	 * @return driver class name
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * Get element tag<br>
	 * 
	 * @return element tag name
	 */
	public String getElementTag() {
		// A null or blank tag falls back to the default, so clearing a tag restores the default
		// name.
		return ((elementTag != null) && (elementTag.trim().length() > 0) ? elementTag : "row");
	}

	/**
	 * Get output from buffer
	 * 
	 * @return output
	 */
	public String getOutput() {
		return buffer.toString();
	}

	/**
	 * Get database password
	 * 
	 * @return database password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Get root tag<br>
	 * 
	 * @return root tag name
	 */
	public String getRootTag() {
		return ((rootTag != null) && (rootTag.trim().length() > 0) ? rootTag : "root");
	}

	/**
	 * Get rows (root element) tag<br>
	 * 
	 * @return rows (root element) tag name
	 */
	public String getRowTag() {
		return ((rowTag != null) && (rowTag.trim().length() > 0) ? rowTag : "rows");
	}

	/**
	 * Get SQL Statement
	 * 
	 * @return SQL Statement
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * Get output summary
	 * 
	 * @return output
	 */
	public String getSummary() {
		return summary.toString();
	}

	/**
	 * Get table name
	 * 
	 * @return table name
	 */
	public String getTable() {
		return table;
	}

	/**
	 * Get processor total record count
	 * 
	 * @return total record count
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * Get database JDBC URL
	 * 
	 * @return JDBC URL
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Get database user
	 * 
	 * @return database user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Forced string to size with filler<br>
	 * 
	 * @param source input string
	 * @param length length
	 * @param alignment [0,2] 0=Left Justify, 1=Center Justify, 2=Right Justify
	 * @return trimmed string
	 */
	public String paddingString(String source, int length, int alignment) {
		// A length of zero or less returns the source unchanged.
		if (length <= 0) {
			return source;
		}
		// Only '\n' is removed, and '\r' stays, so "a\r\nb" becomes "a\rb".
		if (source.indexOf("\n") >= 0) {
			// =================================================================
			// Eliminate line feed (\n)
			// =================================================================
			String[] str = source.split("\n");
			if (str != null) {
				StringBuilder buf = new StringBuilder();
				for (String s : str) {
					buf.append(s);
				}
				source = buf.toString();
			}
		}
		// Results are exactly length characters for alignments 0 and 2: ("abc", 5, 0) gives "abc
		// ", ("abc", 5, 2) gives "  abc", and ("abcdef", 3, 0) gives "abc". Any other alignment
		// only truncates and never pads, so ("ab", 5, 1) stays "ab".
		switch (alignment) {
			case TbCell.LEFT_ALIGN :
				// ------------------------------
				// Left Justify
				// ------------------------------
				String lss = StringUtils.rightPad(source, length);
				return lss.substring(0, length);
			case TbCell.RIGHT_ALIGN :
				// ------------------------------
				// Right Justify
				// ------------------------------
				String rss = StringUtils.leftPad(source, length);
				return rss.substring(0, length);
			default :
				// ------------------------------
				// Center is not supported, only truncate
				// ------------------------------
				int size = source.length();
				if (size > length) {
					return source.substring(0, length);
				}
		}
		return source;
	}

	/**
	 * Execute process in a thread<br>
	 */
	public void run() {
		// Failures are printed and not propagated to the thread's caller.
		try {
			execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Assign database connection
	 * 
	 * @param connection database connection
	 */
	public void setConnection(Connection connection) {
		// The connection set here is used by execute() and generateSchema() and is closed when
		// execute() ends.
		this.connection = connection;
	}

	/**
	 * Assign Output Directory (Path)
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Assign Driver Class
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * Assign element tag<br>
	 * 
	 * @param tag element tag name
	 */
	public void setElementTag(String tag) {
		elementTag = tag;
	}

	/**
	 * Assign database password
	 * 
	 * @param password database password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Assign root tag<br>
	 * 
	 * @param tag root tag name
	 */
	public void setRootTag(String tag) {
		rootTag = tag;
	}

	/**
	 * Assign rows (root element) tag<br>
	 * 
	 * @param tag rows (root element) tag name
	 */
	public void setRowTag(String tag) {
		rowTag = tag;
	}

	/**
	 * Assign SQL Statement
	 */
	public void setSQL(String sql) {
		this.sql = sql;
	}

	/**
	 * Assign Table Name
	 */
	public void setTable(String tableName) {
		this.table = tableName;
	}

	/**
	 * Assign database JDBC URL
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Assign database user
	 * 
	 * @param user database user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Assign XML encoding<br>
	 * 
	 * @param encoding encoding name
	 */
	public void setXMLEncoding(String encoding) {
		xmlEncoding = encoding;
	}

	/**
	 * Get XML encoding<br>
	 * 
	 * @return encoding name
	 */
	public String getXMLEncoding() {
		// The initial value is non-blank. The GlobalVariable encoding applies only after
		// setXMLEncoding is given null or blank.
		return ((xmlEncoding != null) && (xmlEncoding.trim().length() > 0) ? xmlEncoding : GlobalVariable.getEncoding());
	}
}
