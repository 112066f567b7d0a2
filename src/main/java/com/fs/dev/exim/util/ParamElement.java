package com.fs.dev.exim.util;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ParamElement adalah kelas untuk membentuk parameter 
 * yang umum digunakan untuk keperluan akses database
 */
public class ParamElement implements Cloneable, Serializable {

	private String name = null;		// nama parameter
	private String type = null;		// tipe data
	private Object value = null;	// data
	private String caption = null;	// header caption
	private String picture = null;	// format text
	private int decimal = 0;
	private boolean array = false;
	private String delimiter = null;
	private int skip = 0;
	private String defaultValue = null;
	/**
	 * Snapshot parsed from the same element and used by reset(). It is null after the empty
	 * constructor, with copy=false, and after clear(); reset() then does nothing.
	 */
	private ParamElement copier = null;
	
	/**
	 * protected constructor
	 * gunakan new ParamElement(root)
	 * untuk intansiasi
	 */
	protected ParamElement(Element root, boolean copy) {
		init(root);
		if (copy) {
			// The snapshot is built with copy=false so it has no snapshot of its own. Without
			// that, the two constructors would call each other endlessly.
			this.copier = new ParamElement(root, false);
		}
	}
	
	/**
	 * empty constructor
	 */
	public ParamElement() {
		super();
	}
	
	/**
	 * constructor
	 */
	public ParamElement(Element root) {
		this(root, true);
	}

	/**
	 * <pre><code>
	 * params nilai default
	 * <param name="param1" type="String">value</param>
	 * <param name="param2" type="String" value="value" />
	 * <param name="param3" type="String"><value>value</value></param>
	 * </code></pre>
	 * inisialisasi parameter
	 */
	protected void init(Element root) {
		// Attributes are read first, so a value or default given as child content overrides the
		// value or default attribute.
		initAttributes(root);
		NodeList list = root.getChildNodes();
		Node child;
		// Children are applied in document order, and each non-blank text node or value element
		// replaces value, so the last one wins. Whitespace-only text nodes are skipped.
		for (int i = 0; i < list.getLength(); i++) {
			child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("value") 
						&& child.getFirstChild() != null) {
					this.setValue(child.getFirstChild().getNodeValue());
				}
				if (child.getNodeName().equals("default") 
						&& child.getFirstChild() != null) {
					this.setDefaultValue(child.getFirstChild().getNodeValue());
				}
			} else if (child.getNodeType() == Node.TEXT_NODE
					&& child.getNodeValue().trim().length() > 0) {
				this.setValue(child.getNodeValue());
			}
		}
	}
	
	/**
	 * <pre>
	 * name="nama"
	 * type="tipe data"
	 * caption="judul"
	 * picture="999999"
	 * decimal="digit"
	 * skip="jumlah_bar"
	 * array="true|false"
	 * default="value"
	 * </pre>
	 * inisialisasi atribut parameter
	 */
	protected void initAttributes(Element root) {
		// DOM getAttribute returns "" for a missing attribute, so a missing and an empty attribute
		// both leave the field's current value.
		String attr = root.getAttribute("name");
		if (attr != null && !attr.equals("")) {
			this.name = attr;
		}
		attr = root.getAttribute("type");
		if (attr != null && !attr.equals("")) {
			this.type = attr;
		}
		attr = root.getAttribute("value"); // bisa diambil langsung dari atribut 
		if (attr != null && !attr.equals("")) {
			this.value = attr;
		}
		attr = root.getAttribute("caption");
		if (attr != null && !attr.equals("")) {
			this.caption = attr;
		}
		attr = root.getAttribute("picture");
		if (attr != null && !attr.equals("")) {
			this.picture = attr;
		}
		attr = root.getAttribute("array");
		if (attr != null && !attr.equals("")) {
			// Only "true", in any letter case, gives true; any other text gives false.
			this.array = Boolean.valueOf(attr).booleanValue();
		}
		attr = root.getAttribute("delimiter");
		if (attr != null && !attr.equals("")) {
			this.delimiter = attr;
		}
		attr = root.getAttribute("decimal");
		if (attr != null && !attr.equals("")) {
			// A non-numeric value is ignored and the field keeps its previous value, e.g.
			// decimal="2x" leaves 0 on a fresh object.
			try {
				this.decimal = Integer.parseInt(attr);
			} catch (Exception ex) {}
		}
		attr = root.getAttribute("skip");
		if (attr != null && !attr.equals("")) {
			try {
				this.skip = Integer.parseInt(attr);
			} catch (Exception ex) {}
		}
		attr = root.getAttribute("default");
		if (attr != null && !attr.equals("")) {
			this.defaultValue = attr;
		}
	}
	
	/**
	 * bersihkan data
	 */
	public void clear() {
		this.name = null;
		this.type = null;
		this.value = null;
		this.caption = null;
		this.picture = null;
		this.decimal = 0;
		this.array = false;
		this.delimiter = null;
		this.skip = 0;
		this.defaultValue = null;
		this.copier = null;
	}
	
	/** 
	 * kloning 
	 */
	public Object clone() {
		try {
			// Shallow copy: the clone shares value and the copier snapshot with this object, so
			// reset() on either restores from the same snapshot.
			ParamElement copy = (ParamElement) super.clone();
			return copy;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		// Reached only if cloning is refused, which implementing Cloneable rules out.
		return null;
	}
	
	/**
	 * <xmp>
	 * <param name="nama param" type="CHAR" caption="judul" picture="text"
	 *        decimal="2"></param>
	 * </xmp>
	 * membuat param
	 */
	public Element createElement(Document doc) throws Exception {
		if (doc == null) return null;
		Element el = doc.createElement("param");
		el.setAttribute("name", this.name);
		el.setAttribute("type", this.type);
		if (this.caption != null) 
			el.setAttribute("caption", this.caption);
		if (this.picture != null)
			el.setAttribute("picture", this.picture);
		// Zero or negative decimal and skip are left out. Array and delimiter are never written
		// here, unlike in toXML().
		if (this.decimal > 0) 
			el.setAttribute("decimal", ""+this.decimal);
		if (this.skip > 0)
			el.setAttribute("skip", ""+this.skip);
		if (this.value != null)
			el.setAttribute("value", ""+this.value);
		if (this.defaultValue != null) 
			el.setAttribute("default", ""+this.defaultValue);
		return el;
	}
	
	/**
	 * dapatkan judul
	 */
	public String getCaption() {
		return this.caption;
	}
	
	/**
	 * dapatkan jumlah digit decimal
	 */
	public int getDecimal() {
		return this.decimal;
	}
	
	/**
	 * dapatkan value default
	 */
	public String getDefaultValue() {
		return this.defaultValue;
	}
	
	/**
	 * dapatkan delimiter
	 */
	public String getDelimiter() {
		return this.delimiter;
	}
	
	/**
	 * dapatkan nama parameter
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * dapatkan picture parameter
	 */
	public String getPicture() {
		return this.picture;
	}
	
	/**
	 * dapatkan jumlah band yg dilewat
	 */
	public int getSkip() {
		return this.skip;
	}

	/**
	 * dapatkan tipe data parameter
	 */
	public String getType() {
		return this.type;
	}
	
	/**
	 * dapatkan value parameter
	 */
	public Object getValue() {
		return this.value;
	}
	
	/**
	 * nilai true jika type data adalah array
	 */
	public boolean isArray() {
		return this.array;
	}
	
	/**
	 * kembalikan param ke keadaan semula
	 */
	public void reset() {
		// Restores every field except array and delimiter, which keep their current values.
		if (this.copier == null)
			return;
		this.setCaption(this.copier.getCaption());
		this.setDecimal(this.copier.getDecimal());
		this.setName(this.copier.getName());
		this.setPicture(this.copier.getPicture());
		this.setType(this.copier.getType());
		this.setValue(this.copier.getValue());
		this.setDefaultValue(this.copier.getDefaultValue());
		this.setSkip(this.copier.getSkip());
	}
	
	/**
	 * set array
	 */
	public void setArray(boolean array) {
		this.array = array;
	}
	
	/**
	 * set judul
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	/**
	 * set jumlah digit desimal
	 */
	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}
	
	/**
	 * set nilai default
	 */
	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}
	
	/**
	 * set delimiter
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * set nama parameter
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * set format
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	/**
	 * set band yg dilewat
	 */
	public void setSkip(int skip) {
		this.skip = skip;
	}
	
	/**
	 * set tipe data
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * set value
	 */
	public void setValue(Object value) {
		this.value = value;
	}
	
	/**
	 * kembalikan representasi string
	 */
	public String toString() {
		return super.toString() + "{name=" + name + ",type=" + type + ",array=" 
			+ array + ",delimiter=" + delimiter + ",value=" + value + "}";
	}
	
	/**
	 * <xmp>
	 * <param name="nmaa param" type="CHAR" caption="judul" picture="text"
	 *        decimal="2"></param>
	 * </xmp>
	 * membuat param dlm format xml
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<param name=\"" + BeanUtility.preserveXML(String.valueOf(name)) + "\"");
		buf.append(" type=\"" + BeanUtility.preserveXML(String.valueOf(type)) + "\"");
		if (caption != null) {
			buf.append(" caption=\"" + BeanUtility.preserveXML(caption) + "\"");
		}
		if (picture != null) {
			buf.append(" picture=\"" + BeanUtility.preserveXML(picture) + "\"");
		}
		// Decimal, skip and array are always written, even at 0 or false, so this output differs
		// from createElement() for the same object.
		buf.append(" decimal=\"" + decimal + "\"");
		buf.append(" skip=\"" + skip + "\"");
		buf.append(" array=\"" + array + "\"");
		// A null or blank delimiter is left out.
		if (delimiter != null && delimiter.trim().length() > 0) {
			buf.append(" delimiter=\"" + BeanUtility.preserveXML(delimiter) + "\"");
		}
		if (value != null) {
			buf.append(" value=\"" + BeanUtility.preserveXML(String.valueOf(value)) + "\"");
		}
		if (defaultValue != null) {
			buf.append(" default=\"" + BeanUtility.preserveXML(defaultValue) + "\"");
		}
		buf.append("/>");
		return buf.toString();
	}
}
