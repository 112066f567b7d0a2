package com.fs.dev.exim.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads a manager configuration file (import_config.xml, export_config.xml,
 * preprint_config.xml):
 * <pre>
 * &lt;config path="/data/in" outpath="/data/out" itemno="0"&gt;
 *     &lt;import name="IMP_CUSTOMER" ...&gt; ... &lt;/import&gt;
 *     &lt;export name="EXP_CUSTOMER" ...&gt; ... &lt;/export&gt;
 * &lt;/config&gt;
 * </pre>
 * Every direct "import" child becomes an ImportElement and every "export" child an
 * ExportElement, kept by their name attribute; elements without a name are skipped. Loading
 * more than once adds to what is there: an element with a name already loaded replaces the old
 * one, and root attributes that are given replace the earlier values. Empty attributes count as
 * missing. itemno (the default item number, used as sheet number by ImportManager) stays -1
 * when unset or not a number.
 */
public class Configuration implements Serializable {
	private static Configuration instance = null;

	private String path = null;
	private String outpath = null;
	private int itemno = -1;
	private Map imports = new LinkedHashMap();
	private Map exports = new LinkedHashMap();

	public Configuration() {
	}

	/**
	 * The shared configuration, loaded on first use from import_config.xml and
	 * export_config.xml, each looked up the way the managers do: the system property
	 * import.config / export.config naming the file or its folder, then the working directory,
	 * then the classpath. Missing or broken files are reported on standard output and skipped.
	 */
	public static synchronized Configuration getInstance() {
		if(instance == null) {
			Configuration config = new Configuration();
			config.loadDefault("import.config","import_config.xml");
			config.loadDefault("export.config","export_config.xml");
			instance = config;
		}
		return instance;
	}

	/**
	 * Opens a classpath resource, first through the context class loader, then through this
	 * class's loader. Returns null when it is not found.
	 */
	public static InputStream getResource(String name) {
		if(name == null || name.trim().length() == 0) return null;
		String resource = name.startsWith("/") ? name.substring(1) : name;
		InputStream in = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader != null) {
			in = loader.getResourceAsStream(resource);
		}
		if(in == null) {
			in = Configuration.class.getResourceAsStream("/" + resource);
		}
		return in;
	}

	private void loadDefault(String propname,String filename) {
		try {
			File file = null;
			String filedir = System.getProperty(propname);
			if(filedir != null && filedir.trim().length() > 0) {
				File f = new File(filedir);
				if(f.isDirectory()) {
					f = new File(f,filename);
				}
				if(f.isFile()) {
					file = f;
				}
			}
			if(file == null) {
				File f = new File(filename);
				if(f.isFile()) {
					file = f;
				}
			}
			InputStream in = file != null ? new FileInputStream(file) : getResource(filename);
			if(in != null) {
				load(in);
			}
		} catch(Exception ex) {
			System.out.println(filename + " : " + ex.getMessage());
		}
	}

	public void load(String filename) throws Exception {
		if(filename == null || filename.trim().length() == 0) {
			throw new FileNotFoundException("Configuration file is not specified");
		}
		File f = new File(filename);
		if(!f.isFile()) {
			throw new FileNotFoundException("Configuration file not found : " + filename);
		}
		load(new FileInputStream(f));
	}

	/**
	 * Reads the configuration from the stream and closes it.
	 */
	public void load(InputStream in) throws Exception {
		if(in == null) {
			throw new FileNotFoundException("Configuration file not found");
		}
		Document doc = null;
		try {
			doc = newBuilder().parse(in);
		} finally {
			in.close();
		}
		Element root = doc.getDocumentElement();
		if(root == null) {
			throw new Exception("Configuration has no root element");
		}
		init(root);
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Comments are dropped and CDATA joined with text, because the element readers take a
		// child's text from its first child node only.
		factory.setIgnoringComments(true);
		factory.setCoalescing(true);
		return factory.newDocumentBuilder();
	}

	protected void init(Element root) {
		initAttributes(root);
		NodeList children = root.getChildNodes();
		if(children == null) return;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child != null && child.getNodeType() == Node.ELEMENT_NODE) {
				if(child.getNodeName().equals("import")) {
					ImportElement element = new ImportElement((Element)child);
					if(element.getName() != null) {
						imports.put(element.getName(),element);
					}
				} else if(child.getNodeName().equals("export")) {
					ExportElement element = new ExportElement((Element)child);
					if(element.getName() != null) {
						exports.put(element.getName(),element);
					}
				}
			}
		}
	}

	protected void initAttributes(Element root) {
		String attr = root.getAttribute("path");
		if (attr != null&&!attr.equals("")) {
			path = attr;
		}
		attr = root.getAttribute("outpath");
		if (attr != null&&!attr.equals("")) {
			outpath = attr;
		}
		attr = root.getAttribute("itemno");
		if (attr != null&&!attr.equals("")) {
			try {
				itemno = Integer.parseInt(attr.trim());
			} catch(Exception ex) {
				// not a number: the item no keeps its earlier value
			}
		}
	}

	/**
	 * Returns the stored element itself, or null for a null or unknown name.
	 */
	public ExportElement getExportElement(String name) {
		if(name == null) return null;
		return (ExportElement)exports.get(name);
	}

	/**
	 * Returns the stored element itself, or null for a null or unknown name.
	 */
	public ImportElement getImportElement(String name) {
		if(name == null) return null;
		return (ImportElement)imports.get(name);
	}

	public int getItemNo() {
		return itemno;
	}

	public String getOutpath() {
		return outpath;
	}

	public String getPath() {
		return path;
	}
}
