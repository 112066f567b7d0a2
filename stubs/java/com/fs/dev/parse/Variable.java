package com.fs.dev.parse;

/**
 * Replaces the maker's class com.fs.dev.parse.Variable, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): a named slot whose value is bound by
 * Structure.unify or, inside an expression, by SerialExpression.translate.
 */
public class Variable extends Term {
	
	private Object object;
	
	public Variable(String name) {
		super(name);
	}
	
	public Object getObject() {
		return object;
	}
	
	public void setObject(Object object) {
		this.object = object;
	}
}
