/*
 * Replaces the maker's class com.fs.bean.ctrl.BeanData (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.ctrl;

import com.fs.bean.misc.DBConnection;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Replaces the maker's class com.fs.bean.ctrl.BeanData, written from its callers (ExportQuery,
 * ExecuteData). A data bean that holds child beans.
 */
public class BeanData {
	private Vector<BeanData> children = new Vector<BeanData>();

	public BeanData() {
		super();
	}

	/**
	 * The child beans in the order they were added; empty, never null, when there are none.
	 */
	public Enumeration<BeanData> childs() {
		return children.elements();
	}

	/**
	 * Appends a child bean; used by the subclasses.
	 */
	protected void addChild(BeanData child) {
		children.addElement(child);
	}

	/**
	 * A new connection for the database section from the global variables (see DBConnection).
	 * There is no pool, so both values of pool open a new connection that close() closes.
	 */
	public static Connection getNewConnection(String section, boolean pool) throws Exception {
		return DBConnection.getConnection(section);
	}
}
