package com.fs.dev.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the maker's class com.fs.dev.parse.StructureManager, written from its callers
 * (plug/ImportTextHelper, plug/ImportExcelHelper): a global registry of function structures by
 * name; a later add replaces the earlier entry.
 */
public class StructureManager {
	
	private static final Map<String, Structure> structures = new HashMap<String, Structure>();
	
	private StructureManager() {
	}
	
	public static synchronized void add(String name, Structure structure) {
		structures.put(name, structure);
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public static synchronized Structure get(String name) {
		return structures.get(name);
	}
}
