/*
 * Extends TbField with a key-field flag, equality and toString based on the field name, and a
 * table of the field's settings as rows of name, text value and type.
 */
package com.fs.dev.exim.tool;

import com.fs.dev.exim.TbField;

public class JDataField extends TbField
{
 private boolean keyField=false;

 public JDataField()
 {
  super();
 }
 public JDataField(String fieldname)
 {
  super(fieldname);
 }
 public JDataField(String fieldname,String format)
 {
  super(fieldname,format);
 }
 public JDataField(String fieldname,String format,int fieldtype)
 {
  super(fieldname,format,fieldtype);
 }
 public JDataField(String fieldname,String format,int fieldtype,String label)
 {
  super(fieldname,format,fieldtype,label);
 }

 /**
  * Only the field name counts, so two fields with different formats or indexes are equal. A field
  * with a null name throws NullPointerException when compared with another JDataField.
  */
 public boolean equals(Object object)
 {
  if (object==this) return true;
  if (object instanceof JDataField)
  {
   return this.getFieldName().equals(((JDataField)object).getFieldName());
  }
  return false;
 }

 public Object[][] getProperty()
 {
  // Each value is built by string concatenation, so a null appears as the text "null" and numbers
  // become their decimal text, while the third column records the type the text stands for.
  Object[][] props=
  {
   {"seqno",""+this.getSeqno(),Integer.class},
   {"name",""+this.getFieldName(),String.class},
   {"format",""+this.getFormat(),String.class},
   {"value",""+this.getValue(),String.class},
   {"startIndex",""+this.getStartIndex(),Integer.class},
   {"endIndex",""+this.getEndIndex(),Integer.class},
   {"line",""+this.getLine(),Integer.class},
   {"header",""+this.getHeader(),Integer.class},
   {"defaultValue",""+this.getDefaultValue(),String.class}
  }
  ;

  return props;
 }

 public void setKeyField(boolean keyField)
 {
  this.keyField=keyField;
 }
 public boolean isKeyField()
 {
  return keyField;
 }
 public String toString()
 {
  return getFieldName();
 }

}
