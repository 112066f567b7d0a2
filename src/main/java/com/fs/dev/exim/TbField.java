/*
 * Holds one field's definition (name, JDBC type code, label, format, value, default, positions and
 * flags) and moves it between forms. obtain fills it from a field XML element or a string map,
 * toXML writes it back as a field element, and wrap copies another instance's definition onto this
 * one. Static helpers translate between type names, java.sql.Types codes and alignment words, and
 * the instance methods delegate to them. parseValue turns the stored value or default into a typed
 * object, resolving # keywords first, so it depends on fieldType and the unicode flag being set
 * before it is called.
 */
package com.fs.dev.exim;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.util.Parameter;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TbField implements Cloneable, Serializable {

	/**
	 * Type codes are java.sql.Types values; DATETIME_FIELD and TIMESTAMP_FIELD share
	 * Types.TIMESTAMP, so a field built with either reports the same type and parseSQLType names
	 * both TIMESTAMP.
	 */
	public static final int DATE_FIELD = Types.DATE;
	public static final int DECIMAL_FIELD = Types.DECIMAL;
	public static final int TIME_FIELD = Types.TIME;
	public static final int DATETIME_FIELD = Types.TIMESTAMP;
	public static final int TIMESTAMP_FIELD = Types.TIMESTAMP;
	public static final int VARCHAR_FIELD = Types.VARCHAR;
	public static final int DEFINED_FIELD = Types.OTHER;
	public static final int LONGVARCHAR_FIELD = Types.LONGVARCHAR;

	/**
	 * ALIGN_UNKNOWN is only the initial state: parseAlignment never returns it, so any
	 * setAlignment(String) call replaces it with left, center or right.
	 */
	public static final int ALIGN_UNKNOWN = -1;
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	/**
	 * Static and shared by every instance, so setDefaultLength changes the fallback width that
	 * parseActiveLength returns for all fields at once.
	 */
	private static int defaultLength = 15;

	/**
	 * Defaults are VARCHAR type, empty name and format, and null label and value; the -1 in seqno,
	 * startIdx, endIdx, line and header marks them unset, and toXML leaves such elements out.
	 */
	private int fieldType = Types.VARCHAR;
	private String fieldName = "";
	private String label = null;
	private String format = "";
	private int    seqno = -1;
	private String value = null;
	private int    startIdx = -1;
	private int    endIdx = -1;
	private int    line = -1;
	private int    header = -1;

	/**
	 * Per-instance helper used by parseValue for decimal, date and timestamp conversion; clone
	 * shares it with the copy and wrap leaves it untouched.
	 */
	private BeanUtility util = new BeanUtility();

	private boolean defined = false;
	private boolean blank = false;
	private String defaultValue = null;
	private boolean calcfield = false;
	private int length = 0;
	private int alignment = ALIGN_UNKNOWN;
	/**
	 * msflag is read and written through isToUnicode and setToUnicode and decides whether
	 * convertUnicode rewrites string values; wrap does not copy it.
	 */
	private boolean msflag = false;
	private String xpath = null;
	private boolean quotable = false;
	private int precision = -1;
	private int scale = -1;

	/**
	 * bordered and colspan are set only by the seqno/value constructors and their setters; toXML,
	 * toString and wrap ignore them.
	 */
	private boolean bordered = false;
	private int colspan = 0;

	public TbField() {
		super();
	}

	/**
	 * The seqno/value constructors leave the name empty and the type VARCHAR, so parseValue on
	 * such a field returns the value as a string.
	 */
	public TbField(int seqno, String value) {
		super();
		setSeqno(seqno);
		setValue(value);
	}

	public TbField(int seqno, String value, boolean bordered) {
		super();
		setSeqno(seqno);
		setValue(value);
		setBordered(bordered);
	}

	public TbField(int seqno, String value, int colspan) {
		super();
		setSeqno(seqno);
		setValue(value);
		setColspan(colspan);
	}

	public TbField(int seqno, String value, int colspan, boolean bordered) {
		super();
		setSeqno(seqno);
		setValue(value);
		setColspan(colspan);
		setBordered(bordered);
	}

	/**
	 * The name-based constructors assign fields directly; the type stays VARCHAR when not given
	 * and the label stays null unless passed.
	 */
	public TbField(String fieldname) {
		super();
		this.fieldName = fieldname;
	}

	public TbField(String fieldname, String format) {
		super();
		this.fieldName = fieldname;
		this.format = format;
	}

	public TbField(String fieldname, String format, int fieldtype) {
		super();
		this.fieldName = fieldname;
		this.format = format;
		this.fieldType = fieldtype;
	}

	public TbField(String fieldname, String format, int fieldtype, String label) {
		super();
		this.fieldName = fieldname;
		this.format = format;
		this.fieldType = fieldtype;
		this.label = label;
	}

	public static int getDefaultLength() {
		return defaultLength;
	}


	/**
	 * Gives the width used for the active layout: numeric, DATE and TIMESTAMP types get 0, TIME a
	 * fixed 10, and every other type its own length or, when that is zero or negative, the shared
	 * default. Example: VARCHAR with length 0 yields 15 while the default is unchanged, and
	 * VARCHAR with length 40 yields 40.
	 */
	public static int parseActiveLength(int type, int length) {

		switch (type) {

		case Types.NUMERIC:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DATE:
		case Types.TIMESTAMP:
			return 0;

		case Types.TIME: 
			return 10;

		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
			return length <= 0 ? getDefaultLength() : length;

		default:
			return length <= 0 ? getDefaultLength() : length;

		}		
	}


	/**
	 * Maps a JDBC type to a coarse active-schema name; TIME is reported as STRING, OTHER as
	 * UNKNOWN, and any unlisted code falls back to STRING.
	 */
	public static String parseActiveType(int type) {

		switch (type) {

		case Types.SMALLINT:
		case Types.TINYINT:
			return "SMALLINT";

		case Types.BIGINT:
		case Types.INTEGER:
			return "INTEGER";

		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "FLOAT";

		case Types.DATE:
			return "DATE";

		case Types.TIME: 
			return "STRING";

		case Types.TIMESTAMP:
			return "DATETIME";

		case Types.VARCHAR:		
		case Types.CHAR:
		case Types.LONGVARCHAR:
			return "STRING";

		case Types.OTHER: 
			return "UNKNOWN";

		default:
			return "STRING";

		}
	}

	/**
	 * Matching is case-insensitive; null, empty or unrecognized text yields ALIGN_LEFT, the same
	 * as "left".
	 */
	public static int parseAlignment(String align) {

		if ("left".equalsIgnoreCase(align)) 
			return ALIGN_LEFT;
		else if ("center".equalsIgnoreCase(align)) 
			return ALIGN_CENTER;
		else if ("right".equalsIgnoreCase(align)) 
			return ALIGN_RIGHT;
		else
			return ALIGN_LEFT;

	}

	/**
	 * Reads every name parseSQLType writes, plus STRING, LONGVARCHAR and DATETIME; null or any
	 * other text becomes VARCHAR, so a name such as INTEGER is read as a string field.
	 */
	public static int parseDataType(String type) {

		if (type != null) {

			if (type.equalsIgnoreCase("STRING"))
				return Types.VARCHAR;

			if (type.equalsIgnoreCase("VARCHAR"))
				return Types.VARCHAR;

			if (type.equalsIgnoreCase("LONGVARCHAR"))
				return Types.LONGVARCHAR;

			if (type.equalsIgnoreCase("DECIMAL"))
				return Types.DECIMAL;

			if (type.equalsIgnoreCase("DATE"))
				return Types.DATE;

			if (type.equalsIgnoreCase("TIME"))
				return Types.TIME;

			if (type.equalsIgnoreCase("DATETIME"))
				return Types.TIMESTAMP;

			if (type.equalsIgnoreCase("TIMESTAMP"))
				return Types.TIMESTAMP;

			if (type.equalsIgnoreCase("DEFINED"))
				return Types.OTHER;

		}

		return Types.VARCHAR;

	}

	/**
	 * Collapses a JDBC code to one of six names used by toXML and toString: every numeric code
	 * becomes DECIMAL and CHAR or LONGVARCHAR become VARCHAR, so an INTEGER field written by toXML
	 * reads back through parseDataType as Types.DECIMAL.
	 */
	public static String parseSQLType(int type) {

		switch (type) {

		case Types.NUMERIC:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "DECIMAL";

		case Types.DATE:
			return "DATE";

		case Types.TIME: 
			return "TIME";

		case Types.TIMESTAMP:
			return "TIMESTAMP";

		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return "VARCHAR";

		case Types.CHAR: 
			return "VARCHAR";

		case Types.OTHER: 
			return "DEFINED";

		default:
			return "VARCHAR";

		}

	}

	public static void setDefaultLength(int length) {
		defaultLength = length;
	}

	/**
	 * Reverse of parseAlignment; ALIGN_UNKNOWN and any other out-of-range code print as left.
	 */
	public static String toAlignment(int alignment) {

		switch (alignment) {

		case ALIGN_LEFT: return "left";
		case ALIGN_CENTER: return "center";
		case ALIGN_RIGHT: return "right";

		default: return "left";

		}

	}

	/**
	 * Builds the indentation for toXML; zero or negative counts give an empty string.
	 */
	String addTab(int numOfTabs) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < numOfTabs; i++) {
			buf.append("\t");
		}
		return buf.toString();
	}

	/**
	 * Leaves the value unchanged unless setToUnicode(true) was called on this instance.
	 */
	protected String convertUnicode(String value) {

		if (this.isToUnicode()) {
			value = BeanUtility.nativeToUnicode(value);
		}

		return value;
	}

	/**
	 * super.clone makes a shallow copy, so the clone shares the util helper; Object.clone does not
	 * throw here because the class implements Cloneable.
	 */
	@Override
	public Object clone() {

		try {
			return super.clone();
		}
		catch(CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}

	}

	public String fetchVersion() {
		return TbField.class+"=$Revision: FS-20140807-111111 $\n";
	}

	public int getAlignment() {
		return alignment;
	}

	public int getColspan() {
		return colspan;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public int getEndIndex() {
		return endIdx;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getFieldType() {
		return fieldType;
	}

	public String getFormat() {
		return format;
	}

	public int getHeader() {
		return header;
	}

	public String getLabel() {
		return label;
	}

	public int getLength() {
		return length;
	}

	public int getLine() {
		return line;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getSeqno() {
		return seqno;
	}

	public int getStartIndex() {
		return startIdx;
	}

	public String getValue() {		
		return value;
	}

	public String getXPath() {
		return xpath;
	}

	public boolean isBlank() {
		return this.blank;
	}

	public boolean isBordered() {
		return bordered;
	}

	public boolean isCalcField() {
		return calcfield;
	}

	/**
	 * OTHER-typed fields count as defined whatever the stored flag, so toXML writes define true
	 * for them even after setDefined(false).
	 */
	public boolean isDefined() {   

		if (getFieldType() == Types.OTHER) 
			return true;

		return defined;
	}

	public boolean isQuotable() {
		return quotable;
	}

	public boolean isToUnicode() {
		return msflag;
	}

	/**
	 * Fills this field from a field element: the seqno attribute, then the first text node of each
	 * recognised child element; unknown children, empty elements and non-element nodes are
	 * skipped, and properties with no matching child keep their current values.
	 */
	public void obtain(Element root) {

		if (root == null) return;

		// DOM returns an empty string for a missing attribute, so parseInt fails and seqno is
		// reset to -1; unlike the child elements, seqno is always overwritten.
		String seqno = root.getAttribute("seqno");
		int index = -1;

		try {
			if (seqno != null) {
				index = Integer.parseInt(seqno);
			}
		}
		catch(Exception ex) {}

		this.setSeqno(index);

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {

			Node child = children.item(i);

			// When the same child appears twice, the later one wins, since each match simply calls
			// the setter again.
			if (child.getNodeType() == Node.ELEMENT_NODE) {

				if (child.getNodeName().equals("name")) {

					if (child.getFirstChild() != null)
						this.setFieldName(child.getFirstChild().getNodeValue());

				}
				else if (child.getNodeName().equals("type")) {

					// The type text goes through parseDataType, so an unknown name sets the field
					// to VARCHAR rather than keeping its previous type.
					if (child.getFirstChild() != null)
						this.setFieldType(parseDataType(child.getFirstChild().getNodeValue()));

				}
				else if (child.getNodeName().equals("caption")||
						child.getNodeName().equals("label")) {

					if (child.getFirstChild() != null)
						this.setLabel(child.getFirstChild().getNodeValue());

				}
				else if (child.getNodeName().equals("format")) {

					if (child.getFirstChild() != null)
						this.setFormat(child.getFirstChild().getNodeValue());

				}
				else if (child.getNodeName().equals("value")) {

					if (child.getFirstChild() != null)
						this.setValue(child.getFirstChild().getNodeValue());

				}
				else if (child.getNodeName().equals("define")) {

					if (child.getFirstChild() != null) {

						String calc = child.getFirstChild().getNodeValue();
						// Boolean.valueOf is true only for case-insensitive "true"; any other
						// text, including "yes" or "1", sets the flag false.
						if (calc != null)
							this.setDefined(Boolean.valueOf(calc).booleanValue());

					}

				}
				else if (child.getNodeName().equals("blank")) {

					if (child.getFirstChild() != null) {

						String blank = child.getFirstChild().getNodeValue();
						if (blank != null)
							this.setBlank(Boolean.valueOf(blank).booleanValue());

					}

				}
				else if (child.getNodeName().equals("default")) {

					if (child.getFirstChild() != null)
						this.setDefaultValue(child.getFirstChild().getNodeValue());

				}
				else if (child.getNodeName().equals("alignment")) {

					if (child.getFirstChild() != null)
						this.setAlignment(child.getFirstChild().getNodeValue());

				}
				else if (child.getNodeName().equals("header")) {

					if (child.getFirstChild() != null) {

						String header = child.getFirstChild().getNodeValue();

						if (header != null && header.length() > 0) {

							// A non-numeric header is ignored and the previous value kept; the
							// same holds for line, length and the two indexes below.
							try {
								this.setHeader(Integer.parseInt(header));
							}
							catch(Exception ex) {}

						}

					}

				}
				else if (child.getNodeName().equals("line")) {

					if (child.getFirstChild() != null) {

						String line = child.getFirstChild().getNodeValue();

						if (line != null && line.length() > 0) {

							try {
								this.setLine(Integer.parseInt(line));
							}
							catch(Exception ex) {}

						}

					}

				}
				else if (child.getNodeName().equals("length")) {

					if (child.getFirstChild() != null) {

						String len = child.getFirstChild().getNodeValue();

						if (len != null && len.length() > 0) {

							try {
								this.setLength(Integer.parseInt(len));
							}
							catch(Exception ex) {}

						}

					}

				}
				else if (child.getNodeName().equals("startIndex")) {

					if (child.getFirstChild() != null) {

						String idxstr = child.getFirstChild().getNodeValue();

						if (idxstr != null && idxstr.length() > 0) {

							try {
								this.setStartIndex(Integer.parseInt(idxstr));
							}
							catch(Exception ex) {}

						}

					}

				}
				else if (child.getNodeName().equals("endIndex")) {

					if (child.getFirstChild() != null) {

						String idxstr = child.getFirstChild().getNodeValue();

						if (idxstr != null && idxstr.length() > 0) {

							try {
								this.setEndIndex(Integer.parseInt(idxstr));
							}
							catch(Exception ex) {}

						}

					}

				}
				else if (child.getNodeName().equals("xpath")) {

					if (child.getFirstChild() != null)
						this.setXPath(child.getFirstChild().getNodeValue());

				}
				else if (child.getNodeName().equals("quotable")) {

					if (child.getFirstChild() != null) {

						String quote = child.getFirstChild().getNodeValue();
						if (quote != null)
							this.setQuotable(Boolean.valueOf(quote).booleanValue());

					}

				}

			}

		}

	}

	/**
	 * Map counterpart of the XML reader, using the same keys except that only label, not caption,
	 * is read. Every value must be a String or the cast throws ClassCastException.
	 */
	public void obtain(Map map) {

		if (map == null) return;

		String seqno = (String)map.get("seqno");
		String name = (String)map.get("name");
		String type = (String)map.get("type");
		String label = (String)map.get("label");
		String format = (String)map.get("format");
		String value = (String)map.get("value");
		String calc = (String)map.get("define");
		String defvalue = (String)map.get("default");
		String blank = (String)map.get("blank");
		String align = (String)map.get("alignment");
		String xpath = (String)map.get("xpath");
		String quote = (String)map.get("quotable");

		// These setters run unconditionally, so a missing key overwrites the property with null,
		// the type with VARCHAR and the alignment with left; the numeric and boolean keys below
		// instead keep their old values when absent or unparsable.
		this.setFieldName(name);
		this.setFieldType(parseDataType(type));
		this.setFormat(format);
		this.setLabel(label);
		this.setValue(value);
		this.setDefaultValue(defvalue);
		this.setAlignment(align);
		this.setXPath(xpath);

		try {
			if (seqno != null) {
				this.setSeqno(Integer.parseInt(seqno));
			}
		}
		catch(Exception ex) {}

		String idxstr = (String)map.get("startIndex");
		if (idxstr != null) {
			try {
				this.setStartIndex(Integer.parseInt(idxstr));
			}
			catch(Exception ex) {}
		}

		idxstr = (String)map.get("endIndex");
		if (idxstr != null) {
			try {
				this.setEndIndex(Integer.parseInt(idxstr));
			}
			catch(Exception ex) {}
		}

		String header = (String)map.get("header");
		if (header != null) {
			try {
				this.setHeader(Integer.parseInt(header));
			}
			catch(Exception ex) {}
		}

		String line = (String)map.get("line");
		if (line != null) {
			try {
				this.setLine(Integer.parseInt(line));
			}
			catch(Exception ex) {}
		}

		String len = (String)map.get("length");
		if (len != null) {
			try {
				this.setLength(Integer.parseInt(len));
			}
			catch(Exception ex) {}
		}

		if (calc != null) {
			this.setDefined(Boolean.valueOf(calc).booleanValue());
		}

		if (blank != null) {
			this.setBlank(Boolean.valueOf(blank).booleanValue());
		}

		if (quote != null) {
			this.setQuotable(Boolean.valueOf(quote).booleanValue());
		}

	}

	/**
	 * Builds one comma-separated layout entry: the name twice, the label, the raw length (not
	 * parseActiveLength), then three constant true flags. Example: name amt, label Amount, length
	 * 12, prefix "[" and suffix "]" give [amt,amt,Amount,12,true,true,true]; a null label prints
	 * as null.
	 */
	public String parseActiveLayout(String prefix, String suffix) {
		StringBuilder buf = new StringBuilder();

		buf.append((prefix == null) ? "" : prefix);
		buf.append(getFieldName()+",");
		buf.append(getFieldName()+",");
		buf.append(getLabel()+",");
		buf.append(getLength()+",");
		buf.append("true,true,true");
		buf.append((suffix == null) ? "" : suffix);

		return buf.toString();
	}

	public int parseActiveLength() {
		return parseActiveLength(getFieldType(), getLength());
	}

	/**
	 * Emits name, active type and raw length; for example a DECIMAL field amt with length 0 gives
	 * amt,FLOAT,0.
	 */
	public String parseActiveSchema(String prefix, String suffix) {
		StringBuilder buf = new StringBuilder();

		buf.append((prefix == null) ? "" : prefix);
		buf.append(getFieldName()+",");
		buf.append(parseActiveType()+",");
		buf.append(getLength());
		buf.append((suffix == null) ? "" : suffix);

		return buf.toString();
	}

	public String parseActiveType() {
		return parseActiveType(getFieldType());
	}	

	/**
	 * Converts the stored default rather than the value, using the same keyword and type rules.
	 */
	public Object parseDefaultValue(Parameter param) throws Exception {
		return parseValue(this.getDefaultValue(), param);
	}

	public Object parseValue(Parameter param) throws Exception {
		return parseValue(this.getValue(), param);
	}

	/**
	 * Keyword matching is case-insensitive and exact; the #kn keywords need a non-null param,
	 * otherwise they fall through to type conversion and are handled as ordinary text.
	 */
	public Object parseValue(String value, Parameter param) throws Exception {

		// placeholder keywords are resolved first, otherwise the value is converted by field type
		if ("#systemdate".equalsIgnoreCase(value) || "#date".equalsIgnoreCase(value)) {
			return new Date(System.currentTimeMillis());
		}

		if ("#systemtime".equalsIgnoreCase(value) || "#time".equalsIgnoreCase(value)) {
			return new Time(System.currentTimeMillis());
		}

		if ("#systemtimestamp".equalsIgnoreCase(value) || "#timestamp".equalsIgnoreCase(value)) {
			return new Timestamp(System.currentTimeMillis());
		}

		if ("#knuser".equalsIgnoreCase(value) && param!=null) {
			return param.getUser();
		}

		if ("#kndate".equalsIgnoreCase(value) && param!=null) {
			return param.getDate();
		}

		if ("#knbranch".equalsIgnoreCase(value) && param!=null) {
			return param.getBranch();
		}

		// #uuid and #guid give a random UUID string whatever the field type.
		if ("#uuid".equalsIgnoreCase(value) || "#guid".equalsIgnoreCase(value)) {
			return UUID.randomUUID().toString();
		}

		if ("#newid".equalsIgnoreCase(value)) {
			return BeanUtility.getNaming("", "", "-");
		}

		// Only the types listed below are converted; SMALLINT, TINYINT, REAL, FLOAT, DOUBLE and
		// OTHER fields take the default branch and come back as strings.
		int type = getFieldType();

		switch (type) {

		case Types.LONGVARCHAR:
		case Types.VARCHAR: 
		case Types.CHAR:
			return this.convertUnicode(value);    

		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL: 
		case Types.INTEGER:
			return this.util.parseBigDecimal(value);    

		case Types.DATE:
			return this.util.parseSQLDate(value);

		case Types.TIME: 
			// Time.valueOf accepts only hh:mm:ss text and throws IllegalArgumentException
			// otherwise, including for null, which reaches the caller.
			return Time.valueOf(value);

		case Types.TIMESTAMP:
			return this.util.parseTimestamp(value);

		default: 
			return this.convertUnicode(value);    

		}

	}

	/**
	 * Takes the code as given without a range check; values other than the ALIGN constants print
	 * as left through toAlignment.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = parseAlignment(alignment);
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setCalcField(boolean calcfield) {
		this.calcfield = calcfield;
	}

	public void setColspan(int cols) {
		this.colspan = cols;
	}

	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	public void setDefined(boolean defined) {
		this.defined = defined;
	}

	public void setEndIndex(int index) {
		this.endIdx = index;
	}

	public void setFieldName(String fieldname) {
		this.fieldName = fieldname;
	}

	public void setFieldType(int fieldtype) {
		this.fieldType = fieldtype;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setHeader(int header) {
		this.header = header;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setQuotable(boolean quotable) {
		this.quotable = quotable;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}

	public void setStartIndex(int index) {
		this.startIdx = index;
	}

	public void setToUnicode(boolean unicodeflag) {
		this.msflag = unicodeflag;
	}
	public void setValue(String value) {
		this.value = value;		
	}

	public void setXPath(String xpath) {
		this.xpath = xpath;
	}

	public String toAlignment() {
		return toAlignment(getAlignment());
	}

	/**
	 * Lists name, format, SQL type name, the defined flag and the numeric positions; label, value
	 * and alignment are not included.
	 */
	public String toString() {
		return super.toString()+
				"{"+
				"NAME="+getFieldName()+","+				
				"FORMAT="+getFormat()+","+
				"TYPE="+TbField.parseSQLType(getFieldType())+","+  
				"SEQ="+seqno+","+
				"DEFINED="+defined+","+
				"START="+startIdx+","+
				"END="+endIdx+","+
				"LENGTH="+length+","+
				"HEADER="+header+","+
				"LINE="+line+","+	
				"PRECISION="+precision+","+
				"SCALE="+scale+
				"}";
	}

	/**
	 * Uses the field's own seqno as the fallback index and one tab of indent.
	 */
	public String toXML() {
		return toXML(getSeqno(), 1);
	}

	public String toXML(int numOfTabs) {
		return toXML(getSeqno(), numOfTabs);
	}

	/**
	 * Writes one field element. The seqno attribute takes the field's own seqno when positive,
	 * else index when positive, else it is omitted; for example seqno -1 with index 3 gives
	 * seqno="3". Optional children appear only when set, while name, type, blank, define and calc
	 * are always written.
	 */
	public String toXML(int index, int numOfTabs) {
		StringBuffer buf = new StringBuffer();

		if (getSeqno() > 0) {

			buf.append(addTab(numOfTabs));
			buf.append("<field seqno=\""+getSeqno()+"\">\n");

		}
		else if (index > 0) {

			buf.append(addTab(numOfTabs));
			buf.append("<field seqno=\""+index+"\">\n");

		}
		else {

			buf.append(addTab(numOfTabs));
			buf.append("<field>\n");

		}

		// Name, caption, format, value, default and xpath go through BeanUtility.preserveXML.
		buf.append(addTab(numOfTabs+1));
		// String.valueOf turns a null name into the text null instead of failing.
		buf.append("<name>"+BeanUtility.preserveXML(String.valueOf(getFieldName()))+"</name>\n");

		buf.append(addTab(numOfTabs+1));
		// Written through parseSQLType, so every numeric code comes out as DECIMAL.
		buf.append("<type>"+TbField.parseSQLType(getFieldType())+"</type>\n");

		// Label, format, value, default and xpath that are empty or only whitespace are treated as
		// absent and omitted.
		if (getLabel() != null && 
				getLabel().trim().length() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<caption>"+BeanUtility.preserveXML(getLabel())+"</caption>\n");

		}

		if (getFormat() != null && 
				getFormat().trim().length() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<format>"+BeanUtility.preserveXML(getFormat())+"</format>\n");

		}

		if (getAlignment() != ALIGN_UNKNOWN) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<alignment>"+toAlignment()+"</alignment>\n");

		}

		// startIndex 0 is written, but endIndex, header, line and length must be above 0, so a 0
		// in those is dropped on output.
		if (getStartIndex() >= 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<startIndex>"+getStartIndex()+"</startIndex>\n");

		}

		if (getEndIndex() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<endIndex>"+getEndIndex()+"</endIndex>\n");

		}

		if (getHeader() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<header>"+getHeader()+"</header>\n");

		}

		if (getLine() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<line>"+getLine()+"</line>\n");

		}

		if (getValue() != null && 
				getValue().trim().length() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<value>"+BeanUtility.preserveXML(getValue())+"</value>\n");

		}

		if (getDefaultValue() != null &&
				getDefaultValue().trim().length() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<default>"+BeanUtility.preserveXML(getDefaultValue())+"</default>\n");

		}
		else if (isBlank()) {

			// With no default but blank set, an empty default element is written; obtain skips it
			// because it has no text node, so no default is restored from it.
			buf.append(addTab(numOfTabs+1));
			buf.append("<default></default>\n");

		}

		if (getLength() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<length>"+getLength()+"</length>\n");

		}

		if (getXPath() != null &&
				getXPath().trim().length() > 0) {

			buf.append(addTab(numOfTabs+1));
			buf.append("<xpath>"+BeanUtility.preserveXML(getXPath())+"</xpath>\n");

		}

		buf.append(addTab(numOfTabs+1));
		buf.append("<blank>"+isBlank()+"</blank>\n");

		buf.append(addTab(numOfTabs+1));
		buf.append("<define>"+isDefined()+"</define>\n");

		buf.append(addTab(numOfTabs+1));
		// obtain has no branch for calc, so this flag is not restored when the output is read
		// back.
		buf.append("<calc>"+isCalcField()+"</calc>\n");

		buf.append(addTab(numOfTabs));
		buf.append("</field>\n");

		return buf.toString();
	}

	/**
	 * Copies every descriptive property from another instance by assignment; util, the unicode
	 * flag, bordered and colspan keep their own values, and a null argument changes nothing.
	 */
	public void wrap(TbField field) {

		if (field == null) return;

		this.fieldName = field.fieldName;
		this.fieldType = field.fieldType;
		this.label = field.label;
		this.format = field.format;
		this.seqno = field.seqno;
		this.value = field.value;
		this.startIdx = field.startIdx;
		this.endIdx = field.endIdx;
		this.line = field.line;
		this.header = field.header;
		this.defined = field.defined;
		this.blank = field.blank;
		this.defaultValue = field.defaultValue;
		this.calcfield = field.calcfield;
		this.length = field.length;
		this.alignment = field.alignment;
		this.xpath = field.xpath;
		this.quotable = field.quotable;	
		this.precision = field.precision;
		this.scale = field.scale;

	}	

}
