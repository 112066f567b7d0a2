/*
 * Replaces the maker's com.fs.dev.template.Parameter. Written from its callers in com.fs.dev.exim
 * (through the subclass com.fs.dev.exim.util.Parameter) only.
 */
package com.fs.dev.template;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The run parameters of a job: the user (-u), the branch (-b), the date (-d) and any named
 * parameters (-pr name=value, request values). Named parameters keep their insertion order and
 * may hold null values; setting a name again replaces its value.
 */
public class Parameter implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String user;
	private String branch;
	private java.sql.Date date;
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public Parameter() {
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public java.sql.Date getDate() {
		return date;
	}

	public void setDate(java.sql.Date date) {
		this.date = date;
	}

	/**
	 * Sets a named parameter; the value may be null.
	 */
	public void setParameter(String name, Object value) {
		params.put(name, value);
	}

	/**
	 * @return the value of the named parameter, or null when it is absent or set to null.
	 */
	public Object getParamByName(String name) {
		return params.get(name);
	}

	/**
	 * @return every parameter name in insertion order, those with null values included; an empty
	 *         array when there are none.
	 */
	public String[] getParameterNames() {
		return params.keySet().toArray(new String[params.size()]);
	}

	/**
	 * A copy of the same runtime class with its own map of named parameters (the values
	 * themselves are shared).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		try {
			Parameter copy = (Parameter) super.clone();
			copy.params = (LinkedHashMap<String, Object>) params.clone();
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

}
