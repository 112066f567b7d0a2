/*
 * Replaces the maker's class com.fs.bean.util.XMLConfig (not shipped with this project).
 * Written from its callers in src/main/java only: the members below are the ones the project
 * calls, with the behaviour those callers rely on.
 */
package com.fs.bean.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named configurations from global_config.xml (the file GlobalVariable reads): the element
 * <code>&lt;name&gt;</code> under the root, whose child elements give the keys and values, e.g.
 * <pre>
 * &lt;config&gt;
 *   &lt;mailbox&gt;&lt;host&gt;localhost&lt;/host&gt;&lt;user&gt;tso&lt;/user&gt;&lt;/mailbox&gt;
 * &lt;/config&gt;
 * </pre>
 */
public class XMLConfig {

	private XMLConfig() {
	}

	/**
	 * The child elements of element <code>name</code> as a new Map of tag name to trimmed text, or
	 * null when there is no such element.
	 */
	public static Map<String, String> getConfig(String name) {
		Map<String, String> config = GlobalVariable.getConfig(name);
		return config == null ? null : new LinkedHashMap<String, String>(config);
	}

}
