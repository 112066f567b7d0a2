package com.fs.dev.exim.util;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An export definition: the same content as ImportElement, read from and written to an
 * "export" element.
 */
public class ExportElement extends ImportExportElement implements Cloneable,Serializable {
	public ExportElement() {
		super("export");
	}
	public ExportElement(Element root) {
		super("export",root);
	}
	public Object clone() {
		// The items vector is copied, and the ItemElement entries stay shared between both copies.
		ExportElement aobject = (ExportElement)super.clone();
		if(this.items != null) {
			aobject.items = (Vector)this.items.clone();
		}
		return aobject;
	}
}
