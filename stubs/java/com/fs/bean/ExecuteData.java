/*
 * Replaces the maker's class com.fs.bean.ExecuteData (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanFieldValue;
import com.fs.bean.gener.BeanSchemaInterface;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces the maker's class com.fs.bean.ExecuteData, written from its callers (ExportQuery,
 * TheTransportor). One fetched row: column label to value, in column order. Its children are the
 * rows of a result (add). A row can be read by column name (getFieldByName), so the writers accept
 * it.
 */
public class ExecuteData extends BeanData implements BeanSchemaInterface {
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public ExecuteData() {
		super();
	}

	/**
	 * Appends a child row.
	 */
	public void add(ExecuteData child) {
		addChild(child);
	}

	/**
	 * Copies the current row of the result set: every column label with its value. A CLOB is read
	 * into a String and a BLOB into a byte[], so the copy outlives the cursor.
	 */
	public void fetchResult(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		for (int i = 1; i <= count; i++) {
			Object value = rs.getObject(i);
			if (value instanceof Clob) {
				Clob clob = (Clob) value;
				value = clob.getSubString(1, (int) clob.length());
			}
			else if (value instanceof Blob) {
				Blob blob = (Blob) value;
				value = blob.getBytes(1, (int) blob.length());
			}
			values.put(md.getColumnLabel(i), value);
		}
	}

	/**
	 * The column with that label; an exact match first, then one ignoring case (databases differ in
	 * the case of unquoted names). An unknown name gives a field whose asString() is null.
	 */
	public BeanFieldValue getFieldByName(String name) {
		if (values.containsKey(name)) return new BeanFieldValue(values.get(name));
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
				return new BeanFieldValue(entry.getValue());
			}
		}
		return new BeanFieldValue(null);
	}

	/**
	 * The row, as {label=value, ...}.
	 */
	public String toString() {
		return values.toString();
	}
}
