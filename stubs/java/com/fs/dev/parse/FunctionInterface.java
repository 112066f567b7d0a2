package com.fs.dev.parse;

import java.util.Map;

/**
 * Replaces the maker's interface com.fs.dev.parse.FunctionInterface, written from its
 * implementors (plug/ImportTextHelper, plug/ImportExcelHelper). SerialExpression.evaluate finds
 * the implementor under "functioner" in the transient map and hands it every function call, with
 * the arguments keyed by the names of the function's Structure patterns.
 */
public interface FunctionInterface {
	
	public Object evaluate(Function function, Map args, Map transientVar) throws Exception;
	
}
