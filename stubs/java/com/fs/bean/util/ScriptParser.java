/*
 * Replaces the maker's class com.fs.bean.util.ScriptParser (not shipped with this project).
 * Written from its callers in src/main/java only: the members below are the ones the project
 * calls, with the behaviour those callers rely on.
 */
package com.fs.bean.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>${name}</code> variables in a text.
 */
public class ScriptParser {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^{}]+)\\}");

	private ScriptParser() {
	}

	/**
	 * The names inside the ${name} placeholders of the text, without the ${}, in order of first
	 * appearance and without repeats. Never null; null text gives an empty array.
	 */
	public static String[] getVariables(String text) {
		List<String> names = new ArrayList<String>();
		if (text != null) {
			Matcher m = VARIABLE.matcher(text);
			while (m.find()) {
				if (!names.contains(m.group(1))) names.add(m.group(1));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Replaces every ${name} whose name is a key of vars by String.valueOf of its value. Unknown
	 * names are left untouched. Null text gives null.
	 */
	public static String translateVariables(String text, Map vars) {
		if (text == null || vars == null) return text;
		Matcher m = VARIABLE.matcher(text);
		StringBuffer buf = new StringBuffer(text.length());
		while (m.find()) {
			String name = m.group(1);
			String replacement = vars.containsKey(name) ? String.valueOf(vars.get(name)) : m.group(0);
			m.appendReplacement(buf, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(buf);
		return buf.toString();
	}

}
