/*
 * Runs a configured import process inside one database transaction, either from the command line
 * through main or from code that sets an import element and calls execute. main turns flags into a
 * Parameter, a property map and path settings, loads the XML configuration, reads optional
 * credentials and passes a new connection to execute(Connection). That method turns off
 * auto-commit, calls process, then commits or rolls back and closes the connection. process walks
 * the element's items in list order; for each confirmed item it runs the precedent statement,
 * resolves input and output directories, has ImportFactory build an importer, runs it, appends its
 * results to the summary, output and XML buffers, and then runs the post statement and scripts.
 * upload saves request files for upload items and records them as each item's source, which
 * process later reads.
 */
package com.fs.dev.exim.aps;

import com.fs.bean.BeanException;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exec.Unzip;
import com.fs.dev.exim.ExceptionEvent;
import com.fs.dev.exim.ExceptionListener;
import com.fs.dev.exim.ImportConcrete;
import com.fs.dev.exim.ImportExportExpress;
import com.fs.dev.exim.util.Configuration;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ImportExportElement;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.ParamElement;
import com.fs.dev.exim.util.Parameter;
import com.fs.dev.exim.util.StatementElement;
import com.jspsmart.upload.SmartUpload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

@SuppressWarnings("serial")
public class ImportManager extends ImportHandler implements Serializable {
	
	/**
	 * Written after every entry appended to the summary, output and XML buffers.
	 */
	static private String		LF			= System.getProperty("line.separator"); 

	/**
	 * Seeded with the start time and read only by formatNaming when randomize is set.
	 */
	private Random 				random 		= new Random(System.currentTimeMillis());
	
	/**
	 * Explicit import element; while null, getImportElement looks one up by the processor name on
	 * every call.
	 */
	private ImportElement 		element 	= null;
	/**
	 * XML report; process replaces it at the start of each call, so getSummaryAsXML reflects only
	 * the latest run.
	 */
	private StringBuffer 		xmlbuf 		= new StringBuffer();
	/**
	 * When non-null, process uses this for every confirmed item instead of the item's own source,
	 * so all items read the same file.
	 */
	private String 				sourceFile	= null;
	private String 				passwordFile= null;
	/**
	 * When true, process lets the manager's own non-blank path and outpath win over item and
	 * element settings; upload does not read it.
	 */
	private boolean 			forcePath	= false;

	public ImportManager() {
		super("ImportManager");
	}

	/**
	 * Sets no import element, so getImportElement resolves one from this processor name.
	 */
	public ImportManager(String processor) {
		setProcessor(processor);
	}

	/**
	 * Reads the DB_LOCALE global variable as a country code; a missing or blank value leaves the
	 * default locale untouched.
	 */
	public static void applyDefaultLocale() {
		String db_locale = (String) GlobalVariable.getVariable("DB_LOCALE");
		if (db_locale == null || db_locale.trim().length() <= 0) return;
		applyDefaultLocale(db_locale);
	}

	/**
	 * Sets the default to every available locale whose country equals the argument, so the last
	 * match in the list wins; a null or unmatched country changes nothing.
	 */
	public static void applyDefaultLocale(String country) {
		Locale[] LOCALES = Locale.getAvailableLocales();
		for (int i = 0; i < LOCALES.length; i++) {
			if (country != null && country.equals(LOCALES[i].getCountry())) {
				Locale.setDefault(LOCALES[i]);
			}
		}
	}

	public static Configuration getConfiguration() {
		return getConfiguration(null);
	}

	/**
	 * Search order: the import.config system property (a directory joined with the file name, or a
	 * file used directly), then the name relative to the working directory, then
	 * Configuration.getResource. A null or blank name becomes import_config.xml. Exceptions are
	 * printed and the Configuration is returned anyway.
	 */
	public static Configuration getConfiguration(String filename) {
		Configuration config = new Configuration();
		if (filename == null || filename.trim().equals("")) filename = "import_config.xml";
		String propname = "import.config";
		String filedir = System.getProperty(propname);
		try {
			boolean found = false;
            // A property naming a path that does not exist leaves found false, so the fallback
            // lookups below still run.
            if (filedir != null) {
                File f = new File(filedir);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String fullfilename = filedir + System.getProperty("file.separator") + filename;
                        System.out.println("loading " + fullfilename);
                        config.load(new FileInputStream(fullfilename));
                        found = true;
                    } else {
                        System.out.println("loading " + filedir);
                        config.load(new FileInputStream(filedir));
                        found = true;
                    }
                }
            }
            if (!found) {
				System.out.println("Warning! property '" + propname + "' is unspecified");
                File f = new File(filename);
                if (f.exists() && f.isFile()) {
                    System.out.println("loading " + filename);
                    config.load(new FileInputStream(f));
                    found = true;
                }
                if (!found) {
                    config.load(Configuration.getResource(filename));
                }
            }
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		} 
		return config;
	}

	/**
	 * Each flag that takes a value reads args[i + 1] but the loop advances by one, so the value is
	 * checked against the flag names on the next pass; unknown words are ignored.
	 */
	public static void main(String[] args) {
		// Declared outside the try so the finally block can delete the credentials file whether or
		// not the run succeeded.
		File pwdfile = null;
		try {
			System.out.println("default locale " + Locale.getDefault());
			String logpath = null;
			String filename = null;
			String pid = null;
			String section = null;
			String sourcefile = null;
			String passwordfile = null;
			String user = null;
			String password = null;
			// Error line lists are shown unless -err is given a value other than true.
			boolean showErrorLines = true;

            ImportManager man = new ImportManager();
            man.setForceSection(true);

            // With no arguments only usage is printed.
            if (args.length > 0) {
				int i = 0, isz = args.length;
				Map prop = new HashMap();
				Parameter param = new Parameter();
				while (i < isz) {
					String para = args[i];
					if (para.equalsIgnoreCase("-f")) {
						if (args.length > (i + 1)) {
							filename = args[i + 1];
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
								// java.sql.Date.valueOf needs yyyy-MM-dd; a bad value prints a
								// stack trace and leaves the date unset.
								param.setDate(java.sql.Date.valueOf(args[i + 1]));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (para.equalsIgnoreCase("-pr")) {
						// Splits at the first '=', so "a=b=c" gives name a and value b=c; idx > 0
						// drops entries with no '=' or with an empty name.
						if (args.length > (i + 1)) {
							String paramName = args[i + 1];
							int idx = paramName.indexOf("=");
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx + 1);
								param.setParameter(name, value);
							}
						}
					} else if (para.equalsIgnoreCase("-pp")) {
						// Same split as -pr, but the pair goes into the property map later handed
						// to setProperties.
						if (args.length > (i + 1)) {
							String paramName = args[i + 1];
							int idx = paramName.indexOf("=");
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx + 1);
								prop.put(name, value);
							}
						}
					} else if (para.equalsIgnoreCase("-ms")) {
						if (args.length > (i + 1)) {
							section = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-file")) {
						if (args.length > (i + 1)) {
							sourcefile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-user")) {
						if (args.length > (i + 1)) {
							user = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-password")) {
						if (args.length > (i + 1)) {
							password = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-up")) {
						if (args.length > (i + 1)) {
							passwordfile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-log")) {
						if (args.length > (i + 1)) {
							logpath = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-err")) {
						if (args.length > (i + 1)) {
							showErrorLines = Boolean.valueOf(args[i + 1]).booleanValue();
						}
					} else if (para.equalsIgnoreCase("-path")) {
						if (args.length > (i + 1)) {
							man.setPath(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-dir")) {
						if (args.length > (i + 1)) {
							man.setOutpath(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-force")) {
						// A bare -force sets true, but any following argument is parsed by
						// Boolean.valueOf. For example, "-force -log x" ends with forcePath false,
						// because "-log" is not "true".
						man.setForcePath(true);
						if (args.length > (i + 1)) {
							man.setForcePath(Boolean.valueOf(args[i + 1]).booleanValue());
						}
					}
					i++;
				}

				// With -log, stdout and stderr both go to a new file
				// logpath/ImportManager_yyyyMMdd_HHmmss.log. Without it, stderr is merged into
				// stdout.
				if (logpath != null) {
					BeanFormat format = new BeanFormat();
					Date curdate = new Date();
					String logfilename = logpath + File.separator + man.getClassName() + "_" + format.formatDate(curdate, "yyyyMMdd_HHmmss") + ".log";
					PrintStream ps = new PrintStream(new FileOutputStream(logfilename));
					System.setOut(ps);
					System.setErr(ps);
				} else {
					System.setErr(System.out);
				}

				Configuration config = null;
				// -f loads the named file directly; otherwise the import.config search in
				// getConfiguration is used.
				if (filename != null) {
					config = new Configuration();
					config.load(filename);
				} else {
					config = getConfiguration();
				}

				// Line one is the user and line two the password, both trimmed; they replace any
				// -user or -password values, and a missing second line keeps the earlier password.
				if (passwordfile != null) {
	                pwdfile = new File(passwordfile);
	                if (pwdfile.exists()) {
	                    FileInputStream fis = new FileInputStream(pwdfile);
	                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
	                    String line = br.readLine();
	                    if (line != null) {
	                        user = line.trim();
	                        line = br.readLine();
	                        if (line != null) {
	                            password = line.trim();
	                        }
	                    }
	                    br.close();
	                }
	            }

				if (config != null) {
					// pid stays null when -p is absent; an unknown id only prints a message and
					// nothing runs.
					ImportElement ime = config.getImportElement(pid);
					if (ime == null) {
						System.out.println("Not found " + pid + " in " + filename);
					} else {
						try {
							Connection connection = getNewConnection(section, user, password);
							man.setSourcefile(sourcefile);
							man.setProperties(prop);
							man.setImportElement(ime);
							// Applied after argument parsing, so a non-blank path or outpath in
							// the configuration replaces values from -path and -dir.
							if (config.getPath() != null && config.getPath().trim().length() > 0) {
								man.setPath(config.getPath());
							}
							if (config.getOutpath() != null && config.getOutpath().trim().length() > 0) {
								man.setOutpath(config.getOutpath());
							}
							man.setItemNo(config.getItemNo());
							man.setParameter(param);
							man.setShowErrorLines(showErrorLines);
							// execute commits or rolls back and closes the connection itself;
							// afterwards the XML summary, output and error lines are printed.
							man.execute(connection);
							System.out.println("----------------------------");
							System.out.println(man.getSummaryAsXML());
							System.out.println(man.getOutput());
							System.out.println(man.getLines());
						} catch (SQLException ex) {
							ex.printStackTrace(System.err);
							System.out.println("ERROR CODE : " + ex.getErrorCode());
						} catch (Exception ex) {
							System.out.println(man.getOutput());
							System.out.println(man.getLines());
							ex.printStackTrace(System.err);
						}
					}
				}
			} else {
				usage();
				return;
			}

		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			if (ex instanceof SQLException) {
				System.err.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
			}
		} finally {
			// Runs even when the import failed, so a file given by -up is removed after every run,
			// followed by a 1.5 second sleep.
			try {
				if (pwdfile != null) {
					pwdfile.delete();
					System.out.println(pwdfile + " was deleted.");
					Thread.sleep(1500);
				}
			} catch (Exception ee) {}
		}
	}

	public static void usage() {
		System.out.println("USAGE : " + ImportManager.class);
		System.out.println("\t-f xml config file");
		System.out.println("\t-p process id (program id or name)");
		System.out.println("\t-u user");
		System.out.println("\t-b branch");
		System.out.println("\t-d date format yyyy-MM-dd");
		System.out.println("\t-pr parameter format (name=value)");
		System.out.println("\t-pp property format (key=value)");
		System.out.println("\t-ms main data base section");
		System.out.println("\t-file input-file(source file)");
		System.out.println("\t-user user to access database.\n");
		System.out.println("\t-password user's password to access database.\n");
		System.out.println("\t-up  user/password file (line#1=user,line#2=password).\n");
		System.out.println("\t-log path to log.\n");
		System.out.println("\t-err show error lines.\n");
		System.out.println("\t-path input path to sources.\n");
		System.out.println("\t-dir out put directory.\n");
		System.out.println("\t-force force path and directory usage[true/false].\n");
	}

	/**
	 * Copies each parameter of the current item's precedent statement into the importer's property
	 * map (creating the map if absent) and into the manager's own properties. process stores the
	 * current item under "ItemElement" just before calling this. A missing process, property map,
	 * item or statement makes it a no-op, and a repeated parameter name keeps the last value.
	 */
	protected void assignToProperties(ImportExportExpress process) {
		if (process == null) return;
		Map properties = getProperties();
		if (properties == null) return;
		ItemElement item = (ItemElement) properties.get("ItemElement");
		if (item == null || item.statement == null) return;
		Map prop = process.getProperties();
		if (prop == null) {
			prop = new HashMap();
			process.setProperties(prop);
		}
		Vector vec = item.statement.params();
		if (vec == null) return;
		for (Iterator it = vec.iterator(); it.hasNext(); ) {
			ParamElement p = (ParamElement) it.next();
			if (p == null) continue;
			prop.put(p.getName(), p.getValue());
			properties.put(p.getName(), p.getValue());
		}
	}
	
	/**
	 * Blank scripts are skipped; the event is non-null only when exception scripts run from the
	 * importer's listener.
	 */
	protected void executeScripts(Connection connection, ImportExportElement element, ItemElement item, String scripts, EventObject event) throws Exception {
		if (scripts == null || scripts.trim().length() <= 0) return;
		ScriptExecutor.executeScripts(this, connection, element, item, scripts, event);
	}

	/**
	 * Builds prefix, then each enabled part preceded by the delimiter (default "_"), then the
	 * suffix. For example, prefix "data", suffix ".txt" and timing alone give data_ followed by
	 * the time in yyyyMMdd_HHmmss form, then .txt. currenting adds epoch milliseconds and
	 * randomize adds the absolute value of a random long.
	 */
	protected String formatNaming(String prefix, String suffix, boolean timing, boolean currenting, boolean randomize, String delimiter, String picture) {
		if (delimiter == null) delimiter = "_";
		if (prefix == null) prefix = "";
		if (suffix == null) suffix = "";
		StringBuilder result = new StringBuilder();
		result.append(prefix);
		if (timing) {
			// The calendar uses the US locale with the default time zone; the same calendar is
			// used for formatting.
			java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.US);
			if (picture == null || picture.trim().length() <= 0) {
				picture = "yyyyMMdd".concat(delimiter).concat("HHmmss");
			}
			java.text.SimpleDateFormat dformat = new java.text.SimpleDateFormat(picture);
			dformat.setTimeZone(calendar.getTimeZone());
			dformat.setCalendar(calendar);
			result.append(delimiter);
			result.append(dformat.format(calendar.getTime()));
		}
		if (currenting) {
			result.append(delimiter);
			result.append(String.valueOf(System.currentTimeMillis()));
		}
		if (randomize) {
			result.append(delimiter);
			result.append(String.valueOf(Math.abs(random.nextLong())));
		}
		result.append(suffix);
		return result.toString();
	}

	/**
	 * Strips the package, so this class yields ImportManager and a subclass yields its own simple
	 * name; main uses this in log file names.
	 */
	protected String getClassName() {
		String filename = getClass().getName();
		int idx = filename.lastIndexOf(".");
		if (idx > 0) filename = filename.substring(idx + 1);
		return filename;
	}

	/**
	 * Passes a null section, which execute(String) replaces with the element's own section unless
	 * forceSection is set.
	 */
	public void execute() throws Exception {
		execute((String) null);
	}

	/**
	 * Whole process runs as one transaction: any exception rolls back the work of every item,
	 * rollback failures are ignored and the original exception is rethrown. The connection is
	 * closed in every case, so callers cannot reuse it. A null connection does nothing. Isolation
	 * is changed only when the configured level is not TRANSACTION_NONE.
	 */
	public void execute(Connection connection) throws Exception {
		if (connection == null) return;
		try {
			if (getTransactionIsolation() != Connection.TRANSACTION_NONE) {
				connection.setTransactionIsolation(getTransactionIsolation());
			}
			connection.setAutoCommit(false);
			process(connection);
			connection.commit();
		} catch (Exception ex) {
			Trace.error(this, ex);
			Trace.debug(this, "Error: Roll back work ...");
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ee) {}
			throw ex;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ee) {}
		}
	}

	/**
	 * A non-blank section on the element overrides the argument unless forceSection is set.
	 */
	public void execute(String section) throws Exception {
		if (getImportElement() == null) return;
		String esection = null;
		if (!isForceSection()) {
			esection = getImportElement().getSection();
			if (esection != null && esection.trim().length() > 0) {
				section = esection;
			}
		}
		execute(DBConnection.getConnection(section));
	}

	public ImportElement getImportElement() {
		if (element != null) return element;
		return getImportElementByName(getProcessor());
	}

	/**
	 * Each lookup goes to the shared Configuration instance; a null or blank name returns null.
	 */
	public ImportElement getImportElementByName(String name) {
		if (name == null || name.trim().equals("")) return null;
		Configuration config = Configuration.getInstance();
		return config.getImportElement(name);
	}

	/**
	 * Enables time, milliseconds and random parts with the default delimiter.
	 */
	public String getNaming(String name, String extension) {
		return getNaming(name, extension, true, true, true, null);
	}

	public String getNaming(String name, String extension, boolean timing, boolean currenting, boolean randomize, String separator) {
		return getNaming(name, extension, timing, currenting, randomize, separator, null);
	}

	/**
	 * A dot after the first character splits the name, and the name's own extension replaces the
	 * extension argument. For example, "in.dat" with ".txt" gives base "in" and suffix ".dat",
	 * while "upload" keeps ".txt". A null name returns null.
	 */
	public String getNaming(String name, String extension, boolean timing, boolean currenting, boolean randomize, String separator, String picture) {
		if (name == null) return name;
		String ext  = extension;
		int idx = name.lastIndexOf(".");
		if (idx > 0) {
			ext = name.substring(idx);
			name = name.substring(0, idx);
		}
		return formatNaming(name, ext, timing, currenting, randomize, separator, picture);
	}

	public String getPasswordFile() {
		return passwordFile;
	}
	
	public String getSourcefile() {
		return sourceFile;
	}

	public String getSummaryAsXML() {
		return xmlbuf.toString();
	}

	/**
	 * Creates the buffer if it is null, so callers always get a buffer to append to.
	 */
	public StringBuffer getXmlBuffer() {
		if (xmlbuf == null) {
			xmlbuf = new StringBuffer();
		}
		return xmlbuf;
	}

	public boolean isForcePath() {
		return forcePath;
	}

	public void process(final Connection connection) throws Exception {
		final ImportElement ime = getImportElement();
		if (ime == null) return;
		// Resolves references first, so items that copy another item's source see it before being
		// cloned below.
		updateReference(ime);

		// Clears the state inherited from earlier calls so lines, summary, output and XML describe
		// only this run.
		lines.clear();
		summary = new StringBuffer();	 
		output = new StringBuffer();

		xmlbuf = new StringBuffer();

		firedStartImport(connection, ime, null);
		firedStartImport(connection, ime, null, this);

		executeScripts(connection, ime, null, ime.getStartScripts(), null);

		// Plain observers take precedence; observerables are looked up only when the element has
		// no plain observers. Items follow the same rule below.
		ImportObserverableInterface[] observerables = null;
		ImportObserverInterface[] observers = getObserver(ime.getObserver());
		if (observers != null && observers.length > 0) {
			for (int i = 0; i < observers.length; i++) {
				observers[i].startImport(connection, ime, null);
			}
		} else {
			observerables = getObserverable(ime.getObserver());
			if (observerables != null && observerables.length > 0) {
				for (int i = 0; i < observerables.length; i++) {
					observerables[i].startImport(connection, ime, null, this);
				}
			}
		}

		// The finally block sends element-level finish notifications and end scripts even when an
		// item throws.
		try {
			Vector items = ime.items();
			for (int i = 0, isz = items.size(); i < isz; i++) {
				ItemElement item = (ItemElement) items.elementAt(i);
				// Items that are null or not confirmed are skipped, but their positions still
				// count in i.
				if (item == null || !item.isConfirm()) continue;
	
				// Later calls act on this copy rather than on the entry in the element's list.
				item = (ItemElement) item.clone();
	
				item.obtain(getParameter());
	
				// These shared properties feed assignToProperties and are handed unchanged to the
				// importer; each item overwrites the "ItemElement" entry.
				getProperties().put("ImportElement", ime);
				getProperties().put("ItemElement", item);
				getProperties().put("Parameter", getParameter());
	
				ImportObserverableInterface[] obsables = null;
				ImportObserverInterface[] obs = getObserver(item.getObserver());
				if (obs != null && obs.length > 0) {
					for (int k = 0; k < obs.length; k++) {
						obs[k].startImport(connection, ime, item);
					}
				} else {
					obsables = getObserverable(item.getObserver());
					if (obsables != null && obsables.length > 0) {
						for (int k = 0; k < obsables.length; k++) {
							obsables[k].startImport(connection, ime, item, this);
						}
					}
				}
	
				executeScripts(connection, ime, item, item.getStartScripts(), null);
	
				// The precedent statement runs on the same connection before the import, so it
				// shares the transaction.
				StatementElement stm = item.statement;
				if (stm != null) {
					int rows = stm.execute(connection);
					System.out.println("precedent transaction effected " + rows + " rows.");
				}
				
				// Input path precedence is item, then element, then manager; the output folder
				// uses the same order and falls back to the input path when all are blank.
				String path = item.getPath(); 
				if (path == null || path.trim().equals("")) path = ime.getPath();
				if (path == null || path.trim().equals("")) path = getPath();
				
				String folder = item.getOutpath(); 
				if (folder == null || folder.trim().equals("")) folder = ime.getOutpath();
				if (folder == null || folder.trim().equals("")) folder = getOutpath();
	
				if (isForcePath()) {
					if (getPath() != null && getPath().trim().length() > 0) path = getPath();
					if (getOutpath() != null && getOutpath().trim().length() > 0) folder = getOutpath();
				}
	
				// A trailing separator is added, so "/data/in" becomes "/data/in/". A blank path
				// becomes "", which leaves sources relative to the working directory.
				if (path != null && !path.trim().equals("")) {
					if (path.charAt(path.length() - 1) != File.separatorChar) {
						path = path + File.separator;
					}
				} else {
					path = "";
				}
				
				if (folder != null && !folder.trim().equals("")) {
					if (folder.charAt(folder.length() - 1) != File.separatorChar) {
						folder = folder + File.separator;
					}
				} else {
					folder = path;
				}
				
				// When no importer is built, the import is skipped but the post statement, item
				// finish notifications and end scripts below still run.
				ImportConcrete imc = ImportFactory.getInstance().getImportConcrete(item);
				if (imc != null) {
					Trace.debug(this, new StringBuilder("Processing import @").append(item.getName()).append("(").append(item.getTitle()).append(")").toString());
					assignToProperties(imc);
					// Exception scripts run with the importer's event; their own failures are
					// printed and do not stop the import.
					imc.addExceptionListener(new ExceptionListener() {
						public void notifyException(ExceptionEvent event) {
							try {
								executeScripts(connection, ime, null, ime.getExceptionScripts(), event);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					imc.setRelatable(this);
					setImporter(imc);
					imc.setProperties(getProperties());
					imc.setConnection(connection);
					imc.setDirectory(folder);
					// A negative item number counts as unset: the manager's value is tried, then
					// one from getConfiguration, which repeats the configuration file search.
					if (imc.getItemNo() < 0) {
						imc.setItemNo(getItemNo());
						if (imc.getItemNo() < 0) imc.setItemNo(getConfiguration().getItemNo());
						Trace.debug(this, new StringBuilder("using default item no : ").append(imc.getItemNo()).toString());
					}
					// The source is used as given if that file exists; otherwise it is prefixed
					// with the path, so "in.csv" with path "/data/" becomes "/data/in.csv". The
					// schema below follows the same rule.
					String source = getSourcefile() == null ? item.getSource() : getSourcefile();
					String filename = source;
					File f = new File(filename);
					if (!f.exists()) {
						filename = new StringBuilder(path).append(source).toString();
					}
					imc.setFileName(filename);
					filename = item.getSchema();
					if (filename != null && filename.trim().length() > 0) {
						f = new File(filename);
						if (!f.exists()) {
							filename = new StringBuilder(path).append(item.getSchema()).toString();
						}
						imc.readSchema(filename);
					}
					Trace.debug(this, new StringBuilder("Starting import : ").append(imc.getFileName()).toString());
					imc.execute();

					if (item.getGroupname() != null) {
						summary.append(item.getGroupname()).append(LF);
						output.append(item.getGroupname()).append(LF);
						xmlbuf.append(new StringBuilder("<group>").append(BeanUtility.preserveXML(item.getGroupname())).append("</group>").append(LF).toString());
					}
					summary.append(item.getTitle()).append(LF);
					summary.append(imc.getSummary()).append(LF);
					output.append(item.getTitle()).append(LF);
					output.append(imc.getOutput()).append(LF);
					xmlbuf.append(new StringBuilder("<title>").append(BeanUtility.preserveXML(item.getTitle())).append("</title>").append(LF).toString());
					xmlbuf.append(imc.getSerializer().serializeToXML());
					
					// Error line numbers are printed only when showErrorLines is set, but they are
					// always stored under the item's list index i.
					if (isShowErrorLines() && imc.getLines() != null && imc.getLines().size() > 0) {
						output.append(serializeList(imc.getLines())).append(LF);
						xmlbuf.append(new StringBuilder("<lines>").append(serializeList(imc.getLines())).append("</lines>").append(LF).toString());
					}
					List<Integer> errorLines = new ArrayList<>();
					if (imc.getLines() != null && imc.getLines().size() > 0) {
						errorLines.addAll(imc.getLines());
					}
					lines.put(i, errorLines);
	
					// Unless the item is marked abandon, an importer failure is rethrown here.
					// This ends the loop, skips this item's finish notifications and end scripts,
					// and leads execute to roll back. A non-Exception throwable is wrapped in a
					// BeanException with code -90009 and the file name and title.
					if (!item.isAbandon() && imc.getThrowable() != null) {
						if (imc.getThrowable() instanceof Exception) {
							throw (Exception) imc.getThrowable();
						} else {
							throw new BeanException(imc.getThrowable().getMessage(), -90009, new String[]{imc.getFileName(), imc.getTitle()});
						}
					}
				}
	
				// Logs the output accumulated so far, which includes every earlier item.
				Trace.info(this, output);
	
				// When postaway is set and the post statement failed, output and XML are cleared
				// and rebuilt from only this item's title, its importer figures without the four
				// count keys, and the error message. Reports from earlier items are dropped.
				// Nothing is thrown.
				stm = item.poster;
				if (stm != null) {
					int rows = stm.execute(connection);
					Trace.debug(this, new StringBuilder("post transaction effected ").append(rows).append(" rows.").toString());
					if (item.isPostaway() && stm.getThrowable() != null) {
						String[] exceptKeys = {"TotalRecord", "Success", "Incomplete", "Error"};
						output.setLength(0);
						output.append(item.getTitle()).append(LF);
						if (imc != null) output.append(imc.getSerializer().serializeToString(exceptKeys)).append(LF);
						output.append(stm.getThrowable().getMessage());
						xmlbuf.setLength(0);
						xmlbuf.append(new StringBuilder("<title>").append(BeanUtility.preserveXML(item.getTitle())).append("</title>").append(LF).toString());
						if (imc != null) xmlbuf.append(imc.getSerializer().serializeToXML(exceptKeys));
						xmlbuf.append(new StringBuilder("<message>").append(BeanUtility.preserveXML(stm.getThrowable().getMessage())).append("</message>").append(LF).toString());
						Trace.info(this, output);
					}
				}
	
				// Only the observer group that received startImport is non-empty, so each item
				// gets finish calls from the same observers that were told it started.
				if (obs != null) {
					for (int k = 0; k < obs.length; k++) {
						obs[k].finishImport(connection, ime, item);
					}
				}
	
				if (obsables != null) {
					for (int k = 0; k < obsables.length; k++) {
						obsables[k].finishImport(connection, ime, item, this);
					}
				}
	
				executeScripts(connection, ime, item, item.getEndScripts(), null);
	
			} // end-for
	
		} finally {
			// Element-level finish calls go to the same group that received startImport.
			if (observers != null) {
				for (int i = 0; i < observers.length; i++) {
					observers[i].finishImport(connection, ime, null);
				}
			}
	
			if (observerables != null) {
				for (int i = 0; i < observerables.length; i++) {
					observerables[i].finishImport(connection, ime, null, this);
				}
			}
	
			firedFinishImport(connection, ime, null);
			firedFinishImport(connection, ime, null, this);
			// Element end scripts run last, after the finish events, whether the items succeeded
			// or failed.
			executeScripts(connection, ime, null, ime.getEndScripts(), null);
		}
	}

	public void setForcePath(boolean forced) {
		forcePath = forced;
	}

	public void setImportElement(ImportElement element) {
		this.element = element;
	}

	public void setPasswordFile(String passwordFile) {
		this.passwordFile = passwordFile;
	}

	public void setSourcefile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public void updateReference() {
		updateReference(getImportElement());
	}

	/**
	 * For each item with a non-empty reference, copies the source and uploaded file name of the
	 * first other item with that name; self-references are ignored. Items are resolved in list
	 * order: if A refers to B and B refers to C, and A comes first, A receives B's source from
	 * before B copied C's.
	 */
	public void updateReference(ImportElement ime) {
		if (ime == null) return;
		Vector items = ime.items();
		for (int i = 0, isz = items.size(); i < isz; i++) {
			ItemElement item = (ItemElement) items.elementAt(i);
			if (item != null && item.getReference() != null && item.getReference().length() > 0) {
				for (int j = 0, jsz = items.size(); j < jsz; j++) {
					ItemElement ref = (ItemElement) items.elementAt(j);
					if (ref != null && ref != item) {
						if (item.getReference().equals(ref.getName())) {
							item.setSource(ref.getSource());
							item.setUploadedFile(ref.getUploadedFile());
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Files are matched to upload items by position: idx counts only items marked for upload, so
	 * the n-th such item takes the n-th file in the request. A nameless or empty file is not saved
	 * but still uses up its position. Changes go to the element's own items, which process reads
	 * later.
	 */
	public void upload(SmartUpload uploader) throws Exception {
		if (uploader == null) return;
		ImportElement ime = getImportElement();
		if (ime == null) return;
		int idx = 0;
		Vector items = ime.items();
		for (int i = 0, isz = items.size(); i < isz; i++) {
			ItemElement item = (ItemElement) items.elementAt(i);
			if (item == null || !item.isUpload()) continue;

			// The path and folder are resolved as in process, without the forcePath override.
			String path = item.getPath(); 
			if (path == null || path.trim().equals("")) path = ime.getPath();
			if (path == null || path.trim().equals("")) path = getPath();

			if (path != null && !path.trim().equals("")) {
				if (path.charAt(path.length() - 1) != File.separatorChar) {
					path = path + File.separator;
				}
			} else {
				path = "";
			}

			String folder = item.getOutpath(); 
			if (folder == null || folder.trim().equals("")) folder = ime.getOutpath();
			if (folder == null || folder.trim().equals("")) folder = getOutpath();

			if (folder != null && !folder.trim().equals("")) {
				if (folder.charAt(folder.length() - 1) != File.separatorChar) {
					folder = folder + File.separator;
				}
			} else {
				folder = path;
			}
			
			// The saved extension comes from the item type; unknown types default to .txt.
			String ext = ".txt";
			if ("excel".equalsIgnoreCase(item.getType())) {
				ext = ".xls";
			} else if ("text".equalsIgnoreCase(item.getType())) {
				ext = ".txt";
			} else if ("csv".equalsIgnoreCase(item.getType())) {
				ext = ".csv";
			} else if ("xml".equalsIgnoreCase(item.getType())) {
				ext = ".xml";
			}
			
			com.jspsmart.upload.File file = uploader.getFiles().getFile(idx++);
			String uploadedFileName = file.getFileName();
			Trace.debug(this, new StringBuilder("field=").append(file.getFieldName()).append(", file=").append(uploadedFileName).append(", size=").append(file.getSize()).toString());
			if (uploadedFileName != null && uploadedFileName.trim().length() > 0 && file.getSize() > 0) {
				// Files are saved under the output folder using the item's temp file name, with a
				// generated name when autoNaming is set.
				String filename =  new StringBuilder(folder).append(item.getTempfile()).toString();
				String extension = "";
				int index = uploadedFileName.lastIndexOf(".");
				if (index > 0) extension = uploadedFileName.substring(index + 1);
				// Archives are saved and then passed to Unzip.unzip with the folder; the item's
				// source and uploaded file name are not updated.
				if ("zip".equalsIgnoreCase(extension) || "rar".equalsIgnoreCase(extension)) {
					if (item.isAutoNaming()) {
						filename =  getNaming(filename, extension, item.isTiming(), item.isCurrenting(), item.isRandomize(), item.getSeparator(), item.getPicture());
					}
					Trace.debug(this, new StringBuilder("Saving as : ").append(filename).toString());
					file.saveAs(filename);
					Unzip.unzip(filename, folder);
				} else {
					// For example, temp file "sales", type csv, timing only and a null separator
					// give sales_ followed by the time in yyyyMMdd_HHmmss form, then .csv. The
					// saved path becomes the item's source.
					if (item.isAutoNaming()) {
						filename =  getNaming(filename, ext, item.isTiming(), item.isCurrenting(), item.isRandomize(), item.getSeparator(), item.getPicture());
					}
					Trace.debug(this, new StringBuilder("Saving as : ").append(filename).toString());
					file.saveAs(filename);
					item.setSource(filename);
					item.setUploadedFile(file.getFileName());
				}
			}
 		}
	}
}
