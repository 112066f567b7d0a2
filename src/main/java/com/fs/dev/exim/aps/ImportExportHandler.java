/*
 * Base worker for import and export jobs, running on its own thread: run calls execute, which is
 * empty here and so does nothing unless overridden. It carries job settings — properties,
 * Parameter, input and output paths, section, isolation level and flags. It collects text in
 * output and summary buffers, which are created on first request. The static getNewConnection
 * methods either take a pooled connection for a section or build a direct JDBC connection from
 * section-prefixed global variables, first setting the JVM default locale from the same section.
 */
package com.fs.dev.exim.aps;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.bean.ThreadAdapter;
import com.fs.dev.exim.util.Parameter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ImportExportHandler extends ThreadAdapter implements Serializable {
	private Map properties = null;
	private Parameter param = null;
	private String path = null;
	private String outpath = null;
	private String processor = null;
	private String section = null;
	protected StringBuffer summary = null;
	protected StringBuffer output = null;
	/**
	 * Shared with callers through getLines, which returns this map itself rather than a copy.
	 */
	protected Map<Integer,List> lines = new HashMap<Integer,List>();
	private String fontFamily = null;
	private int isolation = 0;
	private int itemNo = -1;
	private boolean showErrorLines = false;
	private boolean forceSection = false;
	public ImportExportHandler() {
		super("ImportExportHandler");
	}
	public ImportExportHandler(String name) {
		super(name);
	}
	public static Connection getNewConnection(String section,boolean pool) throws Exception {
		return getNewConnection(section,null,null,pool);
	}
	public static Connection getNewConnection(String section, String user, String password) throws Exception {
		return getNewConnection(section,user,password,false);
	}
	/**
	 * With pool set, user and password are ignored and the pooled connection for the section is
	 * returned.
	 */
	public static Connection getNewConnection(String section, String user, String password,boolean pool) throws Exception {
		if (pool) {
			return DBConnection.getConnection(section);
		} else {
			if (user == null) {
				// Global keys carry the section as a prefix: section "MAIN" reads MAIN_USER,
				// MAIN_PASSWORD, MAIN_URL and MAIN_DRIVER, while a null or empty section reads
				// USER, PASSWORD, URL and DRIVER; an explicit user or password skips its lookup.
				user  = (String) GlobalVariable.getVariable(((section!=null&&section.length()>0)?(section+"_"):"")+"USER");
			}
			if (password == null) {
				password = (String) GlobalVariable.getVariable(((section!=null&&section.length()>0)?(section+"_"):"")+"PASSWORD");
			}
			String url = (String) GlobalVariable.getVariable(((section!=null&&section.length()>0)?(section+"_"):"")+"URL");
			String driver = (String) GlobalVariable.getVariable(((section!=null&&section.length()>0)?(section+"_"):"")+"DRIVER");
			// Settings are checked in the order driver, user, password, URL, and the first one
			// missing is reported as an SQLException naming the section.
			if (driver == null) {
				throw new SQLException("Driver name is not specified ("+section+")");
			}
			if (user == null) {
				throw new SQLException("User is not specified ("+section+")");
			}
			if (password == null) {
				throw new SQLException("Password is not defined ("+section+")");
			}
			if (url == null) {
				throw new SQLException("URL is not specified ("+section+")");
			}
			// The locale is changed before the driver is loaded and connected, so it is in effect
			// when the connection opens.
			setDefaultLocale(section);
			Class.forName(driver);
			// These properties are only logged and passed to the adapter; the password is left out
			// of them.
			Properties p = new Properties();
			p.put("driver",driver);
			p.put("user",user);
			p.put("url",url);
			Trace.info(p);
			ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url,user,password),section,p);
			adapter.setRelease(false);
			return adapter;
		}
	}
	public static void setDefaultLocale(String section) {
		// The key is section_LOCALE for a non-empty section, but DB_LOCALE otherwise, not a bare
		// LOCALE.
		String db_locale = (String) GlobalVariable.getVariable(section!=null&&section.length()>0?(section+"_LOCALE"):"DB_LOCALE");
		if (db_locale!=null && !db_locale.trim().equals("")) {
			Locale[] locales = Locale.getAvailableLocales();
			for (int i=0;i<locales.length;i++) {			
				// The value is matched against country codes, so "TH" selects the first available
				// locale with that country, in the order getAvailableLocales returns. No match or
				// a blank value leaves the default unchanged, and any change applies to the whole
				// JVM.
				if (db_locale.equals(locales[i].getCountry())) {
					Locale.setDefault(locales[i]);
					break;
				}
			}
		}
		Trace.debug("db locale = "+Locale.getDefault());
	}
	
	/**
	 * Empty, so run on this class itself finishes at once.
	 */
	public void execute() throws Exception { }
	
	public String getFontFamily() {
		return this.fontFamily;
	}
	
	public int getItemNo() {
		return this.itemNo;
	}
	
	public Map<Integer,List> getLines() {
		return this.lines;
	}
	
	public String getOutpath() {
		return this.outpath;
	}
	
	public String getOutput() {
		// Returns an empty string without creating the buffer; getOutputBuffer is what creates it.
		return (output == null?"":output.toString());
	}
	
	public StringBuffer getOutputBuffer() {
		if (this.output == null) {
			this.output = new StringBuffer();
		}
		return this.output;
	}
	
	public Parameter getParameter() {
		return this.param;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public String getProcessor() {
		return this.processor;
	}
	
	public Map getProperties() {
		// Created on first request, so it also replaces a null passed to setProperties.
		if (this.properties == null) {
			this.properties = new HashMap();
		}
		return this.properties;
	}
	
	public String getSection() {
		return this.section;
	}
	
	public String getSummary() {
		// Like getOutput, this does not create the buffer.
		return (summary==null?"":summary.toString());
	}
	
	public StringBuffer getSummaryBuffer() {
		if (this.summary == null) {
			this.summary = new StringBuffer();
		}
		return this.summary;
	}
	
	public int getTransactionIsolation() {
		return this.isolation;
	}
	
	public boolean isForceSection() {
		return this.forceSection;
	}
	
	public boolean isShowErrorLines() {
		return this.showErrorLines;
	}
	
	/**
	 * Exceptions from execute are printed and not rethrown, so a caller running this on a thread
	 * does not receive them.
	 */
	public void run() {
		try {
			execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Joins the non-null elements' toString values with commas: [a, null, b] gives "a,b", and a
	 * null or empty list gives an empty string.
	 */
	public String serializeList(List list) {
		StringBuilder buffer = new StringBuilder();
		if (list != null) {
			for (Object object:list) {
				if (object != null) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(object.toString());
				}
			}
		}
		return buffer.toString();
	}
	
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}
	
	public void setForceSection(boolean forceSection) {
		this.forceSection = forceSection;
	}
	
	public void setItemNo(int itemNo) {
		this.itemNo = itemNo;
	}
	
	public void setOutpath(String outpath) {
		this.outpath = outpath;
	}
	
	public void setParameter(Parameter parameter) {
		this.param = parameter;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setProcessor(String processor) {
		this.processor = processor;
	}
	
	public void setProperties(Map mapProperties) {
		this.properties = mapProperties;
	}
	
	public void setSection(String section) {
		this.section = section;
	}
	
	public void setShowErrorLines(boolean showErrorLines) {
		this.showErrorLines = showErrorLines;
	}
	
	public void setTransactionIsolation(int level) {
		this.isolation = level;
	}
}
