/*
 * Replaces the maker's com.fs.bean.BeanException. Written from its callers in com.fs.dev.exim only.
 */
package com.fs.bean;

/**
 * An error carrying a numeric code (for example -92013 "invalid data column", -90009 "import item
 * failed") and the arguments describing where it happened (column, row, file name...).
 */
public class BeanException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String[] arguments;

	public BeanException(String message, int errorCode, String[] arguments) {
		super(message);
		this.errorCode = errorCode;
		this.arguments = arguments == null ? null : (String[]) arguments.clone();
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The arguments given to the constructor, or null when none were given.
	 */
	public String[] getArguments() {
		return arguments == null ? null : (String[]) arguments.clone();
	}

}
