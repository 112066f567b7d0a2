/*
 * Plain stand-in for the maker's report engine com.fs.dev.report.JXReport, written from its
 * callers (com.fs.dev.exim.JXDocWriter) and the project's notes; it is not the maker's code.
 * On top of JReport it takes the rows of a ResultSet handed in, display pictures per field,
 * and the provider, keys, delimiter and action settings of an export item.
 */
package com.fs.dev.report;

import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

public class JXReport extends JReport {

	private ResultSet resultSet = null;
	private String providerClassName = null;
	private String delimiter = ",";
	private String keys = null;
	private boolean usingKeys = false;
	private Map<String, String> pictures = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public JXReport() {
		super();
	}

	public static void usage(Class<?> caller) {
		JReport.usage(caller);
		System.out.println("\t-pic field picture format (field=pattern), e.g. AMOUNT=#,##0.00");
	}

	public static void usageXInfo() {
		System.out.println("X options :");
		System.out.println("\t-pv provider class name");
		System.out.println("\t-k key field names, separated by the delimiter (MXReport: one document per key value)");
		System.out.println("\t-uk using keys (true|false), default false");
		System.out.println("\t-dl delimiter of the key names (default ,)");
		System.out.println("\t-a action");
	}

	public static void usageJInfo() {
		System.out.println("J info :");
		System.out.println("\tthe rows of the reportable query become a table at the end of the document");
		System.out.println("\tthe layout's ${name} placeholders take -pr values and ${user} ${branch} ${date} ${dodate}");
		System.out.println("\t?name in the query is bound to the same values");
	}

	@Override
	protected boolean parseArgument(String flag, String value) throws Exception {
		if (flag.equalsIgnoreCase("-pic")) {
			int idx = value.indexOf('=');
			if (idx > 0) addPicture(value.substring(0, idx), value.substring(idx + 1));
		} else if (flag.equalsIgnoreCase("-pv")) {
			setProviderClassName(value);
		} else if (flag.equalsIgnoreCase("-k")) {
			setKeys(value);
		} else if (flag.equalsIgnoreCase("-uk")) {
			setUsingKeys("true".equalsIgnoreCase(value));
		} else if (flag.equalsIgnoreCase("-dl")) {
			setDelimiter(value);
		} else if (flag.equalsIgnoreCase("-a")) {
			setAction(value);
		} else {
			return super.parseArgument(flag, value);
		}
		return true;
	}

	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	/** The provider class is only recorded: this stand-in takes all data from rows and parameters. */
	public void setProviderClassName(String providerClassName) {
		this.providerClassName = providerClassName;
	}

	public String getProviderClassName() {
		return providerClassName;
	}

	/** Separator of the key names; null or blank keeps ",". "TAB" arrives here already as a tab. */
	public void setDelimiter(String delimiter) {
		this.delimiter = (delimiter == null || delimiter.length() == 0) ? "," : delimiter;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public void setUsingKeys(boolean usingKeys) {
		this.usingKeys = usingKeys;
	}

	/** Accepted and not kept: this stand-in has no action of its own. */
	public void setAction(String action) {
	}

	public void addPicture(String fieldName, String pattern) {
		if (fieldName != null && pattern != null)
			pictures.put(fieldName, pattern);
	}

	/** Writes the rows handed in, or else those of the reportable query. */
	@Override
	public void runApplication() throws Exception {
		ResultSet rs = resultSet;
		// A result set is read once: a later run queries again.
		resultSet = null;
		writeDocuments(rs);
	}

	@Override
	protected String formatValue(String field, Object value) {
		String picture = field == null ? null : pictures.get(field);
		if (value != null && picture != null) return formatPicture(picture, value);
		return super.formatValue(field, value);
	}

	/** Key field names when keys are in use, else null. */
	protected String[] getKeyNames() {
		if (!usingKeys || keys == null || keys.trim().length() == 0) return null;
		String[] names = keys.split(java.util.regex.Pattern.quote(delimiter));
		for (int i = 0; i < names.length; i++) names[i] = names[i].trim();
		return names;
	}

}
