package com.fs.dev.exim;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Plain holder of writer settings. Every accessor reads or writes its field without checks, so
 * nulls pass straight through.
 */
public class WriterConcrete extends WriterHandler {

	/**
	 * Package-private and null until setConnection is called. Once it is set, getConnection
	 * returns it and ignores driver, URL, user and password.
	 */
	Connection connection = null;
	
	private String table = null;
	private String sql = null;
	private String user = null;
	private String password = null;
	private String url = null;
	private String driver = null;
	private String sheetname = null;
	private String fontFamily = null;
	
	@Override
	public Connection getConnection() throws Exception {
		// With no preset connection, each call loads the driver and opens a new connection that is
		// not stored. Repeated calls therefore yield separate connections, each of which the
		// caller must close. A null driver makes Class.forName throw.
		if(this.connection != null) return this.connection;
		Class.forName(this.getDriver());
		Connection con = DriverManager.getConnection(this.getURL(), this.getUser(), this.getPassword());
		return con;
	}//end method.

	@Override
	public String getDriver() {
		return this.driver;
	}//end method.

	@Override
	public String getFontFamily() {
		return this.fontFamily;
	}//end method.
	
	/**
	 * Alias of getFontFamily; both read the same field.
	 */
	public String getFontName() {
		return this.getFontFamily();
	}//end method.

	@Override
	public String getPassword() {
		return this.password;
	}//end method.
	
	public String getSheetName() {
		return this.sheetname;
	}//end method.

	
	@Override
	public String getSQL() {
		return this.sql;
	}//end method.

	@Override
	public String getTable() {
		return this.table;
	}//end method.

	@Override
	public String getURL() {
		return this.url;
	}//end method.

	@Override
	public String getUser() {
		return this.user;
	}//end method.

	/**
	 * Native is just the inverse of the inherited unicode flag and has no state of its own.
	 */
	public boolean isToNative() {
		return !this.isToUnicode();
	}//end method.
	
	@Override
	public void setConnection(Connection con) {
		this.connection = con;
	}//end method.

	@Override
	public void setDriver(String driver) {
		this.driver = driver;
	}//end method.

	@Override
	public void setFontFamily(String name) {
		this.fontFamily = name;
	}//end method.

	/**
	 * Alias of setFontFamily; both write the same field.
	 */
	public void setFontName(String name) {
		this.setFontFamily(name);
	}//end method.
	
	@Override
	public void setPassword(String password) {
		this.password = password;
	}//end method.

	public void setSheetName(String name) {
		this.sheetname = name;
	}//end method.

	@Override
	public void setSQL(String sql) {
		this.sql = sql;
	}//end method.

	@Override
	public void setTable(String table) {
		this.table = table;
	}//end method.

	/**
	 * Stores the inverse in the unicode flag, so setToNative(true) means isToUnicode() returns
	 * false.
	 */
	public void setToNative(boolean tonative) {
		this.setToUnicode(!tonative);
	}//end method.
	
	@Override
	public void setURL(String url) {
		this.url = url;
	}//end method.

	@Override
	public void setUser(String user) {
		this.user = user;
	}//end method.
	
}//end class.
