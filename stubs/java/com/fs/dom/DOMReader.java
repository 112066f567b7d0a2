/*
 * Replaces the maker's com.fs.dom.DOMReader. Written from its callers in com.fs.dev.exim only.
 */
package com.fs.dom;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML document with the JDK parser. loadXML flattens the elements found at a given level
 * below the root (1 = the root's children) into one Hashtable each, holding:
 * <ul>
 * <li>the element's own tag name, mapped to its own trimmed text ("" when it only has child
 * elements), so that callers can tell a &lt;field&gt; entry from any other;</li>
 * <li>its attributes;</li>
 * <li>the text of each child element, keyed by the child's tag (a later child of the same tag
 * wins; a child without text is left out).</li>
 * </ul>
 * For &lt;schema&gt;&lt;field seqno="1"&gt;&lt;name&gt;ID&lt;/name&gt;&lt;/field&gt;&lt;/schema&gt;
 * that is {field="", seqno="1", name="ID"}. The root's attributes are kept for getRootAttributes.
 */
public class DOMReader {

	private int level = 1;
	protected Hashtable rootAttributes = null;

	public DOMReader() {
		this(1);
	}

	/**
	 * @param level the depth below the root whose elements loadXML returns; 1 = the root's
	 *              children. Values below 1 count as 1.
	 */
	public DOMReader(int level) {
		this.level = level < 1 ? 1 : level;
	}

	protected int getLevel() {
		return level;
	}

	/**
	 * Parses the stream and closes it.
	 */
	public Document parseXML(InputStream input) throws Exception {
		try {
			Document doc = newBuilder().parse(input);
			rootAttributes = readAttributes(doc.getDocumentElement(), new Hashtable());
			return doc;
		} finally {
			input.close();
		}
	}

	/**
	 * Parses XML content (not a file name). An encoding declared in the text is ignored, since it
	 * is already characters.
	 */
	public Document parseXML(String xmlText) throws Exception {
		Document doc = newBuilder().parse(new InputSource(new StringReader(xmlText)));
		rootAttributes = readAttributes(doc.getDocumentElement(), new Hashtable());
		return doc;
	}

	/**
	 * @return one Hashtable per element at this reader's level, in document order.
	 */
	public Vector loadXML(InputStream input) throws Exception {
		return extract(parseXML(input));
	}

	/**
	 * Same as loadXML(InputStream) for XML content held in a string.
	 */
	public Vector loadXML(String xmlText) throws Exception {
		return extract(parseXML(xmlText));
	}

	/**
	 * @return the root element's attributes from the last parse, or null before any parse.
	 */
	public Hashtable getRootAttributes() {
		return rootAttributes;
	}

	protected Vector extract(Document doc) {
		Vector result = new Vector();
		collect(doc.getDocumentElement(), 0, result);
		return result;
	}

	private void collect(Element element, int depth, Vector result) {
		if (depth == level) {
			result.addElement(flatten(element));
			return;
		}
		NodeList children = element.getChildNodes();
		for (int i = 0, isz = children.getLength(); i < isz; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				collect((Element) child, depth + 1, result);
			}
		}
	}

	private Hashtable flatten(Element element) {
		Hashtable hat = new Hashtable();
		hat.put(element.getTagName(), convert(getText(element).trim()));
		readAttributes(element, hat);
		NodeList children = element.getChildNodes();
		for (int i = 0, isz = children.getLength(); i < isz; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String text = getText(child);
				if (text.length() > 0) {
					hat.put(child.getNodeName(), convert(text));
				}
			}
		}
		return hat;
	}

	protected Hashtable readAttributes(Element element, Hashtable hat) {
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0, isz = attrs.getLength(); i < isz; i++) {
			Node attr = attrs.item(i);
			hat.put(attr.getNodeName(), convert(attr.getNodeValue()));
		}
		return hat;
	}

	/**
	 * The element's own text: its text and CDATA children joined, without descendants' text.
	 */
	protected String getText(Node node) {
		StringBuilder buf = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0, isz = children.getLength(); i < isz; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				buf.append(child.getNodeValue());
			}
		}
		return buf.toString();
	}

	/**
	 * Hook applied to every attribute value and text read; returns the text unchanged here.
	 */
	protected String convert(String text) {
		return text;
	}

	private DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		try {
			// never fetch a DTD named in a DOCTYPE
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception ignore) {
		}
		return factory.newDocumentBuilder();
	}

}
