/*
 * Replaces the maker's class com.fs.bean.util.GlobalBean (not shipped with this project).
 * Written from its callers in src/main/java only: the setters the project calls, plus the getters
 * TheTransportor needs to read them.
 */
package com.fs.bean.util;

/**
 * The context of a transport: the DB section to connect to and the action to perform. The program
 * id and the named context variables are accepted but not kept, since nothing reads them.
 */
public class GlobalBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fsSection;
	private String fsAction;

	public GlobalBean() {
		super();
	}

	public String getFsSection() {
		return fsSection;
	}

	public void setFsSection(String section) {
		this.fsSection = section;
	}

	public void setFsProg(String prog) {
	}

	public String getFsAction() {
		return fsAction;
	}

	public void setFsAction(String action) {
		this.fsAction = action;
	}

	public void setFsVar(String name, String value) {
	}

}
