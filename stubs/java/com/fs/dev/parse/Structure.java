package com.fs.dev.parse;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Replaces the maker's class com.fs.dev.parse.Structure, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): the signature of a function, its name and its
 * formal parameters (Pattern terms).
 */
public class Structure {
	
	private String name;
	private Term[] terms;
	
	public Structure(String name, Term[] terms) {
		this.name = name;
		this.terms = terms == null ? new Term[0] : terms;
	}
	
	public Term[] getTerms() {
		return terms;
	}
	
	/**
	 * Binds each Variable to the argument of the pattern with the same name (or, when no pattern
	 * has that name, the pattern at the same position), converted by the pattern type: "S" gives
	 * text, "I" an Integer. A missing argument binds null.
	 */
	public void unify(Map args, Term[] vars) throws Exception {
		if(vars == null) return;
		for(int i = 0; i < vars.length; i ++) {
			if(!(vars[i] instanceof Variable)) continue;
			Variable var = (Variable) vars[i];
			Term pattern = find(var.getName());
			if(pattern == null && i < terms.length) {
				pattern = terms[i];
			}
			String key = pattern == null ? var.getName() : pattern.getName();
			Object value = args == null ? null : args.get(key);
			if(value != null && pattern instanceof Pattern) {
				value = convert(key, value, ((Pattern) pattern).getType());
			}
			var.setObject(value);
		}
	}
	
	private Term find(String termName) {
		for(int i = 0; i < terms.length; i ++) {
			if(terms[i] != null && terms[i].getName() != null && terms[i].getName().equals(termName)) {
				return terms[i];
			}
		}
		return null;
	}
	
	private Object convert(String key, Object value, String type) throws Exception {
		if("S".equalsIgnoreCase(type)) {
			return value.toString();
		}else if("I".equalsIgnoreCase(type)) {
			try {
				return Integer.valueOf(new BigDecimal(value.toString().trim()).intValueExact());
			}catch(ArithmeticException ex) {
				throw new Exception(name + " argument " + key + " is not an integer : " + value);
			}catch(NumberFormatException ex) {
				throw new Exception(name + " argument " + key + " is not an integer : " + value);
			}
		}
		return value;
	}
}
