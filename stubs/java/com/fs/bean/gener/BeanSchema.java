/*
 * Replaces the maker's class com.fs.bean.gener.BeanSchema (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.gener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Replaces the maker's class com.fs.bean.gener.BeanSchema, written from its callers (ExcelServlet,
 * PDFServlet, com.fs.test.TestExcelWriter through ExecuteBean). It holds a list of row elements that
 * the writers read by field name.
 */
public class BeanSchema {
	private List<BeanSchemaInterface> elements = new ArrayList<BeanSchemaInterface>();

	public BeanSchema() {
		super();
	}

	/**
	 * The elements themselves (not a copy), in order.
	 */
	public List<BeanSchemaInterface> elementLists() {
		return elements;
	}

	/**
	 * An iterator over the elements, in order.
	 */
	public Iterator<BeanSchemaInterface> iteratorElements() {
		return elements.iterator();
	}

	/**
	 * Number of elements.
	 */
	public int size() {
		return elements.size();
	}
}
