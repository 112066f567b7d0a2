/*
 * Replaces the maker's interface com.fs.bean.gener.BeanFieldConvertable (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.gener;

/**
 * Replaces the maker's interface com.fs.bean.gener.BeanFieldConvertable. Written from its callers:
 * ExportUtility, XMLExporter and PDFWriter read a row bean by field name through
 * getFieldByName(name).asString().
 */
public interface BeanFieldConvertable {
	/**
	 * The field with that name. Never null: an unknown name gives a field whose asString() is null.
	 */
	public BeanFieldValue getFieldByName(String name);
}
