package com.fs.dev.parse;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Replaces the maker's class com.fs.dev.parse.SerialExpression, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): an expression in serial (postfix) form as
 * made by RegularExpression.parse.
 * <p>
 * compile binds each function call to the Structure of that name in the transient map, translate
 * binds each variable to its value in the input map, and evaluate runs the expression. Numbers are
 * BigDecimal. A value is a number when it is a Number or its text is one, except quoted text and
 * the result of a concatenation, which stay text; "+" with a text operand concatenates.
 * Function calls go to the FunctionInterface found under "functioner" in the transient map, with
 * the arguments keyed by the Structure's pattern names (by position "1", "2"... for a name that
 * compile found no Structure for).
 */
public class SerialExpression {
	
	/** An operator: + - * / or ~ for unary minus. */
	private static class Operator {
		char symbol;
		Operator(char symbol) {
			this.symbol = symbol;
		}
	}
	
	/** Quoted text or a concatenation, which never counts as a number. */
	private static class Text {
		String text;
		Text(String text) {
			this.text = text;
		}
		public String toString() {
			return text;
		}
	}
	
	private List<Object> serial;
	
	SerialExpression(List<Object> serial) {
		this.serial = serial;
	}
	
	static Object operator(char symbol) {
		return new Operator(symbol);
	}
	
	static Object text(String text) {
		return new Text(text);
	}
	
	/**
	 * Binds each function call to its Structure, looked up by name and then by upper-case name.
	 * A name with no Structure is left to the FunctionInterface to refuse; a wrong argument count
	 * throws.
	 */
	public void compile(Map transientVar) throws Exception {
		for(Object item : serial) {
			if(item instanceof Function) {
				Function function = (Function) item;
				Object found = null;
				if(transientVar != null) {
					found = transientVar.get(function.getName());
					if(found == null) found = transientVar.get(function.getName().toUpperCase());
				}
				if(found instanceof Structure) {
					Structure structure = (Structure) found;
					if(structure.getTerms().length != function.getArity()) {
						throw new Exception(function.getName() + " needs " + structure.getTerms().length
								+ " argument(s) but has " + function.getArity());
					}
					function.setStructure(structure);
				}
			}
		}
	}
	
	/**
	 * Binds each variable to its value in inputVar; an absent name binds null.
	 */
	public void translate(Map inputVar, Map transientVar) throws Exception {
		for(Object item : serial) {
			if(item instanceof Variable) {
				Variable var = (Variable) item;
				var.setObject(inputVar == null ? null : inputVar.get(var.getName()));
			}
		}
	}
	
	public Object evaluate(Map inputVar, Map transientVar) throws Exception {
		Stack<Object> stack = new Stack<Object>();
		for(Object item : serial) {
			if(item instanceof Variable) {
				stack.push(new Value(((Variable) item).getObject(), ((Variable) item).getName()));
			}else if(item instanceof Function) {
				Function function = (Function) item;
				Object[] values = new Object[function.getArity()];
				for(int i = values.length - 1; i >= 0; i --) {
					values[i] = plain(stack.pop());
				}
				stack.push(new Value(call(function, values, transientVar), function.getName()));
			}else if(item instanceof Operator) {
				char symbol = ((Operator) item).symbol;
				if(symbol == '~') {
					stack.push(number(stack.pop(), symbol).negate());
				}else {
					Object right = stack.pop();
					Object left = stack.pop();
					stack.push(operate(symbol, left, right));
				}
			}else {
				stack.push(item);
			}
		}
		if(stack.size() != 1) throw new Exception("malformed expression");
		return plain(stack.pop());
	}
	
	/** A variable's or function's value with its name for messages. */
	private static class Value {
		Object value;
		String name;
		Value(Object value, String name) {
			this.value = value;
			this.name = name;
		}
	}
	
	private Object call(Function function, Object[] values, Map transientVar) throws Exception {
		Object functioner = transientVar == null ? null : transientVar.get("functioner");
		if(!(functioner instanceof FunctionInterface)) {
			throw new Exception("no functioner to evaluate " + function.getName());
		}
		Map args = new HashMap();
		Structure structure = function.getStructure();
		for(int i = 0; i < values.length; i ++) {
			if(structure != null) {
				args.put(structure.getTerms()[i].getName(), values[i]);
			}else {
				args.put(String.valueOf(i + 1), values[i]);
			}
		}
		return ((FunctionInterface) functioner).evaluate(function, args, transientVar);
	}
	
	private Object operate(char symbol, Object left, Object right) throws Exception {
		if(symbol == '+') {
			BigDecimal l = numeric(left);
			BigDecimal r = numeric(right);
			if(l != null && r != null) {
				return l.add(r);
			}
			return new Text(display(left) + display(right));
		}
		BigDecimal l = number(left, symbol);
		BigDecimal r = number(right, symbol);
		if(symbol == '-') {
			return l.subtract(r);
		}else if(symbol == '*') {
			return l.multiply(r);
		}else {
			if(r.signum() == 0) throw new Exception("division by zero");
			return l.divide(r, MathContext.DECIMAL128);
		}
	}
	
	/**
	 * The operand as a number, or null when it is text (or has no value, which "+" then rejects).
	 */
	private BigDecimal numeric(Object item) throws Exception {
		Object value = item instanceof Value ? ((Value) item).value : item;
		if(value == null) {
			throw new Exception(((Value) item).name + " has no value");
		}else if(value instanceof Text) {
			return null;
		}else if(value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		try {
			return new BigDecimal(value.toString().trim());
		}catch(NumberFormatException ex) {
			return null;
		}
	}
	
	private BigDecimal number(Object item, char symbol) throws Exception {
		BigDecimal result = numeric(item);
		if(result == null) {
			throw new Exception("'" + display(item) + "' is not a number for " + (symbol == '~' ? '-' : symbol));
		}
		return result;
	}
	
	private String display(Object item) {
		Object value = plain(item);
		if(value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		return String.valueOf(value);
	}
	
	/**
	 * The value a caller sees: text as String, a variable or function result as it is.
	 */
	private static Object plain(Object item) {
		if(item instanceof Value) return ((Value) item).value;
		if(item instanceof Text) return ((Text) item).text;
		return item;
	}
}
