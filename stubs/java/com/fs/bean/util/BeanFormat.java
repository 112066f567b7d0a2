/*
 * Replaces the maker's class com.fs.bean.util.BeanFormat (not shipped with this project).
 * Written from its callers in src/main/java only: the members below are the ones the project
 * calls, with the behaviour those callers rely on.
 */
package com.fs.bean.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats dates and numbers with pictures. Dates always use a Gregorian calendar with Locale.US
 * and numbers the US symbols, whatever the JVM default locale is, so the results can be parsed
 * back by BeanUtility.
 */
public class BeanFormat implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DATE_PICTURE = "dd/MM/yyyy";
	private static final String TIME_PICTURE = "HH:mm:ss";
	private static final String TIMESTAMP_PICTURE = "dd/MM/yyyy HH:mm:ss";

	public BeanFormat() {
		super();
	}

	/**
	 * The date as dd/MM/yyyy; null gives "".
	 */
	public String formatDate(java.util.Date date) {
		return formatDate(date, DATE_PICTURE);
	}

	/**
	 * The date (or time, or timestamp) with the picture; a blank picture means dd/MM/yyyy. Null
	 * gives "".
	 */
	public String formatDate(java.util.Date date, String picture) {
		if (date == null) return "";
		if (picture == null || picture.trim().length() == 0) picture = DATE_PICTURE;
		return BeanUtility.createFormat(picture).format(date);
	}

	/**
	 * A java.sql.Time as HH:mm:ss; a Timestamp (or any other date) as dd/MM/yyyy HH:mm:ss. Null
	 * gives "".
	 */
	public String formatTime(java.util.Date time) {
		return formatTime(time, null);
	}

	/**
	 * The time with the picture; a blank picture means the default of formatTime(Date).
	 */
	public String formatTime(java.util.Date time, String picture) {
		if (time == null) return "";
		if (picture == null || picture.trim().length() == 0) {
			picture = (time instanceof java.sql.Time) ? TIME_PICTURE : TIMESTAMP_PICTURE;
		}
		return BeanUtility.createFormat(picture).format(time);
	}

	public String formatDecimal(double value, String picture) {
		if (isBlank(picture)) return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
		return createDecimalFormat(picture).format(value);
	}

	public String formatDecimal(long value, String picture) {
		if (isBlank(picture)) return String.valueOf(value);
		return createDecimalFormat(picture).format(value);
	}

	/**
	 * The decimal with the picture, exactly (rounding half up to the picture's fraction digits).
	 * Null gives "".
	 */
	public String formatDecimal(BigDecimal value, String picture) {
		if (value == null) return "";
		if (isBlank(picture)) return value.toPlainString();
		return createDecimalFormat(picture).format(value);
	}

	public String formatDecimal(BigInteger value, String picture) {
		if (value == null) return "";
		if (isBlank(picture)) return value.toString();
		return createDecimalFormat(picture).format(value);
	}

	private static boolean isBlank(String picture) {
		return picture == null || picture.trim().length() == 0;
	}

	private static DecimalFormat createDecimalFormat(String picture) {
		DecimalFormat format = new DecimalFormat(picture, DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format;
	}

}
