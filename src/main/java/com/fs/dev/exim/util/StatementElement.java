/*
 * Represents one SQL statement read from an XML element, along with its typed parameters and any
 * nested statements, and runs it against a JDBC connection. Parsing in init fills a KnSQL, or its
 * scrollable KnQuery form, with the SQL text and options. It also collects ParamElement children
 * and builds child statements for nested statement-element tags. Callers fill parameter values
 * through one of the obtain overloads and then call execute or query, which resolve tokens such as
 * #date or #knuser, reject unresolved parameters through verify, convert typed string values and
 * bind them on the KnSQL. Most operations handle nested statements first, in list order, before
 * this statement's own SQL and parameters.
 */
package com.fs.dev.exim.util;

import com.fs.bean.misc.KnQuery;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.ScriptParser;
import com.jspsmart.upload.SmartUpload;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Statement built from an XML element, holding SQL text, parameters and nested statements.
 */

public class StatementElement implements Cloneable, Serializable {
	
	/**
	 * Platform line separator, used by toXML to end the opening tag, the sql line, each parameter
	 * and the closing tag.
	 */
	private static String LF = System.getProperty("line.separator");
	
	/**
	 * Holds the SQL text, its options and the bound parameter values. It is created lazily by
	 * createKnSQL, so it stays null for an element with no sql content and no SQL-related
	 * attributes. Subclasses may read it directly.
	 */
	protected KnSQL sql;
	
	/**
	 * Parameter definitions in document order. The list is null until the first addElement, and
	 * every loop over it checks for null first.
	 */
	private Vector<ParamElement> params = null;
	
	/**
	 * Helper for number parsing, date shifting and bank-date lookups. It is created on first use
	 * inside the methods that need it rather than at construction.
	 */
	private BeanUtility util = null;
	
	/**
	 * Created on the first getFormater call; it turns resolved default dates and times into text.
	 */
	private BeanFormat formater = null;
	
	/**
	 * Attached by obtain(Parameter). Validation reads the user, branch, date and named values from
	 * it to resolve tokens and to fill in missing values.
	 */
	private Parameter parameter = null;
	
	/**
	 * Element name written by toXML and createElement. Nested children parsed by init are given
	 * the name statement-element.
	 */
	private String tag = "statement";
	
	/**
	 * Nested statements, null until the first addStatement. They are executed, validated, filled
	 * and serialized before this statement's own content.
	 */
	private Vector<StatementElement> statementlist = null;
	
	/**
	 * Consulted only when an SQLException escapes execution. When isCancel returns true the error
	 * is swallowed and the execute methods report zero rows.
	 */
	private CancelInterface canerror = new ErrorCancel();
	
	/**
	 * Last SQLException caught by execute or executeUpdate. It is kept even when the error was
	 * cancelled, so callers can still inspect it through getThrowable.
	 */
	private Throwable thrower = null;
	
	/**
	 * Section code passed to XLibrary.getSystemDate whenever a #systemdate or #sysbankdate token
	 * is resolved.
	 */
	private String section = null;
	
	/**
	 * Makes createKnSQL build a KnQuery instead of a KnSQL. It must be set before the first KnSQL
	 * is created to have any effect, because an existing sql object is never replaced.
	 */
	private boolean scrollable = false;
	
	/**
	 * Construct statement
	 */
	public StatementElement() {
		// Leaves sql, parameters and nested statements null, with the tag left at statement.
		super();
	}
	
	/**
	 * Construct statement
	 * 
	 * @param root
	 *        Root element for parse
	 *        
	 */
	public StatementElement(Element root) {
		// Parses with the default tag statement. Scrollable stays false unless the element's own
		// scrollable attribute sets it.
		this(root, "statement");
	}
	
	/**
	 * Construct statement
	 * 
	 * @param root
	 *        Root element for parse
	 * @param tag
	 *        Node name
	 */
	public StatementElement(Element root, String tag) {
		super();
		// init runs before setTag, so the tag argument replaces the field default; parsing itself
		// never reads the tag.
		init(root);
		setTag(tag);
	}
	
	/**
	 * Construct statement
	 * 
	 * @param root
	 *        Root element for parse
	 * @param scrollable
	 *        allow result set scrollable
	 */
	public StatementElement(Element root, boolean scrollable) {
		this(root, "statement", scrollable);
	}
	
	/**
	 * Construct statement
	 * 
	 * @param root
	 *        Root element for parse
	 * @param tag
	 *        Node name
	 * @param scrollable
	 *        allow result set scrollable
	 */
	public StatementElement(Element root, String tag, boolean scrollable) {
		super();
		// Set before init so that a KnSQL created during parsing is already a KnQuery. A
		// scrollable attribute on the element can still override this, because initAttributes
		// reads it before anything creates the KnSQL.
		setScrollable(scrollable);
		init(root);
		setTag(tag);
	}
	
	/**
	 * Construct statement
	 * @param tag
	 *        Tag name
	 */
	public StatementElement(String tag) {
		super();
		// Builds an empty statement with only a tag, for callers that add parameters and SQL by
		// hand through addElement and getSQL.
		setTag(tag);
	}
	
	/**
	 * Assign parameters
	 * 
	 * @param reassigned
	 *        allow re-assignment
	 * @return parameter list
	 * @throws Exception
	 */
	protected Vector<ParamElement> assignParameters(boolean reassigned) throws Exception {
		// Binds on the live parameter list without cloning it.
		return assignParameters(reassigned, false);
	}
	
	/**
	 * Assign parameters
	 * 
	 * @param reassigned
	 *        allow re-assignment
	 * @param cloned
	 *        cloned parameters
	 * @return parameter list
	 * @throws Exception
	 */
	protected Vector<ParamElement> assignParameters(boolean reassigned, boolean cloned)
			throws Exception {
		
		// With cloned false, the live list is converted and bound in place. A statement without
		// parameters returns null and binds nothing.
		Vector<ParamElement> paralists = this.params;
		if (paralists == null) return paralists;
		if (util == null) util = new BeanUtility();
		
		// Cloned mode works on copies, so getParameters can return converted values without
		// touching the stored definitions. Null entries are dropped from the copy.
		if (cloned) {
			paralists = new Vector<ParamElement>();
			for (ParamElement pr : this.params) {
				if (pr != null) paralists.addElement((ParamElement) pr.clone());
			}
		}
		
		int isz = paralists.size();
		for (int i = 0; i < isz; i++) {
			ParamElement param = paralists.elementAt(i);
			if (param != null) {
				
				// For a typed parameter, a String value is parsed and bound, and with reassigned
				// it also replaces the stored value. For example, type decimal with value "12.50"
				// is bound as the BigDecimal from util.parseBigDecimal. A value already of the
				// target class is bound as it is. Anything else, including null, throws an
				// Exception naming the parameter and its type.
				if ("decimal".equalsIgnoreCase(param.getType())) {
					if (param.getValue() instanceof String) {
						BigDecimal avalue = util.parseBigDecimal((String) param.getValue());
						
						if (reassigned) param.setValue(avalue);
						
						if (sql != null) sql.setParameter(param.getName(), avalue);
					}
					else if (param.getValue() instanceof BigDecimal) {
						
						if (sql != null) sql.setParameter(param.getName(), param.getValue());
					}
					else {
						throw new Exception(new StringBuilder("Parameter(")
								.append(param.getName()).append(") is invalid type(")
								.append(param.getType()).append(")").toString());
					}
					
					// Skips the generic binding and array splitting below, which apply only to
					// parameters of other types or no type.
					continue;
				}
				
				// An integer string is parsed with parseBigDecimal as well, so it binds as a
				// BigDecimal. A preset value, however, must be a BigInteger, and a preset
				// BigDecimal lands in the error branch.
				if ("integer".equalsIgnoreCase(param.getType())) {
					if (param.getValue() instanceof String) {
						BigDecimal avalue = util.parseBigDecimal((String) param.getValue());
						if (reassigned) param.setValue(avalue);
						
						if (sql != null) sql.setParameter(param.getName(), avalue);
					}
					else if (param.getValue() instanceof BigInteger) {
						
						if (sql != null) sql.setParameter(param.getName(), param.getValue());
					}
					else {
						throw new Exception(new StringBuilder("Parameter(")
								.append(param.getName()).append(") is invalid type(")
								.append(param.getType()).append(")").toString());
					}
					
					continue;
				}
				
				if ("date".equalsIgnoreCase(param.getType())) {
					if (param.getValue() instanceof String) {
						// Date strings go through util.parseSQLDate; preset values must already be
						// java.sql.Date.
						java.sql.Date adate = util.parseSQLDate((String) param.getValue());
						
						if (reassigned) param.setValue(adate);
						
						if (sql != null) sql.setParameter(param.getName(), adate);
					}
					else if (param.getValue() instanceof java.sql.Date) {
						
						if (sql != null) sql.setParameter(param.getName(), param.getValue());
					}
					else {
						throw new Exception(new StringBuilder("Parameter(")
								.append(param.getName()).append(") is invalid type(")
								.append(param.getType()).append(")").toString());
					}
					
					continue;
				}
				
				if ("time".equalsIgnoreCase(param.getType())) {
					if (param.getValue() instanceof String) {
						// Time.valueOf throws IllegalArgumentException when the string is not in
						// the JDBC hh:mm:ss form, and that exception propagates to the caller.
						Time atime = Time.valueOf((String) param.getValue());
						
						if (reassigned) param.setValue(atime);
						
						if (sql != null) sql.setParameter(param.getName(), atime);
					}
					else if (param.getValue() instanceof Time) {
						
						if (sql != null) sql.setParameter(param.getName(), param.getValue());
					}
					else {
						throw new Exception(new StringBuilder("Parameter(")
								.append(param.getName()).append(") is invalid type(")
								.append(param.getType()).append(")").toString());
					}
					
					continue;
				}
				
				if ("timestamp".equalsIgnoreCase(param.getType())) {
					if (param.getValue() instanceof String) {
						// Timestamp strings are parsed by util.parseTimestamp; preset values must
						// already be Timestamp.
						Timestamp atimestamp = util.parseTimestamp((String) param.getValue());
						
						if (reassigned) param.setValue(atimestamp);
						
						if (sql != null) sql.setParameter(param.getName(), atimestamp);
					}
					else if (param.getValue() instanceof Timestamp) {
						
						if (sql != null) sql.setParameter(param.getName(), param.getValue());
					}
					else {
						throw new Exception(new StringBuilder("Parameter(")
								.append(param.getName()).append(") is invalid type(")
								.append(param.getType()).append(")").toString());
					}
					
					continue;
				}
				
				// Any other type, or no type, binds the value unchanged. The array check looks the
				// name up in this.params, so in cloned mode it still reads the original
				// definition. A String such as "a,b" on an array parameter with delimiter "," is
				// then rebound as the BeanUtility.split result, replacing the first binding.
				if (sql != null) {
					sql.setParameter(param.getName(), param.getValue());
					
					ParamElement pr = getParamByName(param.getName());
					if (pr != null && pr.isArray() && pr.getDelimiter() != null
							&& param.getValue() instanceof String) {
						String[] values = BeanUtility.split((String) param.getValue(), pr
								.getDelimiter());
						sql.setParameter(param.getName(), values);
					}
				}
			}
		}
		// Returns whichever list was bound: the live vector or the converted copy.
		return paralists;
		
	}
	
	/**
	 * Create KnSQL
	 * 
	 * @return KnSQL
	 */
	protected KnSQL createKnSQL() {
		// Passes this statement to the new object; the scrollable flag chooses the KnQuery
		// subtype.
		if (isScrollable()) return new KnQuery(this);
		return new KnSQL(this);
	}
	
	/**
	 * Get formatter
	 */
	protected BeanFormat getFormater() {
		// Created once and reused for every default value formatted afterwards.
		if (formater == null) formater = new BeanFormat();
		return formater;
	}
	
	/**
	 * Initialize XML
	 * 
	 * @param root
	 *        Root element for parse
	 */
	protected void init(Element root) {
		
		// Attributes are read first, so a scrollable attribute is in place before any child
		// element creates the KnSQL.
		initAttributes(root);
		
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only element children are considered; text, comments and unrecognised element names
			// are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				
				if (child.getNodeName().equals("sql")) {
					// Only the first child node's value is read. Each sql element's text is passed
					// to sql.append in document order, followed by a space and a newline.
					if (child.getFirstChild() != null) {
						if (sql == null) sql = createKnSQL();
						sql.append(child.getFirstChild().getNodeValue());
						sql.append(" ");
						sql.append("\n");
					}
				}
				else if (child.getNodeName().equals("param")) {
					// Parameters keep document order, which is also the order in which they are
					// bound and serialized.
					addElement(new ParamElement((Element) child));
				}
				else if (child.getNodeName().equals("statement-element")) {
					// Nested statements are parsed recursively with tag statement-element. They
					// inherit nothing from this element, such as scrollable or section.
					addStatement(new StatementElement((Element) child, child.getNodeName()));
				}
				else if (child.getNodeName().equals("using-statement")) {
					if (child.getFirstChild() != null) {
						if (sql == null) sql = createKnSQL();
						// Boolean.valueOf yields true only for the text true, in any case; any
						// other text turns using-statement off.
						sql.setUsingStatement(Boolean.valueOf(child.getFirstChild().getNodeValue())
								.booleanValue());
					}
				}
				else if (child.getNodeName().equals("date-format")) {
					if (child.getFirstChild() != null) {
						if (sql == null) sql = createKnSQL();
						sql.setDateFormat(child.getFirstChild().getNodeValue());
					}
				}
				else if (child.getNodeName().equals("time-format")) {
					if (child.getFirstChild() != null) {
						if (sql == null) sql = createKnSQL();
						sql.setTimeFormat(child.getFirstChild().getNodeValue());
					}
				}
				else if (child.getNodeName().equals("timestamp-format")) {
					if (child.getFirstChild() != null) {
						if (sql == null) sql = createKnSQL();
						sql.setTimestampFormat(child.getFirstChild().getNodeValue());
					}
				}
				else if (child.getNodeName().equals("section")) {
					// A section child overrides a section attribute, because attributes were read
					// earlier.
					if (child.getFirstChild() != null) setSection(child.getFirstChild()
							.getNodeValue());
				}
			}
		}
	}
	
	/**
	 * Initialize XML's attributes
	 * 
	 * @param root
	 *        Root XML element
	 */
	protected void initAttributes(Element root) {
		
		// getAttribute returns an empty string for a missing attribute, so the blank check treats
		// absent and empty attributes the same way.
		String attr = root.getAttribute("scrollable");
		if (attr != null && attr.trim().length() > 0) setScrollable(Boolean.valueOf(attr)
				.booleanValue());
		
		attr = root.getAttribute("using-statement");
		if (attr != null && attr.trim().length() > 0) {
			if (sql == null) sql = createKnSQL();
			sql.setUsingStatement(Boolean.valueOf(attr).booleanValue());
		}
		
		attr = root.getAttribute("section");
		if (attr != null && attr.trim().length() > 0) setSection(attr);
		
		attr = root.getAttribute("unicode");
		// Only the text true, in any case, enables a converter. When both unicode and native are
		// true, setConverter is called twice, with native last.
		if (attr != null && "true".equalsIgnoreCase(attr)) {
			if (sql == null) sql = createKnSQL();
			sql.setConverter(KnSQL.TO_UNICODE);
		}
		attr = root.getAttribute("native");
		if (attr != null && "true".equalsIgnoreCase(attr)) {
			if (sql == null) sql = createKnSQL();
			sql.setConverter(KnSQL.TO_NATIVE);
		}
	}
	
	/**
	 * Set throwable
	 * 
	 * @param throwable
	 *        Throwable
	 */
	protected void setThrowable(Throwable throwable) {
		// Records the exception even when canerror later cancels it.
		thrower = throwable;
	}
	
	/**
	 * Translate statement, subclasses may override
	 * 
	 * @param knsql
	 *        KnSQL
	 * @throws Exception
	 */
	protected void translateStatement(KnSQL knsql) throws Exception {
		// Hook that runs just before executeUpdate with the live KnSQL; the base version does
		// nothing.
		if (knsql == null) return;
	}
	
	/**
	 * Resolve default parameter values from attached parameter or current date
	 * 
	 * @param ignore
	 *        allow ignore validate
	 * @param paralist
	 *        collects invalidated parameters
	 * @param validateBlank
	 *        validate blank string
	 */
	protected void validateDefaultParameters(boolean ignore, Vector<ParamElement> paralist,
			boolean validateBlank) {
		if (this.params == null) return;
		
		// The system date is fetched from XLibrary at most once per call and shared by every
		// #systemdate and #sysbankdate parameter in the list.
		java.sql.Date systemdate = null;
		
		int isz = params.size();
		for (int i = 0; i < isz; i++) {
			ParamElement param = (ParamElement) params.elementAt(i);
			if (param != null) {
				String defaultValue = (param.getDefaultValue() == null ? null : param
						.getDefaultValue());
				
				Trace.debug(this, new StringBuilder().append("parameter default value = ").append(
						defaultValue).toString());
				
				// Tokens match regardless of case. The default becomes text: dates as dd/MM/yyyy,
				// times as HH:mm:ss. When the attached parameter has no user, the token is left in
				// place.
				if ("#knuser".equalsIgnoreCase(defaultValue)) {
					
					if ((this.parameter != null) && (this.parameter.getUser() != null)) {
						param.setDefaultValue(this.parameter.getUser());
					}
				}
				else if ("#knbranch".equalsIgnoreCase(defaultValue)) {
					
					if ((this.parameter != null) && (this.parameter.getBranch() != null)) {
						param.setDefaultValue(this.parameter.getBranch());
					}
				}
				else if ("#kndate".equalsIgnoreCase(defaultValue)) {
					
					if ((this.parameter != null) && (this.parameter.getDate() != null)) {
						java.sql.Date kndate = this.parameter.getDate();
						
						// A nonzero skip shifts the attached date through util.plusDate with that
						// skip count; a skip of zero uses the date unchanged.
						if (param.getSkip() != 0) {
							if (util == null) util = new BeanUtility();
							
							java.util.Date udate = util.plusDate(kndate, param.getSkip());
							kndate = new java.sql.Date(udate.getTime());
						}
						param.setDefaultValue(getFormater().formatDate(kndate, "dd/MM/yyyy"));
					}
				}
				else if ("#date".equalsIgnoreCase(defaultValue)) {
					java.sql.Date curdate = new java.sql.Date(System.currentTimeMillis());
					
					if (param.getSkip() != 0) {
						if (util == null) util = new BeanUtility();
						
						java.util.Date udate = util.plusDate(curdate, param.getSkip());
						curdate = new java.sql.Date(udate.getTime());
					}
					param.setDefaultValue(getFormater().formatDate(curdate, "dd/MM/yyyy"));
				}
				else if ("#time".equalsIgnoreCase(defaultValue)) {
					Time curtime = new Time(System.currentTimeMillis());
					param.setDefaultValue(getFormater().formatTime(curtime, "HH:mm:ss"));
				}
				else if ("#timestamp".equalsIgnoreCase(defaultValue)) {
					Timestamp curtimes = new Timestamp(System.currentTimeMillis());
					// Uses formatTime with a combined date and time pattern, so the default
					// carries both parts.
					param.setDefaultValue(getFormater().formatTime(curtimes, "dd/MM/yyyy HH:mm:ss"));
				}
				else if ("#systemdate".equalsIgnoreCase(defaultValue)) {
					java.sql.Date sysdate = null;
					// Failures while fetching or shifting the system date are printed. The default
					// then falls back to today's date, so it is always set.
					try {
						if (systemdate == null)
							systemdate = XLibrary.getSystemDate(getSection());
						sysdate = systemdate;
						Trace.debug(this, new StringBuilder().append("parameter systemdate = ")
								.append(sysdate).append(", skip = ").append(param.getSkip())
								.toString());
						
						if (param.getSkip() != 0) {
							if (util == null) util = new BeanUtility();
							
							java.util.Date udate = util.plusDate(sysdate, param.getSkip());
							sysdate = new java.sql.Date(udate.getTime());
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					Trace.debug(this, new StringBuilder().append("parameter systemdate = ").append(
							sysdate).append(", skip = ").append(param.getSkip()).toString());
					
					if (sysdate == null) sysdate = new java.sql.Date(System.currentTimeMillis());
					param.setDefaultValue(getFormater().formatDate(sysdate, "dd/MM/yyyy"));
				}
				else if ("#bankdate".equalsIgnoreCase(defaultValue)) {
					// Starts from the current date and passes the skip to util.getBankDate. A
					// failure or a null result falls back to today without the skip.
					if (util == null) util = new BeanUtility();
					
					java.sql.Date bankdate = null;
					try {
						Trace.debug(this, new StringBuilder().append("parameter bankdate = ")
								.append(bankdate).append(", skip = ").append(param.getSkip())
								.toString());
						java.util.Date udate = util.getBankDate(new java.util.Date(), param
								.getSkip());
						Trace.debug(this, new StringBuilder()
								.append("parameter get bankdate = ").append(udate).append(
										", skip = ").append(param.getSkip()).toString());
						if (udate != null) {
							bankdate = new java.sql.Date(udate.getTime());
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					Trace.debug(this, new StringBuilder().append("parameter bankdate = ").append(
							bankdate).append(", skip = ").append(param.getSkip()).toString());
					
					if (bankdate == null) bankdate = new java.sql.Date(System.currentTimeMillis());
					param.setDefaultValue(getFormater().formatDate(bankdate, "dd/MM/yyyy"));
				}
				else if ("#sysbankdate".equalsIgnoreCase(defaultValue)) {
					if (util == null) util = new BeanUtility();
					
					// Works like #bankdate but starts from the cached system date. If XLibrary
					// returns null, getBankDate receives null.
					java.sql.Date bankdate = null;
					try {
						if (systemdate == null)
							systemdate = XLibrary.getSystemDate(getSection());
						bankdate = systemdate;
						Trace.debug(this, new StringBuilder().append(
								"parameter system bankdate = ").append(bankdate).append(
								", skip = ").append(param.getSkip()).toString());
						java.util.Date udate = util.getBankDate(bankdate, param.getSkip());
						Trace.debug(this, new StringBuilder()
								.append("parameter get bankdate = ").append(udate).append(
										", skip = ").append(param.getSkip()).toString());
						if (udate != null) {
							bankdate = new java.sql.Date(udate.getTime());
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					Trace.debug(this, new StringBuilder().append(
							"parameter system bankdate = ").append(bankdate).append(", skip = ")
							.append(param.getSkip()).toString());
					if (bankdate == null) bankdate = new java.sql.Date(System.currentTimeMillis());
					param.setDefaultValue(getFormater().formatDate(bankdate, "dd/MM/yyyy"));
				}
			}
		}
	}
	
	/**
	 * Validate parameters from attached parameter or current user
	 * 
	 * @param ignore
	 *        allow ignore validate
	 * @param paralist
	 *        collects invalidated parameters
	 * @param validateBlank
	 *        validate blank string
	 */
	protected void validateParameters(boolean ignore, Vector<ParamElement> paralist,
			boolean validateBlank) {
		
		// Defaults are resolved first, and only for this statement; nested statements are handled
		// by invalidateParameters.
		validateDefaultParameters(ignore, paralist, validateBlank);
		
		if (this.params == null) return;
		
		// Uses the same per-call cache of the system date as the default pass.
		java.sql.Date systemdate = null;
		
		int isz = this.params.size();
		for (int i = 0; i < isz; i++) {
			ParamElement param = (ParamElement) this.params.elementAt(i);
			if (param != null) {
				// Values are compared as text, so a token may be stored as a String or as any
				// object whose toString matches it.
				String value = (param.getValue() == null ? null : param.getValue().toString());
				
				// #knuser becomes the attached user. Without one, a non-null value for the same
				// name in the attached parameter map is used instead. Failing that, the parameter
				// is reported as invalid unless ignore is set. Exceptions from the map lookup are
				// swallowed and count as not found.
				if ("#knuser".equalsIgnoreCase(value)) {
					if ((this.parameter != null) && (this.parameter.getUser() != null)) {
						param.setValue(this.parameter.getUser());
					}
					else {
						if (this.parameter != null) {
							try {
								Object object = this.parameter.getParamByName(param.getName());
								if (object != null) {
									param.setValue(object);
									continue;
								}
							}
							catch (Exception e) {
							}
						}
						if (ignore) continue;
						if (paralist == null) paralist = new Vector<ParamElement>();
						
						paralist.addElement(param);
					}
				}
				// #knbranch follows the same rules as #knuser, using the attached branch.
				if ("#knbranch".equalsIgnoreCase(value)) {
					if ((this.parameter != null) && (this.parameter.getBranch() != null)) {
						param.setValue(this.parameter.getBranch());
					}
					else {
						if (this.parameter != null) {
							try {
								Object object = this.parameter.getParamByName(param.getName());
								if (object != null) {
									param.setValue(object);
									continue;
								}
							}
							catch (Exception e) {
							}
						}
						if (ignore) {
							continue;
						}
						if (paralist == null) {
							paralist = new Vector<ParamElement>();
						}
						
						paralist.addElement(param);
					}
				}
				else if ("#kndate".equalsIgnoreCase(value)) {
					// #kndate stores the attached date, shifted by skip through plusDate, as a
					// java.sql.Date object rather than as text.
					if ((this.parameter != null) && (this.parameter.getDate() != null)) {
						java.sql.Date kndate = this.parameter.getDate();
						
						if (param.getSkip() != 0) {
							if (util == null) util = new BeanUtility();
							
							java.util.Date udate = util.plusDate(kndate, param.getSkip());
							kndate = new java.sql.Date(udate.getTime());
						}
						param.setValue(kndate);
					}
					else {
						if (this.parameter != null) {
							try {
								Object object = this.parameter.getParamByName(param.getName());
								if (object != null) {
									param.setValue(object);
									continue;
								}
							}
							catch (Exception e) {
							}
						}
						if (ignore) {
							continue;
						}
						if (paralist == null) {
							paralist = new Vector<ParamElement>();
						}
						
						paralist.addElement(param);
					}
				}
				else if ("#date".equalsIgnoreCase(value)) {
					// These tokens store typed values and never fail validation: #date is today's
					// date shifted by skip, and #time and #timestamp are the current instant.
					java.sql.Date curdate = new java.sql.Date(System.currentTimeMillis());
					
					if (param.getSkip() != 0) {
						if (util == null) util = new BeanUtility();
						
						java.util.Date udate = util.plusDate(curdate, param.getSkip());
						curdate = new java.sql.Date(udate.getTime());
					}
					param.setValue(curdate);
				}
				else if ("#time".equalsIgnoreCase(value)) {
					param.setValue(new Time(System.currentTimeMillis()));
				}
				else if ("#timestamp".equalsIgnoreCase(value)) {
					param.setValue(new Timestamp(System.currentTimeMillis()));
				}
				else if ("#systemdate".equalsIgnoreCase(value)) {
					java.sql.Date sysdate = null;
					// Failures are printed and replaced by today's date without the skip, so
					// #systemdate never fails validation.
					try {
						if (systemdate == null)
							systemdate = XLibrary.getSystemDate(getSection());
						sysdate = systemdate;
						
						if (param.getSkip() != 0) {
							if (util == null) util = new BeanUtility();
							
							java.util.Date udate = util.plusDate(sysdate, param.getSkip());
							sysdate = new java.sql.Date(udate.getTime());
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					if (sysdate == null) sysdate = new java.sql.Date(System.currentTimeMillis());
					param.setValue(sysdate);
				}
				else if ("#bankdate".equalsIgnoreCase(value)) {
					if (util == null) util = new BeanUtility();
					
					java.sql.Date bankdate = null;
					try {
						// Failures or a null result from getBankDate fall back to today's date, so
						// #bankdate never fails validation.
						java.util.Date udate = util.getBankDate(new java.util.Date(), param
								.getSkip());
						
						if (udate != null) {
							bankdate = new java.sql.Date(udate.getTime());
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					if (bankdate == null) bankdate = new java.sql.Date(System.currentTimeMillis());
					param.setValue(bankdate);
				}
				else if ("#sysbankdate".equalsIgnoreCase(value)) {
					if (util == null) util = new BeanUtility();
					
					java.sql.Date bankdate = null;
					try {
						// The system date feeds getBankDate together with the skip, with the same
						// fallback to today.
						if (systemdate == null)
							systemdate = XLibrary.getSystemDate(getSection());
						bankdate = systemdate;
						java.util.Date udate = util.getBankDate(bankdate, param.getSkip());
						
						if (udate != null) {
							bankdate = new java.sql.Date(udate.getTime());
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					if (bankdate == null) bankdate = new java.sql.Date(System.currentTimeMillis());
					param.setValue(bankdate);
				}
				else {
					// Non-token values are invalid when null, or, if validateBlank is set, when
					// blank, such as "  ". Such a parameter is filled from the attached map when
					// that has a non-null value for its name; otherwise it is added to the list.
					// The ignore flag does not apply in this branch.
					boolean valid = value == null;
					
					if (validateBlank) {
						valid = (valid || (value.trim().length() <= 0));
					}
					
					if (valid) {
						if (this.parameter != null) {
							try {
								Object object = this.parameter.getParamByName(param.getName());
								if (object != null) {
									param.setValue(object);
									continue;
								}
							}
							catch (Exception e) {
							}
						}
						// A null paralist is replaced only locally, so only a list supplied by the
						// caller receives the additions; invalidateParameters always passes a
						// non-null one.
						if (paralist == null) paralist = new Vector<ParamElement>();
						paralist.addElement(param);
					}
				}
			}
		}
	}
	
	/**
	 * Add param element
	 * 
	 * @param element
	 *        ParamElement
	 */
	public void addElement(ParamElement element) {
		// Null is ignored. Duplicate names are kept, and getParamByName then returns the first
		// one.
		if (element == null) return;
		if (this.params == null) params = new Vector<ParamElement>();
		params.addElement(element);
	}
	
	/**
	 * Add statement
	 * 
	 * @param element
	 *        StatementElement
	 */
	public void addStatement(StatementElement element) {
		if (element == null) return;
		// Null is ignored; statements run and serialize in the order they were added.
		if (this.statementlist == null) statementlist = new Vector<StatementElement>();
		statementlist.addElement(element);
	}
	
	/**
	 * Clear parameters
	 */
	public void clear() {
		// Clears nested statements before this statement's own parameters.
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) stm.clear();
			}
		}
		
		if (this.params == null) return;
		
		int isz = this.params.size();
		for (int i = 0; i < isz; i++) {
			ParamElement pr = (ParamElement) this.params.elementAt(i);
			if (pr != null) pr.clear();
		}
	}
	
	/**
	 * Clone data structure
	 * 
	 * @return Clone object
	 */
	public Object clone() {
		try {
			// Object.clone first copies every field by reference, so util, formater and canerror
			// remain shared with the original.
			StatementElement aobject = (StatementElement) super.clone();
			
			if (sql != null) aobject.sql = (KnSQL) sql.clone();
			
			if (this.params != null) {
				// Vector.clone copies only the list. The copy's parameters and nested statements
				// are the same objects as the original's, so changes to their values show in both.
				aobject.params = (Vector<ParamElement>) this.params.clone();
			}
			if (this.parameter != null) {
				aobject.parameter = (Parameter) this.parameter.clone();
			}
			if (this.statementlist != null) {
				aobject.statementlist = (Vector<StatementElement>) this.statementlist.clone();
			}
			return aobject;
		}
		catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		
		// Reached only if super.clone throws, which the class's Cloneable declaration prevents.
		return null;
	}
	
	/**
	 * Create child element
	 * 
	 * @param doc
	 *        Document
	 * @return Element Child element
	 * @throws Exception
	 */
	public Element createElement(Document doc) throws Exception {
		if (doc == null) return null;
		
		// Children are written in this order: nested statements, then sql lines, then parameters,
		// the same order toXML uses.
		Element result = doc.createElement(getTag());
		
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				
				if (stm != null) {
					Element element = stm.createElement(doc);
					if (element != null) result.appendChild(element);
				}
			}
		}
		
		if (sql != null) {
			// The SQL is split on newlines into one sql element per non-empty line, which matches
			// the way init appends a newline after each sql element. The else branch writes the
			// whole text as a single element when the split yields no parts.
			String[] sqls = BeanUtility.split(sql.getSQL(), "\n");
			if ((sqls != null) && (sqls.length > 0)) {
				for (String str : sqls) {
					if ((str != null) && (str.length() > 0)) {
						Element element = doc.createElement("sql");
						Text text = doc.createTextNode(str);
						element.appendChild(text);
						result.appendChild(element);
					}
				}
			}
			else {
				Element element = doc.createElement("sql");
				Text text = doc.createTextNode(sql.getSQL());
				element.appendChild(text);
				result.appendChild(element);
			}
		}
		
		if (this.params == null) return result;
		
		int isz = this.params.size();
		for (int i = 0; i < isz; i++) {
			ParamElement pe = (ParamElement) this.params.elementAt(i);
			if (pe != null) {
				Element element = pe.createElement(doc);
				result.appendChild(element);
			}
		}
		return result;
	}
	
	/**
	 * Execute statement
	 * 
	 * @param connection
	 *        Connection
	 * @return number of updated rows
	 * @throws Exception
	 */
	public int execute(Connection connection) throws Exception {
		
		// Nested statements run first on the same connection and their row counts are discarded;
		// the returned count belongs to this statement alone.
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) stm.execute(connection);
			}
		}
		
		try {
			// SQL that is null or blank is skipped, and 0 is returned.
			if ((sql != null) && (sql.getSQL() != null) && (sql.getSQL().trim().length() > 0)) {
				if (this.params != null) {
					// verify covers this statement and its children and throws an error naming
					// every unresolved parameter. Only after that are values converted and bound
					// on the live list, with reassigned false so the stored strings stay as they
					// were.
					verify();
					assignParameters(false);
				}
				
				translateStatement(sql);
				
				return sql.executeUpdate(connection);
			}
		}
		catch (SQLException ex) {
			setThrowable(ex);
			
			// Only SQLExceptions reach canerror; exceptions from verify or conversion propagate
			// unchanged. When the error is cancelled, the statement reports 0 rows but
			// getThrowable still holds the error.
			if (canerror.isCancel(ex)) return 0;
			
			throw ex;
		}
		return 0;
	}
	
	/**
	 * Execute update statement
	 * 
	 * @param connection
	 *        Connection
	 * @return number of updated rows
	 * @throws Exception
	 */
	public int executeUpdate(Connection connection) throws Exception {
		
		// Walks nested statements first, as execute does, but performs no verify or parameter
		// binding. Values must already be on the KnSQL, for example through obtain(Parameter).
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) stm.executeUpdate(connection);
			}
		}
		
		try {
			if ((sql != null) && (sql.getSQL() != null) && (sql.getSQL().trim().length() > 0)) {
				translateStatement(sql);
				
				return sql.executeUpdate(connection);
			}
		}
		catch (SQLException ex) {
			setThrowable(ex);
			
			if (canerror.isCancel(ex)) return 0;
			
			throw ex;
		}
		return 0;
	}
	
	/**
	 * Get statement children
	 * 
	 * @return StatementElement's children
	 */
	public Vector<StatementElement> getElements() {
		// Returns the live vector, which is null when no statement was ever added.
		return this.statementlist;
	}
	
	/**
	 * Get parameter by name
	 * 
	 * @param name
	 *        Parameter name
	 * @return Parameter object
	 */
	public ParamElement getParamByName(String name) {
		// Linear search on the exact, case-sensitive name. The first match wins, and null means
		// either no such parameter or no parameters at all.
		if (this.params != null) {
			int jsz = this.params.size();
			for (int j = 0; j < jsz; j++) {
				ParamElement pr = (ParamElement) this.params.elementAt(j);
				if (pr != null) {
					if (pr.getName().equals(name)) return pr;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Get cloned parameters with converted values
	 * 
	 * @return parameter list
	 */
	public Vector<ParamElement> getParameters() throws Exception {
		// Returns converted copies, since reassigned puts the parsed objects into the clones.
		// Binding still happens on the live KnSQL.
		return assignParameters(true, true);
	}
	
	/**
	 * Get section code
	 * 
	 * @return section code
	 */
	public String getSection() {
		return section;
	}
	
	/**
	 * Get SQL
	 * 
	 * @return SQL
	 */
	public KnSQL getSQL() {
		// Creates the KnSQL lazily, so calling this on an element without SQL leaves an empty
		// KnSQL in place. execute and query still skip it while its text is null or blank.
		if (sql == null) sql = createKnSQL();
		return sql;
	}
	
	/**
	 * Get Tag
	 * 
	 * @return Tag
	 */
	public String getTag() {
		return tag;
	}
	
	/**
	 * Throwable
	 * 
	 * @return Throwable
	 */
	public Throwable getThrowable() {
		return thrower;
	}
	
	/**
	 * Invalidate parameters
	 * 
	 * @return invalidated parameter array
	 */
	public ParamElement[] invalidateParameters() {
		// Validates with both ignore and validateBlank false.
		return invalidateParameters(false);
	}
	
	/**
	 * Invalidate parameters
	 * 
	 * @param ignore
	 *        allow ignore validate
	 * @return invalidated parameter array
	 */
	public ParamElement[] invalidateParameters(boolean ignore) {
		// Blank strings count as assigned unless the two-argument overload is used.
		return invalidateParameters(ignore, false);
	}
	
	/**
	 * Invalidate parameters
	 * 
	 * @param ignore
	 *        allow ignore validate
	 * @param validateBlank
	 *        validate blank string
	 * @return invalidated parameter array
	 */
	public ParamElement[] invalidateParameters(boolean ignore, boolean validateBlank) {
		ParamElement[] result = null;
		
		// Gathers invalid parameters from nested statements first and then from this statement,
		// keeping that order.
		Vector<ParamElement> paralist = null;
		
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				
				if (stm != null) {
					ParamElement[] prs = stm.invalidateParameters(ignore, validateBlank);
					
					if (prs != null) {
						if (paralist == null) paralist = new Vector<ParamElement>();
						int jsz = prs.length;
						for (int j = 0; j < jsz; j++) {
							paralist.addElement(prs[j]);
						}
					}
				}
			}
		}
		
		if (this.params != null) {
			// The list is created before calling validateParameters so that its additions land in
			// this shared vector.
			if (paralist == null) paralist = new Vector<ParamElement>();
			
			validateParameters(ignore, paralist, validateBlank);
		}
		
		// Returns null rather than an empty array when every parameter is resolved. For example,
		// one invalid child parameter and none here give an array of length one.
		if ((paralist != null) && (paralist.size() > 0)) {
			result = new ParamElement[paralist.size()];
			int isz = paralist.size();
			for (int i = 0; i < isz; i++) {
				result[i] = paralist.elementAt(i);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Is scrollable
	 * 
	 * @return true Scrollable
	 */
	public boolean isScrollable() {
		return scrollable;
	}
	
	/**
	 * Obtain from request
	 * 
	 * @param uploader
	 *        SmartUpload
	 */
	public void obtain(SmartUpload uploader) {
		// Fills parameter values from a multipart upload's request, with nested statements filled
		// first.
		if (uploader == null) return;
		
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) stm.obtain(uploader);
			}
		}
		
		if (this.params != null) {
			int jsz = this.params.size();
			for (int j = 0; j < jsz; j++) {
				ParamElement pr = (ParamElement) this.params.elementAt(j);
				if (pr != null) {
					// getParameter returns the first value sent for a name. An absent name leaves
					// the stored value untouched.
					String value = uploader.getRequest().getParameter(pr.getName());
					if (value != null) {
						pr.setValue(value);
						
						// An array parameter with a delimiter gets the split form, so "a,b" with
						// delimiter "," becomes a two-element array.
						if (pr.isArray() && pr.getDelimiter() != null) {
							String[] values = BeanUtility.split(value, pr.getDelimiter());
							pr.setValue(values);
						}
					}
					// When the request sends the name more than once, those values replace any
					// split result; a single value keeps it.
					if (pr.isArray()) {
						String[] values = uploader.getRequest().getParameterValues(pr.getName());
						if (values != null && values.length > 1) pr.setValue(values);
					}
				}
			}
		}
	}
	
	/**
	 * Obtain from request
	 * 
	 * @param request
	 *        HttpServletRequest
	 */
	public void obtain(HttpServletRequest request) {
		// Same rules as the SmartUpload form, but reads the servlet request directly.
		if (request == null) return;
		
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) stm.obtain(request);
			}
		}
		
		if (this.params != null) {
			int jsz = this.params.size();
			for (int j = 0; j < jsz; j++) {
				ParamElement pr = (ParamElement) this.params.elementAt(j);
				if (pr != null) {
					String value = request.getParameter(pr.getName());
					
					if (value != null) {
						pr.setValue(value);
						
						if (pr.isArray() && pr.getDelimiter() != null) {
							String[] values = BeanUtility.split(value, pr.getDelimiter());
							pr.setValue(values);
						}
					}
					
					if (pr.isArray()) {
						String[] values = request.getParameterValues(pr.getName());
						if (values != null && values.length > 1) pr.setValue(values);
					}
				}
			}
		}
	}
	
	/**
	 * Attach parameter & obtain from parameter map
	 * 
	 * @param parameter
	 *        Parameter
	 */
	public void obtain(Parameter parameter) throws Exception {
		// A null argument leaves any earlier attachment in place.
		if (parameter == null) return;
		// Attached before the sql check, so validation can use it even when this statement has no
		// SQL of its own.
		this.parameter = parameter;
		
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) stm.obtain(parameter);
			}
		}
		
		// Nested statements receive the parameter even when this statement has no SQL to bind.
		if (sql == null) return;
		
		// Every name in the map is bound, whether or not a ParamElement declares it. Array
		// parameters with a delimiter get a String value split, as in assignParameters.
		String[] names = parameter.getParameterNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				Object value = parameter.getParamByName(names[i]);
				sql.setParameter(names[i], value);
				
				ParamElement pr = getParamByName(names[i]);
				if (pr != null && pr.isArray() && pr.getDelimiter() != null
						&& value instanceof String) {
					String[] values = BeanUtility.split((String) value, pr.getDelimiter());
					sql.setParameter(names[i], values);
				}
			}
		}
	}
	
	/**
	 * Get ParamElements
	 * 
	 * @return ParamElements
	 */
	public Vector<ParamElement> params() {
		return this.params;
	}
	
	/**
	 * Query SQL
	 * 
	 * @param connection
	 *        Connection
	 * @return ResultSet created from SQL
	 * @throws Exception
	 */
	public ResultSet query(Connection connection) throws Exception {
		// Delegates with an empty variable map rather than null, so the substitution step still
		// runs.
		return query(connection, new HashMap());
	}
	
	/**
	 * Query SQL
	 * 
	 * @param connection
	 *        Connection
	 * @param transientVars
	 *        transientVars Map contain variable
	 * @return ResultSet created from SQL
	 * @throws Exception
	 */
	public ResultSet query(Connection connection, Map transientVars) throws Exception {
		// Applies the same blank check, verify and binding as execute, and returns null when there
		// is no SQL text. Nested statements are not queried.
		if ((sql != null) && (sql.getSQL() != null) && (sql.getSQL().trim().length() > 0)) {
			if (this.params != null) {
				verify();
				assignParameters(false);
			}
			// Stays null unless the SQL text was swapped, and that tells the finally block whether
			// to restore it.
			String template = null;
			if (transientVars != null) {
				// Substitution only happens when the SQL holds variables. The stored text is
				// restored after the query, so later calls substitute again.
				String[] vars = ScriptParser.getVariables(sql.getSQL());
				if (vars != null && vars.length > 0) {
					Object statement = ScriptParser.translateVariables(sql.getSQL(),
							transientVars);
					if (statement != null) {
						template = sql.getSQL();
						sql.setSQL(statement.toString());
					}
				}
			}
			try {
				return sql.executeQuery(connection);
			}
			finally {
				if (template != null) sql.setSQL(template);
			}
		}
		return null;
	}
	
	/**
	 * Reset parameters
	 */
	public void reset() {
		// Resets nested statements before this statement's own parameters.
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) stm.reset();
			}
		}
		
		if (this.params == null) return;
		
		int isz = this.params.size();
		for (int i = 0; i < isz; i++) {
			ParamElement pr = (ParamElement) this.params.elementAt(i);
			if (pr != null) pr.reset();
		}
	}
	
	/**
	 * Set scrollable
	 * 
	 * @param scrollable
	 *        scrollable
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	
	/**
	 * Set section code
	 * 
	 * @param section
	 *        section code
	 */
	public void setSection(String section) {
		this.section = section;
	}
	
	/**
	 * Set tag
	 * 
	 * @param tag
	 *        tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Convert object toString
	 * 
	 * @return String object
	 */
	public String toString() {
		// Shows the KnSQL and the parameter list through their own toString methods.
		return new StringBuilder(super.toString()).append("{sql=").append(sql).append(",").append(
				this.params).append("}").toString();
	}
	
	/**
	 * Convert object toXML
	 * 
	 * @return XML string
	 */
	public String toXML() {
		// Follows the same order as createElement, but writes the whole SQL as one sql element
		// escaped by BeanUtility.preserveXML rather than one element per line.
		StringBuffer buf = new StringBuffer();
		buf.append(new StringBuilder("<").append(getTag()).append(">").append(LF).toString());
		
		if (this.statementlist != null) {
			int isz = this.statementlist.size();
			for (int i = 0; i < isz; i++) {
				StatementElement stm = (StatementElement) this.statementlist.elementAt(i);
				if (stm != null) buf.append(stm.toXML());
			}
		}
		
		if (sql != null) {
			buf.append("<sql>");
			buf.append(BeanUtility.preserveXML(sql.getSQL()));
			buf.append("</sql>");
			buf.append(LF);
		}
		if (this.params != null) {
			int isz = this.params.size();
			for (int i = 0; i < isz; i++) {
				buf.append(((ParamElement) this.params.elementAt(i)).toXML());
				buf.append(LF);
			}
		}
		buf.append(new StringBuilder("</").append(getTag()).append(">").append(LF).toString());
		
		return buf.toString();
	}
	
	/**
	 * Verify parameter
	 * 
	 * @throws Exception
	 */
	public void verify() throws Exception {
		// Uses the default flags, so every null value counts as invalid. For example, unresolved
		// parameters named from and to produce "Parameter(from,to) may not be assigned".
		ParamElement[] pr = invalidateParameters();
		if (pr != null && pr.length > 0) {
			StringBuffer buf = new StringBuffer();
			int isz = pr.length;
			for (int i = 0; i < isz; i++) {
				if (i > 0) buf.append(",");
				if (pr[i] != null) buf.append(pr[i].getName());
			}
			throw new Exception(new StringBuilder("Parameter(").append(buf.toString()).append(
					") may not be assigned").toString());
		}
		return;
	}
}
