package com.fs.dev.exim.util;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * An export definition: the same content as ImportElement, read from and written to an
 * "export" element. ImportExportElement.clone already gives the copy its own items vector.
 */
public class ExportElement extends ImportExportElement implements Cloneable,Serializable {
	public ExportElement(Element root) {
		super("export",root);
	}
}
