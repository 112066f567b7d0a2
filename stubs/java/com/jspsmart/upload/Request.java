/*
 * Replaces the third party's com.jspsmart.upload.Request (jspSmartUpload). Written from its
 * callers ImportExportElement.observe and StatementElement.obtain (getParameter,
 * getParameterValues).
 */
package com.jspsmart.upload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ordinary (non-file) fields of a multipart request.
 */
public class Request {
	private Map<String,List<String>> parameters = new LinkedHashMap<String,List<String>>();

	Request() {
	}
	void putParameter(String name,String value) {
		List<String> values = parameters.get(name);
		if(values == null) {
			values = new ArrayList<String>();
			parameters.put(name, values);
		}
		values.add(value);
	}
	/**
	 * The first value of the field, or null when the form did not send it.
	 */
	public String getParameter(String name) {
		List<String> values = parameters.get(name);
		if(values == null || values.isEmpty()) return null;
		return values.get(0);
	}
	/**
	 * All values of the field in form order, or null when the form did not send it.
	 */
	public String[] getParameterValues(String name) {
		List<String> values = parameters.get(name);
		if(values == null || values.isEmpty()) return null;
		return values.toArray(new String[values.size()]);
	}
}
