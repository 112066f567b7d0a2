/*
 * Plain stand-in for the maker's report engine com.fs.dev.report.MXReport, written from its
 * callers (com.fs.dev.exim.MXDocWriter) and the project's notes; it is not the maker's code.
 * Like JXReport, but with keys in use it writes one document per run of equal key values
 * (rows in query order) and lists every file written in getOutputFiles().
 */
package com.fs.dev.report;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MXReport extends JXReport {

	private List<String> outputFiles = new ArrayList<String>();

	public MXReport() {
		super();
	}

	public static void usageDocInfo() {
		System.out.println("Doc info :");
		System.out.println("\twithout keys one document is written to the -o file");
		System.out.println("\twith -uk true and -k names, rows are grouped by equal key values in query order,");
		System.out.println("\tand each group goes to <file>_<key values><extension>, e.g. out_A01.docx");
	}

	/** The files written by the last run. */
	public List<String> getOutputFiles() {
		return outputFiles;
	}

	@Override
	public void runApplication() throws Exception {
		outputFiles = new ArrayList<String>();
		super.runApplication();
	}

	@Override
	protected void writeRows(ResultSet rs) throws Exception {
		String[] keyNames = getKeyNames();
		if (rs == null || keyNames == null) {
			super.writeRows(rs);
			outputFiles.add(getDocFile());
			return;
		}
		ResultSetMetaData meta = rs.getMetaData();
		int[] keyIndex = new int[keyNames.length];
		for (int k = 0; k < keyNames.length; k++) {
			keyIndex[k] = -1;
			for (int c = 1; c <= meta.getColumnCount(); c++) {
				if (meta.getColumnLabel(c).equalsIgnoreCase(keyNames[k])) keyIndex[k] = c - 1;
			}
			if (keyIndex[k] < 0) throw new SQLException("Key field not found (" + keyNames[k] + ")");
		}
		List<String[]> rows = readRows(rs);
		List<String[]> group = new ArrayList<String[]>();
		String groupKey = null;
		for (String[] row : rows) {
			StringBuilder key = new StringBuilder();
			for (int k = 0; k < keyIndex.length; k++) {
				if (k > 0) key.append('_');
				key.append(row[keyIndex[k]]);
			}
			if (groupKey != null && !groupKey.equals(key.toString())) {
				writeGroup(meta, groupKey, group);
				group = new ArrayList<String[]>();
			}
			groupKey = key.toString();
			group.add(row);
		}
		if (groupKey != null) {
			writeGroup(meta, groupKey, group);
		} else {
			// No rows: one document with an empty table.
			writeDocument(getDocFile(), meta, rows);
			outputFiles.add(getDocFile());
		}
	}

	private void writeGroup(ResultSetMetaData meta, String key, List<String[]> rows) throws Exception {
		String file = getDocFile();
		int slash = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
		int dot = file.lastIndexOf('.');
		String base = dot > slash ? file.substring(0, dot) : file;
		String ext = dot > slash ? file.substring(dot) : "";
		String name = base + "_" + key.replaceAll("[^A-Za-z0-9._-]", "_") + ext;
		writeDocument(name, meta, rows);
		outputFiles.add(name);
	}

}
