/*
 * Reads an XML file with dom4j and turns each record element into one row, either inserting it
 * into a database table through a prepared statement (execute) or collecting it as a Hashtable
 * (process). Records are the root element's direct children, or the nodes an XPath selects when
 * one is set; the first getSkip() records are kept as header elements that header-flagged schema
 * fields read from. Each schema field takes its value from the record, a fixed value or a default,
 * is passed to listeners as an ImportEvent that may cancel the row or carry an error, and is then
 * typed and stored. Total, success, incomplete and error counts go to the serializer and a log
 * file, and main builds a configured instance from command-line options.
 */
package com.fs.dev.exim;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.util.Parameter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
*<b>METHODE</b> import xml format
*
**/
public class XMLImporter extends ImportConcrete implements Serializable {
	/**
	 * Appended after each failed record's XML in buffer, and between buffer and summary in
	 * getOutput.
	 */
	private static String LF = System.getProperty("line.separator");
	/**
	 * XPath that selects the record nodes; null or empty means the root element's direct children
	 * are the records.
	 */
	private String xpath = null;
	/**
	 * Country code matched against the JVM's available locales in getConnection before a new
	 * connection is opened.
	 */
	private String db_locale = null;

/**
 * Registers this importer's type as xml with the base class.
 */
public XMLImporter() {
	setType("xml");
}

/**
 * Fills hash with one value per schema field of a record, keyed by field name, for process.
 * Returns false on a null hash or when a listener cancels, in which case hash may already hold
 * earlier fields. Unlike assignParameter it also covers defined fields and never puts null: empty
 * values are stored as "".
 */
protected boolean assign(Hashtable hash,Element fields,List headerList,int row,boolean forNull) throws Exception {
	if (hash == null) return false;

	int sz = schemas.size();
	for (int i=0;i < sz; i++) {
		TbField f = (TbField)schemas.elementAt(i);
		// Schema position, passed to listeners so they can tell which field the event is for.
		int index = i;
		Element fe = null;
		// A field's own XPath is evaluated relative to the record element; otherwise the child
		// named by label, or by field name when label is null. No match leaves parameter null.
		if (f.getXPath() != null && f.getXPath().trim().length() > 0) {
			fe  = (Element)fields.selectSingleNode(f.getXPath());
		}
		else {
			fe  = fields.element((f.getLabel() != null ? f.getLabel() : f.getFieldName()));
		}
		String parameter = (fe == null ? null : convertUnicode(fe.getText()));

		if (f.getHeader() > 0) {
			if (headerList != null && headerList.size() > 0) {
				int line = f.getLine();
				if (line >= 0 && headerList.size() > line) {
					Element hfields = (Element)headerList.get(line);
					if (hfields != null) {
						parameter = convertUnicode(hfields.valueOf(f.getLabel() != null ? f.getLabel() : f.getFieldName()));
					}
				}
			}
		}

		TbData data = null;
		// A fixed value ignores the record text: a property keyed by the value string wins, else
		// the field parses it with the "Parameter" property.
		if (f.getValue() != null) {
			Object object = null;
			Parameter param = null;
			if (getProperties() != null) {
				param  = (Parameter)getProperties().get("Parameter");
				object = getProperties().get(f.getValue());
			}
			if (object == null) {
				object = f.parseValue(param);
			}
			data = new TbData(object,f);
		}
		else {
			// The default applies only when the record gave null or an empty string.
			boolean valid = (parameter == null ? true : parameter.length() <= 0);
			if (valid && f.getDefaultValue() != null) {
				Object object = null;
				Parameter param = null;
				if (getProperties() != null) {
					param  = (Parameter)getProperties().get("Parameter");
					object = getProperties().get(f.getDefaultValue());
				}
				if (object == null) {
					object = f.parseDefaultValue(param);
				}
				data = new TbData(object,f);
			}
		}
		if (data == null) {
			data = new TbData(parameter,f);
		}
		// The clone goes into the event and its value is read afterwards, so a listener's change
		// to it decides what is stored.
		data = (TbData)data.clone();
		ImportEvent event = new ImportEvent(this,data,row,index,fields,headerList);
		firedImport(event);
		// A listener error is rethrown as SQLException with its message; a cancel makes process
		// count the row as incomplete.
		if (event.isThrowable()) {
			throw new SQLException(event.getThrowable().getMessage());
		}
		if (event.isCancel()) {
			return false;
		}
		// Typed values are stored unchanged; the java.sql types are tested before java.util.Date
		// because they extend it, so only plain dates are converted to java.sql.Date.
		Object dataObject = data.getValue();
		if (dataObject instanceof Integer) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof Double) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof Float) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof Long) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof Short) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof BigDecimal) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof BigInteger) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof java.sql.Date) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof java.sql.Time) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof java.sql.Timestamp) {
			hash.put(f.getFieldName(),dataObject);
		}
		else if (dataObject instanceof java.util.Date) {
			hash.put(f.getFieldName(),new java.sql.Date(((java.util.Date)dataObject).getTime()));
		}
		else {
			// Any other value is turned into text and parsed by the schema field type; a parse
			// that yields null throws SQLException.
			parameter = (data.getValue() == null ? null : (data.getValue() + ""));
			if (parameter != null && !parameter.equals("")) {
				switch(f.getFieldType()) {
				case java.sql.Types.VARCHAR:
					hash.put(f.getFieldName(),parameter);
				break;
				case java.sql.Types.DECIMAL:
					BigDecimal big = fsutil.parseBigDecimal(parameter);
					if (big == null) {
						throw new SQLException("parse decimal error");
					}
					hash.put(f.getFieldName(),big);
				break;
				case java.sql.Types.DATE:
					java.sql.Date ds = fsutil.parseSQLDate(parameter);
					if (ds == null) {
						throw new SQLException("parse date error");
					}
					hash.put(f.getFieldName(),ds);
				break;
				case java.sql.Types.TIMESTAMP:
					java.sql.Timestamp stamp = fsutil.parseTimestamp(parameter);
					if (stamp == null) {
						throw new SQLException("parse timestamp error");
					}
					hash.put(f.getFieldName(),stamp);
				break;
				case java.sql.Types.TIME:
					// Time.valueOf accepts only hh:mm:ss and throws IllegalArgumentException
					// otherwise.
					java.sql.Time time = java.sql.Time.valueOf(parameter);
					hash.put(f.getFieldName(),time);
				break;
				default:
					hash.put(f.getFieldName(),parameter);
				}
			}
			else {
				// Null and empty values are both stored as "".
				hash.put(f.getFieldName(),(parameter == null ? "" : parameter));
			}
		}
	}
	return true;
}

/**
 * Binds one record to the insert statement for execute, returning false on a null statement or a
 * listener cancel. idx counts only non-defined fields, so bind positions match the column list
 * built in execute: with schema A (defined), B, C, field B binds to 1 and C to 2.
 */
protected boolean assignParameter(PreparedStatement pSQL,Element fields,List headerList,int row,boolean forNull,int counter,int round,List<TbField> dbfields) throws Exception {
	if (pSQL == null) return false;

	int idx = 0;
	int sz = schemas.size();
	for (int i=0;i < sz; i++) {
		TbField f = (TbField)schemas.elementAt(i);
		// Null and defined fields have no placeholder and are skipped without advancing idx.
		if (f == null || f.isDefined()) continue;
		int index = i;
		idx++;

		Element fe = null;
		if (f.getXPath() != null && f.getXPath().trim().length() > 0) {
			fe  = (Element)fields.selectSingleNode(f.getXPath());
		}
		else {
			fe  = fields.element((f.getLabel() != null ? f.getLabel() : f.getFieldName()));
		}
		String parameter = (fe == null ? null : convertUnicode(fe.getText()));

		if (f.getHeader() > 0) {
			if (headerList != null && headerList.size() > 0) {
				int line = f.getLine();
				if (line >= 0 && headerList.size() > line) {
					Element hfields = (Element)headerList.get(line);
					if (hfields != null) {
						parameter = convertUnicode(hfields.valueOf(f.getLabel() != null ? f.getLabel() : f.getFieldName()));
					}
				}
			}
		}

		TbData data = null;
		if (f.getValue() != null) {
			Object object = null;
			Parameter param = null;
			if (getProperties() != null) {
				param  = (Parameter)getProperties().get("Parameter");
				object = getProperties().get(f.getValue());
			}
			if (object == null) {
				object = f.parseValue(param);
			}
			data = new TbData(object,f);
		}
		else {
			boolean valid = (parameter == null ? true : parameter.length() <= 0);
			if (valid && f.getDefaultValue() != null) {
				Object object = null;
				Parameter param = null;
				if (getProperties() != null) {
					param  = (Parameter)getProperties().get("Parameter");
					object = getProperties().get(f.getDefaultValue());
				}
				if (object == null) {
					object = f.parseDefaultValue(param);
				}
				// When the record gave an empty string and the field is blank, the empty string is
				// kept in place of the default.
				if (parameter != null) {
					if (f.isBlank()) {
						object = parameter;
					}
				}
				data = new TbData(object,f);
			}
		}
		if (data == null) {
			data = new TbData(parameter,f);
		}
		data = (TbData)data.clone();
		// Counter and round let listeners tell a first insert from a repeat pass of the same
		// record.
		ImportEvent event = new ImportEvent(this,data,row,index,fields,headerList,null,counter,round);
		firedImport(event);
		if (event.isThrowable()) {
			throw new SQLException(event.getThrowable().getMessage());
		}
		if (event.isCancel()) {
			return false;
		}
		Object dataObject = data.getValue();
		if (dataObject instanceof Integer) {
			pSQL.setInt(idx,((Integer)dataObject).intValue());
		}
		else if (dataObject instanceof Double) {
			pSQL.setDouble(idx,((Double)dataObject).doubleValue());
		}
		else if (dataObject instanceof Float) {
			pSQL.setFloat(idx,((Float)dataObject).floatValue());
		}
		else if (dataObject instanceof Long) {
			pSQL.setLong(idx,((Long)dataObject).longValue());
		}
		else if (dataObject instanceof Short) {
			pSQL.setShort(idx,((Short)dataObject).shortValue());
		}
		else if (dataObject instanceof BigDecimal) {
			pSQL.setBigDecimal(idx,(BigDecimal)dataObject);
		}
		else if (dataObject instanceof BigInteger) {
			// BigInteger.longValue keeps only the low 64 bits, so larger values are bound changed.
			pSQL.setLong(idx,((BigInteger)dataObject).longValue());
		}
		else if (dataObject instanceof java.sql.Date) {
			pSQL.setDate(idx,(java.sql.Date)dataObject);
		}
		else if (dataObject instanceof java.sql.Time) {
			pSQL.setTime(idx,(java.sql.Time)dataObject);
		}
		else if (dataObject instanceof java.sql.Timestamp) {
			pSQL.setTimestamp(idx,(java.sql.Timestamp)dataObject);
		}
		else if (dataObject instanceof java.util.Date) {
			pSQL.setDate(idx,new java.sql.Date(((java.util.Date)dataObject).getTime()));
		}
		else {
			parameter = (data.getValue() == null ? null : (data.getValue() + ""));
			// Uses trim, so whitespace-only text goes to the null/forNull branches below rather
			// than being parsed.
			if (parameter != null && parameter.trim().length() > 0) {
				// Column metadata from query(), matched by field name; its type chooses the
				// setter, so a parsed value can be bound to a text or other temporal column.
				TbField dbf = getDBField(f.getFieldName(),dbfields);
				switch(f.getFieldType()) {
				case java.sql.Types.VARCHAR:
					// Text is cut to the schema length first; if still longer than the column
					// precision the row fails with the row index, e.g. length 20 and precision 10
					// rejects a 15-character value.
					parameter = chopString(parameter,f.getLength());
					if (dbf != null && dbf.getPrecision() > 0 && parameter.length() > dbf.getPrecision()) {
						throw new ImportException("Data truncate error on '" + dbf.getFieldName() + "' at " + row,idx);
					}
					pSQL.setString(idx,parameter);
				break;
				case java.sql.Types.DECIMAL:
					// composeDecimalString applies the schema format to the text before parsing.
					String newParameter = composeDecimalString(parameter,f.getFormat());
					BigDecimal big = fsutil.parseBigDecimal(newParameter);
					if (big == null) {
						throw new ImportException("parse decimal error (" + parameter + ") at " + idx,idx);
					}
					if (dbf.getFieldType() == java.sql.Types.VARCHAR) {
						pSQL.setString(idx,big + "");
					}
					else {
						pSQL.setBigDecimal(idx,big);
					}
				break;
				case java.sql.Types.DATE:
					java.sql.Date ds = null;
					// With a format the date is parsed by that pattern; without one parseSQLDate
					// decides the accepted form.
					if (f.getFormat() != null && f.getFormat().trim().length() > 0) {
						java.util.Date udate = fsutil.parseDate(parameter,f.getFormat());
						if (udate != null) {
							ds = new java.sql.Date(udate.getTime());
						}
					}
					else {
						ds = fsutil.parseSQLDate(parameter);
					}
					if (ds == null) {
						throw new ImportException("parse date error (" + parameter + ") at " + idx,idx);
					}
					if (dbf.getFieldType() == java.sql.Types.VARCHAR) {
						pSQL.setString(idx,ds + "");
					}
					else if (dbf.getFieldType() == java.sql.Types.TIME) {
						pSQL.setTime(idx,new java.sql.Time(ds.getTime()));
					}
					else if (dbf.getFieldType() == java.sql.Types.TIMESTAMP) {
						pSQL.setTimestamp(idx,new java.sql.Timestamp(ds.getTime()));
					}
					else {
						pSQL.setDate(idx,ds);
					}
				break;
				case java.sql.Types.TIMESTAMP:
					java.sql.Timestamp stamp = fsutil.parseTimestamp(parameter);
					if (stamp == null) {
						throw new ImportException("parse timestamp error (" + parameter + ") at " + idx,idx);
					}
					if (dbf.getFieldType() == java.sql.Types.VARCHAR) {
						pSQL.setString(idx,stamp + "");
					}
					else if (dbf.getFieldType() == java.sql.Types.DATE) {
						pSQL.setDate(idx,new java.sql.Date(stamp.getTime()));
					}
					else if (dbf.getFieldType() == java.sql.Types.TIME) {
						pSQL.setTime(idx,new java.sql.Time(stamp.getTime()));
					}
					else {
						pSQL.setTimestamp(idx,stamp);
					}
				break;
				case java.sql.Types.TIME:
					java.sql.Time time = java.sql.Time.valueOf(parameter);
					if (dbf.getFieldType() == java.sql.Types.VARCHAR) {
						pSQL.setString(idx,time + "");
					}
					else if (dbf.getFieldType() == java.sql.Types.DATE) {
						pSQL.setTime(idx,new java.sql.Time(time.getTime()));
					}
					else if (dbf.getFieldType() == java.sql.Types.TIMESTAMP) {
						pSQL.setTimestamp(idx,new java.sql.Timestamp(time.getTime()));
					}
					else {
						pSQL.setTime(idx,time);
					}
				break;
				default: 
					pSQL.setString(idx,parameter);
				}
			}
			else if (parameter == null) {
				pSQL.setNull(idx,java.sql.Types.VARCHAR);
			}
			else if (forNull) {
				switch(f.getFieldType()) {
				case java.sql.Types.DECIMAL:
					pSQL.setNull(idx,java.sql.Types.DECIMAL);
				break;
				case java.sql.Types.DATE:
					pSQL.setNull(idx,java.sql.Types.DATE);
				break;
				case java.sql.Types.TIMESTAMP:
					pSQL.setNull(idx,java.sql.Types.TIMESTAMP);
				break;
				case java.sql.Types.TIME:
					pSQL.setNull(idx,java.sql.Types.TIME);
				break;
				default:
					if (f.isBlank()) {
						pSQL.setString(idx,"");
					}
					else {
						pSQL.setNull(idx,java.sql.Types.VARCHAR);
					}
				}
			}
			else {
				pSQL.setString(idx,parameter);
			}
		}
	}
	return true;
}

/**
 * Inserts every record of the resolved file into getTable() and writes a summary. Errors are
 * recorded with setThrowable and the failed record XML rather than thrown, except failures of
 * validation, opening the file or parsing the XML.
 */
public void execute() throws Exception {
	// The resolved name is what is opened and what the summary reports.
	setImportFileName(getExactlyFileName());
	System.out.println("execution : import " + getImportFileName());
	System.out.println("skip " + getSkip() + " rows.");
	long st1 = System.currentTimeMillis();
	setThrowable(null);
	// Checked before any file is opened or SQL built.
	validate();

	StringBuffer SQL1 = new StringBuffer();
	StringBuffer SQL2 = new StringBuffer();
	int isz = schemas.size();
	// Columns and placeholders follow schema order; defined fields take no placeholder.
	for (int i = 0; i < isz; i++) {
		TbField f = (TbField)schemas.elementAt(i);
		if (f.isDefined()) continue;
		if (SQL1.length() > 0) {
			SQL1.append(",");
			SQL2.append(",");
		}
		SQL1.append(f.getFieldName());
		SQL2.append("?");
	}

	FileInputStream fin = new FileInputStream(getImportFileName());
	BufferedReader br = null;
	if (getEncoding() != null && !getEncoding().trim().equals("")) {
		br = new BufferedReader(new InputStreamReader(fin,getEncoding()));
	}
	else {
		br = new BufferedReader(new InputStreamReader(fin));
	}
	// The outer try guarantees the reader and stream close even when parsing throws.
	try {
	SAXReader xmlReader = new SAXReader();
	// do not resolve external entities or DTDs of the input file
	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	InputSource ins = new InputSource(br);
	if (getEncoding() != null && getEncoding().length() > 0) {
		ins.setEncoding(getEncoding());
	}
	Document document = xmlReader.read(ins);
	List nodelist = document.getRootElement().elements();
	if (getXPath() != null && getXPath().length() > 0) {
		nodelist = document.selectNodes(getXPath());
	}

	StringBuffer SQL = new StringBuffer("insert into " + getTable() + " (");
	SQL.append(SQL1.toString());
	SQL.append(") values (");
	SQL.append(SQL2.toString());
	SQL.append(")");

	// Resets the shared buffer, serializer and counters that getOutput and the summary read.
	buffer = new StringBuffer();
	getSerializer().clear();
	total = counter = skipit = 0;
	boolean exception = false;
	// Either the shared connection or a new one; only a new one is closed in the finally block.
	Connection connection = getConnection();
	PreparedStatement pSQL = null;
	try {
		if (nodelist != null) {
	 		List<TbField> dbfields = query(connection);
			Vector hlist = new Vector();
			int index = 0;
			int skipLine = getSkip();
	
			// Isolated mode turns auto-commit off so the whole file is committed or rolled back
			// once at the end.
			if (isIsolated()) {
				connection.setAutoCommit(false);
			}
			pSQL = connection.prepareStatement(SQL.toString());
			int isz1 = nodelist.size();
			// With verify set, the first failing record sets exception and stops the loop.
			for (int i = 0; !exception && i < isz1; i++) {
				Element fields = (Element)nodelist.get(i);
				// Skipped records become the header list and are not counted in total.
				if (skipLine > 0) {
					skipLine--;
					hlist.addElement(fields);
					continue;
				}
				total++;
				boolean valid = true;
				if (!isChecking()) {
					valid = true;
				}
				if (valid) {
					try {
						// Inserts the record, then repeats while a RepeatEvent listener returns
						// true; each pass increments round, and each insert or cancel adds to
						// counter or skipit.
						int round = 0;
						do {
							round++;
							if (assignParameter(pSQL,fields,hlist,index,isNullable(),counter,round,dbfields)) {
								firedExecute(new ExecuteEvent(pSQL,this,fields,ExecuteEvent.BEFORE));
								pSQL.executeUpdate();
								counter++;
								firedExecute(new ExecuteEvent(pSQL,this,fields,ExecuteEvent.AFTER));
							}
							else {
								skipit++;
							}
						}
						while (firedRepeat(new RepeatEvent(this,fields,pSQL,hlist,null,index,counter,round)));
					}
					catch(Exception ex) {
						// A failed record is kept as XML in buffer and reported to exception
						// listeners; the loop continues unless verify is set.
						setThrowable(ex);
						if (isVerifyError()) {
							exception = true;
						}
						ex.printStackTrace();
						System.out.println(fields);
						buffer.append(fields.asXML() + LF);
						firedException(new ExceptionEvent(fields.getName(),this,fields,pSQL,index,ex));
					}
				}
				else {
					if (isVerifyError()) {
						exception = true;
					}
					String emsg = "field length not match to schemas size(" + schemas.size() + ")";
					System.out.println(emsg);
					buffer.append(fields.asXML() + LF);
					firedException(new ExceptionEvent(fields.getName(),this,fields,pSQL,index,new Exception(emsg)));
				}
				// Counts only processed records, so row indexes start at 0 after the skipped ones.
				index++;
			}
		}
		// Commit and rollback happen only in isolated mode; otherwise each insert stands under the
		// connection's own commit setting.
		if (!exception) {
			if (isIsolated()) {
				connection.commit();
				System.out.println("commit work");
			}
		}
		else {
			if (isIsolated()) {
				connection.rollback();
				System.out.println("rollback work");
			}
		}
	}
	catch(Exception ex) {
		// Failures of query, prepare, commit or rollback are recorded and logged, not rethrown.
		setThrowable(ex);
		Trace.error(this,ex);
	}
	finally {
		if (pSQL != null) pSQL.close();
		if (connection != this.connection) connection.close();
	}
	}
	finally {
		br.close();
		fin.close();
	}
	// Repeats can push counter plus skipit above total, so the error count is clamped at zero;
	// e.g. total 10, success 8, incomplete 1 gives 1 error.
	int errecords = total - (counter + skipit);
	java.util.Date curdate = new java.util.Date();

	if (getGroup() != null) getSerializer().add("Group",getGroup());
	if (getTitle() != null) getSerializer().add("Title",getTitle());
	getSerializer().add("File",getImportFileName());
	getSerializer().add("Start",format.formatDate(new java.util.Date(st1), "dd/MM/yyyy HH:mm:ss"));
	getSerializer().add("Finish",format.formatDate(curdate, "dd/MM/yyyy HH:mm:ss"));
	getSerializer().add("TotalRecord",total + "");
	getSerializer().add("Success",counter + "");
	getSerializer().add("Incomplete",skipit + "");
	getSerializer().add("Error",(errecords < 0 ? 0 : errecords) + "");

	System.out.println(getSerializer());
	try {
		if (isAutoSave()) {
			// Named by class and day, so runs on the same date target the same log file.
			save(getLogDirectory() + getClassName() + "_" + format.formatDate(curdate,"yyyyMMdd") + ".log");
		}
	}
	catch(Exception ex) {
		ex.printStackTrace();
	}
}

/**
*<b> METHODE </b>  get the connection of database
**/
public Connection getConnection() throws Exception {
	// Returns the shared connection when one is set. Otherwise, if a DB locale is given, the first
	// available locale with that country becomes the JVM-wide default, then the driver class is
	// loaded and a new connection opened, which the caller owns.
	if (connection != null) return connection;
	if (getDBLocale() != null && !getDBLocale().trim().equals("")) {
		Locale[] locales = Locale.getAvailableLocales();
		for (int i=0;i < locales.length; i++) {
			if (getDBLocale().equals(locales[i].getCountry())) {
				Locale.setDefault(locales[i]);
				break;
			}
		}
	}
	Class.forName(getDriver());
	Connection conn = DriverManager.getConnection(getURL(), getUser(),getPassword());
	return conn;
}

public String getDBLocale() {
	return db_locale;
}

public String getXPath() {
	return xpath;
}

/**
*<b> METHODE </b> get output
**/
public String getOutput() {
	// Failed records' XML followed by the serialized summary; buffer is set by execute or process.
	return buffer.toString() + LF + getSerializer().serializeToString();
}

/**
 * Builds an importer from options and runs it, or prints usage when there are no arguments. Each
 * option reads the following argument as its value; flags such as -v take it only when it does not
 * start with '-'.
 */
public static void main(String[] args) {
   if (args.length>0) {
      try {
	String filename = null,user = null,password = null,URL = null,driver = null,directory = "",logpath = null;
	String table = null,schemaFile = null,xpath = null;
	boolean verify = false;
	String genschemaFile = null,encoding = null,decoder = null,locale = null;
	int skip = 0;
	boolean unicode = false;
	boolean checking = true;
	boolean sequence = false;
	boolean triming = true;
	String handler = null,executer = null;
        for (int i=0, isz = args.length;i < isz; i++) {
		String para = args[i];
		if (para.equalsIgnoreCase("-url")) {
			if (args.length > i+1) {
				URL = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-u")) {
			if (args.length > i+1) {
				user = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-p")) {
			if (args.length > i+1) {
				password = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-d")) {
			if (args.length > i+1) {
				driver = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-t")) {
			if (args.length > i+1) {
				table = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-f")) {
			if (args.length > i+1) {
				filename = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-s")) {
			if (args.length > i+1) {
				schemaFile = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-dir")) {
			if (args.length > i+1) {
				directory = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-log")) {
			if (args.length > i+1) {
				logpath = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-xp")) {
			if (args.length > i+1) {
				xpath = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-v")) {
			verify = true;
			if (args.length > i+1) {
				// -v alone means true; a following value counts as true only for "true" (any case)
				// or "1".
				if (args[i+1].charAt(0) != '-') {
					verify = (args[i+1].equalsIgnoreCase("true") || args[i+1].equals("1"));
				}
			}
		}
		else if (para.equalsIgnoreCase("-g")) {
			if (args.length > i+1) {
				genschemaFile = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-en")) {
			if (args.length > i+1) {
				encoding = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-de")) {
			if (args.length > i+1) {
				decoder = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-locale")) {
			if (args.length > i+1) {
				locale = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-skip")) {
			if (args.length > i+1) {
				try {
					// A number that fails to parse is printed and skip stays 0.
					skip = Integer.parseInt(args[i+1]);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		else if (para.equalsIgnoreCase("-unicode")) {
			unicode = true;
			if (args.length > i+1) {
				if (args[i+1].charAt(0) != '-') {
					// Boolean.valueOf gives true only for "true" in any case, so any other value
					// turns the flag off.
					unicode = Boolean.valueOf(args[i+1]).booleanValue();
				}
			}
		}
		else if (para.equalsIgnoreCase("-check")) {
			checking = true;
			if (args.length > i+1) {
				if (args[i+1].charAt(0) != '-') {
					checking = Boolean.valueOf(args[i+1]).booleanValue();
				}
			}
		}
		else if (para.equalsIgnoreCase("-#")) {
			sequence = true;
		}
		else if (para.equalsIgnoreCase("-class")) {
			if (args.length > i+1) {
				handler = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-exec")) {
			if (args.length > i+1) {
				executer = args[i+1];
			}
		}
		else if (para.equalsIgnoreCase("-trim")) {
			triming = true;
			if (args.length > i+1) {
				if (args[i+1].charAt(0) != '-') {
					triming = Boolean.valueOf(args[i+1]).booleanValue();
				}
			}
		}
		else if (para.equals("-?") || para.equalsIgnoreCase("-h")) {
			// Help prints usage and ends the JVM at once.
			usage();
			System.exit(0);
		}
	}
	// Connection settings not given as options fall back to global variables.
	if (user == null) user = (String)GlobalVariable.getVariable("USER");
	if (password == null) password = (String)GlobalVariable.getVariable("PASSWORD");
	if (URL == null) URL = (String)GlobalVariable.getVariable("URL");
	if (driver == null) driver = (String)GlobalVariable.getVariable("DRIVER");
	XMLImporter imp = new XMLImporter();
	imp.setTable(table);
	imp.setUser(user);
	imp.setPassword(password);
	imp.setURL(URL);
	imp.setDriver(driver);
	imp.setFileName(filename);
	imp.setDirectory(directory);
	imp.setLogPath(logpath);
	imp.setXPath(xpath);
	imp.setVerifyError(verify);
	imp.setEncoding(encoding);
	imp.setDecoder(decoder);
	imp.setDBLocale(locale);
	imp.setSkip(skip);
	imp.setToUnicode(unicode);
	imp.setChecking(checking);
	imp.setSequence(sequence);
	imp.addHandler(handler);
	imp.addExecuter(executer);
	imp.setTrim(triming);
	// With -g a schema file is generated and no import runs.
	if (genschemaFile != null && !genschemaFile.trim().equals("")) {
		imp.generateSchema(genschemaFile);
		return;
	}
	// The schema must be loaded before execute, which needs a non-empty schema list.
	imp.readSchema(schemaFile);
	imp.execute();
	}
	catch(Exception ex) {
		ex.printStackTrace();
	}
   }
   else {
	usage();
   }
}

/**
*<b> METHODE </b> process the import
**/
public Vector process() throws Exception {
	// Reads the records of getFileName() into Hashtables, one per record that assign accepts,
	// without touching a database; forNull is always true here. Failed records are kept as XML in
	// buffer, and a summary log is saved to getDirectory() plus the class name.
	if (getFileName() == null || getFileName().trim().equals("")) {
		throw new Exception("Input file is undefined");
	}
	Vector result = new Vector();
	System.out.println("processing ...");
	System.out.println("skip " + getSkip() + " rows.");

	FileInputStream fin = new FileInputStream(getFileName());
	BufferedReader br = null;
	if (getEncoding() != null && !getEncoding().trim().equals("")) {
		br = new BufferedReader(new InputStreamReader(fin,getEncoding()));
	}
	else {
		br = new BufferedReader(new InputStreamReader(fin));
	}
	try {
	SAXReader xmlReader = new SAXReader();
	// do not resolve external entities or DTDs of the input file
	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	InputSource ins = new InputSource(br);
	if (getEncoding() != null && getEncoding().length() > 0) {
		ins.setEncoding(getEncoding());
	}
	Document document = xmlReader.read(ins);
	List nodelist = document.getRootElement().elements();
	if (getXPath() != null && getXPath().length() > 0) {
		nodelist = document.selectNodes(getXPath());
	}
	buffer = new StringBuffer();
	getSerializer().clear();
	total = counter = skipit = 0;
	boolean exception = false;
	try {
		Vector hlist = new Vector();
		int index = 0;
		int skipLine = getSkip();
		int isz1 = nodelist.size();
		for (int i = 0; !exception && i < isz1; i++) {
			Element fields = (Element)nodelist.get(i);
			if (skipLine > 0) {
				skipLine--;
				hlist.addElement(fields);
				continue;
			}
			total++;
			boolean valid = true;
			// Both branches leave valid true, so every non-skipped record reaches assign.
			if (!isChecking()) {
				valid = true;
			}
			if (valid) {
				try {
					Hashtable hash = new Hashtable();
					if (assign(hash,fields,hlist,index,true)) {
						result.addElement(hash);
						counter++;
					}
					else {
						skipit++;
					}
				}
				catch(Exception ex) {
					// Unlike execute, failures here raise no exception event and do not set the
					// throwable.
					if (isVerifyError()) {
						exception = true;
					}
					ex.printStackTrace();
					buffer.append(fields.asXML() + LF);
				}
			}
			else {
				if (isVerifyError()) {
					exception = true;
				}
				System.out.println("field length not match to schemas size(" + schemas.size() + ")");
				buffer.append(fields.asXML() + LF);
			}
			index++;
		}
	}
	catch(Exception ex) {
		ex.printStackTrace();
	}
	}
	finally {
		br.close();
		fin.close();
	}
	getSerializer().add("TotalRecord",total + "");
	getSerializer().add("Success",counter + "");
	getSerializer().add("Incomplete",skipit + "");
	// No repeat pass here, so counter plus skipit never exceeds total and no clamp is needed.
	getSerializer().add("Error",(total - (counter + skipit)) + "");

	System.out.println(getSerializer());
	try {
		save(getDirectory() + getClassName() + ".log");
	}
	catch(Exception ex) {
		ex.printStackTrace();
	}
	return result;
}

public void setDBLocale(String locale) {
	db_locale = locale;
}

public void setXPath(String xpath) {
	this.xpath = xpath;
}

/**
*<b> METHODE </b> Usage
**/
public static void usage() {
	// Prints the accepted options to standard output.
	System.out.println("USAGE : " + XMLImporter.class);
	System.out.println("\t-url URL");
	System.out.println("\t-u user");
	System.out.println("\t-p password");
	System.out.println("\t-d driver");
	System.out.println("\t-t table name");
	System.out.println("\t-f text file");
	System.out.println("\t-s schema XML file");
	System.out.println("\t-dir output directory");
	System.out.println("\t-log log path");
	System.out.println("\t-delim delimeter");
	System.out.println("\t-v [true/false] rollback work on any error");
	System.out.println("\t-g generate-schema file");
	System.out.println("\t-en encoding");
	System.out.println("\t-de decoder");
	System.out.println("\t-skip line-skip");
	System.out.println("\t-locale db-locale");
	System.out.println("\t-unicode [true/false]");
	System.out.println("\t-check [true/false] to check schema size & fields size");
	System.out.println("\t-# skip column");
	System.out.println("\t-class handler class that implement ImportListener");
	System.out.println("\t-exec class that implement ExecuteListener");
}

/**
*<b> METHODE </b> validate import custom parameter
**/
private void validate() throws Exception {
	// Requires a file, a table and a non-empty schema; user, password and URL are checked only
	// when no connection is preset, and password may be empty but not null.
	if (getFileName() == null || getFileName().trim().equals("")) {
		throw new Exception("Input file is undefined");
	}
	if (getTable() == null || getTable().trim().equals("")) {
		throw new Exception("Table name is undefined");
	}
	if (schemas == null || schemas.size() <= 0) {
		throw new Exception("Schemas is undefined");
	}
	if (connection == null) {
		if (getUser() == null) {
			throw new Exception("User is not specified");
		}
		if (getPassword() == null) {
			throw new Exception("Password is not specified");
		}
		if (getURL() == null || getURL().trim().equals("")) {
			throw new Exception("URL is undefined");
		}
	}
}

}//~XMLImporter
