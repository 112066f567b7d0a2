/*
 * Replaces the maker's com.fs.dom.XMLExtractor. Written from its caller com.fs.test.TestPdfWriter
 * only.
 */
package com.fs.dom;

import com.fs.bean.util.BeanUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extracts nested data from an XML document, down to the level given to the constructor (the root
 * is level 0). After loadXML, getRootAttributes holds the root's attributes and one entry per
 * child of the root:
 * <ul>
 * <li>a child with child elements, when the level allows, becomes a List of Maps, one per child
 * element, each made the same way (attributes, then texts or further lists); children with
 * the same tag add to the same List;</li>
 * <li>any other child gives its own text ("" when empty).</li>
 * </ul>
 * With level 3, &lt;data title="t"&gt;&lt;rows&gt;&lt;row&gt;&lt;share&gt;A&lt;/share&gt;&lt;/row&gt;
 * &lt;/rows&gt;&lt;/data&gt; gives {title="t", rows=[{share="A"}]}.
 * The converter applies to every text and attribute value: 0 none, 1 native (TIS-620 bytes held
 * as chars 0xA1-0xFB) to Unicode Thai, 2 Unicode Thai to native.
 */
public class XMLExtractor extends DOMReader {

	private int converter = 0;

	public XMLExtractor(int level) {
		super(level);
	}

	public void setConverter(int converter) {
		this.converter = converter;
	}

	/**
	 * Fills the root attributes as described above and returns them as the only element.
	 */
	@Override
	protected Vector extract(Document doc) {
		rootAttributes = toMap(doc.getDocumentElement(), 0);
		Vector result = new Vector();
		result.addElement(rootAttributes);
		return result;
	}

	private Hashtable toMap(Element element, int depth) {
		Hashtable hat = readAttributes(element, new Hashtable());
		NodeList children = element.getChildNodes();
		for (int i = 0, isz = children.getLength(); i < isz; i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			String tag = child.getTagName();
			if (depth + 1 < getLevel() && hasElements(child)) {
				Object old = hat.get(tag);
				List list = (old instanceof List) ? (List) old : new ArrayList();
				NodeList items = child.getChildNodes();
				for (int j = 0, jsz = items.getLength(); j < jsz; j++) {
					if (items.item(j).getNodeType() == Node.ELEMENT_NODE) {
						list.add(toMap((Element) items.item(j), depth + 2));
					}
				}
				hat.put(tag, list);
			} else {
				hat.put(tag, convert(getText(child).trim()));
			}
		}
		return hat;
	}

	private boolean hasElements(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0, isz = children.getLength(); i < isz; i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String convert(String text) {
		if (converter == 1) {
			return BeanUtility.nativeToUnicode(text);
		}
		if (converter == 2) {
			return BeanUtility.unicodeToNative(text);
		}
		return text;
	}

}
