/*
 * Plain stand-in for the maker's pre-printed form engine com.fs.dev.grm.DataManager, written from
 * its caller (com.fs.dev.exim.aps.FormManager) and the project's notes; it is not the maker's code.
 * It collects the settings of a form item and the data rows; the subclasses stamp each row onto
 * the template (PDFManager: PDF pages, FormManager: JPG images).
 *
 * The schema file is a layout of field positions, e.g.
 * <pre>
 * &lt;form size="10"&gt;
 *   &lt;sql&gt;select * from INVOICE&lt;/sql&gt;   (optional: rows for execute(Connection))
 *   &lt;field name="INVNO" page="1" x="400" y="760" size="12" align="left"/&gt;
 * &lt;/form&gt;
 * </pre>
 * name is the column (any case); page is the template page within one record's pages (PDF only,
 * default 1); x, y are points from the bottom left (PDF) or pixels of the baseline from the top
 * left (JPG); align is left, center or right. The xml file, when given, holds the data rows for
 * execute(Connection): each child of the root is a row, its child elements (and attributes) the
 * values by name.
 */
package com.fs.dev.grm;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DataManager {

	/** one field position of the layout */
	protected static class FieldLayout {
		String name;
		int page = 1;
		float x;
		float y;
		float size;
		String align;
	}

	private String schemafile = null;
	private String asfile = null;
	private String xmlfile = null;
	private String fontFamily = null;
	private String directory = null;
	private String templatefile = null;
	private int templatepage = 0;
	private String includedPages = null;
	private String summary = null;

	private String layoutSQL = null;

	public void setSchemafile(String schemafile) {
		this.schemafile = schemafile;
	}

	public void setAsfile(String asfile) {
		this.asfile = asfile;
	}

	public void setXmlfile(String xmlfile) {
		this.xmlfile = xmlfile;
	}

	/** a TrueType font file for the text; blank or missing gives the built-in font */
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setTemplatefile(String templatefile) {
		this.templatefile = templatefile;
	}

	/** the template page (1-based) used for each record when no included pages are given; 0 = all */
	public void setTemplatepage(int templatepage) {
		this.templatepage = templatepage;
	}

	/** template pages used for each record, e.g. "1,3-4" */
	public void setIncludedPages(String includedPages) {
		this.includedPages = includedPages;
	}

	/** the file(s) written by the last execute, comma separated; null when nothing was written */
	public String getSummary() {
		return summary;
	}

	/** Stamps every row of rs (read to its end, not closed). */
	public void execute(ResultSet rs) throws Exception {
		List<FieldLayout> fields = readLayout();
		write(fields, readRows(rs));
	}

	/**
	 * Stamps the rows of the xml data file, or else of the layout's sql run on connection (left
	 * open).
	 */
	public void execute(Connection connection) throws Exception {
		List<FieldLayout> fields = readLayout();
		List<Map<String, String>> rows = null;
		File data = resolve(xmlfile);
		if (data != null && data.isFile()) {
			rows = readDataRows(data);
		} else if (layoutSQL != null && layoutSQL.length() > 0) {
			Statement stmt = connection.createStatement();
			try {
				ResultSet rs = stmt.executeQuery(layoutSQL);
				try {
					rows = readRows(rs);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} else {
			throw new IllegalArgumentException("No data: neither xml file (" + xmlfile + ") nor sql in " + schemafile);
		}
		write(fields, rows);
	}

	/** Writes the output from the layout and the rows and sets the summary. */
	private void write(List<FieldLayout> fields, List<Map<String, String>> rows) throws Exception {
		summary = null;
		if (rows.isEmpty()) {
			System.out.println("no record for " + asfile + ", nothing written");
			return;
		}
		if (asfile == null || asfile.trim().length() == 0)
			throw new IllegalArgumentException("Output file is not specified");
		File tpl = resolve(templatefile);
		if (tpl == null || !tpl.isFile())
			throw new java.io.FileNotFoundException("Template file not found (" + templatefile + ")");
		File out = new File(asfile);
		if (!out.isAbsolute() && directory != null && directory.length() > 0) out = new File(directory, asfile);
		if (out.getAbsoluteFile().getParentFile() != null) out.getAbsoluteFile().getParentFile().mkdirs();
		List<String> files = render(tpl, out, fields, rows);
		StringBuilder buf = new StringBuilder();
		for (String f : files) {
			if (buf.length() > 0) buf.append(",");
			buf.append(f);
		}
		summary = buf.toString();
		System.out.println("write " + summary + " (" + rows.size() + " records, " + fields.size() + " fields each)");
	}

	/** Renders the rows onto the template into out; returns the files written. */
	protected abstract List<String> render(File template, File out, List<FieldLayout> fields, List<Map<String, String>> rows) throws Exception;

	private List<FieldLayout> readLayout() throws Exception {
		File f = resolve(schemafile);
		if (f == null || !f.isFile())
			throw new java.io.FileNotFoundException("Schema file not found (" + schemafile + ")");
		Element root = parse(f).getDocumentElement();
		float defaultSize = number(root.getAttribute("size"), 10f);
		layoutSQL = null;
		List<FieldLayout> fields = new ArrayList<FieldLayout>();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element e = (Element) nodes.item(i);
			if (e.getTagName().equalsIgnoreCase("sql")) {
				layoutSQL = e.getTextContent().trim();
			} else if (e.getTagName().equalsIgnoreCase("field")) {
				FieldLayout field = new FieldLayout();
				field.name = e.getAttribute("name");
				field.page = (int) number(e.getAttribute("page"), 1f);
				field.x = number(e.getAttribute("x"), 0f);
				field.y = number(e.getAttribute("y"), 0f);
				field.size = number(e.getAttribute("size"), defaultSize);
				field.align = e.getAttribute("align");
				if (field.name.length() > 0) fields.add(field);
			}
		}
		return fields;
	}

	/** The rows of rs (read to its end, not closed), values as text by column label. */
	private List<Map<String, String>> readRows(ResultSet rs) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (int c = 1; c <= meta.getColumnCount(); c++) {
				String value = rs.getString(c);
				row.put(meta.getColumnLabel(c), value == null ? "" : value);
			}
			rows.add(row);
		}
		return rows;
	}

	private List<Map<String, String>> readDataRows(File f) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		NodeList nodes = parse(f).getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element e = (Element) nodes.item(i);
			Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			NamedNodeMap attrs = e.getAttributes();
			for (int a = 0; a < attrs.getLength(); a++) row.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
			NodeList values = e.getChildNodes();
			for (int v = 0; v < values.getLength(); v++) {
				if (values.item(v).getNodeType() == Node.ELEMENT_NODE)
					row.put(values.item(v).getNodeName(), values.item(v).getTextContent().trim());
			}
			rows.add(row);
		}
		return rows;
	}

	private static Document parse(File f) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(f);
	}

	private static float number(String text, float defaultValue) {
		if (text == null || text.trim().length() == 0) return defaultValue;
		return Float.parseFloat(text.trim());
	}

	/** A file as given, else next to the schema file; null for a blank name. */
	private File resolve(String name) {
		if (name == null || name.trim().length() == 0) return null;
		File f = new File(name);
		if (f.exists() || f.isAbsolute() || schemafile == null) return f;
		File parent = new File(schemafile).getAbsoluteFile().getParentFile();
		return parent == null ? f : new File(parent, name);
	}

	/** The value of a field in a row, "" when the row has none. */
	protected static String valueOf(Map<String, String> row, FieldLayout field) {
		String value = row.get(field.name);
		return value == null ? "" : value;
	}

	protected String getFontFamily() {
		return fontFamily;
	}

	protected int getTemplatepage() {
		return templatepage;
	}

	protected String getIncludedPages() {
		return includedPages;
	}

}
