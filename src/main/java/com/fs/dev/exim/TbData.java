/*
 * Wraps one value together with an optional TbField schema and free-form user data.
 */
package com.fs.dev.exim;

import java.io.Serializable;

public class TbData implements Cloneable,Serializable {

	private Object value = null;
	private TbField schema = null;
	private Object userdata = null;
	
	public TbData(Object value) {
		this.value = value;
	}
	
	public TbData(Object value, TbField schema) {
		this.value = value;
		this.schema = schema;
	}
	
	public TbData(Object value, TbField schema, Object userdata) {
		this.value = value;
		this.schema = schema;
		this.userdata = userdata;
	}
	
	public TbData(Object value, Object userdata) {
		this.value = value;
		this.userdata = userdata;
	}

	public Object clone() {
		TbData result = null;
		try {
			result = (TbData)super.clone();
			// Only the schema is copied, through its own clone; value and user data stay shared
			// with the original.
			if(schema != null) result.schema = (TbField)schema.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
		return result;
	}
	
	public TbField getSchema() {
		return schema;
	}
	
	public Object getUserData() {
		return userdata;
	}
	
	public Object getValue() {
		return value;
	}
		
	/**
	 * Protected, so only subclasses and classes of this package can replace the schema after
	 * construction.
	 */
	protected void setSchema(TbField schema) {
		this.schema = schema;
	}
	
	public void setUserData(Object data) {
		this.userdata = data;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public String toString() {
		// Appending to "" turns a null value into the text "null".
		return value+"";
	}
}
