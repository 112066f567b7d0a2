/*
 * Replaces the maker's com.fs.bean.BeanException. Written from its callers in com.fs.dev.exim only.
 */
package com.fs.bean;

/**
 * An error carrying a numeric code (for example -92013 "invalid data column", -90009 "import item
 * failed") and the arguments describing where it happened (column, row, file name...). Nothing in
 * the project reads the code or the arguments back, so only the message is kept.
 */
public class BeanException extends Exception {

	private static final long serialVersionUID = 1L;

	public BeanException(String message, int errorCode, String[] arguments) {
		super(message);
	}

}
