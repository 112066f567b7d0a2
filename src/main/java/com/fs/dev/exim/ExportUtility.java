/*
 * Exports tabular data to delimited text, either from a JDBC ResultSet or from an Iterator of Maps
 * or beans, and can be driven from the command line, from a servlet, or given a stream or a file
 * name. Every entry point funnels into one of two core writers, execute(OutputStream, String,
 * ResultSet, Hashtable) and execute(OutputStream, String, Iterator, Hashtable); the Collection and
 * Enumeration forms reach the second through an iterator. Each core writer resets the buffer,
 * summary and total fields and fires a start event. It then writes an optional header and one line
 * per row, firing an export event per value so listeners can change, drop or fail it. Finally it
 * saves a log file and fires a finish event. Layout comes from the inherited schemas list of
 * TbCell objects when it is non-empty, otherwise from result set metadata. Because the per-run
 * counters live in instance fields, two exports running at once on one instance would share them.
 */
package com.fs.dev.exim;

import com.fs.bean.gener.BeanFieldConvertable;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.GlobalVariable;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ExportUtility extends WriterHandler implements Serializable
{
	/**
	 * Used only to date-stamp the log file name; row values use a fresh local BeanFormat in each
	 * core writer.
	 */
	protected BeanFormat format = new BeanFormat();
	/**
	 * Log text written to the log file by save and returned by getOutput; each core writer
	 * replaces it with a new buffer, so it holds only the last run's text.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Holds "Total Record = n" for the last run and is returned by getSummary.
	 */
	private StringBuffer summary = new StringBuffer();
	/**
	 * Rows written by the last core-writer run; reset to 0 at its start and incremented once per
	 * row.
	 */
	private int total = 0;
	/**
	 * Returned by getCounter; starts at 0.
	 */
	private int counter = 0;
	public ExportUtility()
	{
		super();
		// Sets the handler type to "text" through the inherited setter before any export can run.
		setType("text");
	}
	/**
	 * Starts the application.
	 * @param args an array of command-line arguments
	 */
	public static void main(String args[])
	{
		// With no arguments only the usage text is printed. Otherwise options are read in any
		// order, and a valued option takes the argument right after it. A valued option given last
		// has no value and is silently ignored.
		if(args.length <= 0)usage();
		else
		{
			try
			{
				String user = null;
				String password = null;
				String URL = null;
				String driver = null;
				String schemaFile = null;
				String delim = ",";
				String genschemaFile = null;
				ExportUtility exp = new ExportUtility();
				// The loop does not skip the value it has just consumed, so each value is tested
				// as an option on the next pass. It does nothing unless it equals an option name,
				// as with a table literally called -u.
				for(int i = 0, isz = args.length; i < isz; i ++)
				{
					String para = args[i];
					if(para.equalsIgnoreCase("-url"))
					{
						if(args.length > i + 1)URL = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-u"))
					{
						if(args.length > i + 1)user = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-p"))
					{
						if(args.length > i + 1)password = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-d"))
					{
						if(args.length > i + 1)driver = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-t"))
					{
						if(args.length > i + 1)exp.setTable(args[i + 1]);
					}
					else if(para.equalsIgnoreCase("-f"))
					{
						if(args.length > i + 1)exp.setFileName(args[i + 1]);
					}
					else if(para.equalsIgnoreCase("-s"))
					{
						if(args.length > i + 1)schemaFile = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-dir"))
					{
						if(args.length > i + 1)exp.setDirectory(args[i + 1]);
					}
					else if(para.equalsIgnoreCase("-delim"))
					{
						if(args.length > i + 1)delim = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-g"))
					{
						if(args.length > i + 1)genschemaFile = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-en"))
					{
						if(args.length > i + 1)exp.setEncoding(args[i + 1]);
					}
					else if(para.equalsIgnoreCase("-sql"))
					{
						if(args.length > i + 1)exp.setSQL(args[i + 1]);
					}
					else if(para.equalsIgnoreCase("-#"))
					{
						exp.setSequence(true);
						// The flag turns sequencing on. An optional next argument not starting
						// with '-' sets it explicitly, so "-# false" disables it, and
						// Boolean.valueOf treats any text other than "true" (any case) as false.
						if(args.length > i + 1 && args[i + 1].charAt(0) != '-')
						{
							exp.setSequence(Boolean.valueOf(args[i + 1]).booleanValue());
						}
					}
					else if(para.equalsIgnoreCase("-#align"))
					{
						if(args.length > i + 1)exp.setSequenceAlignment(args[i + 1]);
					}
					else if(para.equalsIgnoreCase("-#len"))
					{
						// Integer.parseInt throws on a non-number; the outer catch prints the
						// trace and nothing is exported.
						if(args.length > i + 1)exp.setSequenceLength(Integer.parseInt(args[i + 1]));
					}
					else if(para.equalsIgnoreCase("-unicode"))
					{
						exp.setToUnicode(true);
						if(args.length > i + 1 && args[i + 1].charAt(0) != '-')
						{
							exp.setToUnicode(Boolean.valueOf(args[i + 1]).booleanValue());
						}
					}
					else if(para.equalsIgnoreCase("-h"))
					{
						exp.setPrintHeader(true);
						if(args.length > i + 1 && args[i + 1].charAt(0) != '-')
						{
							// Here only "true" (any case) or "1" count as true, so "-h yes" turns
							// the header off.
							exp.setPrintHeader(args[i + 1].equalsIgnoreCase("true") || args[i + 1].equals("1"));
						}
					}
					else if(para.equalsIgnoreCase("-class"))
					{
						if(args.length > i + 1)
						{
							// Passes the class name straight to the inherited addHandler, once per
							// -class occurrence.
							exp.addHandler(args[i + 1]);
						}
					}
					else if(para.equals("-?") || para.equalsIgnoreCase("-h"))
					{
						usage();
						System.exit(0);
					}
				}
				
				// Connection settings not given on the command line fall back to the
				// GlobalVariable entries USER, PASSWORD, URL and DRIVER.
				if(user == null)user = (String)GlobalVariable.getVariable("USER");
				if(password == null)password = (String)GlobalVariable.getVariable("PASSWORD");
				if(URL == null)URL = (String)GlobalVariable.getVariable("URL");
				if(driver == null)driver = (String)GlobalVariable.getVariable("DRIVER");
				// The word TAB, in any case, becomes a tab character; any other value is used as
				// given, and the default is a comma.
				if(delim.equalsIgnoreCase("TAB"))delim = "\t";
				exp.setUser(user);
				exp.setPassword(password);
				exp.setURL(URL);
				exp.setDriver(driver);
				exp.setDelimeter(delim);
				// A non-blank -g value switches to schema generation: the schema is written and
				// main returns without exporting any data.
				if(genschemaFile != null && ! genschemaFile.trim().equals(""))
				{
					exp.generateSchema(genschemaFile);
					return;
				}
				// execute calls validate, which rejects an empty schemas list, so this read must
				// leave schemas populated for the export to start.
				exp.readSchema(schemaFile);
				exp.execute();
			}
			catch(Exception ex)
			{
				// Any failure, including validation errors, is printed and main returns normally.
				ex.printStackTrace();
			}
		}
	}

	public static void usage()
	{
		// Prints one option per line, covering the options parsed by main except -class and -?.
		System.out.println("USAGE : " + ExportUtility.class);
		System.out.println("\t-url URL");
		System.out.println("\t-u user");
		System.out.println("\t-p password");
		System.out.println("\t-d driver");
		System.out.println("\t-t table name");
		System.out.println("\t-f text file");
		System.out.println("\t-s schema XML file");
		System.out.println("\t-dir output directory");
		System.out.println("\t-delim delimeter");
		System.out.println("\t-g generate-schema file");
		System.out.println("\t-en encoding");
		System.out.println("\t-h print-header");
		System.out.println("\t-sql SQL statement");
		System.out.println("\t-unicode [true/false]");
		System.out.println("\t-# sequence number");
		System.out.println("\t-#len sequence number length");
		System.out.println("\t-#align sequence number alignment");
	}

	private void validate() throws Exception
	{
		// Checks run in a fixed order, and the first failure is thrown as a plain Exception, so a
		// run missing several settings reports only the first.
		if(getFileName() == null || getFileName().trim().equals(""))
		{
			throw new Exception("Input file is undefined");
		}
		if(getTable() == null || getTable().trim().equals(""))
		{
			throw new Exception("Table name is undefined");
		}
		// schemas is inherited; an export started through execute() is refused unless at least one
		// schema cell is defined.
		if(schemas == null || schemas.size() <= 0)
		{
			throw new Exception("Schemas is undefined");
		}
		// Credentials are required only when the inherited connection field is unset. User and
		// password are checked for null only, so an empty password passes, while the URL must also
		// be non-blank.
		if(connection == null)
		{
			if(getUser() == null)
			{
				throw new Exception("User is not specified");
			}
			if(getPassword() == null)
			{
				throw new Exception("Password is not specified");
			}
			if(getURL() == null || getURL().trim().equals(""))
			{
				throw new Exception("URL is undefined");
			}
		}
	}

	protected String extractFileName()
	{
		// getClass gives the runtime class, so a subclass gets its own name. For example,
		// com.fs.dev.exim.ExportUtility yields ExportUtility, and a name without a package is
		// returned whole.
		String filename = getClass().getName();
		int idx = filename.lastIndexOf(".");
		if(idx > 0)filename = filename.substring(idx + 1);
		return filename;
	}

	protected Object getValueFromBean(Object object, String fieldName) throws Exception
	{
		// A null object or field name yields null, which callers wrap in TbData like any other
		// value.
		if(object == null)return null;
		if(fieldName == null)return null;
		// Objects implementing BeanFieldConvertable are read through
		// getFieldByName(fieldName).asString() instead of a getter.
		if(object instanceof BeanFieldConvertable)
		{
			
			return ((BeanFieldConvertable)object).getFieldByName(fieldName).asString();
		}
		else
		{
			// Other objects are read through a public no-argument getter named from the field, so
			// "amount" gives getAmount. An empty field name makes charAt(0) throw, and a missing
			// getter makes getMethod throw NoSuchMethodException; both propagate out of the
			// export.
			String ch = (fieldName.charAt(0) + "").toUpperCase();
			String methodName = "get" + ch + fieldName.substring(1);
			Method met = object.getClass().getMethod(methodName, new Class[0]);
			// Method.invoke accepts a null argument array for a method with no parameters.
			Object[] params = null;
			return met.invoke(object, params);
		}
	}
	protected void save(String filename) throws Exception
	{
		// No log is written when the name is null or empty. FileWriter truncates an existing file,
		// so a later run that builds the same name replaces that log rather than appending. It
		// writes in the platform default encoding, not getEncoding.
		if(filename == null || filename.equals(""))
		{
			return;
		}
		if(buffer == null)return;
		System.out.println("saving log to " + filename);
		FileWriter fout = new FileWriter(filename);
		fout.write(buffer.toString());
		fout.close();
	}

	/**
	 * Lets the exporter run on a thread; since run cannot throw checked exceptions, failures are
	 * printed instead of propagated.
	 */
	@Override
	public void run()
	{
		try
		{
			execute();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void execute() throws Exception
	{
		// Validation comes before getConnection, so no connection is opened when settings are
		// missing.
		validate();
		StringBuffer SQL = null;
		// A non-blank SQL statement takes precedence; otherwise the whole table is selected with
		// select *.
		if(getSQL() != null && ! getSQL().trim().equals(""))
		{
			SQL = new StringBuffer(getSQL());
		}
		else
		{
			SQL = new StringBuffer("select * from " + getTable());
		}
		// getConnection is inherited; the connection it returns is closed in the finally block
		// whether or not the export succeeds.
		Connection connection = getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		FileOutputStream fos = null;
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery(SQL.toString());
			//create a new file
			fos = new FileOutputStream(getFileName());
			// The core writer closes its BufferedWriter, which also closes fos, so the later
			// closes here and in finally act on an already closed stream, which FileOutputStream
			// tolerates.
			execute(fos, rs, null);
			fos.close();
			rs.close();
			stmt.close();
			System.out.println("saving " + getFileName());
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			// Each resource is closed in its own try, so one failing close does not stop the
			// others; close errors are ignored.
			try { if (fos != null) fos.close(); } catch (Exception ex) { }
			try { if (rs != null) rs.close(); } catch (Exception ex) { }
			try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
			try
			{
				connection.close();
				connection = null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes to the response body. If getOutputStream fails, the error is swallowed, out stays
	 * null, and the ResultSet writer returns false without writing anything.
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, ResultSet rs) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, rs);
	}

	/**
	 * Same as the form above but passes headMapper, which only renames header columns when no
	 * schema is defined.
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, ResultSet rs, Hashtable headMapper) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, rs, headMapper);
	}

	/**
	 * The Collection forms check for a null collection before the stream. A null collection
	 * therefore throws SQLException even when the stream is also missing, while a null stream
	 * alone gives false.
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Collection collection) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, collection);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Collection collection, Hashtable headMapper) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, collection, headMapper);
	}

	/**
	 * The Enumeration is fully copied into a Vector before any output, so all its elements are
	 * held in memory at once.
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Enumeration elements) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, elements);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, Enumeration elements, Hashtable headMapper) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, elements, headMapper);
	}

	/**
	 * A failed getOutputStream leaves out null, and the iterator writer then returns false.
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, java.util.Iterator iterator) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, iterator);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String progid, java.util.Iterator iterator, Hashtable headMapper) throws Exception
	{
		java.io.OutputStream out = null;
		try
		{
			out = response.getOutputStream();
		}
		catch(Exception e)
		{}
		return execute(out, progid, iterator, headMapper);
	}

	/**
	 * Passes a null progid through to the core ResultSet writer.
	 */
	public boolean execute(OutputStream out, ResultSet rs, Hashtable headMapper) throws Exception
	{
		return execute(out, null, rs, headMapper);
	}

	public boolean execute(OutputStream out, String progid, ResultSet rs) throws Exception
	{
		return execute(out, progid, rs, null);
	}

	/**
	 * Core ResultSet writer. It never closes rs, so the caller keeps responsibility for it, but
	 * out is closed on exit because closing the BufferedWriter closes the stream it wraps. Returns
	 * false only when out or rs is null; any SQL, I/O or listener failure is thrown.
	 */
	public boolean execute(OutputStream out, String progid, ResultSet rs, Hashtable headMapper) throws Exception
	{
		System.out.println("execution ...");
		if(out == null)return false;
		if(rs == null)return false;
		ExportEvent event = null;
		BufferedWriter wr = null;
		try
		{
			// A non-blank encoding is passed to OutputStreamWriter, which throws
			// UnsupportedEncodingException for an unknown name; otherwise the platform default
			// charset is used.
			if(getEncoding() != null && ! getEncoding().trim().equals(""))
			{
				wr = new BufferedWriter(new OutputStreamWriter(out, getEncoding()));
			}
			else
			{
				wr = new BufferedWriter(new OutputStreamWriter(out));
			}
			// Per-run state is reset before the start event, so listeners and getTotal see only
			// this run.
			buffer = new StringBuffer();
			summary = new StringBuffer();
			total = 0;
			firedStart(new WriterEvent(rs, this, wr, null, 0));
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			// The header mirrors the row layout: a "#" caption padded like the sequence numbers,
			// then either one caption per schema cell or one name per result column.
			if(isPrintHeader())
			{
				if(isSequence())
				{
					String str = paddingString("#", getSequenceLength(), getSequenceAlignment());
					wr.write(str + getDelimeter());
				}
				// A null cell falls back to the name of result column i + 1, so in that case
				// schema position is tied to column position.
				if(schemas != null && schemas.size() > 0)
				{
					int isz = schemas.size();
					for(int i = 0; i < isz; i ++)
					{
						TbCell hcell = (TbCell)schemas.elementAt(i);
						if(hcell != null)
						{
							wr.write(paddingString(hcell.getCaption(), hcell.getLength(), hcell.getAlignment()));
							if(i < isz - 1)wr.write(getDelimeter());
						}
						else
						{
							wr.write(meta.getColumnName(i + 1));
							if(i < isz - 1)wr.write(getDelimeter());
						}
					}
					wr.write(LF);
				}
				else
				{
					for(int i = 0; i < count; i ++)
					{
						String colname = meta.getColumnName(i + 1);
						String cellname = null;
						// headMapper maps a column name to a caption, and unmapped columns, or a
						// null mapper, keep the column name. For example, {ID=Code} turns header
						// ID,NAME into Code,NAME.
						if(headMapper != null)cellname = (String)headMapper.get(colname);
						if(cellname == null)cellname = colname;
						wr.write(cellname);
						if(i < count - 1)wr.write(getDelimeter());
					}
					wr.write(LF);
				}
			}
			int row = 0;
			// Formatter for this run's values; it is created once and reused for every row.
			BeanFormat formater = new BeanFormat();
			while(rs.next())
			{
				row ++;
				total ++;
				// Row numbers start at 1 and are padded with the sequence length and alignment,
				// the same as the "#" header caption.
				if(isSequence())
				{
					String str = paddingString(row + "", getSequenceLength(), getSequenceAlignment());
					wr.write(str + getDelimeter());
				}
				if(schemas != null && schemas.size() > 0)
				{
					int isz = schemas.size();
					for(int i = 0; i < isz; i ++)
					{
						TbCell hcell = (TbCell)schemas.elementAt(i);
						if(hcell != null)
						{
							// A cell with no field name takes the name of result column i + 1,
							// where i is the cell's schema position. With four cells and a
							// three-column query, a nameless fourth cell makes getColumnName(4)
							// throw.
							String fieldname = hcell.getFieldName();
							if(fieldname == null)
							{
								fieldname = meta.getColumnName(i + 1);
							}
							else if(fieldname.equals(""))
							{
								fieldname = meta.getColumnName(i + 1);
							}
							String value = "";
							// A cell with fields concatenates several columns. Each field is read
							// by its own name, formatted by its SQL type and picture, passed
							// through an export event, and joined with the cell delimiter. With
							// fields A and B, delimiter "-" and values x and y, the cell becomes
							// x-y.
							if(hcell.getFieldCount() > 0)
							{
								for(int k = 0; k < hcell.getFieldCount(); k ++)
								{
									TbField f = hcell.getFieldsAt(k);
									String fname = f.getFieldName();
									int fieldtype = f.getFieldType();
									String picture = f.getFormat();
									if(picture == null)picture = "";
									// The delimiter is added before a field once anything precedes
									// it, so a second field cancelled by its listener still leaves
									// the delimiter: x- in the example above.
									if(value.length() > 0)value += hcell.getDelimiter();
									if(fieldtype == java.sql.Types.DATE)
									{
										String datestr = null;
	                                    Date date = rs.getDate(fname);
	                                    if(date != null)
	                                    {
	                                        // Default pictures apply only when the field has none:
	                                        // yyyyMMdd here, HH:mm:ss for TIME, dd/MM/yyyy
	                                        // HH:mm:ss for TIMESTAMP and ######.###### for
	                                        // DECIMAL. A null date leaves the value null, which
	                                        // becomes an empty string unless the listener sets
	                                        // one.
	                                        if(picture.equals(""))picture = "yyyyMMdd";
	                                        datestr = formater.formatDate(date, picture);
	                                    }
	                                    TbData data = new TbData(datestr, f);
		    							// Each event carries the data, the 1-based row, the cell's
		    							// schema index and the result set. The value is read back
		    							// from data after firing, so a listener may change it,
		    							// cancel it or attach a throwable.
		    							event = new ExportEvent(this, data, row, i, rs);
		    							firedExport(event);
		    							// A throwable set by a listener aborts the whole export as
		    							// an SQLException carrying only its message. The writer is
		    							// still closed in finally, but no finish event fires.
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							if(! event.isCancel())value += data.getValue() == null ? "" : data.getValue().toString(); 
									}
									else if(fieldtype == java.sql.Types.TIME)
									{
										String timestr = null;
	                                    Time time = rs.getTime(fname);
	                                    if(time != null)
	                                    {
	                                        if(picture.equals(""))picture = "HH:mm:ss";
	                                        timestr = formater.formatTime(time, picture);
	                                    }
	                                    TbData data = new TbData(timestr, f);
		    							event = new ExportEvent(this, data, row, i, rs);
		    							firedExport(event);
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							if(! event.isCancel())value += data.getValue() == null ? "" : data.getValue().toString(); 
									}
									else if(fieldtype == java.sql.Types.TIMESTAMP)
									{
										String timestr = null;
	                                    Timestamp time = rs.getTimestamp(fname);
	                                    if(time != null)
	                                    {
	                                        if(picture.equals(""))picture = "dd/MM/yyyy HH:mm:ss";
	                                        timestr = formater.formatTime(time, picture);
	                                    }
	                                    TbData data = new TbData(timestr, f);
		    							event = new ExportEvent(this, data, row, i, rs);
		    							firedExport(event);
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							if(! event.isCancel())value += data.getValue() == null ? "" : data.getValue().toString(); 
									}
									else if(fieldtype == java.sql.Types.DECIMAL)
									{
										// getDouble returns 0 for SQL NULL, so a null DECIMAL
										// field is written as the picture applied to zero rather
										// than left blank.
										double dec = rs.getDouble(fname);
										if(picture.equals(""))picture = "######.######";
                                        String res = formater.formatDecimal(dec, picture);
                                        TbData data = new TbData(res, f);
		    							event = new ExportEvent(this, data, row, i, rs);
		    							firedExport(event);
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							if(! event.isCancel())value += data.getValue() == null ? "" : data.getValue().toString(); 
									}
									else
									{
				                        // Any other type is read as a string; getString returns
				                        // null for SQL NULL, which ends up as an empty string.
				                        String tstr = rs.getString(fname);
				                        if(fieldtype == java.sql.Types.DATE)
				                        {
	                                        Date date = rs.getDate(fname);
	                                        if(date != null)
	                                        {
	                                            if(picture.equals(""))picture = "yyyyMMdd";
	                                            tstr = formater.formatDate(date, picture);
	                                        }
				                        }
				                        else if(fieldtype == java.sql.Types.TIME)
				                        {
	                                        Time time = rs.getTime(fname);
	                                        if(time != null)
	                                        {
	                                            tstr = formater.formatTime(time, "HH:mm:ss");
	                                        }
				                        }
				                        else if(fieldtype == java.sql.Types.TIMESTAMP)
				                        {
	                                        Timestamp time = rs.getTimestamp(fname);
	                                        if(time != null)
	                                        {
	                                            if(picture.equals(""))picture = "yyyyMMdd HH:mm:ss";
	                                            tstr = formater.formatTime(time, picture);
	                                        }
				                        }
	                                    TbData data = new TbData(tstr, f);
		    							event = new ExportEvent(this, data, row, i, rs);
		    							firedExport(event);
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							if(! event.isCancel())value += data.getValue() == null ? "" : data.getValue().toString(); 
									}
								}
							}
							else
							{
								// A cell without fields reads one column by the cell's field name.
								// Its value starts as getString and is replaced by a formatted
								// value for DATE, TIME or TIMESTAMP cell types, using fixed
								// patterns.
								TbField f = new TbField(fieldname);
	                            value = rs.getString(fieldname);
								if(hcell.getCellType() == java.sql.Types.DATE)
								{
									f.setFieldType(java.sql.Types.DATE);
	                                Date date = rs.getDate(fieldname);
	                                if(date != null)
	                                {
	                                	value = formater.formatDate(date, "yyyyMMdd");
	                                }
								}
								else if(hcell.getCellType() == java.sql.Types.TIME)
								{
									f.setFieldType(java.sql.Types.TIME);
	                                Time time = rs.getTime(fieldname);
	                                if(time != null)
	                                {
	                                	value = formater.formatTime(time, "HH:mm:ss");
	                                }
								}
								else if(hcell.getCellType() == java.sql.Types.TIMESTAMP)
								{
									f.setFieldType(java.sql.Types.TIMESTAMP);
                                    Timestamp time = rs.getTimestamp(fieldname);
                                    if(time != null)
                                    {
                                    	value = formater.formatTime(time, "yyyyMMdd HH:mm:ss");
                                    }
								}
                                TbData data = new TbData(value, f);
		    							event = new ExportEvent(this, data, row, i, rs);
		    							firedExport(event);
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							// A cancelled cell is skipped by continue: nothing is
		    							// written for it, not even its quotes or delimiter.
		    							if(event.isCancel())continue;
		    							value = data.getValue() == null ? "" : data.getValue().toString(); 
							}
                            // Once the value is complete, the toUnicode flag picks the conversion:
                            // nativeToUnicode when set, unicodeToNative otherwise, so one of the
                            // two is applied to every written cell.
                            if(isToUnicode())
                            {
                            	value = com.fs.bean.util.BeanUtility.nativeToUnicode(value);
                            }
                            else
                            {
                            	value = com.fs.bean.util.BeanUtility.unicodeToNative(value);
                            }
                            // Padding comes after conversion, so the length counts characters of
                            // the converted text; a length of 0 or less leaves the value as is.
                            value = paddingString(value, hcell.getLength(), hcell.getAlignment());
                            // Quotes wrap the padded value, so padding spaces fall inside them.
                            if(hcell.isQuotable())wr.write("\"");
                            wr.write(value);
							if(hcell.isQuotable())wr.write("\"");
							// A delimiter follows every written cell except the one at the last
							// schema position.
							if(i < isz - 1)wr.write(getDelimeter());
						}
						else
						{
							// A null cell still occupies its position as an empty field.
							wr.write("");
							if(i < isz - 1)wr.write(getDelimeter());
						}
					}
					wr.write(LF);
				}
				else
				{
					// Without a schema every result column is written in metadata order, formatted
					// by the column's JDBC type.
					for(int col = 0; col < count; col ++)
					{
						String colval = null;
						String colname = meta.getColumnName(col + 1);
						int coltype = meta.getColumnType(col + 1);
						switch(coltype)
						{
						case java.sql.Types.TINYINT:
						case java.sql.Types.BIGINT:
						case java.sql.Types.DECIMAL:
						case java.sql.Types.NUMERIC:
						case java.sql.Types.INTEGER:
						case java.sql.Types.DOUBLE:
						case java.sql.Types.SMALLINT:
						case java.sql.Types.FLOAT:
						case java.sql.Types.REAL:
							// Numeric types are read as double and printed with Java's default
							// conversion. An INTEGER 5 prints 5.0, SQL NULL prints 0.0, and a
							// value such as ten billion prints 1.0E10.
							String dvalue = rs.getDouble(colname) + "";
	                        // data here and value below are visible in later case labels because a
	                        // switch body is one block, so later cases assign them without
	                        // declaring them; moving those cases ahead of these declarations would
	                        // not compile.
	                        TbData data = new TbData(dvalue, new TbField(colname, "", java.sql.Types.DECIMAL));
	    					event = new ExportEvent(this, data, row, col, rs);
	    					firedExport(event);
	    					if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    					// A cancelled value ends the switch before anything is written,
	    					// dropping both the value and its delimiter.
	    					if(event.isCancel())break;
	    					dvalue = data.getValue() == null ? "" : data.getValue().toString(); 
	                        wr.write(dvalue);
							if(col < count - 1)wr.write(getDelimeter());
							break;
						case java.sql.Types.DATE:
	                        Date adate = rs.getDate(colname);
	                        // DATE and TIME use BeanFormat's default patterns, while TIMESTAMP
	                        // uses yyyy-MM-dd HH:mm:ss, unlike the yyyyMMdd HH:mm:ss used in
	                        // schema mode.
	                        if(adate != null)colval = formater.formatDate(adate);
	                        data = new TbData(colval, new TbField(colname, "", java.sql.Types.DATE));
	    					event = new ExportEvent(this, data, row, col, rs);
	    					firedExport(event);
	    					if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    					if(event.isCancel())break;
	    					String value = data.getValue() == null ? "" : data.getValue().toString(); 
	                        wr.write(value);
							if(col < count - 1)wr.write(getDelimeter());
							break;
						case java.sql.Types.TIME:
	                        Time atime = rs.getTime(colname);
	                        if(atime != null)colval = formater.formatTime(atime);
	                        data = new TbData(colval, new TbField(colname, "", java.sql.Types.TIME));
	    					event = new ExportEvent(this, data, row, col, rs);
	    					firedExport(event);
	    					if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    					if(event.isCancel())break;
	    					value = data.getValue() == null ? "" : data.getValue().toString(); 
	                        wr.write(value);
							if(col < count - 1)wr.write(getDelimeter());
							break;
						case java.sql.Types.TIMESTAMP:
	                        Timestamp astamp = rs.getTimestamp(colname);
	                        if(astamp != null)colval = formater.formatTime(astamp, "yyyy-MM-dd HH:mm:ss");
	                        data = new TbData(colval, new TbField(colname, "", java.sql.Types.TIMESTAMP));
	    					event = new ExportEvent(this, data, row, col, rs);
	    					firedExport(event);
	    					if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    					if(event.isCancel())break;
	    					value = data.getValue() == null ? "" : data.getValue().toString(); 
	                        wr.write(value);
							if(col < count - 1)wr.write(getDelimeter());
							break;
						default:
	                        String colvalue = rs.getString(colname);
	                        data = new TbData(colvalue, new TbField(colname, "", java.sql.Types.VARCHAR));
	    					event = new ExportEvent(this, data, row, col, rs);
	    					firedExport(event);
	    					if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    					if(event.isCancel())break;
	    					colvalue = data.getValue() == null ? "" : data.getValue().toString(); 
	                        // Only this string branch applies the unicode conversion; numbers,
	                        // dates and times are written as formatted.
	                        if(isToUnicode())
	                        {
	                        	colvalue = com.fs.bean.util.BeanUtility.nativeToUnicode(colvalue);
	                        }
	                        else
	                        {
	                        	colvalue = com.fs.bean.util.BeanUtility.unicodeToNative(colvalue);
	                        }
	                        wr.write(colvalue);
							if(col < count - 1)wr.write(getDelimeter());
						}
					}
					wr.write(LF);
				}
			}
			// The summary and log text are built after the last row. A failure while saving the
			// log is printed and does not make the export fail.
			summary.append("Total Record = " + total);
			System.out.println(summary);
			try
			{
				buffer.append(LF +  "Total Record = " + total);
				java.util.Date curdate = new java.util.Date();
				// The log path joins the log directory, the class's simple name and the run date.
				// A directory logs/ gives logs/ExportUtility_ followed by the yyyyMMdd date and
				// .log. The directory string is concatenated as is, so it needs its trailing
				// separator.
				save(getLogDirectory() + extractFileName() + "_" + format.formatDate(curdate, "yyyyMMdd") + ".log");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// The finish event carries the row total; it fires only when every row was written
			// without an exception.
			firedFinish(new WriterEvent(rs, this, wr, null, total));
			return true;
		}
		finally
		{
			// Closing the writer flushes buffered output and closes out as well, including a
			// servlet response stream.
			if(wr != null)wr.close();
		}
	}

	/**
	 * A null collection throws SQLException; otherwise the iterator writer is given the
	 * collection's iterator.
	 */
	public boolean execute(OutputStream out, String progid, Collection collection) throws Exception
	{
		if(collection == null)throw new SQLException("Collection set is undefined");
		return execute(out, progid, collection.iterator(), null);
	}

	public boolean execute(OutputStream out, String progid, Collection collection, Hashtable headMapper) throws Exception
	{
		if(collection == null)throw new SQLException("Collection set is undefined");
		return execute(out, progid, collection.iterator(), headMapper);
	}

	/**
	 * The elements are copied into a Vector and exported through the Collection path, so an empty
	 * Enumeration gives output with at most a header.
	 */
	public boolean execute(OutputStream out, String progid, Enumeration elements) throws Exception
	{
		if(elements == null)throw new SQLException("Element set is undefined");
		Vector vector = new Vector();
		while(elements.hasMoreElements())
		{
			vector.addElement(elements.nextElement());
		}
		return execute(out, progid, vector, null);
	}

	public boolean execute(OutputStream out, String progid, Enumeration elements, Hashtable headMapper) throws Exception
	{
		if(elements == null)throw new SQLException("Element set is undefined");
		Vector vector = new Vector();
		while(elements.hasMoreElements())
		{
			vector.addElement(elements.nextElement());
		}
		return execute(out, progid, vector, headMapper);
	}

	/**
	 * The second argument is passed on in the progid position.
	 */
	public boolean execute(OutputStream out, String sheetname, java.util.Iterator iterator) throws Exception
	{
		return execute(out, sheetname, iterator, null);
	}

	/**
	 * Core writer for Maps and beans. Values are placed only through the schema cells, since there
	 * is no metadata here. Returns false for a null stream or iterator and otherwise true or an
	 * exception, closing out on exit.
	 */
	public boolean execute(OutputStream out, String progid, java.util.Iterator iterator, Hashtable headMapper) throws Exception
	{
		System.out.println("execution ...");
		if(out == null)return false;
		if(iterator == null)return false;
		ExportEvent event = null;
		BufferedWriter wr = null;
		try
		{
			if(getEncoding() != null && ! getEncoding().trim().equals(""))
			{
				wr = new BufferedWriter(new OutputStreamWriter(out, getEncoding()));
			}
			else
			{
				wr = new BufferedWriter(new OutputStreamWriter(out));
			}
			buffer = new StringBuffer();
			summary = new StringBuffer();
			total = 0;
			firedStart(new WriterEvent(iterator, this, wr, null, 0));
			// A header is written only when schema cells exist. Captions are converted to Unicode
			// when toUnicode is set but, unlike cell values, never converted the other way.
			if(isPrintHeader())
			{
				if(isSequence())
				{
					String str = paddingString("#", getSequenceLength(), getSequenceAlignment());
					wr.write(str + getDelimeter());
				}
				if(schemas != null && schemas.size() > 0)
				{
					int isz = schemas.size();
					for(int i = 0; i < isz; i ++)
					{
						TbCell hcell = (TbCell)schemas.elementAt(i);
						// A null cell gives an empty caption but keeps its position and delimiter.
						String cellname = "";
						if(hcell != null)
						{
							cellname = hcell.getCaption();
                            if(isToUnicode())
                            {
                            	cellname = com.fs.bean.util.BeanUtility.nativeToUnicode(cellname);
                            }
							cellname = paddingString(cellname, hcell.getLength(), hcell.getAlignment());
						}
						wr.write(cellname);
						if(i < isz - 1)wr.write(getDelimeter());
					}
					wr.write(LF);
				}
			}
			int row = 0;
			BeanFormat formater = new BeanFormat();
			java.util.Iterator it = iterator;
			while(it.hasNext())
			{
				// A Map element is read by key with get; any other element goes through
				// getValueFromBean. The event source is the Map or the element itself.
				Object object = it.next();
				Map hat = null;
				if(object instanceof Map)
				{
					hat = (Map)object;
				}
				row ++;
				total ++;
				if(isSequence())
				{
					// The row number is written as plain digits followed by the delimiter.
					wr.write(row + getDelimeter());
				}
				if(schemas != null && schemas.size() > 0)
				{
					int isz = schemas.size();
					for(int i = 0; i < isz; i ++)
					{
						TbCell hcell = (TbCell)schemas.elementAt(i);
						if(hcell != null)
						{
							String fieldname = hcell.getFieldName();
							String values = "";
							if(hcell.getFieldCount() > 0)
							{
								for(int k = 0; k < hcell.getFieldCount(); k ++)
								{
									TbField f = hcell.getFieldsAt(k);
									String fname = f.getFieldName();
									String picture = f.getFormat();
									if(picture == null)picture = "";
									if(values.length() > 0)values += hcell.getDelimiter();
									// A missing key or a null getter result makes value null. Null
									// matches none of the instanceof tests and falls to the final
									// branch, which exports an empty string unless a listener
									// supplies one.
									Object value = hat != null ? hat.get(fname) : getValueFromBean(object, fname);
									// The order of tests matters: java.sql.Date, Time and
									// Timestamp all extend java.util.Date, so they must be checked
									// before the java.util.Date branch or they would all be
									// formatted as plain dates.
									if(value instanceof java.sql.Date)
									{
										java.sql.Date date = (java.sql.Date)value;
	                                    if(date != null)
	                                    {
	                                        if(picture.equals(""))picture = "yyyyMMdd";
	                                        String datestr = formater.formatDate(date, picture);
	                                        TbData data = new TbData(datestr, f);
			    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
			    							firedExport(event);
			    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
			    							if(! event.isCancel())values += data.getValue() == null ? "" : data.getValue().toString(); 
	                                    }
									}
									else if(value instanceof java.sql.Time)
									{
										java.sql.Time time = (java.sql.Time)value;
	                                    if(time != null)
	                                    {
	                                        if(picture.equals(""))picture = "HH:mm:ss";
	                                        String timestr = formater.formatTime(time, picture);
		                                    TbData data = new TbData(timestr, f);
			    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
			    							firedExport(event);
			    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
			    							if(! event.isCancel())values += data.getValue() == null ? "" : data.getValue().toString(); 
	                                    }
									}
									else if(value instanceof java.sql.Timestamp)
									{
										java.sql.Timestamp time = (java.sql.Timestamp)value;
	                                    if(time != null)
	                                    {
	                                        if(picture.equals(""))picture = "dd/MM/yyyy HH:mm:ss";
	                                        String timestr = formater.formatTime(time, picture);
		                                    TbData data = new TbData(timestr, f);
			    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
			    							firedExport(event);
			    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
			    							if(! event.isCancel())values += data.getValue() == null ? "" : data.getValue().toString(); 
	                                    }
									}
									else if(value instanceof java.util.Date)
									{
										java.util.Date date = (java.util.Date)value;
	                                    if(date != null)
	                                    {
	                                        if(picture.equals(""))picture = "yyyyMMdd";
	                                        String datestr = formater.formatDate(date, picture);
		                                    TbData data = new TbData(datestr, f);
			    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
			    							firedExport(event);
			    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
			    							if(! event.isCancel())values += data.getValue() == null ? "" : data.getValue().toString(); 
	                                    }
									}
									else if(value instanceof java.lang.Number)
									{
		                                // Any Number, such as Integer or BigDecimal, goes through
		                                // doubleValue and the picture, default ######.######.
		                                double dec = ((java.lang.Number)value).doubleValue();
										if(picture.equals(""))picture = "######.######";
                                        String res = formater.formatDecimal(dec, picture);
		                                TbData data = new TbData(res, f);
		    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
		    							firedExport(event);
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							if(! event.isCancel())values += data.getValue() == null ? "" : data.getValue().toString(); 
									}
									else
									{
		                                TbData data = new TbData(value, f);
		    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
		    							firedExport(event);
		    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    							if(! event.isCancel())values += data.getValue() == null ? "" : data.getValue().toString(); 
									}
								}
							}
							else
							{
	                            // Without fields the cell value is read by the cell's field name
	                            // and formatted with fixed patterns. Unlike the ResultSet writer,
	                            // there is no column name to fall back on when the field name is
	                            // empty.
	                            Object value = hat != null ? hat.get(fieldname) : getValueFromBean(object, fieldname);
								if(value instanceof java.sql.Date)
								{
									java.sql.Date date = (java.sql.Date)value;
	                                TbData data = new TbData(formater.formatDate(date, "yyyyMMdd"), new TbField(fieldname, "", java.sql.Types.DATE));
	    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
	    							firedExport(event);
	    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    							// A cancelled cell is skipped with continue and writes
	    							// nothing, not even a delimiter.
	    							if(event.isCancel())continue;
	    							values = data.getValue() == null ? "" : data.getValue().toString(); 
								}
								else if(value instanceof java.sql.Time)
								{
									java.sql.Time time = (java.sql.Time)value;
	                                TbData data = new TbData(formater.formatTime(time, "HH:mm:ss"), new TbField(fieldname, "", java.sql.Types.TIME));
	    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
	    							firedExport(event);
	    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    							if(event.isCancel())continue;
	    							values = data.getValue() == null ? "" : data.getValue().toString(); 
								}
								else if(value instanceof java.sql.Timestamp)
								{
									java.sql.Timestamp time = (java.sql.Timestamp)value;
	                                // Timestamps without fields use yyyyMMdd HH:mm:ss, while the
	                                // field path defaults to dd/MM/yyyy HH:mm:ss.
	                                TbData data = new TbData(formater.formatTime(time, "yyyyMMdd HH:mm:ss"), new TbField(fieldname, "", java.sql.Types.TIMESTAMP));
	    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
	    							firedExport(event);
	    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    							if(event.isCancel())continue;
	    							values = data.getValue() == null ? "" : data.getValue().toString(); 
								}
								else if(value instanceof java.util.Date)
								{
									java.util.Date date = (java.util.Date)value;
	                                TbData data = new TbData(formater.formatDate(date, "yyyyMMdd"), new TbField(fieldname, "", java.sql.Types.DATE));
	    							event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
	    							firedExport(event);
	    							if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
	    							if(event.isCancel())continue;
	    							values = data.getValue() == null ? "" : data.getValue().toString(); 
								}
								else if(value instanceof Number)
								{
		                            double dec = ((Number)value).doubleValue();
		                            TbData data = new TbData(formater.formatDecimal(dec, "######.######"), new TbField(fieldname, "", java.sql.Types.DECIMAL));
		    						event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
		    						firedExport(event);
		    						if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    						if(event.isCancel())continue;
		    						values = data.getValue() == null ? "" : data.getValue().toString(); 
								}
								else
								{
		                            TbData data = new TbData(value, new TbField(fieldname, "", java.sql.Types.VARCHAR));
		    						event = new ExportEvent(this, data, row, i, hat == null ? object : hat);
		    						firedExport(event);
		    						if(event.isThrowable())throw new java.sql.SQLException(event.getThrowable().getMessage());
		    						if(event.isCancel())continue;
		    						values = data.getValue() == null ? "" : data.getValue().toString(); 
								}
							}
                            // Conversion, padding, quoting and delimiting follow the same steps as
                            // in the ResultSet writer.
                            if(isToUnicode())
                            {
                            	values = com.fs.bean.util.BeanUtility.nativeToUnicode(values);
                            }
                            else
                            {
                            	values = com.fs.bean.util.BeanUtility.unicodeToNative(values);
                            }
							values = paddingString(values, hcell.getLength(), hcell.getAlignment());
                            if(hcell.isQuotable())wr.write("\"");
                            wr.write(values);
							if(hcell.isQuotable())wr.write("\"");
							if(i < isz - 1)wr.write(getDelimeter());
						}
						else
						{
							wr.write("");
							if(i < isz - 1)wr.write(getDelimeter());
						}
					}
					wr.write(LF);
				}
			}
			summary.append("Total Record = " + total);
			System.out.println(summary);
			try
			{
				buffer.append(LF +  "Total Record = " + total);
				java.util.Date curdate = new java.util.Date();
				save(getLogDirectory() + extractFileName() + "_" + format.formatDate(curdate, "yyyyMMdd") + ".log");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// The finish event receives the original iterator, which is exhausted by this point.
			firedFinish(new WriterEvent(iterator, this, wr, null, total));
			return true;
		}
		finally
		{
			if(wr != null)wr.close();
		}
	}

	@Override
	public boolean execute(String filename, String title, ResultSet rs) throws Exception
	{
		// A null file name or result set returns false before any file is created.
		if(filename == null)return false;
		if(rs == null)return false;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(filename);
			// The inner result is not checked; with a non-null stream and result set the inner
			// writer can only return true or throw.
			execute(fos, rs, null);
		}
		finally
		{
			if(fos != null)fos.close();
		}
		return true;
	}

	public boolean execute(String filename, String progid, ResultSet rs, Hashtable headMapper) throws Exception
	{
		System.out.println("create file " + filename);
		// FileOutputStream creates or truncates the file before the export starts, so a failed
		// export leaves a partial or empty file.
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try
		{
			result = execute(outfile, progid, rs, headMapper);
		}
		finally
		{
			// The inner writer has already closed the stream through its writer, so this close has
			// no effect; it matters when the inner call throws before creating that writer.
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	public boolean execute(String filename, String progid, Collection collection) throws Exception
	{
		return execute(filename, progid, collection, null);
	}

	public boolean execute(String filename, String progid, Collection collection, Hashtable headMapper) throws Exception
	{
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try
		{
			result = execute(outfile, progid, collection, headMapper);
		}
		finally
		{
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	public boolean execute(String filename, String progid, Enumeration elements) throws Exception
	{
		return execute(filename, progid, elements, null);
	}

	public boolean execute(String filename, String progid, Enumeration elements, Hashtable headMapper) throws Exception
	{
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try
		{
			result = execute(outfile, progid, elements, headMapper);
		}
		finally
		{
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	public boolean execute(String filename, String progid, java.util.Iterator iterator) throws Exception
	{
		return execute(filename, progid, iterator, null);
	}

	public boolean execute(String filename, String progid, java.util.Iterator iterator, Hashtable headMapper) throws Exception
	{
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try
		{
			result = execute(outfile, progid, iterator, headMapper);
		}
		finally
		{
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}

	@Override
	public String fetchVersion()
	{
		// Appends this class's revision line after the text returned by the superclass, so each
		// class in the chain contributes its own line.
		return super.fetchVersion() +
		ExportUtility.class + "=$" + "Revision: FS-" + "20" + "140807" + "-" + "111111" + " $" + "\n";
	}

	/**
	 * Returns the counter field, which starts at 0.
	 */
	public int getCounter()
	{
		return counter;
	}

	public String getOutput()
	{
		// Log text of the last run: LF followed by "Total Record = n".
		return buffer.toString();
	}

	@Override
	public String getSummary()
	{
		// Returns "Total Record = n" from the last run, or an empty string before any run.
		return summary.toString();
	}

	public int getTotal()
	{
		// Rows written so far by the last, or the currently running, export.
		return total;
	}

	/**
	 * Joins multi-line text into one line and pads or truncates it to the given length.
	 * 
	 * @param source a value
	 * @param length a total length
	 * @param alignment alignment type
	 * @return returns the formated string
	 */
	public String paddingString(String source, int length, int alignment)
	{
		// A positive length turns on both joining and fitting; a length of 0 or less returns the
		// source unchanged, even with line breaks. The source must not be null when length is
		// positive.
		if(length > 0)
		{
			// Lines are joined by dropping each \n with nothing in its place, so "ab\ncd" becomes
			// "abcd"; a \r before a \n is kept.
			if(source.indexOf("\n") >= 0)
			{
				String str[] = source.split("\n");
				if(str != null)
				{
					StringBuilder buf = new StringBuilder();
					for(String s : str)
					{
						buf.append(s);
					}
					source = buf.toString();
				}
			}
			switch(alignment)
			{
			case TbCell.LEFT_ALIGN:
				// Left alignment pads on the right and cuts to length: with 5, "abc" gives "abc  "
				// and "abcdefg" gives "abcde".
				String lss = StringUtils.rightPad(source, length);
				return lss.substring(0, length);
			case TbCell.RIGHT_ALIGN:
				// Right alignment pads on the left, so "abc" with 5 gives "  abc". A longer value
				// is not padded and keeps its first characters, so "abcdefg" also gives "abcde".
				String rss = StringUtils.leftPad(source, length);
				return rss.substring(0, length);
			default:
				// Any other alignment only truncates and never pads: with 5, "abc" stays "abc".
				int size = source.length();
				if(size > length)return source.substring(0, length);
				return source;
			}
		}
		return source;
	}
}
