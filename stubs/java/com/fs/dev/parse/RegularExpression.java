package com.fs.dev.parse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the maker's class com.fs.dev.parse.RegularExpression, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): parses an infix expression into its serial
 * (postfix) form.
 * <pre>
 * expression := product (("+" | "-") product)*
 * product    := unary (("*" | "/") unary)*
 * unary      := ("-" | "+") unary | primary
 * primary    := number | "text" | 'text' | name | name "(" [expression ("," expression)*] ")"
 *             | "(" expression ")"
 * </pre>
 * Names are letters, digits and "_" not starting with a digit; inside quotes a backslash takes
 * the next character as it is.
 */
public class RegularExpression {
	
	private String expression;
	private int pos;
	private List<Object> serial;
	
	public RegularExpression(String expression) {
		this.expression = expression;
	}
	
	public SerialExpression parse() throws Exception {
		if(expression == null) throw new Exception("expression is null");
		pos = 0;
		serial = new ArrayList<Object>();
		parseExpression();
		skipSpaces();
		if(pos < expression.length()) {
			throw error("unexpected '" + expression.charAt(pos) + "'");
		}
		return new SerialExpression(serial);
	}
	
	private void parseExpression() throws Exception {
		parseProduct();
		while(true) {
			char ch = peek();
			if(ch == '+' || ch == '-') {
				pos ++;
				parseProduct();
				serial.add(SerialExpression.operator(ch));
			}else {
				return;
			}
		}
	}
	
	private void parseProduct() throws Exception {
		parseUnary();
		while(true) {
			char ch = peek();
			if(ch == '*' || ch == '/') {
				pos ++;
				parseUnary();
				serial.add(SerialExpression.operator(ch));
			}else {
				return;
			}
		}
	}
	
	private void parseUnary() throws Exception {
		char ch = peek();
		if(ch == '-') {
			pos ++;
			parseUnary();
			serial.add(SerialExpression.operator('~'));
		}else if(ch == '+') {
			pos ++;
			parseUnary();
		}else {
			parsePrimary();
		}
	}
	
	private void parsePrimary() throws Exception {
		char ch = peek();
		if(ch == 0) {
			throw error("unexpected end of expression");
		}else if(ch == '(') {
			pos ++;
			parseExpression();
			expect(')');
		}else if(ch == '"' || ch == '\'') {
			serial.add(SerialExpression.text(readText(ch)));
		}else if(Character.isDigit(ch) || ch == '.') {
			int start = pos;
			while(pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
				pos ++;
			}
			try {
				serial.add(new BigDecimal(expression.substring(start, pos)));
			}catch(NumberFormatException ex) {
				pos = start;
				throw error("bad number");
			}
		}else if(Character.isLetter(ch) || ch == '_') {
			int start = pos;
			while(pos < expression.length() && (Character.isLetterOrDigit(expression.charAt(pos)) || expression.charAt(pos) == '_')) {
				pos ++;
			}
			String name = expression.substring(start, pos);
			if(peek() == '(') {
				pos ++;
				int count = 0;
				if(peek() == ')') {
					pos ++;
				}else {
					while(true) {
						parseExpression();
						count ++;
						if(peek() == ',') {
							pos ++;
						}else {
							expect(')');
							break;
						}
					}
				}
				serial.add(new Function(name, count));
			}else {
				serial.add(new Variable(name));
			}
		}else {
			throw error("unexpected '" + ch + "'");
		}
	}
	
	private String readText(char quote) throws Exception {
		int start = pos;
		pos ++;
		StringBuilder buf = new StringBuilder();
		while(pos < expression.length()) {
			char ch = expression.charAt(pos ++);
			if(ch == quote) {
				return buf.toString();
			}else if(ch == '\\' && pos < expression.length()) {
				buf.append(expression.charAt(pos ++));
			}else {
				buf.append(ch);
			}
		}
		pos = start;
		throw error("unterminated text");
	}
	
	private void expect(char ch) throws Exception {
		if(peek() != ch) {
			throw error("'" + ch + "' expected");
		}
		pos ++;
	}
	
	/**
	 * Skips spaces and returns the next character, 0 at the end.
	 */
	private char peek() {
		skipSpaces();
		return pos < expression.length() ? expression.charAt(pos) : 0;
	}
	
	private void skipSpaces() {
		while(pos < expression.length() && Character.isWhitespace(expression.charAt(pos))) {
			pos ++;
		}
	}
	
	private Exception error(String message) {
		return new Exception(message + " at position " + (pos + 1) + " in " + expression);
	}
}
