/*
 * Replaces the maker's class com.fs.bean.util.GlobalVariable (not shipped with this project).
 * Written from its callers in src/main/java only: the members below are the ones the project
 * calls, with the behaviour those callers rely on.
 */
package com.fs.bean.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Global variables (JDBC settings, locale, fonts ...), read once from global_config.xml.
 * <p>
 * The file is found like import_config.xml: the system property <code>global.config</code> names
 * the file or its folder, else global_config.xml in the working directory, else the classpath
 * resource /global_config.xml. It is a flat XML file:
 * <pre>
 * &lt;config&gt;
 *   &lt;DRIVER&gt;org.h2.Driver&lt;/DRIVER&gt;
 *   &lt;URL&gt;jdbc:h2:mem:test&lt;/URL&gt;
 *   &lt;mailbox&gt;&lt;host&gt;localhost&lt;/host&gt;&lt;/mailbox&gt;
 * &lt;/config&gt;
 * </pre>
 * An element of the root holding only text is a variable (trimmed text). An element holding child
 * elements is a named configuration read by XMLConfig.getConfig. The root's name is not checked.
 * A missing file means no variables.
 */
public class GlobalVariable {

	static final String FILE_NAME = "global_config.xml";
	static final String PROPERTY_NAME = "global.config";

	private static final Map<String, String> variables = new HashMap<String, String>();
	private static final Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();

	static {
		load();
	}

	private GlobalVariable() {
	}

	/**
	 * The value of a global variable (a String), or null when it is not defined.
	 */
	public static Object getVariable(String key) {
		if (key == null) return null;
		return variables.get(key);
	}

	/**
	 * The global variable ENCODING, else the JVM's default charset name.
	 */
	public static String getEncoding() {
		String encoding = variables.get("ENCODING");
		if (encoding != null && encoding.trim().length() > 0) return encoding.trim();
		return Charset.defaultCharset().name();
	}

	/**
	 * The child elements of the root's element with this name, or null when there is none.
	 */
	static Map<String, String> getConfig(String name) {
		if (name == null) return null;
		return configs.get(name);
	}

	private static void load() {
		InputStream in = null;
		try {
			in = open();
			if (in == null) {
				System.out.println("Warning! " + FILE_NAME + " not found (property '" + PROPERTY_NAME + "'), no global variables");
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) continue;
				Element element = (Element) node;
				Map<String, String> children = childValues(element);
				if (children.isEmpty()) {
					variables.put(element.getTagName(), element.getTextContent().trim());
				} else {
					configs.put(element.getTagName(), Collections.unmodifiableMap(children));
				}
			}
		} catch (Exception ex) {
			System.out.println("Warning! cannot read " + FILE_NAME + ": " + ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	private static InputStream open() throws Exception {
		String filedir = System.getProperty(PROPERTY_NAME);
		if (filedir != null && filedir.trim().length() > 0) {
			File f = new File(filedir.trim());
			if (f.isDirectory()) f = new File(f, FILE_NAME);
			if (f.isFile()) {
				System.out.println("loading " + f.getPath());
				return new FileInputStream(f);
			}
		}
		File f = new File(FILE_NAME);
		if (f.isFile()) {
			System.out.println("loading " + f.getPath());
			return new FileInputStream(f);
		}
		return GlobalVariable.class.getResourceAsStream("/" + FILE_NAME);
	}

	private static Map<String, String> childValues(Element element) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				map.put(((Element) node).getTagName(), node.getTextContent().trim());
			}
		}
		return map;
	}

}
