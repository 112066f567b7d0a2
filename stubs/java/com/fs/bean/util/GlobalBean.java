/*
 * Replaces the maker's class com.fs.bean.util.GlobalBean (not shipped with this project).
 * Written from its callers in src/main/java only: the setters the project calls, plus the getters
 * TheTransportor needs to read them.
 */
package com.fs.bean.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The context of a transport: the DB section to connect to, the program id, the action to perform
 * and named context variables.
 */
public class GlobalBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fsSection;
	private String fsProg;
	private String fsAction;
	private Map<String, String> fsVars = new LinkedHashMap<String, String>();

	public GlobalBean() {
		super();
	}

	public String getFsSection() {
		return fsSection;
	}

	public void setFsSection(String section) {
		this.fsSection = section;
	}

	public String getFsProg() {
		return fsProg;
	}

	public void setFsProg(String prog) {
		this.fsProg = prog;
	}

	public String getFsAction() {
		return fsAction;
	}

	public void setFsAction(String action) {
		this.fsAction = action;
	}

	public String getFsVar(String name) {
		return fsVars.get(name);
	}

	public void setFsVar(String name, String value) {
		fsVars.put(name, value);
	}

	/**
	 * The context variables set by setFsVar, in the order they were first set.
	 */
	public Map<String, String> getFsVars() {
		return fsVars;
	}

}
