/*
 * Replaces the maker's field type returned by BeanFieldConvertable.getFieldByName (not shipped
 * with this project; the project never names it, so the name BeanFieldValue is invented).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.gener;

import java.math.BigDecimal;

/**
 * Replaces the value type returned by the maker's BeanFieldConvertable.getFieldByName, a type the
 * project never names. Written from its callers (ExportUtility, XMLExporter and PDFWriter
 * getValueFromBean), which only call asString().
 */
public class BeanFieldValue {
	private Object value;

	public BeanFieldValue(Object value) {
		this.value = value;
	}

	/**
	 * The value as text, or null for a missing field or a SQL NULL. Decimals are written without
	 * an exponent.
	 */
	public String asString() {
		if (value == null) return null;
		if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	public String toString() {
		return String.valueOf(asString());
	}
}
