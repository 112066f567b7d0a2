/*
 * Produces form documents from an export configuration. main reads command-line options, loads the
 * configuration, opens a database connection and runs execute once. execute walks the items of one
 * export element. For each confirmed item it runs an optional statement, fetches rows from a query
 * object or the item's statement, and resolves schema and template paths. It then hands the rows
 * to a PDF or form writer, runs an optional follow-up statement and collects the writer's summary.
 * Start and finish callbacks go to registered listeners and to listeners named in the
 * configuration, at export and item level, nested so that each finish follows its start.
 */
package com.fs.dev.exim.aps;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.util.Configuration;
import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.Parameter;
import com.fs.dev.exim.util.StatementElement;
import com.fs.dev.grm.DataManager;
import com.fs.dev.grm.PDFManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class FormManager extends ExportManager implements Serializable {

	/**
	 * Loads the configuration using the default file name.
	 */
	static public Configuration getConfiguration() {
		return getConfiguration(null);
	}

	/**
	 * Looks for the file in this order. First comes the path in system property preprint.config:
	 * it is joined with the file name when it names a directory, or used directly when it names a
	 * file. Next comes the file name relative to the working directory, then
	 * Configuration.getResource(xmlfile). A null or blank name means preprint_config.xml. Any
	 * exception is printed by message and ends the search, and the Configuration is returned even
	 * if nothing was loaded.
	 */
	static public Configuration getConfiguration(String xmlfile) {
		Configuration config = new Configuration();
		if (xmlfile == null || xmlfile.trim().equals("")) {
			xmlfile = "preprint_config.xml";
		}
		String propname = "preprint.config";

		String filedir = System.getProperty(propname);
		try {
			boolean found = false;
			if (filedir != null) {
				File f = new File(filedir);
				if (f.exists()) {
					if (f.isDirectory()) {
						String fullfilename = filedir + System.getProperty("file.separator") + xmlfile;

						System.out.println("loading " + fullfilename);

						try (FileInputStream in = new FileInputStream(fullfilename)) {
							config.load(in);
						}
						found = true;
					} else {
						System.out.println("loading " + filedir);
						try (FileInputStream in = new FileInputStream(filedir)) {
							config.load(in);
						}
						found = true;
					}

				}
			}

			// The warning also prints when the property is set but its path does not exist.
			if (!found) {
				System.out.println("Warning! property '" + propname + "' is unspecified");
				File f = new File(xmlfile);
				if (f.exists()) {
					if (f.isFile()) {
						System.out.println("loading " + xmlfile);
						try (FileInputStream in = new FileInputStream(f)) {
							config.load(in);
						}
						found = true;
					}
				}

				if (!found) {

					config.load(Configuration.getResource(xmlfile));
				}
			}

		} catch (Exception ex) {
			System.out.println(ex.getMessage());

		}

		return config;
	}

	/**
	 * Each option takes the following argument as its value; an option at the end with no value is
	 * ignored. With no arguments only the usage text is printed.
	 */
	public static void main(String[] args) {
		try {
			String xmlfile = null;
			String pid = null;
			String section = null;
			String queryClass = null;
			String fontfamily = null;

			if (args.length > 0) {
				BeanUtility util = new BeanUtility();
				Parameter param = new Parameter();
				int isz = args.length;
				for (int i = 0; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-f")) {
						if (args.length > (i + 1)) {
							xmlfile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-p")) {
						if (args.length > (i + 1)) {
							pid = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-u")) {
						if (args.length > (i + 1)) {
							param.setUser(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-b")) {
						if (args.length > (i + 1)) {
							param.setBranch(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-d")) {
						if (args.length > (i + 1)) {
							try {
								// Date.valueOf accepts only yyyy-MM-dd; a bad value is printed and
								// the date is left as it was.
								param.setDate(Date.valueOf(args[i + 1]));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (para.equalsIgnoreCase("-pr")) {
						if (args.length > (i + 1)) {
							String paramName = args[i + 1];
							// Splits at the first '=', so "key=a=b" gives name "key" and value
							// "a=b". A value BeanUtility recognises as a date is stored as an SQL
							// date, anything else as text. An entry with no name or no '=' is
							// skipped.
							int idx = paramName.indexOf("=");
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx + 1);
								System.out.println(">>>>>> value = " + value + " isDate?" + util.isDate(value));
								if (util.isDate(value)) {
									param.setParameter(name, util.parseSQLDate(value));
									System.out.println("date = " + util.parseSQLDate(value));
								} else
									param.setParameter(name, value);
							}
						}
					} else if (para.equalsIgnoreCase("-ms")) {
						if (args.length > (i + 1)) {
							section = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-qc")) {
						if (args.length > (i + 1)) {
							queryClass = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-t")) {
						if (args.length > (i + 1)) {
							fontfamily = args[i + 1];
						}
					}
				}

				// Sends error output to standard output so stack traces appear among the progress
				// messages.
				System.setErr(System.out);

				Configuration config = null;
				// -f loads the named file directly, bypassing the property and resource search of
				// getConfiguration.
				if (xmlfile != null) {
					config = new Configuration();
					config.load(xmlfile);
				} else {
					config = getConfiguration();
				}

				if (config != null) {

					try {
						// Uses the database section from -ms; the query class from -qc, if given,
						// is set before the run.
						Connection connection = getNewConnection(section, false);

						FormManager man = new FormManager();
						man.setQueryInterface(queryClass);
						man.setExportElement(config.getExportElement(pid));
						man.setPath(config.getPath());
						man.setOutpath(config.getOutpath());
						man.setParameter(param);
						man.setFontFamily(fontfamily);
						man.execute(connection);
						System.out.println(man.getOutput());
						return;
					} catch (SQLException ex) {
						ex.printStackTrace();
						System.out.println("ERROR CODE : " + ex.getErrorCode());
						return;
					} catch (Exception ex) {

						ex.printStackTrace();
						return;
					}
				}

			} else {

				usage();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void usage() {
		System.out.println("USAGE : " + FormManager.class);
		System.out.println("\t-f xml config file (preprint_config.xml)");
		System.out.println("\t-p process id (program id or name)");
		System.out.println("\t-u user");
		System.out.println("\t-b branch");
		System.out.println("\t-d date format yyyy-MM-dd");
		System.out.println("\t-pr parameter format (name=value)");
		System.out.println("\t-ms main data base section");
		System.out.println("\t-t true type font file");

	}

	public FormManager() {
		this(null);
	}

	public FormManager(String name) {
		super("FormManager", name);
	}

	/**
	 * Does nothing without an export element. summary and output are rebuilt from empty on each
	 * call. Any exception from a statement, query, writer or listener propagates and skips the
	 * remaining items and all pending finish callbacks.
	 */
	public void execute(Connection connection) throws Exception {
		if (this.getExportElement() == null)
			return;

		this.summary = new StringBuffer();
		this.output = new StringBuffer();
		ExportElement ime = this.getExportElement();

		// Registered listeners of both kinds get the start call before any listener named in the
		// configuration.
		this.firedStartExport(connection, ime, null);
		this.firedStartExport(connection, ime, null, this);

		ExportObserverableInterface[] observerable = null;
		// Listener classes named by the export element: if any instance of the three-argument type
		// is found, the other type is not looked up, so at most one of the two arrays is filled.
		ExportObserverInterface[] observer = this.getObserver(ime.getObserver());
		if (observer != null && observer.length > 0) {
			for (int i = 0; i < observer.length; i++) {
				observer[i].startExport(connection, ime, null);
			}
		} else {
			observerable = this.getObserverable(ime.getObserver());
			if (observerable != null && observerable.length > 0) {
				for (int i = 0; i < observerable.length; i++) {
					observerable[i].startExport(connection, ime, null, this);
				}
			}
		}

		Vector items = ime.items();
		int isz = items.size();
		for (int i = 0; i < isz; i++) {
			ItemElement item = (ItemElement) items.elementAt(i);

			System.out.println(item);
			// Null and unconfirmed items are skipped without any callback.
			if (item == null || item.isConfirm() == false) 
				continue;

			// Parameters are applied to the clone, not to the element stored in the export
			// element.
			item = (ItemElement) item.clone();

			ResultSet rs = null;

			item.obtain(this.getParameter());

			// Published so the item's statement can read them when it builds its query.
			this.getProperties().put("ExportElement", ime);
			this.getProperties().put("ItemElement", item);
			this.getProperties().put("Parameter", this.getParameter());

			ExportObserverInterface[] itemObservers = null;
			ExportObserverableInterface[] itemObserverables = null;

			// Item-level listeners follow the same precedence as the export-level ones.
			itemObservers = this.getObserver(item.getObserver());
			if (itemObservers != null && itemObservers.length > 0) {
				for (int k = 0; k < itemObservers.length; k++) {
					itemObservers[k].startExport(connection, ime, item);
				}
			} else {
				itemObserverables = this.getObserverable(item.getObserver());
				if (itemObserverables != null && itemObserverables.length > 0) {
					for (int k = 0; k < itemObserverables.length; k++) {
						itemObserverables[k].startExport(connection, ime, item, this);
					}
				}
			}

			// The precedent statement runs before any rows are fetched.
			StatementElement stm = item.precedent;
			if (stm != null) {
				int rows = stm.execute(connection);
				Trace.info("precedent transaction effected " + rows + " rows.");
			}

			// Query source precedence: the handler-wide query object, then the item's querier
			// class, then the item's own statement; rs stays null if none applies.
			QueryInterface query = this.getQueryInterface();
			if (query == null) {
				query = this.getQueryInterface(item.getQuerier());
			}

			if (query != null) {
				rs = query.executeQuery(connection, ime, item);
			} else {
				stm = item.statement;
				if (stm != null) {
					rs = stm.query(connection, this.getProperties());

				}
			}

			// Template directory: item path, else export path, else manager path, ending with a
			// separator, so "/forms" becomes "/forms/". It is empty when none is set, so names
			// below are used as given.
			String path = item.getPath();
			if (path == null || path.trim().equals("")) {
				path = ime.getPath();
			}
			if (path == null || path.trim().equals("")) {
				path = this.getPath();
			}

			if (path != null && !path.trim().equals("")) {
				if (path.charAt(path.length() - 1) != File.separatorChar) {
					path = path + File.separator;
				}
			} else {
				path = "";
			}

			// Output directory follows the same fallback and finally falls back to the template
			// directory.
			String folder = item.getOutpath();
			if (folder == null || folder.trim().equals("")) {
				folder = ime.getOutpath();
			}
			if (folder == null || folder.trim().equals("")) {
				folder = this.getOutpath();
			}

			if (folder != null && !folder.trim().equals("")) {
				if (folder.charAt(folder.length() - 1) != File.separatorChar) {
					folder = folder + File.separator;
				}
			} else {
				folder = path;
			}
			
			DataManager writer = null;
			// Type "jpg", in any case, selects the grm FormManager; any other type, including
			// null, selects PDFManager.
			if ("jpg".equalsIgnoreCase(item.getType())) {
				com.fs.dev.grm.FormManager man = new com.fs.dev.grm.FormManager();
				man.setSchemafile(path + item.getSchema());
				man.setAsfile(item.getTarget());
				man.setXmlfile(item.getSource());
				writer = man;
			
			} else {
				PDFManager man = new PDFManager();
				man.setSchemafile(path + item.getSchema());
				man.setAsfile(item.getTarget());
				man.setXmlfile(item.getSource());
				writer = man;
			}
			writer.setFontFamily(this.getFontFamily());
			writer.setDirectory(folder);
			writer.setTemplatefile(item.getTemplate());
			// Template rows set the page value first; a positive template page overrides it.
			writer.setTemplatepage(item.getTemplateRows());		
			if (item.getTemplatePage() > 0) {
				writer.setTemplatepage(item.getTemplatePage());
			}
			writer.setIncludedPages(item.getIncludedPages());
			
			if (writer != null) {
				// A schema name that exists as given is used unchanged, otherwise it is taken
				// relative to the template directory.
				String filename = item.getSchema();
				File f = new File(filename);
				if (!f.exists()) {
					filename = path + item.getSchema();
				}
				// Replaces the schema name set above with the one resolved here.
				writer.setSchemafile(filename);
				String template = item.getTemplate();
				// Same lookup for the template; a null template stays null.
				if (template != null) {
					File tf = new File(template);
					if (!tf.exists()) {
						template = path + item.getTemplate();
					}
				}
				writer.setTemplatefile(template);
				// With rows, the writer consumes them, and the result set and its statement are
				// closed even if writing fails; without rows, the writer is given the connection
				// instead.
				if (rs != null) {
					try {
						writer.execute(rs);
					} finally {
						try {
							Statement st = rs.getStatement();
							rs.close();
							if (st != null) {
								st.close();
							}
						} catch (Throwable ex) {

						}
					}
				} else {
					writer.execute(connection);
				}
				
				String sumtext = writer.getSummary();
				Trace.debug(this, "Summary : " + sumtext);
				// Each non-null summary is appended to both buffers, comma-separated, so two items
				// with summaries s1 and s2 give "s1,s2".
				if (sumtext != null) {
					if (this.summary.toString().length() > 0) {
						this.summary.append(",");
					}
					this.summary.append(sumtext);

					if (this.output.toString().length() > 0) {
						this.output.append(",");
					}
					this.output.append(sumtext);
				}

				Trace.debug(this, "Output : " + this.output);
			}

			try {
				rs.close();
				if (rs.getStatement() != null) {
					rs.getStatement().close();
				}
			} catch (Throwable ex) {

			}

			// The poster statement runs only after the writer has finished without error.
			stm = item.poster;
			if (stm != null) {
				int rows = stm.execute(connection);
				System.out.println("post transaction effected " + rows + " rows.");
			}

			// Finish calls go to whichever item listener array was filled.
			if (itemObservers != null) {
				for (int k = 0; k < itemObservers.length; k++) {
					itemObservers[k].finishExport(connection, ime, item);
				}
			}

			if (itemObserverables != null) {
				for (int k = 0; k < itemObserverables.length; k++) {
					itemObserverables[k].finishExport(connection, ime, item, this);
				}
			}

		}

		// Export-level finish calls come after all items, then the registered listeners, the
		// reverse of the start order.
		if (observer != null) {
			for (int i = 0; i < observer.length; i++) {
				observer[i].finishExport(connection, ime, null);
			}
		}

		if (observerable != null) {
			for (int i = 0; i < observerable.length; i++) {
				observerable[i].finishExport(connection, ime, null, this);
			}
		}

		this.firedFinishExport(connection, ime, null);
		this.firedFinishExport(connection, ime, null, this);
	}

}
