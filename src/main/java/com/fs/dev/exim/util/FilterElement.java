package com.fs.dev.exim.util;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one "filter" element: optional operator and title attributes and its "column" children
 * in document order. The import handlers combine the columns' checks with the operator: "and"
 * in any letter case means AND, anything else, null included, means OR.
 * <pre>
 * &lt;filter operator="and" title="active customers"&gt;
 *     &lt;column id="3" operator="=" value="A"/&gt;
 *     &lt;column id="5" operator="ge" value="100"/&gt;
 * &lt;/filter&gt;
 * </pre>
 */
public class FilterElement implements Serializable {
	private Vector columns = null;
	private String operator = null;
	private String title = null;

	public FilterElement(Element root) {
		init(root);
	}
	/**
	 * Creates the list on first use, so callers always get a live, non-null list.
	 */
	public Vector columns() {
		if(columns == null) {
			columns = new Vector();
		}
		return columns;
	}
	public Element createElement(Document doc) throws Exception {
		if(doc == null) {
			return null;
		}
		Element result = doc.createElement("filter");
		if(operator != null) {
			result.setAttribute("operator",operator);
		}
		if(title != null) {
			result.setAttribute("title",title);
		}
		if(columns != null) {
			int isz = columns.size();
			for(int i = 0;i<isz;i++) {
				ColumnElement ce = (ColumnElement)columns.elementAt(i);
				if(ce != null) {
					Element element = ce.createElement(doc);
					if(element != null) {
						result.appendChild(element);
					}
				}
			}
		}
		return result;
	}
	public String getOperator() {
		return operator;
	}
	protected void init(Element root) {
		initAttributes(root);
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Only direct "column" children are read.
				if(child.getNodeName().equals("column")) {
					columns().addElement(new ColumnElement((Element)child));
				}
			}
		}
	}
	protected void initAttributes(Element root) {
		// An empty attribute counts as missing and leaves the field unchanged.
		String attr = root.getAttribute("operator");
		if (attr != null&&!attr.equals("")) {
			operator = attr;
		}
		attr = root.getAttribute("title");
		if (attr != null&&!attr.equals("")) {
			title = attr;
		}
	}
}
