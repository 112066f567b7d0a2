package com.fs.dev.parse;

/**
 * Replaces the maker's class com.fs.dev.parse.Function, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): a function call in an expression, with its
 * argument count and the Structure that SerialExpression.compile binds to it.
 */
public class Function extends Term {
	
	private int arity;
	private Structure structure;
	
	public Function(String name, int arity) {
		super(name);
		this.arity = arity;
	}
	
	public int getArity() {
		return arity;
	}
	
	public Structure getStructure() {
		return structure;
	}
	
	public void setStructure(Structure structure) {
		this.structure = structure;
	}
}
