/*
 * Replaces the maker's class com.fs.bean.util.BeanUtility (not shipped with this project).
 * Written from its callers in src/main/java only: the members below are the ones the project
 * calls, with the behaviour those callers rely on.
 */
package com.fs.bean.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text, number and date helpers.
 * <p>
 * Every date helper works on a Gregorian calendar with Locale.US, whatever the JVM default locale
 * is: the project switches the default to Thai (DB_LOCALE), which would otherwise give Buddhist
 * years.
 */
public class BeanUtility implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** difference between a TIS-620 Thai char (0xA1-0xFB) and its Unicode code point (U+0E01-U+0E5B) */
	private static final int THAI_OFFSET = 0x0D60;
	/** difference between a Buddhist year and the Gregorian year */
	private static final int BUDDHIST_OFFSET = 543;

	private static final Random random = new Random();

	/** d/M/yyyy or yyyy-M-d, optionally followed by H:mm[:ss[.fraction]] */
	private static final Pattern DMY = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
	private static final Pattern YMD = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?");
	/** time on its own: HH:mm:ss, HH:mm or H.mm */
	private static final Pattern LOOSE_TIME = Pattern.compile("(\\d{1,2})[:.](\\d{2})(?:[:.](\\d{2}))?");
	/** day-first or year-first text with / - . or blank separators */
	private static final Pattern SEPARATED = Pattern.compile("(\\d{1,4})[/\\-. ](\\d{1,2})[/\\-. ](\\d{1,4})");
	private static final Pattern EIGHT_DIGITS = Pattern.compile("\\d{8}");

	public BeanUtility() {
		super();
	}

	/**
	 * TIS-620 ("native") Thai chars 0xA1-0xFB become U+0E01-U+0E5B; every other char is kept, so
	 * text that is already Unicode comes back unchanged.
	 */
	public static String nativeToUnicode(String text) {
		if (text == null) return null;
		char[] chars = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0xA1 && c <= 0xFB) {
				if (chars == null) chars = text.toCharArray();
				chars[i] = (char) (c + THAI_OFFSET);
			}
		}
		return chars == null ? text : new String(chars);
	}

	/**
	 * The reverse of nativeToUnicode: U+0E01-U+0E5B become 0xA1-0xFB; every other char is kept.
	 */
	public static String unicodeToNative(String text) {
		if (text == null) return null;
		char[] chars = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0x0E01 && c <= 0x0E5B) {
				if (chars == null) chars = text.toCharArray();
				chars[i] = (char) (c - THAI_OFFSET);
			}
		}
		return chars == null ? text : new String(chars);
	}

	/**
	 * Escapes text for XML content and attributes; null gives "".
	 */
	public static String preserveXML(String text) {
		if (text == null) return "";
		StringBuilder buf = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Splits on the literal delimiter (not a regular expression). Empty pieces are kept; null text
	 * gives null, and a null or empty delimiter gives the whole text.
	 */
	public static String[] split(String text, String delim) {
		if (text == null) return null;
		if (delim == null || delim.length() == 0) return new String[] { text };
		List<String> list = new ArrayList<String>();
		int start = 0;
		int idx;
		while ((idx = text.indexOf(delim, start)) >= 0) {
			list.add(text.substring(start, idx));
			start = idx + delim.length();
		}
		list.add(text.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * A new Gregorian calendar set to now, in the default time zone.
	 */
	public static Calendar getCalendar() {
		return new GregorianCalendar(TimeZone.getDefault(), Locale.US);
	}

	/**
	 * Only the digits 0-9 of the text; null gives "".
	 */
	public static String getDigits(String text) {
		StringBuilder buf = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c >= '0' && c <= '9') buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * A unique name: prefix + yyyyMMdd sep HHmmss sep millis sep random + suffix.
	 */
	public static String getNaming(String prefix, String suffix, String sep) {
		if (prefix == null) prefix = "";
		if (suffix == null) suffix = "";
		if (sep == null) sep = "_";
		long now = System.currentTimeMillis();
		StringBuilder buf = new StringBuilder(prefix);
		buf.append(createFormat("yyyyMMdd").format(new java.util.Date(now)));
		buf.append(sep).append(createFormat("HHmmss").format(new java.util.Date(now)));
		buf.append(sep).append(now);
		buf.append(sep).append(random.nextLong() & Long.MAX_VALUE);
		buf.append(suffix);
		return buf.toString();
	}

	/**
	 * Parses a number, ignoring blanks and grouping commas. The scale of the text is kept. Returns
	 * null when the text is not a number.
	 */
	public BigDecimal parseBigDecimal(String text) {
		if (text == null) return null;
		StringBuilder buf = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != ',' && !Character.isWhitespace(c) && c != '\u00A0') buf.append(c);
		}
		if (buf.length() == 0) return null;
		try {
			return new BigDecimal(buf.toString());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Parses the whole text with the picture (Gregorian, Locale.US, not lenient).
	 * @throws ParseException when the text does not fit the picture
	 */
	public java.util.Date parseDate(String text, String pattern) throws ParseException {
		if (text == null) throw new ParseException("null date text", 0);
		return parseWhole(text.trim(), pattern);
	}

	/**
	 * Parses dd/MM/yyyy or yyyy-MM-dd (one-digit day and month allowed); null when the text is
	 * not such a date.
	 */
	public java.sql.Date parseSQLDate(String text) {
		if (text == null) return null;
		String s = text.trim();
		Matcher m = DMY.matcher(s);
		Calendar cal = null;
		if (m.matches()) {
			cal = toCalendar(toInt(m.group(3)), toInt(m.group(2)), toInt(m.group(1)));
		} else {
			m = YMD.matcher(s);
			if (m.matches()) cal = toCalendar(toInt(m.group(1)), toInt(m.group(2)), toInt(m.group(3)));
		}
		return cal == null ? null : new java.sql.Date(cal.getTimeInMillis());
	}

	/**
	 * Parses dd/MM/yyyy or yyyy-MM-dd, optionally followed by HH:mm[:ss[.fraction]]; a bare date
	 * gives midnight. Null when the text does not fit.
	 */
	public java.sql.Timestamp parseTimestamp(String text) {
		if (text == null) return null;
		String s = text.trim();
		String datepart = s;
		String timepart = null;
		int idx = s.indexOf(' ');
		if (idx < 0) idx = s.indexOf('T');
		if (idx > 0) {
			datepart = s.substring(0, idx);
			timepart = s.substring(idx + 1).trim();
		}
		java.sql.Date date = parseSQLDate(datepart);
		if (date == null) return null;
		Calendar cal = getCalendar();
		cal.setLenient(false);
		cal.setTime(date);
		int nanos = 0;
		if (timepart != null) {
			Matcher m = TIME.matcher(timepart);
			if (!m.matches()) return null;
			int hh = toInt(m.group(1));
			int mi = toInt(m.group(2));
			int ss = m.group(3) == null ? 0 : toInt(m.group(3));
			if (hh > 23 || mi > 59 || ss > 59) return null;
			cal.set(Calendar.HOUR_OF_DAY, hh);
			cal.set(Calendar.MINUTE, mi);
			cal.set(Calendar.SECOND, ss);
			if (m.group(4) != null) {
				String fraction = (m.group(4) + "000000000").substring(0, 9);
				nanos = Integer.parseInt(fraction);
			}
		}
		java.sql.Timestamp result = new java.sql.Timestamp(cal.getTimeInMillis());
		result.setNanos(nanos);
		return result;
	}

	/**
	 * Parses the whole text with the picture; null when it does not fit.
	 */
	public java.sql.Timestamp parseTimestamp(String text, String pattern) {
		if (text == null) return null;
		try {
			return new java.sql.Timestamp(parseWhole(text.trim(), pattern).getTime());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Parses HH:mm:ss, HH:mm or H.mm; null when the text does not fit.
	 */
	public java.sql.Time parseTime(String text) {
		if (text == null) return null;
		Matcher m = LOOSE_TIME.matcher(text.trim());
		if (!m.matches()) return null;
		int hh = toInt(m.group(1));
		int mi = toInt(m.group(2));
		int ss = m.group(3) == null ? 0 : toInt(m.group(3));
		if (hh > 23 || mi > 59 || ss > 59) return null;
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(1970, Calendar.JANUARY, 1, hh, mi, ss);
		return new java.sql.Time(cal.getTimeInMillis());
	}

	/**
	 * Parses a day-first date: dd/MM/yyyy (also with '-', '.' or a blank) or ddMMyyyy. The year is
	 * Buddhist and 543 is taken off, unless enYear says it is already a Gregorian year. Null when
	 * the text does not fit.
	 */
	public java.util.Date parseThaiDate(String text, boolean enYear) {
		if (text == null) return null;
		String s = text.trim();
		int d, mo, y;
		Matcher m = SEPARATED.matcher(s);
		if (m.matches() && m.group(3).length() == 4 && m.group(1).length() <= 2) {
			d = toInt(m.group(1));
			mo = toInt(m.group(2));
			y = toInt(m.group(3));
		} else if (EIGHT_DIGITS.matcher(s).matches()) {
			d = toInt(s.substring(0, 2));
			mo = toInt(s.substring(2, 4));
			y = toInt(s.substring(4));
		} else {
			return null;
		}
		if (!enYear) y -= BUDDHIST_OFFSET;
		Calendar cal = toCalendar(y, mo, d);
		return cal == null ? null : cal.getTime();
	}

	/**
	 * Parses a Gregorian ("English") date: yyyyMMdd digits, yyyy-MM-dd or day-first dd/MM/yyyy
	 * (separators '/', '-', '.' or a blank). When thYear is true the year is Buddhist and 543 is
	 * taken off. Null when the text does not fit.
	 */
	public java.util.Date parseEnglishDate(String text, boolean thYear) {
		if (text == null) return null;
		String s = text.trim();
		int d, mo, y;
		Matcher m = SEPARATED.matcher(s);
		if (EIGHT_DIGITS.matcher(s).matches()) {
			y = toInt(s.substring(0, 4));
			mo = toInt(s.substring(4, 6));
			d = toInt(s.substring(6));
		} else if (m.matches() && m.group(1).length() == 4 && m.group(3).length() <= 2) {
			y = toInt(m.group(1));
			mo = toInt(m.group(2));
			d = toInt(m.group(3));
		} else if (m.matches() && m.group(3).length() == 4 && m.group(1).length() <= 2) {
			d = toInt(m.group(1));
			mo = toInt(m.group(2));
			y = toInt(m.group(3));
		} else {
			return null;
		}
		if (thYear) y -= BUDDHIST_OFFSET;
		Calendar cal = toCalendar(y, mo, d);
		return cal == null ? null : cal.getTime();
	}

	/**
	 * The date plus a number of calendar days (negative goes back); null gives null.
	 */
	public java.util.Date plusDate(java.util.Date date, int days) {
		if (date == null) return null;
		Calendar cal = getCalendar();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * The bank date: skip business days from the date (negative goes back). Saturdays and Sundays
	 * are not business days; no holiday calendar is known. With skip 0 a weekend date moves on to
	 * the next Monday. Null gives null.
	 */
	public java.util.Date getBankDate(java.util.Date date, int skip) {
		if (date == null) return null;
		Calendar cal = getCalendar();
		cal.setTime(date);
		int step = skip < 0 ? -1 : 1;
		int count = Math.abs(skip);
		while (count > 0) {
			cal.add(Calendar.DATE, step);
			if (!isWeekend(cal)) count--;
		}
		while (isWeekend(cal)) {
			cal.add(Calendar.DATE, step);
		}
		return cal.getTime();
	}

	/**
	 * True when parseSQLDate accepts the text (dd/MM/yyyy or yyyy-MM-dd); plain numbers are not
	 * dates.
	 */
	public boolean isDate(String text) {
		return parseSQLDate(text) != null;
	}

	/**
	 * True when the value equals one of the comma-separated items (trimmed) of the list.
	 */
	public boolean isInset(String value, String csv) {
		return isInset(value, csv, false);
	}

	/**
	 * The same; with ignoreCase true the comparison ignores case.
	 */
	public boolean isInset(String value, String csv, boolean ignoreCase) {
		if (value == null || csv == null) return false;
		String v = value.trim();
		String[] items = split(csv, ",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (ignoreCase ? item.equalsIgnoreCase(v) : item.equals(v)) return true;
		}
		return false;
	}

	private static boolean isWeekend(Calendar cal) {
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
	}

	private static int toInt(String digits) {
		return Integer.parseInt(digits);
	}

	/**
	 * Midnight of the given Gregorian date, or null when it does not exist (e.g. 31/02).
	 */
	private static Calendar toCalendar(int year, int month, int day) {
		if (year < 1 || month < 1 || month > 12 || day < 1 || day > 31) return null;
		Calendar cal = getCalendar();
		cal.clear();
		cal.setLenient(false);
		cal.set(year, month - 1, day);
		try {
			cal.getTimeInMillis();
		} catch (IllegalArgumentException ex) {
			return null;
		}
		return cal;
	}

	/**
	 * A picture formatter on a Gregorian calendar with Locale.US, not lenient.
	 */
	static SimpleDateFormat createFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setCalendar(new GregorianCalendar(TimeZone.getDefault(), Locale.US));
		format.setLenient(false);
		return format;
	}

	private static java.util.Date parseWhole(String text, String pattern) throws ParseException {
		SimpleDateFormat format = createFormat(pattern);
		ParsePosition pos = new ParsePosition(0);
		java.util.Date date = format.parse(text, pos);
		if (date == null || pos.getIndex() != text.length()) {
			int at = date == null ? pos.getErrorIndex() : pos.getIndex();
			throw new ParseException("Unparseable date: \"" + text + "\" with picture \"" + pattern + "\"", Math.max(at, 0));
		}
		return date;
	}

}
