/*
 * Replaces the maker's class com.fs.bean.misc.DBConnection (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

/**
 * Replaces the maker's class com.fs.bean.misc.DBConnection, written from its callers (XLibrary,
 * ImportExportHandler, ExportManager, ImportManager, BeanData).
 * <p>
 * Opens a new JDBC connection for a database section from the global variables
 * [SECTION_]DRIVER, [SECTION_]URL, [SECTION_]USER and [SECTION_]PASSWORD (a null or empty section
 * reads the plain keys). There is no pool: closing the connection closes it.
 */
public class DBConnection {

	/**
	 * A new connection for the section. The default locale is first set from [SECTION_]LOCALE
	 * (DB_LOCALE without a section), a country code such as "TH", as ImportExportHandler does.
	 *
	 * @throws SQLException when a key is missing or the driver refuses the connection
	 * @throws ClassNotFoundException when the driver class is not on the classpath
	 */
	public static Connection getConnection(String section) throws SQLException,
			ClassNotFoundException {
		String prefix = (section != null && section.length() > 0) ? (section + "_") : "";
		String driver = getVariable(prefix + "DRIVER");
		String user = getVariable(prefix + "USER");
		String password = getVariable(prefix + "PASSWORD");
		String url = getVariable(prefix + "URL");
		if (driver == null) {
			throw new SQLException("Driver name is not specified (" + section + ")");
		}
		if (user == null) {
			throw new SQLException("User is not specified (" + section + ")");
		}
		if (password == null) {
			throw new SQLException("Password is not defined (" + section + ")");
		}
		if (url == null) {
			throw new SQLException("URL is not specified (" + section + ")");
		}
		setDefaultLocale(section);
		Class.forName(driver);
		Properties p = new Properties();
		p.put("driver", driver);
		p.put("user", user);
		p.put("url", url);
		ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url, user,
				password), section, p);
		adapter.setRelease(false);
		return adapter;
	}

	private static void setDefaultLocale(String section) {
		String db_locale = getVariable(section != null && section.length() > 0 ? (section + "_LOCALE")
				: "DB_LOCALE");
		if (db_locale != null && !db_locale.trim().equals("")) {
			Locale[] locales = Locale.getAvailableLocales();
			for (int i = 0; i < locales.length; i++) {
				if (db_locale.equals(locales[i].getCountry())) {
					Locale.setDefault(locales[i]);
					break;
				}
			}
		}
	}

	private static String getVariable(String key) {
		Object value = GlobalVariable.getVariable(key);
		return value == null ? null : value.toString();
	}
}
