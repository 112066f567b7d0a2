package com.fs.dev.exim.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One "column" condition of a filter: the 1-based column id, a comparison operator and the value
 * to compare the row's data with.
 * <pre>
 * &lt;column id="1" operator="=" value="ABC" title="..."/&gt;
 * &lt;column id="2" operator="ge"&gt;100&lt;/column&gt;
 * &lt;column id="3" operator="lt"&gt;&lt;value&gt;2024-01-31&lt;/value&gt;&lt;/column&gt;
 * </pre>
 * Operators: "=" "==" "eq" (the default when none is given), "!=" "&lt;&gt;" "ne", "&gt;" "gt",
 * "&gt;=" "ge", "&lt;" "lt", "&lt;=" "le", in any letter case. The data is the left operand, so
 * operator="gt" value="100" accepts data above 100.
 * <p>
 * Strings are compared trimmed and ignoring case (ordered numerically when both sides are
 * numbers and the operator is not "=" or "!="). Numbers are compared as BigDecimal, so 1.50
 * equals 1.5. Dates, times and timestamps are compared after parsing the configured value
 * (yyyy-MM-dd, yyyy-MM-dd HH:mm:ss[.f], dd/MM/yyyy, dd/MM/yyyy HH:mm:ss, HH:mm:ss); a date is
 * compared by day only and a time by time of day only. When the configured value does not parse
 * as the data's type, both sides are compared as strings.
 */
public class ColumnElement implements Serializable {
	private static final int EQ = 0;
	private static final int NE = 1;
	private static final int GT = 2;
	private static final int GE = 3;
	private static final int LT = 4;
	private static final int LE = 5;

	private int id = 0;
	private String operator = null;
	private String value = null;
	private String title = null;

	public ColumnElement(Element root) {
		init(root);
	}
	public Element createElement(Document doc) throws Exception {
		if(doc == null) {
			return null;
		}
		Element result = doc.createElement("column");
		result.setAttribute("id",String.valueOf(id));
		if(operator != null) {
			result.setAttribute("operator",operator);
		}
		if(title != null) {
			result.setAttribute("title",title);
		}
		if(value != null) {
			result.setAttribute("value",value);
		}
		return result;
	}
	public int getId() {
		return id;
	}
	protected void init(Element root) {
		initAttributes(root);
		// A value element or non-blank text overrides the value attribute; the last one wins.
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if(child.getNodeName().equals("value") && child.getFirstChild() != null) {
					setValue(child.getFirstChild().getNodeValue());
				}
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				String text = child.getNodeValue();
				if(text != null && text.trim().length() > 0) {
					setValue(text);
				}
			}
		}
	}
	protected void initAttributes(Element root) {
		// An empty attribute counts as missing and leaves the field unchanged.
		String attr = root.getAttribute("id");
		if (attr != null&&!attr.equals("")) {
			try {
				id = Integer.parseInt(attr.trim());
			} catch(Exception ex) {
				id = 0;
			}
		}
		attr = root.getAttribute("operator");
		if (attr != null&&!attr.equals("")) {
			operator = attr;
		}
		attr = root.getAttribute("value");
		if (attr != null&&!attr.equals("")) {
			value = attr;
		}
		attr = root.getAttribute("title");
		if (attr != null&&!attr.equals("")) {
			title = attr;
		}
	}
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Checks a missing (null) cell value, which counts as blank. With a blank configured value
	 * "=", "&gt;=" and "&lt;=" accept it; with a non-blank configured value only "!=" accepts it.
	 * A non-null value is handed to validate(Object).
	 */
	public boolean validateNull(Object data) throws Exception {
		if(data != null) {
			return validate(data);
		}
		int op = parseOperator();
		boolean blank = value == null || value.trim().length() == 0;
		if(blank) {
			return op == EQ || op == GE || op == LE;
		}
		return op == NE;
	}
	/**
	 * Dispatches on the runtime type; types without their own overload are compared by their
	 * string form.
	 */
	public boolean validate(Object data) throws Exception {
		if(data == null) return validateNull(data);
		if(data instanceof String) return validate((String)data);
		if(data instanceof BigDecimal) return validate((BigDecimal)data);
		if(data instanceof BigInteger) return validate((BigInteger)data);
		if(data instanceof Double) return validate((Double)data);
		if(data instanceof Float) return validate((Float)data);
		if(data instanceof Number) return validateNumber(data.toString());
		if(data instanceof Timestamp) return validate((Timestamp)data);
		if(data instanceof Time) return validate((Time)data);
		if(data instanceof java.sql.Date) return validate((java.sql.Date)data);
		if(data instanceof java.util.Date) return validate((java.util.Date)data);
		return validate(data.toString());
	}
	/**
	 * Equality compares the text. The ordering operators compare as numbers when both the data
	 * and the configured value are numbers, so "99" is below "100".
	 */
	public boolean validate(String data) throws Exception {
		if(data == null) return validateNull(data);
		int op = parseOperator();
		if(op != EQ && op != NE) {
			BigDecimal config = parseNumber();
			if(config != null) {
				try {
					return compare(new BigDecimal(data.trim()).compareTo(config));
				} catch(NumberFormatException ex) {
					// not a number: compared as text
				}
			}
		}
		return compare(compareText(data));
	}
	public boolean validate(Integer data) throws Exception {
		if(data == null) return validateNull(data);
		return validateNumber(data.toString());
	}
	public boolean validate(Long data) throws Exception {
		if(data == null) return validateNull(data);
		return validateNumber(data.toString());
	}
	public boolean validate(Short data) throws Exception {
		if(data == null) return validateNull(data);
		return validateNumber(data.toString());
	}
	public boolean validate(BigInteger data) throws Exception {
		if(data == null) return validateNull(data);
		return validateNumber(data.toString());
	}
	public boolean validate(Double data) throws Exception {
		if(data == null) return validateNull(data);
		if(data.isNaN() || data.isInfinite()) return validate(data.toString());
		return validate(BigDecimal.valueOf(data.doubleValue()));
	}
	public boolean validate(Float data) throws Exception {
		if(data == null) return validateNull(data);
		if(data.isNaN() || data.isInfinite()) return validate(data.toString());
		// Through the float's own decimal text, so 1.1f compares as 1.1.
		return validateNumber(data.toString());
	}
	public boolean validate(BigDecimal data) throws Exception {
		if(data == null) return validateNull(data);
		BigDecimal config = parseNumber();
		if(config == null) return compare(compareText(data.toPlainString()));
		return compare(data.compareTo(config));
	}
	public boolean validate(java.sql.Date data) throws Exception {
		if(data == null) return validateNull(data);
		java.util.Date config = parseDate();
		if(config == null) return compare(compareText(data.toString()));
		return compare(dayOf(data).compareTo(dayOf(config)));
	}
	public boolean validate(Time data) throws Exception {
		if(data == null) return validateNull(data);
		Time config = parseTime();
		if(config == null) return compare(compareText(data.toString()));
		// Both sides rebuilt from HH:mm:ss so only the time of day counts.
		return compare(Time.valueOf(data.toString()).compareTo(Time.valueOf(config.toString())));
	}
	public boolean validate(Timestamp data) throws Exception {
		if(data == null) return validateNull(data);
		java.util.Date config = parseDate();
		if(config == null) return compare(compareText(data.toString()));
		Timestamp stamp = config instanceof Timestamp ? (Timestamp)config : new Timestamp(config.getTime());
		return compare(data.compareTo(stamp));
	}
	public boolean validate(java.util.Date data) throws Exception {
		if(data == null) return validateNull(data);
		if(data instanceof Timestamp) return validate((Timestamp)data);
		if(data instanceof Time) return validate((Time)data);
		if(data instanceof java.sql.Date) return validate((java.sql.Date)data);
		java.util.Date config = parseDate();
		if(config == null) return compare(compareText(data.toString()));
		long left = data.getTime();
		long right = config.getTime();
		return compare(left < right ? -1 : (left == right ? 0 : 1));
	}

	private boolean validateNumber(String data) throws Exception {
		return validate(new BigDecimal(data));
	}
	private int compareText(String data) {
		String config = value == null ? "" : value.trim();
		return data.trim().compareToIgnoreCase(config);
	}
	private boolean compare(int result) throws Exception {
		switch(parseOperator()) {
			case NE: return result != 0;
			case GT: return result > 0;
			case GE: return result >= 0;
			case LT: return result < 0;
			case LE: return result <= 0;
			default: return result == 0;
		}
	}
	private int parseOperator() throws Exception {
		if(operator == null) return EQ;
		String op = operator.trim().toLowerCase();
		if(op.length() == 0 || op.equals("=") || op.equals("==") || op.equals("eq")) return EQ;
		if(op.equals("!=") || op.equals("<>") || op.equals("ne")) return NE;
		if(op.equals(">") || op.equals("gt")) return GT;
		if(op.equals(">=") || op.equals("ge")) return GE;
		if(op.equals("<") || op.equals("lt")) return LT;
		if(op.equals("<=") || op.equals("le")) return LE;
		throw new Exception("Unknown column operator : " + operator + " (column " + id + ")");
	}
	private BigDecimal parseNumber() {
		if(value == null || value.trim().length() == 0) return null;
		try {
			return new BigDecimal(value.trim());
		} catch(NumberFormatException ex) {
			return null;
		}
	}
	/**
	 * Returns a Timestamp for values with a time part, a java.sql.Date for date-only values, or
	 * null when the value is not a date.
	 */
	private java.util.Date parseDate() {
		if(value == null) return null;
		String text = value.trim();
		if(text.length() == 0) return null;
		try {
			return Timestamp.valueOf(text);
		} catch(IllegalArgumentException ex) {
		}
		try {
			return java.sql.Date.valueOf(text);
		} catch(IllegalArgumentException ex) {
		}
		String[] patterns = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};
		for(int i = 0; i < patterns.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(patterns[i]);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			java.util.Date date = format.parse(text, pos);
			if(date != null && pos.getIndex() == text.length()) {
				return i == 0 ? (java.util.Date)new Timestamp(date.getTime()) : new java.sql.Date(date.getTime());
			}
		}
		return null;
	}
	private Time parseTime() {
		if(value == null) return null;
		String text = value.trim();
		try {
			return Time.valueOf(text);
		} catch(IllegalArgumentException ex) {
		}
		// A full timestamp gives its time of day.
		java.util.Date date = parseDate();
		if(date instanceof Timestamp) {
			return new Time(date.getTime());
		}
		return null;
	}
	private static java.sql.Date dayOf(java.util.Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(cal.getTimeInMillis());
	}
}
