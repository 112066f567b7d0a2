/*
 * Import form of ImportExportElement: both constructors fix the tag name to "import", and a clone
 * gets its own items Vector.
 */
package com.fs.dev.exim.util;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;

public class ImportElement extends ImportExportElement implements Cloneable,Serializable {
    public ImportElement() {
      super("import");
    }
    public ImportElement(Element root) {
        super("import",root);
    }
    public Object clone() {
          ImportElement aobject = (ImportElement)super.clone();
          if(this.items != null) {
            aobject.items = (Vector)this.items.clone();
          }
          return aobject;
    }
}
