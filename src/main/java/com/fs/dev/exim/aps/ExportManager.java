/*
 * Runs configured data exports: it resolves an export element (set directly or looked up by
 * processor name), then for each confirmed item runs optional pre-statements, a query, a format
 * writer from ExportFactory and optional post-statements. execute(String) owns the connection and
 * its transaction, while execute(Connection) drives the per-item loop, the observers, the scripts
 * and the comma-joined output list. The static helpers load the XML configuration, build a writer
 * for the first usable item, set the default locale and delete old files. main is the command-line
 * entry that fills a Parameter and the properties from flags and then either exports or writes a
 * schema file from one item's result set.
 */
package com.fs.dev.exim.aps;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.ExportConcrete;
import com.fs.dev.exim.ExportUtility;
import com.fs.dev.exim.ImportExportExpress;
import com.fs.dev.exim.util.Configuration;
import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ImportExportElement;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.ParamElement;
import com.fs.dev.exim.util.Parameter;
import com.fs.dev.exim.util.StatementElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class ExportManager extends ExportHandler implements Serializable
{
	/**
	 * Seeded with the current time and used only by formatNaming to add a random number to file
	 * names.
	 */
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * An element set through setExportElement takes precedence over the lookup by processor name
	 * in getExportElement.
	 */
	private ExportElement element = null;
	/**
	 * Holds the writer of the item most recently processed by execute(Connection), so
	 * getCurrentWriter reports the writer in use during and after an export.
	 */
	private ExportConcrete writer = null;

	/**
	 * Zero-based index into the element's items, read only by generateSchema to choose the item
	 * whose result set becomes the schema.
	 */
	private int itemNo = 0;
	/**
	 * When true, execute(Connection) lets this manager's non-blank path and outpath override the
	 * values from the item and the element.
	 */
	private boolean forcePath = false;

	public ExportManager()
	{
		this("ExportManager", null);
	}

	public ExportManager(String processor)
	{
		this("ExportManager", processor);
	}

	/**
	 * The processor name is what getExportElement passes to the configuration lookup when no
	 * element has been set directly; init runs last so the font family from the global variables
	 * is applied.
	 */
	public ExportManager(String program, String processor)
	{
		super(program);
		setProcessor(processor);
		init();
	}

	/**
	 * Only a non-blank DB_LOCALE global variable changes the default locale; otherwise the JVM
	 * default is left unchanged.
	 */
	public static void applyDefaultLocale()
	{
        String db_locale = (String)GlobalVariable.getVariable("DB_LOCALE");
        if (db_locale != null && db_locale.trim().length() > 0)
        {
        	applyDefaultLocale(db_locale);
        }
	}

	/**
	 * The value is compared with each available locale's country code, and the loop does not stop
	 * at a match, so the last matching locale in the array becomes the default; a null country
	 * changes nothing.
	 */
	public static void applyDefaultLocale(String country)
	{
		Locale[] locales = Locale.getAvailableLocales();
		for (int i=0;i<locales.length;i++)
		{
			if (country != null && country.equals(locales[i].getCountry()))
			{
				Locale.setDefault(locales[i]);
			}
		}
	}

	public static Configuration getConfiguration()
	{
		return getConfiguration(null);
	}

	/**
	 * Lookup order is the export.config system property (a directory joined with the file name, or
	 * a file path used as is), then the file name relative to the working directory, then
	 * Configuration.getResource. Any exception is only printed, so callers may get a Configuration
	 * that loaded nothing.
	 */
	public static Configuration getConfiguration(String filename)
	{
		Configuration config = new Configuration();
		// A null or blank name falls back to export_config.xml, which is used both inside a
		// configured directory and for the fallback lookups.
		if (filename == null || filename.trim().equals("")) filename = "export_config.xml";
		String propname = "export.config";
		String filedir = System.getProperty(propname);
		try
		{
			boolean found = false;
			if (filedir != null)
			{
				File f = new File(filedir);
				if (f.exists())
				{
					if (f.isDirectory())
					{
						String fullfilename = new StringBuilder(filedir).append(System.getProperty("file.separator")).append(filename).toString();
						System.out.println(new StringBuilder("loading ").append(fullfilename).toString());
						config.load(new FileInputStream(fullfilename));
						found = true;
					}
					else
					{
						System.out.println(new StringBuilder("loading ").append(filedir).toString());
						config.load(new FileInputStream(filedir));
						found = true;
					}
				}
			}
			if (!found)
			{
				System.out.println(new StringBuilder("Warning! property '").append(propname).append("' is unspecified").toString());
				File f = new File(filename);
				if (f.exists() && f.isFile())
				{
					System.out.println(new StringBuilder("loading ").append(filename).toString());
					config.load(new FileInputStream(f));
					found = true;
				}
				if (!found) config.load(Configuration.getResource(filename));
			}
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		return config;
	}

	/**
	 * Returns a writer for the first item for which ExportFactory produces one and ignores all
	 * later items. Unlike getExportWriter, it sets only the file name, schema and template, with
	 * no properties, section or parameter.
	 */
	public static ExportConcrete getExportConcrete(ExportElement element) throws Exception
	{
		if (element != null)
		{
            ExportConcrete result = null;
			Vector items = element.items();
			int isz = items.size();
			for (int i=0;i<isz;i++)
			{
				ItemElement item = (ItemElement)items.elementAt(i);
	            result = ExportFactory.getInstance().getExportConcrete(item);
	            if (result != null)
	            {
					String path = item.getPath();
					// The item's path wins over the element's path; a non-blank result gets a
					// trailing separator, so "/in" becomes "/in/", while a blank result stays
					// empty.
					if (path == null || path.trim().equals("")) path = element.getPath();
					if (path == null || path.trim().equals("")) path = "";
					else if (path.charAt(path.length()-1) != File.separatorChar) path += File.separator;
					String folder = item.getOutpath();
					if (folder == null || folder.trim().equals("")) folder = element.getOutpath();
					// A blank output folder falls back to the already normalised source path, so
					// with no outpath the output goes next to the sources.
					if (folder == null || folder.trim().equals("")) folder = path;
					else if (folder.charAt(folder.length()-1) != File.separatorChar) folder += File.separator;

				    result.setFileName(new StringBuilder(folder).append(item.getTarget()).toString());
				    String filename = item.getSchema();
				    if (filename != null && filename.trim().length() > 0)
				    {
				    	File f = new File(filename);
				    	// A schema name that does not exist as given is retried relative to the
				    	// source path, e.g. "s.xml" becomes "/in/s.xml".
				    	if (!f.exists()) filename = new StringBuilder(path).append(item.getSchema()).toString();
					    result.readSchema(filename);
				    }
				    String template = item.getTemplate();
				    if (template != null)
				    {
				    	File tf = new File(template);
				    	if (!tf.exists()) template = new StringBuilder(path).append(item.getTemplate()).toString();
				    }
					result.setTemplate(template);
		            return result;
	            }
            }
		}
		return null;
	}

	public static void main(String[] args)
	{
		try
		{
			String logpath = null, filename = null, pid = null, section = null, queryClass = null, genschemafilename = null, locale = null;
			ExportManager man = new ExportManager();
			// The command line forces its own section, so execute(String) will not switch to the
			// section named in the export element.
			man.setForceSection(true);

			if (args.length > 0)
			{
				BeanUtility util = new BeanUtility();
				Parameter param = new Parameter();
				int isz = args.length;
				for (int i=0;i<isz;i++)
				{
					// Each flag reads the argument that follows it; a flag at the very end has no
					// value and is ignored.
					String para = args[i];
					if (para.equalsIgnoreCase("-f"))
					{
						if (args.length > i+1) filename = args[i+1];
					}
					else if (para.equalsIgnoreCase("-p"))
					{
						if (args.length > i+1) pid = args[i+1];
					}
					else if (para.equalsIgnoreCase("-u"))
					{
						if (args.length > i+1) param.setUser(args[i+1]);
					}
					else if (para.equalsIgnoreCase("-b"))
					{
						if (args.length > i+1) param.setBranch(args[i+1]);
					}
					else if (para.equalsIgnoreCase("-d"))
					{
						if (args.length > i+1)
						{
							try
							{
								// Date.valueOf accepts only the yyyy-[m]m-[d]d form; a bad value
								// prints the stack trace and ends main before anything runs.
								param.setDate(Date.valueOf(args[i+1]));
							}
							catch(Exception ex){ex.printStackTrace(); return;}
						}
					}
					else if (para.equalsIgnoreCase("-pr"))
					{
						if (args.length > i+1)
						{
							String paramName = args[i+1];
							int idx = paramName.indexOf("=");
							// The name is split at the first '=' and must not be empty, so
							// "code=A=B" gives name "code" and value "A=B", while "=x" is ignored.
							if (idx > 0)
							{
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx+1);
	                        // date values are passed on as java.sql.Date
	                        System.out.println(new StringBuilder(">>>>>> value = ").append(value).append(" isDate?").append(util.isDate(value)).toString());
	                        if (util.isDate(value))
	                        {
	                        	param.setParameter(name, util.parseSQLDate(value));
	                        	System.out.println(new StringBuilder("date = ").append(util.parseSQLDate(value)).toString());
	                         }
	                        else
	                        {
		                        	param.setParameter(name, value);
	                        }
							}
						}
					}
					else if (para.equalsIgnoreCase("-pp"))
					{
						if (args.length > i+1)
						{
							String paramName = args[i+1];
							int idx = paramName.indexOf("=");
							if (idx > 0)
							{
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx+1);
								// Unlike -pr, these pairs go straight into the manager's
								// properties as strings, with no date conversion.
								man.getProperties().put(name, value);
							}
						}
					}
					else if (para.equalsIgnoreCase("-ms"))
					{
						if (args.length > i+1) section = args[i+1];
					}
					else if (para.equalsIgnoreCase("-qc"))
					{
						if (args.length > i+1) queryClass = args[i+1];
					}
					else if (para.equalsIgnoreCase("-log"))
					{
						if (args.length > i+1) logpath = args[i+1];
					}
					else if (para.equalsIgnoreCase("-gen"))
					{
						if (args.length > i+1) genschemafilename = args[i+1];
					}
					else if (para.equalsIgnoreCase("-item"))
					{
						// A non-numeric value throws NumberFormatException, which the outer catch
						// prints.
						if (args.length > i+1) man.setItemNo(Integer.parseInt(args[i+1]));
					}
					else if (para.equalsIgnoreCase("-locale"))
					{
						if (args.length > i+1) locale = args[i+1];
					}
					else if (para.equalsIgnoreCase("-path"))
					{
						if (args.length > i+1) man.setPath(args[i+1]);
					}
					else if (para.equalsIgnoreCase("-dir"))
					{
						if (args.length > i+1) man.setOutpath(args[i+1]);
					}
					else if (para.equalsIgnoreCase("-force"))
					{
						man.setForcePath(true);
						// The flag alone switches forcing on; if another argument follows, its
						// Boolean.valueOf result replaces that value.
						if (args.length > i+1) man.setForcePath(Boolean.valueOf(args[i+1]));
					}
				}

				if (logpath != null)
				{
		        		BeanFormat format = new BeanFormat();
		            java.util.Date curdate = new java.util.Date();
		            // The log name joins the directory, the runtime class's simple name and a
		            // timestamp, e.g. logs/ExportManager_<yyyyMMdd_HHmmss>.log; both standard
		            // streams are redirected to it.
		            String logfilename = new StringBuilder(logpath).append(File.separator).append(man.getClassName()).append("_").append(format.formatDate(curdate, "yyyyMMdd_HHmmss")).append(".log").toString();
					PrintStream ps = new PrintStream(new FileOutputStream(logfilename));
					System.setOut(ps);
					System.setErr(ps);
				}
				else
				{
					// Without a log path, error output is merged into standard output so all
					// messages appear in one stream.
					System.setErr(System.out);
				}
				if (locale != null && locale.trim().length() > 0)
				{
					Locale[] locales = Locale.getAvailableLocales();
					for (int i=0;i<locales.length;i++)
					{
						// Unlike applyDefaultLocale, this loop stops at the first locale whose
						// country code matches.
						if (locale.equals(locales[i].getCountry()))
						{
							Locale.setDefault(locales[i]);
							break;
						}
					}
				}
				Configuration config = null;
				if (filename != null)
				{
					config = new Configuration();
					config.load(filename);
				}
				else config = getConfiguration();
				if (config != null)
				{
					try
					{
						// The connection comes from the inherited getNewConnection using the -ms
						// section; the second argument is passed as false.
						Connection connection = getNewConnection(section, false);
						man.setSection(section);
						man.setQueryInterface(queryClass);
						man.setExportElement(config.getExportElement(pid));
						// Paths declared in the configuration file replace any -path or -dir
						// values given earlier on the command line.
						if (config.getPath() != null && config.getPath().trim().length() > 0) man.setPath(config.getPath());
						if (config.getOutpath() != null && config.getOutpath().trim().length() > 0) man.setOutpath(config.getOutpath());
						man.setParameter(param);
						// A -gen file name switches the run from exporting to writing a schema
						// from the result set of the item chosen by -item.
						if (genschemafilename != null && genschemafilename.trim().length() > 0)
						{
							man.generateSchema(connection, genschemafilename);
						}
						else
						{
							man.execute(connection);
							System.out.println(man.getOutput());
						}
					}
					catch(SQLException ex)
					{
						ex.printStackTrace();
						System.out.println(new StringBuilder("ERROR CODE : ").append(ex.getErrorCode()).toString());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			else usage();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			if (ex instanceof SQLException) System.err.println(new StringBuilder("ERROR CODE : ").append((((SQLException)ex).getErrorCode())).toString());
		}
	}

    public static void removePreviousFiles(String folder) throws Exception
    {
    	removePreviousFiles(folder, 1);
    }

    /**
     * The cutoff is now minus skip days; Calendar is lenient, so on the 1st of a month with skip 1
     * it rolls back to the last day of the previous month. Only regular files directly inside the
     * folder whose last-modified time is at or before the cutoff are deleted; subdirectories are
     * left alone.
     */
    public static void removePreviousFiles(String folder, int skip) throws Exception
    {
    	if (folder == null) return;
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, day - skip);
        long systime = calendar.getTime().getTime();

        File f = new File(folder);
        if (f.exists())
        {
        	File[] fs = f.listFiles();
        	for (int i=0;i<fs.length;i++)
        	{
        		if (fs[i].isFile() && fs[i].lastModified() <= systime)
        		{
        			fs[i].delete();
        		}
        	}
        }
    }

	public static void usage()
	{
		System.out.println(new StringBuilder("USAGE : ").append(ExportManager.class).toString());
		System.out.println("\t-f xml config file");
		System.out.println("\t-p process id (program id or name)");
		System.out.println("\t-u user");
		System.out.println("\t-b branch");
		System.out.println("\t-d date format yyyy-MM-dd");
		System.out.println("\t-pr parameter format (name=value)");
		System.out.println("\t-ms main data base section");
		System.out.println("\t-log path to log.\n");
		System.out.println("\t-gen generate schema file name.\n");
		System.out.println("\t-item item no (default and start at 0 when generate schema)");
		System.out.println("\t-path input path to sources.\n");
		System.out.println("\t-dir out put directory.\n");
		System.out.println("\t-force force path and directory usage[true/false].\n");
	}

	/**
	 * A FONTFAMILY global variable, when non-empty, becomes the default font family that execute
	 * later hands to every writer.
	 */
	private void init()
	{
		Object font = GlobalVariable.getVariable("FONTFAMILY");
		if (font  != null && font.toString().length() > 0) setFontFamily(font.toString());
	}

	/**
	 * Reads the item stored under "ItemElement" in this manager's properties, so it copies
	 * anything only after execute or generateSchema has stored an item. Each statement parameter
	 * is copied by name into both the process's properties (a new HashMap is created if it has
	 * none) and this manager's properties.
	 */
	protected void assignToProperties(ImportExportExpress process)
	{
		if (process != null)
		{
			Map properties = getProperties();
			if (properties != null)
			{
				ItemElement item = (ItemElement)properties.get("ItemElement");
				if (item != null && item.statement != null)
				{
					Map prop = process.getProperties();
					if (prop == null)
					{
						prop = new HashMap();
						process.setProperties(prop);
					}
					Vector<ParamElement> vec = item.statement.params();
					if (vec != null)
					{
						for (ParamElement p:vec)
						{
							if (p != null)
							{
								prop.put(p.getName(), p.getValue());
								properties.put(p.getName(), p.getValue());
							}
						}
					}
				}
			}
		}
	}

	protected void executeScripts(java.sql.Connection connection, ImportExportElement element, ItemElement item, String scripts, EventObject event) throws Exception
	{
		if (scripts != null && scripts.trim().length() > 0)
		{
			ScriptExecutor.executeScripts(this, connection, element, item, scripts, event);
		}
	}

	/**
	 * Builds prefix, optional timestamp, optional millisecond clock, optional random number and
	 * then suffix, joined by the delimiter (default "_"). With prefix "/out/report", suffix ".pdf"
	 * and only formatting on, the result is "/out/report_<yyyyMMdd_HHmmss>.pdf". With an affix,
	 * the timestamp comes before it instead: prefix "/out/" and affix "report" give
	 * "/out/<timestamp>_report.pdf".
	 */
	protected String formatNaming(String prefix, String suffix, boolean formatting, boolean currenting, boolean randomize, String delimiter, String picture, String affix)
	{
	    if (delimiter == null) delimiter = "_";
	    if (prefix == null) prefix = "";
	    if (suffix == null) suffix = "";
		if (affix == null) affix = "";

	    StringBuilder result = new StringBuilder();
	    result.append(prefix);
	    if (formatting)
	    {
	        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.Locale.US);
	        // The default picture uses the delimiter between date and time, so a delimiter of "-"
	        // gives yyyyMMdd-HHmmss.
	        if (picture == null || picture.trim().length() <= 0) picture = "yyyyMMdd".concat(delimiter).concat("HHmmss");
	        java.text.SimpleDateFormat dformat = new java.text.SimpleDateFormat(picture);
	        dformat.setTimeZone(calendar.getTimeZone());
	        dformat.setCalendar(calendar);
		    if (affix.length() > 0)
		    {
		    	result.append(dformat.format(calendar.getTime()));
		        result.append(delimiter);
		    	result.append(affix);
		    }
		    else
		    {
		        result.append(delimiter);
		    	result.append(dformat.format(calendar.getTime()));
		    }
	    }
	    if (currenting)
	    {
	        result.append(delimiter);
	        result.append(String.valueOf(System.currentTimeMillis()));
	    }
	    if (randomize)
	    {
	        result.append(delimiter);
	        result.append(String.valueOf(Math.abs(random.nextLong())));
	    }
	    result.append(suffix);
	    return result.toString();
	}

	/**
	 * Returns the runtime class's simple name, e.g. "ExportManager", or a subclass's own name,
	 * which main uses in the log file name.
	 */
	protected String getClassName()
	{
		String filename = getClass().getName();
		int idx = filename.lastIndexOf(".");
		if (idx > 0) filename = filename.substring(idx+1);
		return filename;
	}

	@Override
	public void execute() throws Exception
	{
		execute(getSection());
	}

	/**
	 * Order of events: reset summary and output, fire the start events, run the element's start
	 * scripts and notify its observers, process each item, and then, in the finally block even on
	 * failure, notify the observers of the finish, fire the finish events and run the end scripts.
	 * The caller owns the connection and any commit.
	 */
	public void execute(java.sql.Connection connection) throws Exception
	{
		if (getExportElement() == null) return;
		// Records the file names already added to output, so a file produced by several items is
		// listed only once.
		Map<String, String> outmap = new Hashtable<String, String>();
		summary = new StringBuffer();
		output = new StringBuffer();

		ExportElement ime = getExportElement();
		firedStartExport(connection, ime, null);
		firedStartExport(connection, ime, null, this);
		executeScripts(connection, ime, null, ime.getStartScripts(), null);

		ExportObserverableInterface[] observerable = null;
		ExportObserverInterface[] observer = getObserver(ime.getObserver());
		// Only one observer kind is used for the element: plain observers when any are configured,
		// otherwise the observerable kind that also receives this manager.
		if (observer != null && observer.length > 0)
		{
			for (int i=0;i<observer.length;i++)
			{
				observer[i].startExport(connection, ime, null);
			}
		}
		else
		{
			observerable = getObserverable(ime.getObserver());
			if (observerable != null && observerable.length > 0)
			{
				for (int i=0;i<observerable.length;i++)
				{
					observerable[i].startExport(connection, ime, null, this);
				}
			}
		}

		try
        {
            Vector items = ime.items();
            int isz = items.size();
			for (int i=0;i<isz;i++)
			{
				ItemElement item = (ItemElement)items.elementAt(i);
				StatementElement stm = null;
				// Items that are null or not confirmed are skipped entirely, with no statements,
				// observers or scripts.
				if (item != null && item.isConfirm())
				{
					// The clone, not the configured item, receives the parameter values through
					// obtain, and that clone is what the properties, scripts and writer see.
					item = (ItemElement)item.clone();
					ResultSet rs = null;
					item.obtain(getParameter());

					// These three keys are what statements, scripts and assignToProperties read,
					// so they must be set before the observers and the query run.
					getProperties().put("ExportElement", ime);
					getProperties().put("ItemElement", item);
					getProperties().put("Parameter", getParameter());

					ExportObserverableInterface[] obsable = null;
					ExportObserverInterface[] obs = getObserver(item.getObserver());
					if (obs != null && obs.length > 0)
					{
						for (int k=0;k<obs.length;k++)
						{
							obs[k].startExport(connection, ime, item);
						}
					}
					else
					{
						obsable = getObserverable(item.getObserver());
						if (obsable != null && obsable.length > 0)
						{
							for (int k=0;k<obsable.length;k++)
							{
								obsable[k].startExport(connection, ime, item, this);
							}
						}
					}
					executeScripts(connection, ime, item, item.getStartScripts(), null);
					stm = item.precedent;
					if (stm != null)
					{
						// The precedent statement runs before the query, so rows it changes are
						// visible to that query on the same connection.
						int rows = stm.execute(connection);
						Trace.info(new StringBuilder("precedent transaction effected ").append(rows).append(" rows.").toString());
					}

					QueryInterface query = getQueryInterface();
					// A query class set on the manager (the -qc flag) overrides each item's own
					// querier; the item's SQL statement is used only when neither is available.
					if (query == null) query = getQueryInterface(item.getQuerier());
					if (query != null)
					{
						rs = query.executeQuery(connection, ime, item);
					}
					else
					{
						stm = item.statement;
						if (stm != null)
						{
							rs = stm.query(connection, getProperties());
						}
					}

					String path = item.getPath();
					if (path == null || path.trim().equals("")) path = ime.getPath();
					if (path == null || path.trim().equals("")) path = getPath();
					String folder = item.getOutpath();
					if (folder == null || folder.trim().equals("")) folder = ime.getOutpath();
					if (folder == null || folder.trim().equals("")) folder = getOutpath();
					// Forcing is checked before normalisation, so manager values override both
					// item and element, but only when they are non-blank.
					if (isForcePath())
					{
						if (getPath() != null && getPath().trim().length() > 0) path = getPath();
						if (getOutpath() != null && getOutpath().trim().length() > 0) folder = getOutpath();
					}
					// Same normalisation as in getExportConcrete: a trailing separator is added,
					// and a blank folder falls back to the source path.
					if (path == null || path.trim().equals("")) path = "";
					else if (path.charAt(path.length()-1) != File.separatorChar) path += File.separator;
					if (folder == null || folder.trim().equals("")) folder = path;
					else if (folder.charAt(folder.length()-1) != File.separatorChar) folder += File.separator;

					writer = ExportFactory.getInstance().getExportConcrete(item);
				    if (writer != null)
				    {
				    	Trace.debug(this, new StringBuilder("using concrete : ").append(writer.getClass().getName()).toString());
				    	// The properties must already hold the current item so that its statement
				    	// parameters reach the writer before setProperties shares the map with it.
				    	assignToProperties(writer);
				    	writer.setRelatable(this);
				    	writer.setSection(getSection());
				    	writer.setConnection(connection);
				    	writer.assign(getParameter());
				    	writer.setProperties(getProperties());
					    writer.setFileName(new StringBuilder(folder).append(item.getTarget()).toString());
					    writer.setDirectory(folder);
					    writer.setFontFamily(getFontFamily());
					    String filename = item.getSchema();
					    if (filename != null && filename.trim().length() > 0)
					    {
					    	File f = new File(filename);
					    	if (!f.exists()) filename = new StringBuilder(path).append(item.getSchema()).toString();
						    writer.readSchema(filename);
					    }
					    String template = item.getTemplate();
					    if (template != null)
					    {
					    	File tf = new File(template);
					    	if (!tf.exists()) template = new StringBuilder(path).append(item.getTemplate()).toString();
					    }
						writer.setTemplate(template);
						filename = writer.getFileName();
						// Naming keeps the extension already present in the target and uses ".pdf"
						// only when the target has none; the suffix is then composed onto the
						// name.
						if (item.isNaming()) filename = getNaming(filename, ".pdf", item.isTiming(), item.isCurrenting(), item.isRandomize(), item.getSeparator(), item.getPicture(), item.isFormatfilename());
						filename = composeWithSufix(filename, item.getSuffix());
				    	Trace.debug(this, new StringBuilder("Starting export : ").append(filename).toString());
						writer.setFileName(filename);
						if (rs != null)
						{
							// With a result set, the writer receives the final file name and the
							// item title; without one, it runs on its own setup, e.g. from a
							// template.
							writer.execute(filename, item.getTitle(), rs);
						}
						else
						{
							writer.execute();
						}
						String sumtext = writer.getSummary();
						Trace.debug(this, new StringBuilder("Summary : ").append(sumtext).toString());
						if (sumtext != null) summary.append(sumtext);
						List<String> outfiles = writer.getOutputFiles();
						if (outfiles != null && outfiles.size() > 0)
						{
							String fname;
							for (String outfile:outfiles)
							{
								fname = outfile;
								if (outmap.get(fname) == null)
								{
									// Output is a comma-separated list, e.g. item one writing
									// a.pdf and item two writing a.pdf and b.pdf gives
									// "a.pdf,b.pdf". When the writer reports no output files, the
									// computed file name stands in for them.
									if (!output.toString().equals("")) output.append(",");
									output.append(fname);
								}
								outmap.put(fname, fname);
							}
						}
						else
						{
							if (outmap.get(filename) == null)
							{
								if (!output.toString().equals("")) output.append(",");
								output.append(filename);
							}
							outmap.put(filename, filename);
						}
						Trace.debug(this, new StringBuilder("Output : ").append(output).toString());
					}
					try
					{
						// The result set and its statement are closed after every item, and any
						// error here is swallowed so that the poster statement and the finish
						// steps still run.
						if (rs != null)
						{
							rs.close();
							if (rs.getStatement() != null) rs.getStatement().close();
						}
					}
					catch(Throwable th){}
					// The poster statement runs after the writer has finished and the result set
					// has been closed, on the same connection and so in the same transaction.
					stm = item.poster;
					if (stm != null)
					{
						int rows = stm.execute(connection);
						System.out.println(new StringBuilder("post transaction effected ").append(rows).append(" rows.").toString());
					}
					if (obs != null)
					{
						for (int k=0;k<obs.length;k++)
						{
							obs[k].finishExport(connection, ime, item);
						}
					}
					if (obsable != null)
					{
						for (int k=0;k<obsable.length;k++)
						{
							obsable[k].finishExport(connection, ime, item, this);
						}
					}
					executeScripts(connection, ime, item, item.getEndScripts(), null);
				}
			}
        }
        finally
        {
            outmap.clear();
            outmap = null;
			if (observer != null)
			{
				for (int i=0;i<observer.length;i++)
				{
					observer[i].finishExport(connection, ime, null);
				}
			}
            if (observerable != null)
            {
            	for (int i=0;i<observerable.length;i++)
                {
            		observerable[i].finishExport(connection, ime, null, this);
                }
            }
            firedFinishExport(connection, ime, null);
        	firedFinishExport(connection, ime, null, this);
			executeScripts(connection, ime, null, ime.getEndScripts(), null);
        }
	}

	/**
	 * Unless the section is forced, a non-blank section on the export element replaces the one
	 * passed in. A transaction isolation of 0 leaves the driver default; autocommit is switched
	 * off, so the whole export commits or rolls back as one unit.
	 */
	public void execute(String section) throws Exception
	{
		if (getExportElement() == null) return;
		if (!isForceSection())
		{
			String esection = getExportElement().getSection();
			if (esection != null && esection.trim().length() > 0) section = esection;
		}
		java.sql.Connection conn = null;
		try
		{
			conn = DBConnection.getConnection(section);
			if (getTransactionIsolation() != 0) conn.setTransactionIsolation(getTransactionIsolation());
			conn.setAutoCommit(false);
			execute(conn);
			if (!conn.isClosed())
			{
				try
				{
					// A failed commit is printed and rethrown, so the transaction is rolled back.
					conn.commit();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					throw ex;
				}
			}
		}
		catch(Exception ex)
		{
			try
			{
				// Any failure, including one from commit, triggers a rollback whose own errors are
				// ignored before the original exception is rethrown; the connection is always
				// closed in finally.
				if (conn != null) conn.rollback();
			}
			catch(Exception iex){}
			throw ex;
		}
		finally
		{
			try
			{
				if (conn != null) conn.close();
			}
			catch(Exception ex){}
		}
	}

	/**
	 * Repeats the item preparation of execute for the single item at getItemNo: clone, obtain the
	 * parameter, store the properties, run the precedent statement and then the query. No
	 * observers, scripts, writer or poster statement are involved. An out-of-range index or an
	 * unconfirmed item only prints a message.
	 */
	public void generateSchema(java.sql.Connection connection, String schemaFile) throws Exception
	{
		if (getExportElement() == null) return;
		ExportElement ime = getExportElement();
		ItemElement item = null;
		Vector items = ime.items();
		if (items != null && items.size() > getItemNo())
		{
			item = (ItemElement)items.elementAt(getItemNo());
		}
		if (item != null && item.isConfirm())
		{
			item = (ItemElement)item.clone();
			ResultSet rs = null;
			item.obtain(getParameter());

			getProperties().put("ExportElement", ime);
			getProperties().put("ItemElement", item);
			getProperties().put("Parameter", getParameter());

			StatementElement stm = item.precedent;
			if (stm != null)
			{
				int rows = stm.execute(connection);
				Trace.info(new StringBuilder("precedent transaction effected ").append(rows).append(" rows.").toString());
			}

			QueryInterface query = getQueryInterface();
			if (query == null) query = getQueryInterface(item.getQuerier());
			if (query != null)
			{
				rs = query.executeQuery(connection, ime, item);
			}
			else
			{
				stm = item.statement;
				if (stm != null)
				{
					rs = stm.query(connection, getProperties());
				}
			}
			try
			{
				if (rs != null)
				{
					ExportUtility exp = new ExportUtility();
					// ExportUtility builds the schema file from the result set alone, which is why
					// only a query or statement is needed here.
					exp.generateSchema(schemaFile, rs);
				}
			}
			finally
			{
				try
				{
					if (rs != null)
					{
						rs.close();
						if (rs.getStatement() != null) rs.getStatement().close();
					}
				}
				catch(Throwable th){th = null;}
			}
		}
		else
		{
			System.out.println(new StringBuilder("Item no (").append(getItemNo()).append(") not found of (").append(items.size()).append(")").toString());
		}
	}

	/**
	 * Unlike execute(String), this ignores the element's section and neither turns off autocommit
	 * nor commits; it only applies the isolation level and closes the connection.
	 */
	public void generateSchema(String section, String schemaFile) throws Exception
	{
		if (getExportElement() == null) return;
		java.sql.Connection conn = null;
		try
		{
			conn = DBConnection.getConnection(section);
			if (getTransactionIsolation() != 0) conn.setTransactionIsolation(getTransactionIsolation());
			generateSchema(conn, schemaFile);
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			try
			{
				if (conn != null) conn.close();
			}
			catch(Exception ex){}
		}
	}

	@Override
	public ExportConcrete getCurrentWriter()
	{
       return writer;
	}

	/**
	 * A directly set element wins; otherwise the processor name is looked up in the Configuration
	 * singleton, and a null or blank name yields null.
	 */
	public ExportElement getExportElement()
	{
		if (element != null) return element;
		return getExportElementByName(getProcessor());
	}

	public ExportElement getExportElementByName(String name)
	{
		if (name != null && !name.trim().equals(""))
		{
            Configuration config = Configuration.getInstance();
            return config.getExportElement(name);
		}
		return null;
	}

	public ExportConcrete getExportWriter() throws Exception
	{
		return getExportWriter(getExportElement());
	}

	/**
	 * Builds on getExportConcrete and then gives the writer the statement parameters, section,
	 * parameter and shared properties, but not a connection or directory.
	 */
	public ExportConcrete getExportWriter(ExportElement element) throws Exception
	{
		ExportConcrete result = getExportConcrete(element);
		if (result != null)
		{
			assignToProperties(result);
			result.setSection(getSection());
			result.assign(getParameter());
			result.setProperties(getProperties());
		}
		return result;
	}

	@Override
	public int getItemNo()
	{
		return itemNo;
	}

	/**
	 * Turns on timestamp, millisecond clock and random number with the default "_" separator, so
	 * repeated calls give distinct names.
	 */
	public String getNaming(String name, String extension)
	{
		return getNaming(name, extension, true, true, true, null);
	}

	public String getNaming(String name, String extension, boolean timing, boolean currenting, boolean randomize, String separator)
	{
		return getNaming(name, extension, timing, currenting, randomize, separator, null, false);
	}

	/**
	 * The extension is split at the last '.' after the first character, so "report.xls" keeps
	 * ".xls" and the given extension is used only when none is found. With affixing, the text
	 * after the last '/' (or platform separator) becomes the affix and the directory part becomes
	 * the prefix, e.g. "/out/report.pdf" becomes prefix "/out/", affix "report" and ".pdf". A null
	 * name is returned unchanged.
	 */
	public String getNaming(String name, String extension, boolean timing, boolean currenting, boolean randomize, String separator, String picture, boolean affixing)
	{
		if (name != null)
		{
			String ext = extension;
			int idx = name.lastIndexOf(".");
			if (idx > 0)
			{
				ext = name.substring(idx);
				name = name.substring(0, idx);
			}
			String affix = null;
			if (affixing)
			{
				idx = name.lastIndexOf("/");
				if (idx < 0) idx = name.lastIndexOf(File.separator);
				if (idx > 0)
				{
					affix = name.substring(idx+1);
					name = name.substring(0, idx+1);
				}
			}
			return formatNaming(name, ext, timing, currenting, randomize, separator, picture, affix);
		}
		return name;
	}

	public boolean isForcePath()
	{
		return forcePath;
	}

	public void setExportElement(ExportElement element)
	{
		this.element = element;
	}

	public void setForcePath(boolean forced)
	{
		forcePath = forced;
	}

	@Override
	public void setItemNo(int itemNo)
	{
		this.itemNo = itemNo;
	}
}
