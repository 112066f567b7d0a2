/*
 * Reads a date from the database. By default it runs "select systemdate from tcomp"; a non-empty
 * SYSTEMDATE_QUERY global variable replaces that query. It returns the first column of the first
 * row, or null when the connection is null or no row comes back.
 */
package com.fs.dev.exim.util;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * XLibrary
 */
public class XLibrary {

	/**
	 * get system date from database 
	 */
	public static Date getSystemDate(Connection conn) throws Exception {
		Date result = null;
	 	if (conn != null) {
			String sql = "select systemdate from tcomp";
			Object syssql = GlobalVariable.getVariable("SYSTEMDATE_QUERY");
			if (syssql != null && syssql.toString().length() > 0) {
				sql = syssql.toString();
			}
			// The result set and the statement are closed in nested finally blocks even when the
			// query fails. The connection is left open for the caller.
			Statement stm = conn.createStatement();
			try {
				ResultSet rs = stm.executeQuery(sql);
				try {
					if (rs.next()) {
						result = rs.getDate(1);
					}
				} finally {
					rs.close();
				}
			} finally {
				stm.close();
			}
	 	}
	 	return result;
	}
	 
	/**
	 * get system date from database 
	 */
	public static Date getSystemDate(String section) throws Exception {
		return getSystemDate(DBConnection.getConnection(section));
	}
}
