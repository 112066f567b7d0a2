/*
 * Converts a <filters> XML element to and from an optional operator string and an ordered list of
 * FilterElement children. The element constructor runs init, which reads the operator attribute
 * before the direct "filter" children. createElement rebuilds the XML in that same order. The
 * filter list stays null until a filter is read or filters() is called.
 */
package com.fs.dev.exim.util;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FiltersElement implements Cloneable, Serializable {
    /**
     * Holds FilterElement entries in document order.
     */
    private Vector filters = null;
    private String operator = null;
    public FiltersElement() {
    }
    public FiltersElement(Element root) {
        init(root);
    }
    /**
     * Copies the Vector but not its FilterElement entries, so the clone and the original share
     * each filter object.
     */
    public Object clone() {
        try {
          FiltersElement aobject = (FiltersElement)super.clone();
          if(this.filters != null) {
            aobject.filters = (Vector)this.filters.clone();
          }
          return aobject;
        } catch(CloneNotSupportedException ex) {
          ex.printStackTrace();
          return null;
        }
    }
    /**
     * Returns null for a null document. Otherwise it writes the operator only when set, then one
     * child for each non-null filter.
     */
    public Element createElement(Document doc) throws Exception{
        if(doc == null) {
          return null;
        }
      Element result = doc.createElement("filters");
      if(operator != null) {
        result.setAttribute("operator",operator);
      }
      if(filters != null) {
        int isz = filters.size();
        for(int i =0;i<isz;i++) {
          FilterElement fe = (FilterElement)filters.elementAt(i);
          if(fe != null) {
            Element element = fe.createElement(doc);
            result.appendChild(element);
          }

        }
        return result;

      } else {
        return result;
      }
    }
    /**
     * Creates the list on demand, so callers can add filters through the returned Vector even on a
     * fresh instance.
     */
    public Vector filters() {
        if(filters == null) {
            filters = new Vector();
        }
        return filters;
    }
    public String getOperator() {
        return operator;
    }
    /**
     * Keeps only element children named "filter". Text, comments and other tags are skipped, and
     * nested elements are not searched.
     */
    protected void init(Element root) {
        initAttributes(root);
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                  if(child.getNodeName().equals("filter")) {
                      if(filters == null) {
                           filters = new Vector();
                      }
                      filters.addElement(new FilterElement((Element)child));
                  }
            } //end for element

        } //end for
    }
    protected void initAttributes(Element root) {
       String attr = root.getAttribute("operator");
       // DOM getAttribute returns an empty string for an absent attribute, so an absent or empty
       // operator leaves the field unchanged.
       if (attr != null&&!attr.equals("")) {
           operator = attr;
       }
    }
    public void setOperator(String operator) {
        this.operator = operator;
    }
    public String toString() {
       return super.toString() + "{operator=" + operator + "," + filters +"}";
    }
}
