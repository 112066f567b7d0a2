/*
 * ItemElement holds the settings of one import or export item, read from an XML element and
 * written back as one. The Element constructor calls init, which reads the item's attributes
 * through initAttributes. It then reads each child element by tag name into a field, a nested
 * StatementElement or FiltersElement, or the properties map, and finally copies source into
 * tempfile and joins any script blocks. createElement reverses this into an "item" element,
 * writing some values always and others only when set or positive. clear, reset and obtain pass
 * through to the statement, precedent and poster blocks, while clone deep-copies statement,
 * filters and properties.
 */
package com.fs.dev.exim.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Mutable settings bean for one item. The statement blocks are public fields, while all other
 * settings go through getters and setters.
 */
public class ItemElement implements Cloneable, Serializable {
	/**
	 * type and title come from attributes of the item element, the other strings in this group
	 * from child elements of the same name. Each stays null when the attribute is absent or blank,
	 * or when the child element has no content.
	 */
	private String type = null;
	private String title = null;
	private String source = null;
	private String target = null;
	private String schema = null;
	private String path = null;
	private String xpath = null;
	private String delimiter = null;
	/**
	 * Defaults hold when the matching child element is missing or empty: skip 0, header true,
	 * unicode and verify false. A skip value that is not an integer prints a stack trace and
	 * leaves the old value.
	 */
	private int skip = 0;
	private boolean header = true;
	private boolean unicode = false;
	private boolean verify = false;

	/**
	 * Read from child elements; exception is read into exceptioner further down, under the tag
	 * name exception. Each is written back only when non-null.
	 */
	private String encoding = null;
	private String decoding = null;
	private String handler = null;
	private String naming = null;
	private String outpath = null;
	private String observer = null;
	
	/**
	 * Defaults to true and, like the other boolean flags, is always written by createElement, so a
	 * reread restores it.
	 */
	private boolean checking = true;
	
	/**
	 * Nested statement blocks, each built from the child element whose tag matches and null when
	 * that element is absent. clear, reset and obtain reach only statement, precedent and poster.
	 * clone deep-copies only statement, so the clone shares precedent, poster, before and after
	 * with the original.
	 */
	public StatementElement statement;
	public FiltersElement filters; 
	public StatementElement precedent; 
	public StatementElement poster; 
	public StatementElement before; 
	public StatementElement after;
	
	/**
	 * confirm, upload, tempfile and uploadedfile are never written by createElement. upload comes
	 * from an attribute and tempfile is set from source at the end of init. confirm and
	 * uploadedfile change only through their setters.
	 */
	private boolean confirm = true;
	private boolean upload = false;
	private String tempfile = null;
	private String headschema = null;
	private String uploadedfile = null;

	/**
	 * -1 stays when no sheet element is read; createElement writes the sheet only when it is above
	 * 0.
	 */
	private int sheet = -1; 	// sheet index to load 
	private String sheetname = null; // sheet name to load 
	/**
	 * Raw map of String names to String values, filled by initProperties and lazily created by
	 * getProperties. createPropertiesElement casts each key and value to String, so a non-String
	 * entry makes it throw ClassCastException.
	 */
	private Map properties = null;
	private String reader = null;
	private String template = null;
	private String writer = null;
	
	private boolean allowEncoding = false;
	/**
	 * 0 means unset: createElement writes template-rows and template-page only when they are above
	 * 0.
	 */
	private int templateRows = 0;
	private int templatePage = 0;
	private String querier; 
	private boolean nullable = true;
	private boolean abandon = false;
	private boolean quotable = true;
	private String executer = null;
	private String repeater = null;
	private String exceptioner = null;
	
	/**
	 * Read from and written to the append element.
	 */
	private boolean appended = false;
	private String groupname = null;
	/**
	 * name, reference and formatfname come from attributes, reference under the name refer.
	 * groupname has no XML form and changes only through setGroupname.
	 */
	private String name = null;
	private String reference = null; // refer to an existing item
	private boolean postaway = false;
	/**
	 * -1 means unset; createElement writes autoflush only when it is above 0.
	 */
	private int autoflush = -1;
	private boolean selected = true;
	private String provider = null;	// parameter provider
	private String keying = null;	// parameter key
	private boolean usagekey = false;
	private String typing = null;
	private String action = null;
	
	/**
	 * Read from attributes, but createElement writes them back only when naming is non-null. An
	 * item without naming keeps whatever defaults a reread gives.
	 */
	private boolean currenting = true;
	private boolean timing = true;
	private boolean randomize = true;
	/**
	 * Read with getAttributeNode, so an attribute that is present but empty is kept as an empty
	 * string rather than left null.
	 */
	private String separator = null;
	
	/**
	 * style, reportable and the three tag names are skipped by createElement when null or blank.
	 * xmlEncoding is skipped only when null.
	 */
	private String style = null;
	private String reportable = null;
	private String includedPages = null;
	private String rootTag = null;
	private String rowTag = null;
	private String elementTag = null;
	private String xmlEncoding = null;
	private String logpath = null; 
	private boolean resized = false;
	private String picture = null;
	private boolean cancelStyle = false;
	private boolean cloneStyle = true;
	/**
	 * Each holds the text of all start-scripts or end-scripts children, joined by newlines in
	 * document order.
	 */
	private String startScripts = null;
	private String endScripts = null;
	private boolean verifySheetName = true;
	
	/**
	 * Kept as text even though isFormatfilename reads it as a flag. createElement writes it only
	 * inside the naming block, and only when it is not blank.
	 */
	private String formatfname = null; // format file name
	private String suffix = null; // file suffix

	
	/**
	 * Leaves every field at its declared default, to be filled through the setters.
	 */
	public ItemElement() {		
	}
	/**
	 * Reads all settings from root through init. root must be non-null, because init calls methods
	 * on it straight away.
	 */
	public ItemElement(Element root) {
		init(root);
	}
	
	
	/**
	 * Returns true only for "true" in any case. null, "yes" and "1" all give false, so a missing
	 * value counts as false.
	 */
	public static boolean parseBoolean(String value) {
		if(value == null) return false;
		return Boolean.valueOf(value).booleanValue();
	}
	
	/**
	 * Returns null both for a null doc and for a null or empty map, and createElement then adds no
	 * properties element. Each entry becomes a property child with name and value attributes, in
	 * HashMap iteration order, which need not match the order the entries were read in.
	 */
	protected Element createPropertiesElement(Document doc) throws Exception {
		if(doc == null) return null;
		Element result = null;
		
		if(properties != null && properties.size() > 0) {
			result = doc.createElement("properties");
			Iterator it = properties.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				String value = (String)properties.get(key);
				Element element = doc.createElement("property");
				element.setAttribute("name", key);				
				element.setAttribute("value", value);
				result.appendChild(element);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Attributes are read first, then each element child in document order; text, comment and
	 * other non-element nodes are ignored. Each value is the node value of the child's first node
	 * only, so an empty element such as <source/> leaves the field as it was. Repeated tags
	 * overwrite earlier values, except start-scripts and end-scripts, which accumulate. Tags not
	 * listed are ignored.
	 */
	protected void init(Element root) {
		initAttributes(root);
		
		// Collect all start-scripts and end-scripts text and are only applied after the loop, so
		// fields stay untouched when no such element has content.
		StringBuilder buf1 = null;
		StringBuilder buf2 = null;
		NodeList children = root.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				if(child.getNodeName().equals("source")) {
					if(child.getFirstChild() != null) {
						setSource(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("suffix")) {
					if(child.getFirstChild() != null) {
						setSuffix(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("target")) {
					if(child.getFirstChild() != null) {
						setTarget(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("schema")) {
					if(child.getFirstChild() != null) {
						setSchema(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("path")) {
					if(child.getFirstChild() != null) {
						setPath(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("xpath")) {
					if(child.getFirstChild() != null) {
						setXPath(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("delimiter")) {
					if(child.getFirstChild() != null) {
						setDelimiter(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("skip")) {
					// A value such as "ten" throws NumberFormatException, which is printed and
					// swallowed, so skip keeps its previous value.
					if(child.getFirstChild() != null) {
						try{
						setSkip(Integer.parseInt(child.getFirstChild().getNodeValue()));
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}else if(child.getNodeName().equals("header")) {
					// Boolean.valueOf gives true only for "true" in any case, so
					// <header>yes</header> sets header to false rather than leaving the default
					// true.
					if(child.getFirstChild() != null) {
						setHeader(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("unicode")) {
					if(child.getFirstChild() != null) {
						setUnicode(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("verify")) {
					if(child.getFirstChild() != null) {
						setVerify(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("checking")) {
					if(child.getFirstChild() != null) {
						setChecking(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("allow-encoding")) {
					if(child.getFirstChild() != null) {
						setAllowEncoding(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("nullable")) {
					if(child.getFirstChild() != null) {
						setNullable(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("abandon")) {
					if(child.getFirstChild() != null) {
						setAbandon(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("append")) {
					if(child.getFirstChild() != null) {
						setAppended(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("postaway")) {
					if(child.getFirstChild() != null) {
						setPostaway(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("quotable")) {
					if(child.getFirstChild() != null) {
						setQuotable(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("encoding")) {
					if(child.getFirstChild() != null) {
						setEncoding(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("decoding")) {
					if(child.getFirstChild() != null) {
						setDecoding(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("handler")) {
					if(child.getFirstChild() != null) {
						setHandler(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("observer")) {
					if(child.getFirstChild() != null) {
						setObserver(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("outpath")) {
					if(child.getFirstChild() != null) {
						setOutpath(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("logpath")) {
					if(child.getFirstChild() != null) {
						setLogPath(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("head-schema")) {
					if(child.getFirstChild() != null) {
						setHeadSchema(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("reader")) {
					if(child.getFirstChild() != null) {
						setReader(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("writer")) {
					if(child.getFirstChild() != null) {
						setWriter(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("executer")) {
					if(child.getFirstChild() != null) {
						setExecuter(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("repeater")) {
					if(child.getFirstChild() != null) {
						setRepeater(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("exception")) {
					if(child.getFirstChild() != null) {
						setExceptioner(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("template")) {
					if(child.getFirstChild() != null) {
						setTemplate(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("provider")) {
					if(child.getFirstChild() != null) {
						setProvider(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("typing")) {
					if(child.getFirstChild() != null) {
						setTyping(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("keying")) {
					if(child.getFirstChild() != null) {
						setKeying(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("action")) {
					if(child.getFirstChild() != null) {
						setAction(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("usagekey")) {
					if(child.getFirstChild() != null) {
						setUsagekey(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("selected")) {
					if(child.getFirstChild() != null) {
						setSelected(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("resize")) {
					if(child.getFirstChild() != null) {
						setResized(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("cancelstyle")) {
					if(child.getFirstChild() != null) {
						setCancelStyle(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("clonestyle")) {
					if(child.getFirstChild() != null) {
						setCloneStyle(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}else if(child.getNodeName().equals("sheet")) {
					if(child.getFirstChild() != null) {
						try{
							setSheet(Integer.parseInt(child.getFirstChild().getNodeValue()));
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}else if(child.getNodeName().equals("autoflush")) {
					if(child.getFirstChild() != null) {
						try{
							setAutoFlush(Integer.parseInt(child.getFirstChild().getNodeValue()));
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}else if(child.getNodeName().equals("sheetname")) {
					if(child.getFirstChild() != null) {
						setSheetname(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("template-rows")) {
					if(child.getFirstChild() != null) {
						try{
							setTemplateRows(Integer.parseInt(child.getFirstChild().getNodeValue()));
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}else if(child.getNodeName().equals("template-page")) {
					if(child.getFirstChild() != null) {
						try{
							setTemplatePage(Integer.parseInt(child.getFirstChild().getNodeValue()));
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}else if(child.getNodeName().equals("include-pages")) {
					if(child.getFirstChild() != null) {
						setIncludedPages(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("querier")) {
					if(child.getFirstChild() != null) {
						setQuerier(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("style")) {
					if(child.getFirstChild() != null) {
						setStyle(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("reportable")) {
					if(child.getFirstChild() != null) {
						setReportable(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("roottag")) {
					if(child.getFirstChild() != null) {
						setRootTag(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("rowtag")) {
					if(child.getFirstChild() != null) {
						setRowTag(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("elementtag")) {
					if(child.getFirstChild() != null) {
						setElementTag(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("xmlencoding")) {
					if(child.getFirstChild() != null) {
						setXMLEncoding(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("statement")) {
					statement = new StatementElement((Element)child, child.getNodeName());
				}else if(child.getNodeName().equals("filters")) {
					filters = new FiltersElement((Element)child);
				}else if(child.getNodeName().equals("pre-statement")) {
					precedent = new StatementElement((Element)child, child.getNodeName());
				}else if(child.getNodeName().equals("post-statement")) {
					poster = new StatementElement((Element)child, child.getNodeName());
				}else if(child.getNodeName().equals("before-statement")) {
					before = new StatementElement((Element)child, child.getNodeName());
				}else if(child.getNodeName().equals("after-statement")) {
					after = new StatementElement((Element)child, child.getNodeName());
				}else if(child.getNodeName().equals("properties")) {
					initProperties((Element)child);
				}else if(child.getNodeName().equals("start-scripts")) {
					// Blocks are joined with a newline between them. For example, two
					// start-scripts elements holding "a" and "b" give startScripts "a\nb".
					if(child.getFirstChild() != null) {
						if(buf1 == null) {
							buf1 = new StringBuilder();
						}
						// The separator is added only once the buffer holds text, so the first
						// block is not preceded by a newline.
						if(buf1.length() > 0) {
							buf1.append("\n");
						}
						buf1.append(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("end-scripts")) {
					if(child.getFirstChild() != null) {
						if(buf2 == null) {
							buf2 = new StringBuilder();
						}
						if(buf2.length() > 0) {
							buf2.append("\n");
						}
						buf2.append(child.getFirstChild().getNodeValue());
					}
				}else if(child.getNodeName().equals("verifysheetname")) {
					if(child.getFirstChild() != null) {
						setVerifySheetName(Boolean.valueOf(child.getFirstChild().getNodeValue()).booleanValue());
					}
				}
			} 
		}
		// Takes whatever source holds after the loop, so with no source child tempfile becomes
		// null. Later calls to setSource do not update tempfile.
		setTempfile(getSource());// set the temp filename to be source file
		if(buf1 != null) {
			setStartScripts(buf1.toString());
		}
		if(buf2 != null) {
			setEndScripts(buf2.toString());
		}
	}
	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so each trim check treats
	 * both a missing attribute and a whitespace-only one as absent. In either case the field keeps
	 * its default.
	 */
	protected void initAttributes(Element root) {
		String attr = root.getAttribute("type");
		if(attr != null && attr.trim().length() > 0) {
			type = attr;
		}
		
		attr = root.getAttribute("title");
		if(attr != null && attr.trim().length() > 0) {
			title = attr;
		}
		
		attr = root.getAttribute("naming");
		if(attr != null && attr.trim().length() > 0) {
			naming = attr;
		}
				
		attr = root.getAttribute("timing");
		if(attr != null && attr.trim().length() > 0) {
			// Boolean.valueOf(String) is unboxed here; any text other than "true" in any case sets
			// timing to false.
			setTiming(Boolean.valueOf(attr));
		}
		attr = root.getAttribute("currenting");
		if(attr != null && attr.trim().length() > 0) {
			setCurrenting(Boolean.valueOf(attr).booleanValue());
		}
		
		attr = root.getAttribute("randomize");
		if(attr != null && attr.trim().length() > 0) {
			setRandomize(Boolean.valueOf(attr));
		}
		
		// getAttributeNode returns null only when the attribute is absent. A present but empty
		// separator or picture is therefore stored as an empty string, unlike the trimmed
		// attributes above.
		Attr atr = root.getAttributeNode("separator");
		if(atr != null) {
			separator = atr.getNodeValue();
		}
		
		atr = root.getAttributeNode("picture");
		if(atr != null) {
			picture = atr.getNodeValue();
		}
		
		attr = root.getAttribute("upload");
		if(attr != null && attr.trim().length() > 0) {
			setUpload(Boolean.valueOf(attr).booleanValue());
		}
		
		attr = root.getAttribute("name");
		if(attr != null && attr.trim().length() > 0) {
			name = attr;
		}
		
		attr = root.getAttribute("refer");
		if(attr != null && attr.trim().length() > 0) {
			reference = attr;
		}
		
		attr = root.getAttribute("formatfname");
		if(attr != null && attr.trim().length() > 0) {
			formatfname = attr;
		}
	}

	/**
	 * The map is emptied before reading, so entries from an earlier call or from getProperties
	 * callers are dropped. A repeated name keeps the last value. Because getAttribute returns an
	 * empty string for a missing attribute, a property without a value attribute is stored with an
	 * empty value.
	 */
	protected void initProperties(Element root) {
		if(properties == null) {
			properties = new HashMap();
		}
		properties.clear();
		
		NodeList children = root.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				if(child.getNodeName().equals("property")) {
					Element ce = (Element)child;
					String name = ce.getAttribute("name");
					String value = ce.getAttribute("value");
					if(name != null && value != null) {
						properties.put(name, value);
					}
				}
			}
		}
	}

	
	/**
	 * Passes on to statement, precedent and poster only; before, after, filters and properties are
	 * left unchanged.
	 */
	public void clear() {
		if(statement != null) statement.clear();
		
		if(precedent != null) precedent.clear();
		
		if(poster != null) poster.clear();
	}
	/**
	 * super.clone copies every field shallowly, after which statement and filters are replaced by
	 * their own clones. The properties map is rebuilt as a new instance of the same class holding
	 * the same entries. If that reflective construction fails, the exception is swallowed and the
	 * clone keeps the original's map object. The method returns null only on
	 * CloneNotSupportedException, which Object.clone does not throw here because the class
	 * implements Cloneable.
	 */
	public Object clone() {
		try{
			ItemElement aobject = (ItemElement)super.clone();
			if(statement != null) {
				aobject.statement = (StatementElement)statement.clone();
			}
			if(filters != null) {
				aobject.filters = (FiltersElement)filters.clone();
			}
			if(properties != null) {
				try {
					aobject.properties = (Map)properties.getClass().newInstance();
					aobject.properties.putAll(properties);
				} catch(Exception ex) {
					// IGNORE EXCEPTION
				}
			}
			
			return aobject;
		}catch(CloneNotSupportedException ex){
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns null for a null doc, otherwise a new item element not yet attached to doc.
	 * Attributes come first, then simple children, the nested statement and filters elements, the
	 * scripts, verifysheetname and properties. init matches children by tag name, so this order
	 * does not matter when reading back.
	 */
	public Element createElement(Document doc) throws Exception {
		if(doc == null) return null;
		
		Element result = doc.createElement("item");
		if(name != null) {
			result.setAttribute("name", name); 
		}
		if(type != null) {
			result.setAttribute("type", type);
		}
		if(title != null) {
			result.setAttribute("title", title);
		}
		// timing, currenting, randomize, separator, picture and formatfname are written only when
		// naming is set. A null separator is written as "", which initAttributes reads back as an
		// empty string rather than null.
		if(naming != null) {
			result.setAttribute("naming", naming);
			
			result.setAttribute("timing", String.valueOf(timing));
			result.setAttribute("currenting", String.valueOf(currenting));
			result.setAttribute("randomize", String.valueOf(randomize));
			result.setAttribute("separator", (separator == null) ? "" : separator); 
			result.setAttribute("picture", (picture == null) ? "" : picture); 
			if(formatfname != null && formatfname.trim().length() > 0) {
				result.setAttribute("formatfname", formatfname);
			}
		}
		if(reference != null) {
			result.setAttribute("refer", reference);
		}
		
		Element element = null;
		Text text = null;
		if(source != null) {
			element = doc.createElement("source");
			text = doc.createTextNode(source);
			element.appendChild(text);
			result.appendChild(element);
		}
		if(target != null) {
			element = doc.createElement("target");
			text = doc.createTextNode(target);
			element.appendChild(text);
			result.appendChild(element);
		}
		if(schema != null) {
			element = doc.createElement("schema");
			text = doc.createTextNode(schema);
			element.appendChild(text);
			result.appendChild(element);
		}
		if(path != null) {
			element = doc.createElement("path");
			text = doc.createTextNode(path);
			element.appendChild(text);
			result.appendChild(element);
		}
		if(xpath != null) {
			element = doc.createElement("xpath");
			text = doc.createTextNode(xpath);
			element.appendChild(text);
			result.appendChild(element);
		}
		if(delimiter != null) {
			element = doc.createElement("delimiter");
			text = doc.createTextNode(delimiter);
			element.appendChild(text);   
			result.appendChild(element);
		}
		
		// skip and every boolean flag below are written unconditionally, so a reread through init
		// restores them even when they hold their defaults.
		element = doc.createElement("skip");
		text = doc.createTextNode(String.valueOf(skip));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("header");
		text = doc.createTextNode(String.valueOf(header));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("selected");
		text = doc.createTextNode(String.valueOf(selected));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("unicode");
		text = doc.createTextNode(String.valueOf(unicode));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("verify");
		text = doc.createTextNode(String.valueOf(verify));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("checking");
		text = doc.createTextNode(String.valueOf(checking));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("allow-encoding");
		text = doc.createTextNode(String.valueOf(allowEncoding));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("nullable");
		text = doc.createTextNode(String.valueOf(nullable));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("abandon");
		text = doc.createTextNode(String.valueOf(abandon));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("quotable");
		text = doc.createTextNode(String.valueOf(quotable));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("append");
		text = doc.createTextNode(String.valueOf(appended));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("postaway");
		text = doc.createTextNode(String.valueOf(postaway));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("usagekey");
		text = doc.createTextNode(String.valueOf(usagekey));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("resize");
		text = doc.createTextNode(String.valueOf(resized));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("cancelstyle");
		text = doc.createTextNode(String.valueOf(cancelStyle));
		element.appendChild(text);   
		result.appendChild(element);
		
		element = doc.createElement("clonestyle");
		text = doc.createTextNode(String.valueOf(cloneStyle));
		element.appendChild(text);   
		result.appendChild(element);
				
		// Written only when above 0, so the default -1 and an explicit 0 both leave the element
		// out and a reread keeps -1.
		if(getAutoFlush() > 0){
			element = doc.createElement("autoflush");
			text = doc.createTextNode(String.valueOf(autoflush));
			element.appendChild(text);   
			result.appendChild(element);
		}
		
		if(encoding != null) {
			element = doc.createElement("encoding");
			text = doc.createTextNode(encoding);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(decoding != null) {
			element = doc.createElement("decoding");
			text = doc.createTextNode(decoding);
			element.appendChild(text);   
			result.appendChild(element);
		}
		
		if(handler != null) {
			element = doc.createElement("handler");
			text = doc.createTextNode(handler);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(observer != null) {
			element = doc.createElement("observer");
			text = doc.createTextNode(observer);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(outpath != null) {
			element = doc.createElement("outpath");
			text = doc.createTextNode(outpath);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(logpath != null) {
			element = doc.createElement("logpath");
			text = doc.createTextNode(logpath);
			element.appendChild(text);   
			result.appendChild(element);
		}
		// A sheet of 0 is left out like the default -1, so reading the output back gives -1 for
		// either value.
		if(sheet > 0) {
			element = doc.createElement("sheet");
			text = doc.createTextNode(String.valueOf(sheet));
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(sheetname != null) {
			element = doc.createElement("sheetname");
			text = doc.createTextNode(sheetname);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(template != null) {
			element = doc.createElement("template");
			text = doc.createTextNode(template);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(templateRows > 0) {
			element = doc.createElement("template-rows");
			text = doc.createTextNode(String.valueOf(templateRows));
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(templatePage > 0) {
			element = doc.createElement("template-page");
			text = doc.createTextNode(String.valueOf(templatePage));
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(includedPages != null) {
			element = doc.createElement("include-pages");
			text = doc.createTextNode(String.valueOf(includedPages));
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(reader != null) {
			element = doc.createElement("reader");
			text = doc.createTextNode(reader);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(executer != null) {
			element = doc.createElement("executer");
			text = doc.createTextNode(executer);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(repeater != null) {
			element = doc.createElement("repeater");
			text = doc.createTextNode(repeater);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(querier != null) {
			element = doc.createElement("querier");
			text = doc.createTextNode(querier);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(suffix != null) {
			element = doc.createElement("suffix");
			text = doc.createTextNode(suffix);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(exceptioner != null) {
			element = doc.createElement("exception");
			text = doc.createTextNode(exceptioner);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(headschema != null) {
			element = doc.createElement("head-schema");
			text = doc.createTextNode(headschema);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(writer != null) {
			element = doc.createElement("writer");
			text = doc.createTextNode(writer);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(provider != null) {
			element = doc.createElement("provider");
			text = doc.createTextNode(provider);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(keying != null) {
			element = doc.createElement("keying");
			text = doc.createTextNode(keying);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(typing != null) {
			element = doc.createElement("typing");
			text = doc.createTextNode(typing);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(action != null) {
			element = doc.createElement("action");
			text = doc.createTextNode(action);
			element.appendChild(text);   
			result.appendChild(element);
		}
		// Blank strings are skipped for these five tags, while the other string fields are written
		// whenever non-null.
		if(style != null && style.trim().length() > 0) {
			element = doc.createElement("style");
			text = doc.createTextNode(style);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(reportable != null && reportable.trim().length() > 0) {
			element = doc.createElement("reportable");
			text = doc.createTextNode(reportable);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(rootTag != null && rootTag.trim().length() > 0) {
			element = doc.createElement("roottag");
			text = doc.createTextNode(rootTag);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(rowTag != null && rowTag.trim().length() > 0) {
			element = doc.createElement("rowtag");
			text = doc.createTextNode(rowTag);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(elementTag != null && elementTag.trim().length() > 0) {
			element = doc.createElement("elementtag");
			text = doc.createTextNode(elementTag);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(xmlEncoding != null) {
			element = doc.createElement("xmlencoding");
			text = doc.createTextNode(xmlEncoding);
			element.appendChild(text);   
			result.appendChild(element);
		}
		// The nested objects build their own elements, and a null result from any of them is
		// skipped instead of appended.
		if(statement != null) {
			element = statement.createElement(doc);
			if(element != null) result.appendChild(element);
		}
		if(precedent != null){
			element = precedent.createElement(doc);
			if(element != null) result.appendChild(element);
		}
		if(poster != null){
			element = poster.createElement(doc);
			if(element != null) result.appendChild(element);
		}
		if(before != null){
			element = before.createElement(doc);
			if(element != null) result.appendChild(element);
		}
		if(after != null){
			element = after.createElement(doc);
			if(element != null) result.appendChild(element);
		}
		if(filters != null){
			element = filters.createElement(doc);
			if(element != null) result.appendChild(element);
		}
		
		if(startScripts != null) {
			element = doc.createElement("start-scripts");
			text = doc.createTextNode(startScripts);
			element.appendChild(text);   
			result.appendChild(element);
		}
		if(endScripts != null) {
			element = doc.createElement("end-scripts");
			text = doc.createTextNode(endScripts);
			element.appendChild(text);   
			result.appendChild(element);
		}
		
		element = doc.createElement("verifysheetname");
		text = doc.createTextNode(String.valueOf(verifySheetName));
		element.appendChild(text);   
		result.appendChild(element);
		
		Element prop = createPropertiesElement(doc);
		if(prop != null) {
			result.appendChild(prop);
		}
		
		return result;
	}
	
	public String getAction() {
		return action;
	}
	public int getAutoFlush(){
		return autoflush;
	}
	public String getDecoding() {
		return decoding;
	}
	public String getDelimiter() {
		return delimiter;
	}
	public String getElementTag(){
		return elementTag;
	}
	public String getEncoding(){
		return encoding;
	}
	public String getEndScripts() {
		return endScripts;
	}
	public String getExceptioner(){
		return exceptioner;
	}
	public String getExecuter(){
		return executer;
	}
	public String getFormatfilename() {
		return formatfname;
	}
	public String getGroupname(){
		return groupname;
	}
	public String getHandler(){
		return handler;
	}
	public String getHeadSchema() {
		return headschema;
	}
	public String getIncludedPages(){
		return includedPages;
	}
	public String getKeying(){
		return keying;
	}
	public String getLogPath(){
		return logpath;
	}
	public String getName(){
		return name;
	}
	public String getNaming() {
		return naming;
	}
	public String getObserver(){
		return observer;
	}
	public String getOutpath(){
		return outpath;
	}
	public String getPath() {
		return path;
	}
	public String getPicture() {
		return picture;
	}
	/**
	 * Creates the map on first use and returns it directly, so a caller's changes show up in
	 * createElement and clone. Entries should be Strings, because createPropertiesElement casts
	 * them.
	 */
	public Map getProperties() {
		if(properties == null) {
			properties = new HashMap();
		}
		return properties;
	}
	public String getProvider() {
		return provider;
	}
	public String getQuerier() {
		return querier;
	}
	public String getReader(){
		return reader;
	}
	public String getReference() {
		return reference;
	}
	public String getRepeater(){
		return repeater;
	}
	public String getReportable(){
		return reportable;
	}
	public String getRootTag(){
		return rootTag;
	}
	public String getRowTag(){
		return rowTag;
	}
	public String getSchema() {
		return schema;
	}
	public String getSeparator() {
		return separator;
	}
	/**
	 * Returns -1 when no sheet element was read or when its value failed to parse as an integer.
	 */
	public int getSheet(){
		return sheet;
	}
	public String getSheetname(){
		return sheetname;
	}
	public int getSkip() {
		return skip;
	}
	public String getSource() {
		return source;
	}
	public String getStartScripts() {
		return startScripts;
	}
	public String getStyle(){
		return style;
	}
	public String getSuffix() {
		return suffix;
	}
	public String getTarget() {
		return target;
	}
	/**
	 * Holds the source read by init unless setTempfile changed it later.
	 */
	public String getTempfile(){
		return tempfile;
	}
	public String getTemplate(){
		return template;
	}
	public int getTemplatePage(){
		return templatePage;
	}
	public int getTemplateRows(){
		return templateRows;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public String getTyping() {
		return typing;
	}
	
	public String getUploadedFile(){
		return uploadedfile;
	}
	
	public String getWriter(){
		return writer;
	}
	
	public String getXMLEncoding(){
		return xmlEncoding;
	}
	
	public String getXPath() {
		return xpath;
	}
	public boolean isAbandon() {
		return abandon;
	}
	public boolean isAllowEncoding(){
		return allowEncoding;
	}
	public boolean isAppended(){
		return appended;
	}
	/**
	 * True for "auto" or "true" in any case; null, "yes" and other text give false. isNaming below
	 * gives the same result, since parseBoolean also accepts only "true".
	 */
	public boolean isAutoNaming(){
		if("auto".equalsIgnoreCase(getNaming()) || "true".equalsIgnoreCase(getNaming())){
			return true;
		}
		
		return false;
	}
	public boolean isCancelStyle(){
		return cancelStyle;
	}
	public boolean isChecking(){
		return checking;
	}
	public boolean isCloneStyle(){
		return cloneStyle;
	}
	public boolean isConfirm() {
		return confirm;
	}
	public boolean isCurrenting(){
		return currenting;
	}
	
	/**
	 * formatfname is kept as text, so this is true only when it equals "true" in any case. The
	 * value "report.txt" gives false.
	 */
	public boolean isFormatfilename() {
		if("true".equalsIgnoreCase(formatfname)){
			return true;
		}
		return parseBoolean(formatfname);
	}
	public boolean isHeader() {
		return header;
	}
	
	/**
	 * "Auto" returns true through the first check and "TRUE" through parseBoolean; null gives
	 * false.
	 */
	public boolean isNaming() {
		if("auto".equalsIgnoreCase(naming)) {
			return true;
		}
		return parseBoolean(naming);
	}
	public boolean isNullable() {
		return nullable;
	}
	public boolean isPostaway(){
		return postaway;
	}
	public boolean isQuotable(){
		return quotable;
	}
	public boolean isRandomize(){
		return randomize;
	}
	public boolean isResized(){
		return resized;
	}
	public boolean isSelected(){
		return selected;
	}
	public boolean isTiming(){
		return timing;
	}
	public boolean isUnicode() {
		return unicode;
	}
	public boolean isUpload() {
		return upload;
	}
	public boolean isUsagekey(){
		return usagekey;
	}
	public boolean isVerify() {
		return verify;
	}
	
	public boolean isVerifySheetName(){
		return verifySheetName;
	}
	/**
	 * Hands the same parameter to statement, precedent and poster in that order; before and after
	 * are not given it. An exception from any of them stops the rest.
	 */
	public void obtain(Parameter parameter) throws Exception{
		if(statement != null){
			statement.obtain(parameter);
		}
		if(precedent != null){
			precedent.obtain(parameter);
		}
		if(poster != null){
			poster.obtain(parameter);
		}
	}
	/**
	 * Like clear, reaches only statement, precedent and poster.
	 */
	public void reset(){
		if(statement != null) statement.reset();
		if(precedent != null) precedent.reset();
		if(poster != null) poster.reset();
	}
	public void setAbandon(boolean abandon) {
		this.abandon = abandon;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setAllowEncoding(boolean allow){
		this.allowEncoding = allow;
	}
	public void setAppended(boolean appended){
		this.appended = appended;
	}
	/**
	 * Only values above 0 are written by createElement; 0 and negatives act like unset on reread.
	 */
	public void setAutoFlush(int flushbuffer){
		this.autoflush = flushbuffer;
	}
	public void setCancelStyle(boolean cancel){
		this.cancelStyle = cancel;
	}
	public void setChecking(boolean checking){
		this.checking = checking;
	}
	public void setCloneStyle(boolean cloned){
		this.cloneStyle = cloned;
	}
	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	public void setCurrenting(boolean currenting){
		this.currenting = currenting;
	}
	public void setDecoding(String decoding) {
		this.decoding = decoding;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	public void setElementTag(String tag){
		this.elementTag = tag;
	}
	public void setEncoding(String encoding){
		this.encoding = encoding;
	}
	public void setEndScripts(String scripts) {
		this.endScripts = scripts;
	}
	
	public void setExceptioner(String exceptioner){
		this.exceptioner = exceptioner;
	}
	
	public void setExecuter(String executer){
		this.executer = executer;
	}
	/**
	 * Also read as a flag by isFormatfilename, and written only when naming is set.
	 */
	public void setFormatfilename(String formatfname) {
		this.formatfname = formatfname;
	}
	public void setGroupname(String groupname){
		this.groupname = groupname;
	}
	
	public void setHandler(String handler){
		this.handler = handler;
	}
	public void setHeader(boolean header) {
		this.header = header;
	}
	public void setHeadSchema(String schema) {
		headschema = schema;
	}
	
	public void setIncludedPages(String pages){
		this.includedPages = pages;
	}
	public void setKeying(String keying){
		this.keying = keying;
	}
	
	public void setLogPath(String path){
		this.logpath = path;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * Setting naming to non-null makes createElement also write timing, currenting, randomize,
	 * separator, picture and formatfname.
	 */
	public void setNaming(String naming) {
		this.naming = naming;
	}
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
	
	public void setObserver(String observer){
		this.observer = observer;
	}
	public void setOutpath(String outpath){
		this.outpath = outpath;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setPostaway(boolean postaway){
		this.postaway = postaway;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public void setQuerier(String querier) {
		this.querier = querier;
	}
	public void setQuotable(boolean quotable){
		this.quotable = quotable;
	}
	public void setRandomize(boolean randomize){
		this.randomize = randomize;
	}
	public void setReader(String reader){
		this.reader = reader;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public void setRepeater(String repeater){
		this.repeater = repeater;
	}
	public void setReportable(String reportable){
		this.reportable = reportable;
	}
	public void setResized(boolean resize){
		this.resized = resize;
	}
	
	public void setRootTag(String tag){
		this.rootTag = tag;
	}
	public void setRowTag(String tag){
		this.rowTag = tag;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	public void setSeparator(String separator) {
		this.separator = separator;
	}
	/**
	 * createElement writes only values above 0.
	 */
	public void setSheet(int sheet){
		this.sheet = sheet;
	}
	
	public void setSheetname(String sheetname){
		this.sheetname = sheetname;
	}
	
	public void setSkip(int skip) {
		this.skip = skip;
	}
	/**
	 * Does not update tempfile, which init copies from source only once.
	 */
	public void setSource(String source) {
		this.source = source;
	}
	public void setStartScripts(String scripts) {
		this.startScripts = scripts;
	}
	public void setStyle(String style){
		this.style = style;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public void setTempfile(String filename){
		this.tempfile = filename;
	}
	public void setTemplate(String template){
		this.template = template;
	}
	public void setTemplatePage(int pageno){
		this.templatePage = pageno;
	}
	public void setTemplateRows(int rows){
		this.templateRows = rows;
	}
	public void setTiming(boolean timing){
		this.timing = timing;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public void setTyping(String typing) {
		this.typing = typing;
	}
	public void setUnicode(boolean unicode) {
		this.unicode = unicode;
	}
	public void setUpload(boolean upload) {
		this.upload = upload;
	}
	public void setUploadedFile(String filename){
		this.uploadedfile = filename;
	}
	public void setUsagekey(boolean usagekey){
		this.usagekey = usagekey;
	}
	public void setVerify(boolean verify) {
		this.verify = verify;
	}
	public void setVerifySheetName(boolean verifySheetName){
		this.verifySheetName = verifySheetName;
	}
	
	public void setWriter(String writer) {
		this.writer = writer;
	}
	
	public void setXMLEncoding(String encoding){
		this.xmlEncoding = encoding;
	}
	
	public void setXPath(String xpath) {
		this.xpath = xpath;
	}
	
	/**
	 * Lists only some fields; statement and filters appear through their own toString.
	 */
	public String toString(){
		return new StringBuilder(String.valueOf(super.toString()))
        .append("{name=").append(name).append(",type=").append(type)
        .append(",source=").append(source).append(",target=").append(target)
        .append(",schema=").append(schema).append(",path=").append(path)
        .append(",delimiter=").append(delimiter).append(",skip=").append(skip)
        .append(",header=").append(header).append(",selected=").append(selected)
        .append(",unicode=").append(unicode).append(",refer=").append(reference)
        .append(",statement=").append(statement).append(",filters=").append(filters).append("}").toString();
	}

	/**
	 * Always returns true; no field is checked here.
	 */
	public boolean validate() throws Exception {
		return true;
	}
}
