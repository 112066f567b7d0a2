/*
 * Replaces the maker's class com.fs.bean.misc.KnSQL (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.misc;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces the maker's class com.fs.bean.misc.KnSQL, written from its callers (StatementElement,
 * ExecuteHandler, TFSXCObserver, TextImportHelper, ImportExcelHelper, ExportQuery,
 * com.fs.test.TestExcelWriter).
 * <p>
 * SQL text with named parameters written ?name or :name. Placeholders inside quoted literals,
 * quoted identifiers and comments are left alone, and so is a "::" cast. A bound String[] (or any
 * Object[]) expands to one "?" per element, for IN lists. A placeholder without a bound value, or
 * bound to null, binds SQL NULL. A bare "?" is passed to the driver untouched and never bound.
 */
public class KnSQL implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/** Converter: native (TIS-620 chars) String values are bound as Unicode. */
	public static final int TO_UNICODE = 1;
	/** Converter: Unicode String values are bound as native (TIS-620 chars). */
	public static final int TO_NATIVE = 2;

	private StringBuilder sql = new StringBuilder();
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	private boolean usingStatement = false;
	private String dateFormat;
	private String timeFormat;
	private String timestampFormat;
	private int converter = 0;

	public KnSQL() {
		super();
	}

	/**
	 * @param owner the creating object; not kept, since nothing reads it
	 */
	public KnSQL(Object owner) {
		super();
	}

	/**
	 * Appends raw text to the SQL. A null text is ignored.
	 */
	public void append(String text) {
		if (text != null) sql.append(text);
	}

	/**
	 * Empties the SQL text. The parameter bindings stay.
	 */
	public void clear() {
		sql.setLength(0);
	}

	/**
	 * The current SQL text, "" when there is none.
	 */
	public String getSQL() {
		return sql.toString();
	}

	/**
	 * Replaces the SQL text. The parameter bindings stay.
	 */
	public void setSQL(String text) {
		sql.setLength(0);
		append(text);
	}

	/**
	 * Binds a named value. Null binds SQL NULL; a String[] expands into an IN list. A name the SQL
	 * does not use is kept and ignored.
	 */
	public void setParameter(String name, Object value) {
		if (name == null) return;
		params.put(name, value);
	}

	/**
	 * Names of the placeholders in the SQL text, each once, in order of first use.
	 */
	public String[] getParameterNames() {
		List<String> names = new ArrayList<String>();
		for (Object piece : parse(getSQL())) {
			if (piece instanceof Placeholder) {
				String name = ((Placeholder) piece).name;
				if (name != null && !names.contains(name)) names.add(name);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * true: run through a plain java.sql.Statement with the values written into the SQL as
	 * literals; false (default): a PreparedStatement with bound values.
	 */
	public void setUsingStatement(boolean usingStatement) {
		this.usingStatement = usingStatement;
	}

	/**
	 * Picture for java.sql.Date literals in using-statement mode (default JDBC escape {d '...'}).
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Picture for java.sql.Time literals in using-statement mode (default JDBC escape {t '...'}).
	 */
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * Picture for java.sql.Timestamp literals in using-statement mode (default JDBC escape
	 * {ts '...'}).
	 */
	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	/**
	 * TO_UNICODE or TO_NATIVE: conversion applied to String values when they are bound; any other
	 * value turns conversion off.
	 */
	public void setConverter(int converter) {
		this.converter = converter;
	}

	/**
	 * Runs the SQL as a query. The result set is open and its getStatement() is the live statement,
	 * which the caller closes.
	 */
	public ResultSet executeQuery(Connection connection) throws SQLException {
		List<Object> pieces = parse(getSQL());
		Statement stm = null;
		try {
			if (usingStatement) {
				stm = connection.createStatement(getResultSetType(), ResultSet.CONCUR_READ_ONLY);
				return stm.executeQuery(toLiteralSQL(pieces));
			}
			List<Object> values = new ArrayList<Object>();
			String text = toPreparedSQL(pieces, values);
			PreparedStatement pstm = connection.prepareStatement(text, getResultSetType(),
					ResultSet.CONCUR_READ_ONLY);
			stm = pstm;
			bind(pstm, values);
			return pstm.executeQuery();
		}
		catch (SQLException | RuntimeException ex) {
			close(stm);
			throw ex;
		}
	}

	/**
	 * Runs the SQL as an update or a call and closes the statement. Database errors come out as the
	 * driver's SQLException.
	 *
	 * @return the update count, 0 when the statement gave none
	 */
	public int executeUpdate(Connection connection) throws SQLException {
		List<Object> pieces = parse(getSQL());
		Statement stm = null;
		try {
			boolean results;
			if (usingStatement) {
				stm = connection.createStatement();
				results = stm.execute(toLiteralSQL(pieces));
			}
			else {
				List<Object> values = new ArrayList<Object>();
				PreparedStatement pstm = connection.prepareStatement(toPreparedSQL(pieces, values));
				stm = pstm;
				bind(pstm, values);
				results = pstm.execute();
			}
			if (results) return 0;
			int count = stm.getUpdateCount();
			return count < 0 ? 0 : count;
		}
		finally {
			close(stm);
		}
	}

	/**
	 * A copy of the same class with its own text and bindings.
	 */
	public Object clone() {
		try {
			KnSQL aobject = (KnSQL) super.clone();
			aobject.sql = new StringBuilder(this.sql);
			aobject.params = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : this.params.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof Object[]) value = ((Object[]) value).clone();
				aobject.params.put(entry.getKey(), value);
			}
			return aobject;
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

	public String toString() {
		return getSQL();
	}

	/**
	 * Result set type of executeQuery: forward only here, KnQuery makes it scrollable.
	 */
	protected int getResultSetType() {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	/** Marks the position of a bare "?", which is left to the driver and not bound. */
	private static final Object UNBOUND = new Object();

	/** A placeholder found in the SQL text; the name is null for a bare "?". */
	private static final class Placeholder {
		final String name;

		Placeholder(String name) {
			this.name = name;
		}
	}

	/**
	 * Splits the text into plain SQL pieces (String) and named placeholders (Placeholder).
	 */
	private static List<Object> parse(String text) {
		List<Object> pieces = new ArrayList<Object>();
		StringBuilder buf = new StringBuilder();
		int len = text.length();
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				// quoted literal or identifier; a doubled quote stays inside
				int j = i + 1;
				while (j < len) {
					if (text.charAt(j) == c) {
						if (j + 1 < len && text.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				j = Math.min(j + 1, len);
				buf.append(text, i, j);
				i = j;
			}
			else if (c == '-' && i + 1 < len && text.charAt(i + 1) == '-') {
				int j = text.indexOf('\n', i);
				j = j < 0 ? len : j;
				buf.append(text, i, j);
				i = j;
			}
			else if (c == '/' && i + 1 < len && text.charAt(i + 1) == '*') {
				int j = text.indexOf("*/", i + 2);
				j = j < 0 ? len : j + 2;
				buf.append(text, i, j);
				i = j;
			}
			else if (c == ':' && i + 1 < len && text.charAt(i + 1) == ':') {
				buf.append("::");
				i += 2;
			}
			else if ((c == ':' || c == '?') && i + 1 < len && isNameStart(text.charAt(i + 1))
					&& !(c == ':' && i > 0 && isNamePart(text.charAt(i - 1)))) {
				int j = i + 1;
				while (j < len && isNamePart(text.charAt(j)))
					j++;
				if (buf.length() > 0) {
					pieces.add(buf.toString());
					buf.setLength(0);
				}
				pieces.add(new Placeholder(text.substring(i + 1, j)));
				i = j;
			}
			else if (c == '?') {
				if (buf.length() > 0) {
					pieces.add(buf.toString());
					buf.setLength(0);
				}
				pieces.add(new Placeholder(null));
				i++;
			}
			else {
				buf.append(c);
				i++;
			}
		}
		if (buf.length() > 0) pieces.add(buf.toString());
		return pieces;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/**
	 * The SQL with "?" markers; values receives one value per marker, in order.
	 */
	private String toPreparedSQL(List<Object> pieces, List<Object> values) {
		StringBuilder buf = new StringBuilder();
		for (Object piece : pieces) {
			if (piece instanceof Placeholder) {
				String name = ((Placeholder) piece).name;
				Object value = name == null ? UNBOUND : params.get(name);
				if (value instanceof Object[] && ((Object[]) value).length > 0) {
					Object[] array = (Object[]) value;
					for (int k = 0; k < array.length; k++) {
						if (k > 0) buf.append(',');
						buf.append('?');
						values.add(array[k]);
					}
				}
				else {
					// an empty array binds one NULL, so "in (?)" stays valid and matches nothing
					buf.append('?');
					values.add(value instanceof Object[] ? null : value);
				}
			}
			else {
				buf.append((String) piece);
			}
		}
		return buf.toString();
	}

	private void bind(PreparedStatement stm, List<Object> values) throws SQLException {
		int isz = values.size();
		for (int i = 0; i < isz; i++) {
			Object value = values.get(i);
			int index = i + 1;
			if (value == UNBOUND) continue;
			if (value == null) {
				try {
					stm.setNull(index, Types.NULL);
				}
				catch (SQLException ex) {
					stm.setNull(index, Types.VARCHAR);
				}
			}
			else if (value instanceof String) {
				stm.setString(index, convert((String) value));
			}
			else if (value instanceof BigDecimal) {
				stm.setBigDecimal(index, (BigDecimal) value);
			}
			else if (value instanceof BigInteger) {
				stm.setBigDecimal(index, new BigDecimal((BigInteger) value));
			}
			else if (value instanceof java.sql.Date) {
				stm.setDate(index, (java.sql.Date) value);
			}
			else if (value instanceof Time) {
				stm.setTime(index, (Time) value);
			}
			else if (value instanceof Timestamp) {
				stm.setTimestamp(index, (Timestamp) value);
			}
			else if (value instanceof java.util.Date) {
				stm.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
			}
			else if (value instanceof Character) {
				stm.setString(index, convert(value.toString()));
			}
			else {
				stm.setObject(index, value);
			}
		}
	}

	/**
	 * The SQL with every placeholder replaced by a literal.
	 */
	private String toLiteralSQL(List<Object> pieces) {
		StringBuilder buf = new StringBuilder();
		for (Object piece : pieces) {
			if (piece instanceof Placeholder) {
				String name = ((Placeholder) piece).name;
				Object value = params.get(name);
				if (name == null) {
					buf.append('?');
				}
				else if (value instanceof Object[] && ((Object[]) value).length > 0) {
					Object[] array = (Object[]) value;
					for (int k = 0; k < array.length; k++) {
						if (k > 0) buf.append(',');
						buf.append(toLiteral(array[k]));
					}
				}
				else {
					buf.append(toLiteral(value instanceof Object[] ? null : value));
				}
			}
			else {
				buf.append((String) piece);
			}
		}
		return buf.toString();
	}

	private String toLiteral(Object value) {
		if (value == null) return "NULL";
		if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		if (value instanceof Number) return value.toString();
		if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
		if (value instanceof java.sql.Date) {
			if (dateFormat == null) return "{d '" + value + "'}";
			return quote(format(dateFormat, (java.util.Date) value));
		}
		if (value instanceof Time) {
			if (timeFormat == null) return "{t '" + value + "'}";
			return quote(format(timeFormat, (java.util.Date) value));
		}
		if (value instanceof java.util.Date) {
			Timestamp ts = value instanceof Timestamp ? (Timestamp) value
					: new Timestamp(((java.util.Date) value).getTime());
			if (timestampFormat == null) return "{ts '" + ts + "'}";
			return quote(format(timestampFormat, ts));
		}
		return quote(convert(value.toString()));
	}

	private static String format(String picture, java.util.Date value) {
		return new SimpleDateFormat(picture, Locale.US).format(value);
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	private String convert(String text) {
		if (converter == TO_UNICODE) return BeanUtility.nativeToUnicode(text);
		if (converter == TO_NATIVE) return BeanUtility.unicodeToNative(text);
		return text;
	}

	private static void close(Statement stm) {
		if (stm == null) return;
		try {
			stm.close();
		}
		catch (SQLException ex) {
			// the original error matters more
		}
	}
}
