package com.fs.dev.parse;

/**
 * Replaces the maker's class com.fs.dev.parse.Term, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): the named base of Pattern, Variable and Function.
 */
public abstract class Term {
	
	protected String name;
	
	protected Term(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public String toString() {
		return name;
	}
}
