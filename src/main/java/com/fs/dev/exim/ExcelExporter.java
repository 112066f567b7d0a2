/*
 * Turns the first sheet of an Excel file into delimited text lines, driven by a schema of TbCell
 * entries whose TbField gives each column's SQL type, position and format picture. The
 * stream-based execute validates the input file and schema, builds a column-type array, reads the
 * sheet with ExcelReader into a map of rows, then passes that map to execute(Map, OutputStream).
 * That method writes an optional caption line and calls assign for each row found under the keys
 * "row0", "row1" and so on. For every cell, assign fires an ExportEvent that listeners can use to
 * change, cancel or fail the row, then formats the value by its Java type. The fields total,
 * counter and skipit are reset at the start of each map run and count rows seen, rows written and
 * rows assign refused.
 */
package com.fs.dev.exim;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

public class ExcelExporter extends ExportExpress
	implements Serializable 
{	
	/**
	 * Ends the caption line and every data row.
	 */
	private static String LF = System.getProperty("line.separator");	
	private BeanFormat formater = new BeanFormat();
	
	private String filename = null;
	/**
	 * Passed to ExcelReader.execute together with the column types.
	 */
	private int headRows = 0;
	/**
	 * Rows found in the map during the last run, including rows that were not written.
	 */
	private int total = 0;
	/**
	 * Rows for which assign returned true.
	 */
	private int counter = 0;
	/**
	 * Rows for which assign returned false, such as when a listener cancelled the event.
	 */
	int skipit = 0;
	private String directory = "";
	private boolean toNative = false;
	/**
	 * When true, a short row or a failing row stops the row loop.
	 */
	private boolean verifyError = false;
	private OutputStream os = null;
	
	public ExcelExporter()
	{
		setType("excel");
		initialize();
	}

	/**
	 * For each schema entry, looks up the row value under "column" plus the entry's position, or
	 * under seqno - 1 when the field has a positive seqno; for example, a field with seqno 3 reads
	 * "column2". A throwable set on the event is rethrown as a plain Exception carrying only its
	 * message. A cancel returns false before the line separator is written.
	 */
	protected boolean assign(BufferedWriter wr, Map fields, int row,
			boolean fornull) 
	throws Exception
	{
		// A null writer yields false, which the caller counts in skipit.
		if(wr == null) return false;
		
		int index;
		int isz = schemas.size();
		for(int i = 0; i < isz; i++)
		{
			TbCell c = (TbCell) schemas.elementAt(i);
			TbField f = c.getField();
			index = i;
			TbData data = (TbData) fields.get("column" + index);
			if(f.getSeqno() > 0)
			{
				index = f.getSeqno() - 1;
				data = (TbData) fields.get("column" + index);
			}			
			
			// Attaches the schema field to the cell data before the event fires, so listeners see
			// both.
			data.setSchema(f);			
			
			ExportEvent event = new ExportEvent(this, data, row, index, fields);
			super.firedExport(event);
			
			if(event.isThrowable())
			{
				throw new Exception(event.getThrowable().getMessage());
			}
			else if(event.isCancel())
			{
				return false;
			}
			
			Object parameter = data.getValue();
			
			Trace.debug((i + 1) + ":" +
					(parameter == null ? "" : parameter.getClass()) + "=" + parameter);
			
			// A null value still writes its delimiter, so later columns keep their positions.
			if(parameter == null)
			{
				wr.write("");
				// Delimiters go only between cells; with three schema entries, cells 0 and 1 get
				// one and cell 2 gets none.
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof String)
			{				
				// An empty string skips the unicode or native conversion when fornull is set.
				if(fornull && ((String) parameter).equals(""))
				{
					wr.write("");
					if(i < isz - 1) wr.write(super.getDelimeter());
				}
				else
				{
					// Unicode conversion is checked first, so when both flags are on only
					// nativeToUnicode runs.
					if(super.isToUnicode())
					{
						parameter = BeanUtility.nativeToUnicode((String) parameter);
					}
					else if(isToNative())
					{
						parameter = BeanUtility.unicodeToNative((String) parameter);
					}
					
					wr.write(((String) parameter).toString());
					if(i < isz - 1) wr.write(super.getDelimeter());
				}
			}
			else if(parameter instanceof Integer)
			{
				
				String picture = f.getFormat();
				
				if(picture == null) picture = "";
				// With no format on the field, integral types fall back to this picture for
				// BeanFormat.formatDecimal.
				if(picture.equals("")) picture = "######";					
				
				String res = formater.formatDecimal(((Integer)
						parameter).intValue(), picture);				
				
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof Double)
			{				
				String picture = f.getFormat();
				if(picture == null) picture = "";
				// Floating types get a default picture that also has a fraction part.
				if(picture.equals("")) picture = "######.######";					
				
				String res = formater.formatDecimal(((Double)
						parameter).doubleValue(), picture);				
								
				wr.write(res);	
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof Float)
			{					
				
				String picture = f.getFormat();
				if(picture == null) picture = "";
				if(picture.equals("")) picture = "######.######";					
				
				String res = formater.formatDecimal(((Float)
						parameter).floatValue(), picture);				
								
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof Long)
			{
				
				String picture = f.getFormat();
				if(picture == null) picture = "";
				if(picture.equals("")) picture = "######";					
				
				String res = formater.formatDecimal(((Long)
						parameter).longValue(), picture);				
								
				wr.write(res);				
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof Short)
			{				
				String picture = f.getFormat();
				if(picture == null) picture = "";
				if(picture.equals("")) picture = "######";					
				
				String res = formater.formatDecimal(((Short)
						parameter).shortValue(), picture);				
								
				wr.write(res);				
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof BigDecimal)
			{				
				
				String picture = f.getFormat();
				if(picture == null) picture = "";
				if(picture.equals(""))picture = "######.######";					
				
				String res = formater.formatDecimal((BigDecimal)parameter, 
						picture);
								
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof BigInteger)
			{				
				
				String picture = f.getFormat();
				if(picture == null) picture = "";
				if(picture.equals(""))picture = "######";					
				
				String res = formater.formatDecimal((BigInteger)parameter, 
						picture);
								
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof java.sql.Date)
			{				
				String picture = f.getFormat();				
				if(picture == null) picture = "";
				if(picture.equals(""))picture = "yyyyMMdd";					
				String res = formater.formatDate((java.sql.Date)parameter, picture);
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof java.util.Date && !(parameter instanceof Time)
					&& !(parameter instanceof Timestamp))
			{				
				String picture = f.getFormat();				
				if(picture == null) picture = "";
				if(picture.equals(""))picture = "yyyyMMdd";
				String res = formater.formatDate((java.util.Date)parameter, picture);
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof Time)
			{				
				String picture = f.getFormat();				
				if(picture == null) picture = "";
				if(picture.equals(""))picture = "HH:mm:ss";					
				String res = formater.formatTime((Time)parameter, picture);
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof Timestamp )
			{				
				String picture = f.getFormat();
				if(picture == null) picture = "";
				if(picture.equals(""))picture = "yyyyMMdd HH:mm:ss";					
				String res = formater.formatTime((Timestamp)parameter, picture);
				wr.write(res);
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else if(parameter instanceof byte[])
			{				
				// Bytes are decoded with the platform's default charset.
				wr.write(new String((byte[]) parameter));
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
			else
			{				
				// Any other type is written with its toString form.
				wr.write(parameter.toString());
				if(i < isz - 1) wr.write(super.getDelimeter());
			}
		}
		
		wr.write(LF);
		
		return true;
		
	}

	public void execute()
		throws Exception
	{
		execute(getOutputStream());
	}
	
	/**
	 * The types array is as long as the larger of the schema count and the highest seqno. For
	 * example, three entries with one seqno of 5 give length 5. Fields with a positive seqno fill
	 * slot seqno - 1, the others fill their own index, and any slot still null becomes "VARCHAR".
	 */
	public void execute(OutputStream out)
		throws Exception
	{
		validate();
		
		Trace.debug("verifying ...");
		String[] types = null;
		if(this.schemas != null && this.schemas.size() > 0)
		{
			int max = this.schemas.size();
			
			int isz = this.schemas.size();
			for(int i = 0; i < isz; i++)
			{
				TbCell c = (TbCell) schemas.elementAt(i);
				TbField f = c.getField();
				if(max < f.getSeqno()) max = f.getSeqno(); 
			}
			
			types = new String[max];
			
			int isz1 = this.schemas.size();
			for(int i = 0; i < isz1; i++)
			{
				TbCell c = (TbCell) schemas.elementAt(i);
				TbField f = c.getField();
				if(f.getSeqno() > 0) 
					types[f.getSeqno() - 1] = TbField.parseSQLType(f.getFieldType());					
				else 
					types[i] = TbField.parseSQLType(f.getFieldType());
			}
			
			for(int i = 0; i < types.length; i++)
			{
				Trace.debug("types[" + i + "]=" + types[i]);
				if(types[i] == null) types[i] = "VARCHAR";
			}
		}
		
		Trace.debug("reading ...");
		// Only sheet 0 of the input file is read.
		ExcelReader reader = new ExcelReader(getFileName());
		reader.setSheetNumber(0);
		Map map = reader.execute(types, getHeaderRows());
		execute(map, out);
	}
	
	/**
	 * The file stream is closed in finally even when the export throws; the trace line runs only
	 * on success.
	 */
	public void execute(String outfile)
		throws Exception
	{
		if(outfile == null)
		{
			throw new Exception("Output file is undefined");
		}		
		
		FileOutputStream fos = new FileOutputStream(outfile);
		try
		{
			execute(fos);		
		}
		finally
		{
			fos.close();
		}
		Trace.debug("save as : " + outfile);
	}
	
	/**
	 * A null or empty map returns before validation and writes nothing. Errors inside the row loop
	 * are caught and recorded with setThrowable, and the outer catch does the same, so this method
	 * reports failures through the recorded throwable rather than by throwing.
	 */
	public void execute(Map map, OutputStream out)
		throws Exception
	{	
		System.out.println("executing ...");
		if(map== null || map.isEmpty()) return;
		
		validate();
		
		this.total = 0;
		this.counter = 0;
		this.skipit = 0;
		
		boolean exception = false;
		
		try 
		{			
			BufferedWriter wr = null;
			// A blank or null encoding falls back to the platform default charset.
			if(getEncoding() != null && !getEncoding().trim().equals(""))
				 wr = new BufferedWriter(new OutputStreamWriter(out, 
						 			getEncoding()));	
			else
				wr = new BufferedWriter(new OutputStreamWriter(out));		
			
			// Header
			if(super.isPrintHeader() && this.schemas != null && 
					this.schemas.size() > 0)
			{
				int isz = this.schemas.size();
				for(int i = 0; i < isz; i++)
				{
					TbCell hcell = (TbCell) this.schemas.elementAt(i);
					if(hcell != null)
					{
						wr.write(hcell.getCaption());
						if(i < isz - 1) wr.write(super.getDelimeter());
					}	
					else
					{
						// A null schema entry gets a generated caption counting from 1, such as
						// "cell2".
						wr.write("cell" + (i + 1));
						if(i < isz - 1) wr.write(super.getDelimeter());
					}
				}
				wr.write(LF);
			}
			
			// Rows are read by consecutive keys, so the first missing key ends the loop even if
			// later rows exist.
			int index = 0;
			Map rowHat = (Map) map.get("row" + index);
			
			while(!exception && rowHat != null)
			{				
				this.total++;	
				// Both tests reduce to the row having fewer entries than the schema. Such a row is
				// counted in total but neither written nor counted in skipit.
				if(rowHat.size() - 1 < this.schemas.size() &&
						rowHat.size() < this.schemas.size())						
				{
					if(isVerifyError())
					{
						exception = true;								
					}
					System.out.println("field length(" + rowHat.size() +
									") not match to schemas size(" + 
									this.schemas.size() + ")");					
					
				}
				else
				{
					try 
					{
						// Passes fornull as true, so empty strings are written without conversion.
						if(assign(wr, rowHat, index, true))
						{
							this.counter++;	
						}
						else
						{
							this.skipit++;
						}						
					} 
					catch (Exception ex) 
					{						
						// The failure is recorded, and the loop goes on to the next row unless
						// verifyError is set.
						setThrowable(ex);
						if(isVerifyError())
						{
							exception = true;
						}
						ex.printStackTrace();
					}
				}
				
				index++;
				rowHat = (Map) map.get("row" + index);
			}
			
			// Closing the writer flushes buffered text and also closes the wrapped stream.
			wr.close();
						
		}
		catch(Exception ex)
		{
			setThrowable(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens the named file, runs the map export into it, and closes the stream in finally.
	 */
	public void execute(Map map, String outfile)
		throws Exception
	{
		if(outfile == null)
		{
			throw new Exception("Output file is undefined");
		}		
		
		FileOutputStream fos = new FileOutputStream(outfile);
		try
		{
			execute(map, fos);
		}
		finally
		{
			fos.close();
		}
	}
	
	/**
	 * Returns the simple class name; for example, com.fs.dev.exim.ExcelExporter gives
	 * ExcelExporter.
	 */
	protected String extractFileName()
	{
		String filename = this.getClass().getName();
		int idx = filename.lastIndexOf(".");
		if(idx > 0) filename = filename.substring(idx + 1);
		return filename;
	}
	
	public int getCounter()
	{
		return this.counter;
	}
	
	public String getDirectory()
	{
		return this.directory;
	}

	public String getFileName()
	{
		return this.filename;
	}
	
	public int getHeaderRows()
	{
		return this.headRows;
	}
	
	public OutputStream getOutputStream()
	{
		return this.os;
	}
	
    public int getTotal()
    {
    	return this.total;
    }
	
	/**
	 * Called from the constructor, so unicode conversion starts off.
	 */
	protected void initialize()
	{
		// default
		setToUnicode(false);
	}
	
	public boolean isToNative()
	{
		return toNative;
	}
	public boolean isVerifyError()
	{
		return verifyError;
	}
	
	/**
	 * Each option that takes a value reads the argument right after it. For -v and -ph, the flag
	 * stays true only when it is last or when the next argument is "true" or "1". Any other next
	 * argument, even another option, sets it false.
	 */
	public static void main(String[] args)
	{
		try
		{
			if(args.length > 0)
			{
				String filename = null;
				int headerRows = 0;
				String directory = "";
				String schemaFile = null;
				boolean verify = false;
				String handler = null;
				String outfile = null;
				String encoding = null;
				boolean printing = false;
				
				int isz = args.length;
				for(int i = 0; i < isz; i++)
				{
					String para = args[i];
					if(para.equalsIgnoreCase("-f"))
					{
						if(args.length > (i + 1))
							filename = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-h"))
					{
						if(args.length > (i + 1))
							headerRows = Integer.parseInt(args[i + 1]);
					}
					else if(para.equalsIgnoreCase("-s"))
					{
						if(args.length > (i + 1))
							schemaFile = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-dir"))
					{
						if(args.length > (i + 1))
							directory = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-as"))
					{
						if(args.length > (i + 1))
							outfile = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-en"))
					{
						if(args.length > (i + 1))
							encoding = args[i + 1];
					}					
					else if(para.equalsIgnoreCase("-v"))
					{
						verify = true;
						if(args.length > (i + 1))
							verify = args[i + 1].equalsIgnoreCase("true") ||
										args[i + 1].equals("1");
					}	
					else if(para.equalsIgnoreCase("-ph"))
					{
						printing = true;
						if(args.length > (i + 1))
							printing = args[i + 1].equalsIgnoreCase("true") ||
										args[i + 1].equals("1");
					}	
					else if(para.equalsIgnoreCase("-class"))
					{
						if(args.length > (i + 1))
							handler = args[i + 1];
					}
					else if(para.equalsIgnoreCase("-?"))
					{
						usage();
						System.exit(0);
					}
				}
				
				// An input file (-f) and an output name (-as) are both required, and a schema file
				// (-s) is checked next; otherwise a message is printed and nothing is exported.
				if(filename == null || outfile == null)
				{					
					System.out.println("Input file or output file is not specified");
					return;
				}
				
				ExcelExporter exp = new ExcelExporter();
				exp.setFileName(filename);
				exp.setDirectory(directory);
				exp.setVerifyError(verify);
				exp.setHeaderRows(headerRows);
				exp.addHandler(handler);
				exp.setEncoding(encoding);
				exp.setPrintHeader(printing);
				
				if(schemaFile != null)
				{
					exp.readSchema(schemaFile);
				} 
				else 
				{
					System.out.println("Schema files is not specified");
					return;
				}

				// With -dir given, the output name is resolved inside that directory.
				exp.execute(directory.equals("") ? outfile :
						new File(directory, outfile).getPath());
			}
			else
			{
				usage();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs the stream export using the stream given to setOutputStream, printing any exception
	 * instead of throwing it.
	 */
	public void run()
	{
		try 
		{
			execute();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public void setDirectory(String directory)
	{
		this.directory = directory;
	}
	
	public void setFileName(String filename)
	{
		this.filename = filename;
	}
	
	public void setHeaderRows(int rows)
	{
		this.headRows = rows;
	}
	
	public void setOutputStream(OutputStream out)
	{
		this.os = out;
	}
	
	public void setToNative(boolean nativeflag)
	{
		this.toNative = nativeflag;
	}
	
	public void setVerifyError(boolean verify)
	{
		this.verifyError = verify;
	}
	
	public static void usage()
	{
		System.out.println("USAGE : " + ExcelExporter.class);
		System.out.println("\t-f excel-file-name");
		System.out.println("\t-h number of header rows");
		System.out.println("\t-s schema XML file");
		System.out.println("\t-dir output directory");
		System.out.println("\t-as save as file name");
		System.out.println("\t-en encoding text file");		
		System.out.println("\t-v verifying error");
		System.out.println("\t-class handler class that implement ImportListener");
		System.out.println("\t-ph print header");		
	}
	
	/**
	 * Requires a non-blank input file name and at least one schema entry; it is called before any
	 * reading or writing.
	 */
	private void validate()
		throws Exception
	{
		if(getFileName() == null || 
				getFileName().trim().equals(""))
		{
			throw new Exception("Input file is undefined");
		}
		if(this.schemas == null || this.schemas.size() <= 0)
		{
			throw new Exception("Schemas is undefined");
		}
	}
}
