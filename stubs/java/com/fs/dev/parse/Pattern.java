package com.fs.dev.parse;

/**
 * Replaces the maker's class com.fs.dev.parse.Pattern, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): a formal parameter of a Structure with a type,
 * "S" for text or "I" for an integer.
 */
public class Pattern extends Term {
	
	private String type;
	
	public Pattern(String name, String type) {
		super(name);
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
}
