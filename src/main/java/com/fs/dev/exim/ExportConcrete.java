/*
 * Generates an XML schema description of a database table or of a result set, listing each
 * column's sequence number, name, SQL type name, date/time format and caption. Column lists come
 * from one of two sources. One is query, which reads JDBC column metadata for the configured table
 * and falls back to a select * result passed to fetchSchema. The other is fetchSchema called
 * directly on a given result set. The String and File overloads open a FileWriter and hand it to
 * the Writer overloads, which do the writing. A connection set through setConnection is shared and
 * left open; otherwise getConnection opens one from the driver, URL, user and password fields, and
 * the overloads that fetch their own connection close it afterwards.
 */
package com.fs.dev.exim;

import com.fs.bean.ctrl.BeanData;
import com.fs.dev.exim.util.Parameter;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

public class ExportConcrete  extends ExportExpress
{
	/**
	 * Platform line separator, appended after every line of the generated XML.
	 */
	public static String LF=System.getProperty("line.separator");
	
	private String section = null;
	
	/**
	 * Externally supplied connection; when non-null, getConnection returns it instead of opening a
	 * new one, and the overloads that fetch their own connection compare against it to decide
	 * whether to close.
	 */
	Connection connection;
	/**
	 * The empty default makes getLogDirectory return an empty prefix when no log path is set, so
	 * paths built from it stay relative to the working directory.
	 */
	private String directory = "";
	private String logdir = null;
	private Parameter parameter = null;
	private String user = null;
	private String password = null;
	private String url = null;
	private String driver = null;
	private String table = null;
	private String sql = null;
	/**
	 * 转换SQL常数类型到XML的Format标签属性
	 * @param type
	 * @return
	 */
	public static String parseFormatFromType(int type) 
	{
        // Only the date and time types yield a pattern; every other case, and any type not listed,
        // ends in the empty string, so the XML format element is empty. For example
        // Types.TIMESTAMP gives yyyy-MM-dd HH:mm:ss, while Types.VARCHAR gives an empty string.
        switch (type) 
        {

            case Types.BINARY :
            case Types.BIT :
            case Types.BIGINT :
            case Types.BOOLEAN :
            	return "";
            case Types.CHAR :
            case Types.LONGVARBINARY :
            case Types.LONGVARCHAR :
            case Types.VARCHAR :
                return "";
            case Types.INTEGER :
            case Types.NUMERIC :
                return "";
            case Types.DECIMAL :
                return "";
            case Types.SMALLINT :
                return "";    
            case Types.TINYINT :
                return "";    
            case Types.FLOAT :
            case Types.DOUBLE :
                return "";
            case Types.DATE :
            	return "yyyy-MM-dd";
            case Types.TIME :
            	return "HH:mm:ss";
            case Types.TIMESTAMP :
            	return "yyyy-MM-dd HH:mm:ss";
        } 
        return "";
    }	
	/**
	 * 取得日志目录或输出报表初始化 (return the log directory ...) 
	 * @return String
	 */
	protected String getLogDirectory()
	{
		// Without a log path the base directory is used, with a separator appended if it lacks
		// one: directory out gives out/ where the separator is /, and an empty directory stays
		// empty.
		if(logdir == null || logdir.trim().length() <= 0)
		{
			String dir = getDirectory();
			// A null directory gives an empty prefix rather than null.
			if(dir == null)
			{
				return "";
			}
			if(dir.length() > 0 && dir.charAt(dir.length() - 1) != File.separatorChar)
			{
				return new StringBuilder().append(dir).append(File.separator).toString();
			} else
			{					
				return dir;
			}
		}
		// A log path that exists as given is used directly; otherwise it is tried under the base
		// directory before anything is created.
		File f = new File(logdir);
		if(!f.exists()){
			// With the default empty directory this stays logdir, relative to the working directory.
			String logpath = "".equals(getDirectory()) ? logdir
					       : new StringBuilder().append(getDirectory())
					       .append(File.separator).append(logdir).toString();
			File fd = new File(logpath);
			// If the path under the base directory exists, it is returned with a trailing
			// separator and nothing is created, e.g. directory data and log path logs give
			// data/logs/.
			if(fd.exists()){
			return new StringBuilder().append(logpath)
					       .append(File.separator).toString();
			}
			else{
			   // Neither location exists, so the log path itself is created with any parent
			   // directories; the mkdirs result is not checked and the log path is still returned
			   // below.
			   f.mkdirs();
			}
		}
		// Ensures one trailing separator so callers can append a file name directly: logs becomes
		// logs/, while logs/ is kept as is.
		if(logdir.length() > 0 && logdir.charAt(logdir.length() - 1) != File.separatorChar)
		{					
			return new StringBuilder().append(logdir).append(File.separator).toString();
		} else
		{					
			return logdir;
		}
	}	
	/**
	 ************查询数据库Schema
	 */
	protected Vector query(Connection connection) throws SQLException
	{
		// Both checks throw SQLException, so callers see one exception type for missing
		// configuration and for database failures.
		if(connection == null)
		{
			throw new SQLException("Connection is null");
		}
		if(getTable() == null || getTable().trim().equals(""))
		{
			throw new SQLException("Table name is unspecified");
		}
		System.out.println(new StringBuilder().append("querying database schema for table ")
			.append(getTable()).append(" ...").toString());
		Vector flist = new Vector();
		DatabaseMetaData dmet = connection.getMetaData();
		// Reads column metadata for the configured table in the connection's current catalog. Each
		// row becomes a TbField holding the column name, an empty second argument and the
		// java.sql.Types code from DATA_TYPE.
		ResultSet crs = dmet.getColumns(connection.getCatalog(), "", getTable(), "");
		while(crs.next())
		{
			String colname = crs.getString("COLUMN_NAME");
			int coltype = crs.getInt("DATA_TYPE");
			TbField f = new TbField(colname, "", coltype);
			flist.addElement(f);
		}
		crs.close();
		// When the metadata lookup yields nothing, the columns come instead from a select * over
		// the table, whose result set fetchSchema turns into the field list; the table name is
		// appended to the SQL as given.
		if(flist.size() <= 0)
		{
			String sql = new StringBuilder().append("select * from ").append(getTable()).toString();
			System.out.println(sql);
			Statement stmt = connection.createStatement();
			try
			{
				ResultSet rs = stmt.executeQuery(sql);
				flist = fetchSchema(rs);
			} finally
			{
				stmt.close();
			}
		}
		// An empty list is only reported, not thrown; the generateSchema callers then print a
		// message and write nothing.
		if(flist.size() <= 0)
		{
			System.out.println("Cannot extracting out data base schemas ...");
		}
		return flist;
}	
	/**
	 * 指定输出参数
	 * 
	 */
	public void assign(Parameter parameter)
	{
		this.parameter = parameter;
	}

	public void execute() throws Exception {
		
	}
	public boolean execute(String filename, String title, ResultSet rs) throws Exception{
		return false;
	}

	/**
	 * 取的版本信息 (return version's information)
	 */
	public String fetchVersion() 
	{
		// Appends this class's version line to the superclass text, so each level of the hierarchy
		// contributes one newline-terminated line.
		return new StringBuilder().append(super.fetchVersion()).append(ExportConcrete.class).append("=$Revision: FS-20140807-111111 $\n").toString();
	}
	/**
	 * 通过数据库连接查询schema元数据并产生schema描述文件
	 * @param schemaFile schema文件 (schema file)
	 * @throws Exception Throwable for any failure
	 */
	public void generateSchema(File schemaFile) throws Exception
	{
		// The file is created or truncated before any querying, so it is left empty when the
		// connection yields no fields.
		FileWriter writer = new FileWriter(schemaFile);
		try
		{
			generateSchema(writer);
		} finally
		{
			writer.close();
		}
	}
	/**
	 * Generate schema from the metadata of the current connection
	 * @param writer Open the writer of schema file
	 */
	public void generateSchema(Writer writer) throws Exception
	{
	    // Takes the injected connection if one is set, otherwise opens a new one and closes it after.
	    Connection conn = getConnection();
	    try
	    {
	        generateSchema(writer, conn);
	    } finally
	    {
	        if(conn != connection)
	        {
	            conn.close();
	        }
	    }
	}
	/**
	 * 通过数据库连接查询schema元数据并产生schema描述文件
	 * @param connection 数据库连接 (database connection)
	 * @param writer Open the writer of schema file
	 * @throws Exception Throwable for any failure
	 */
	public void generateSchema(Writer writer,Connection connection) throws Exception
	{
		// Argument checks come before any query, so a missing writer or connection fails without
		// touching the database.
		if(writer == null)
		{
			throw new Exception("File writer is not definded");
		}
		if(connection == null)
		{
			throw new SQLException("Connection is null");
		}
		// With no fields the method returns before writing anything, leaving the writer open and
		// its target empty.
		Vector flist = query(connection);
		if(flist == null || flist.size() <= 0)
		{
			System.out.println("No schema fields listing");
			return;
		}
		// seqno counts only non-null fields, starting at 1, so numbering stays consecutive even if
		// the list holds null entries.
		int index = 0;
		writer.write(new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LF).toString());
		writer.write(new StringBuilder().append("<schema>").append(LF).toString());
		int isz = flist.size();
		for(int i = 0; i < isz; i++)
		{
			TbField f = (TbField)flist.elementAt(i);
			if(f != null)
			{
				index++;
				writer.write(new StringBuilder().append("\t<field seqno=\"").append(index).append("\">").append(LF).toString());
				writer.write(new StringBuilder().append("\t\t<name>").append(f.getFieldName()).append("</name>").append(LF).toString());
				// The type element holds the name TbField gives the Types code. The format element
				// holds the pattern from parseFormatFromType, empty for non-date types. The column
				// name doubles as the caption.
				writer.write(new StringBuilder().append("\t\t<type>").append(TbField.parseSQLType(f.getFieldType())).append("</type>").append(LF).toString());
				writer.write(new StringBuilder().append("\t\t<format>").append(parseFormatFromType(f.getFieldType())).append("</format>").append(LF).toString());
				writer.write(new StringBuilder().append("\t\t<caption>").append(f.getFieldName()).append("</caption>").append(LF).toString());
				writer.write(new StringBuilder().append("\t</field>").append(LF).toString());
				
			}
		}
		writer.write(new StringBuilder().append("</schema>").append(LF).toString());				
		// The writer is closed right after the closing tag, so callers cannot write more to it;
		// the file overloads close it again in their finally blocks.
		writer.close();
	}
	/**
	 * 通过对象模型 (ResultSet) 产生schema描述文件
	 * @param rs ResultSet对象模型 (Result set)
	 * @throws Exception Throwable for any failure
	 */
	public void generateSchema(Writer writer,ResultSet rs) throws Exception
	{
		if(writer == null)
		{
			throw new Exception("File writer is not definded");
		}
		if(rs == null)
		{
			throw new SQLException("Result set meta data is null");
		}	
		// Unlike the connection variant, the fields come straight from the given result set
		// through fetchSchema, so no table name or connection is needed.
		Vector flist = fetchSchema(rs);
		if(flist == null || flist.size() <= 0)
		{
			System.out.println("No schema fields listing");
			return;
		}
		int index = 0;		
		writer.write(new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LF).toString());
		writer.write(new StringBuilder().append("<schema>").append(LF).toString());
		// Writes the same element layout as the connection variant, one field element per non-null
		// TbField.
		for(int i = 0, isz = flist.size(); i < isz; i++)
		{
			TbField f = (TbField)flist.elementAt(i);
			if(f != null)
			{
				index++;
				writer.write(new StringBuilder().append("\t<field seqno=\"").append(index).append("\">").append(LF).toString());
				writer.write(new StringBuilder().append("\t\t<name>").append(f.getFieldName()).append("</name>").append(LF).toString());
				writer.write(new StringBuilder().append("\t\t<type>").append(TbField.parseSQLType(f.getFieldType())).append("</type>").append(LF).toString());
				writer.write(new StringBuilder().append("\t\t<format>").append(parseFormatFromType(f.getFieldType())).append("</format>").append(LF).toString());
				writer.write(new StringBuilder().append("\t\t<caption>").append(f.getFieldName()).append("</caption>").append(LF).toString());
				writer.write(new StringBuilder().append("\t</field>").append(LF).toString());
				
			}
		}
		writer.write(new StringBuilder().append("</schema>").append(LF).toString());		
		writer.close();
	}
	/**
	 * 通过数据库连接查询schema元数据并产生schema描述文件
	 */
	public void generateSchema(String schemaFile) throws Exception
	{
		// Takes the shared connection if one is set, or opens a new one; only a newly opened
		// connection is closed in the finally block.
		Connection conn = getConnection();
		try
		{
			generateSchema(schemaFile, conn);
		} finally
		{
			if(conn != connection)
			{
				conn.close();
			}
		}
	}
	/**
	 * 通过数据库连接查询schema元数据并产生schema描述文件
	 * @param schemaFile schema文件路径 (schema file)
	 */
	public void generateSchema(String schemaFile,Connection connection) throws Exception
	{
		if(schemaFile == null || schemaFile.trim().equals(""))
		{
			throw new Exception("Schema file is not definded");
		}
		if(connection == null)
		{
			throw new SQLException("Connection is null");
		}
		// Queries once here so that an empty field list returns before the file is created. The
		// writer overload called below runs query again on the same connection to produce the
		// content.
		Vector flist = query(connection);
		if(flist == null || flist.size() <= 0)
		{
			System.out.println("No schema fields listing");
			return;
		}
		System.out.println(new StringBuilder().append("generating schema file ").append(schemaFile).toString());
		// Opening the FileWriter creates or truncates the file at the given path.
		FileWriter fout = new FileWriter(schemaFile);
		try
		{
			generateSchema(fout, connection);
		} finally
		{
			fout.close();
		}
	}
	/**
	 * 通过对象模型 (ResultSet) 产生schema描述文件
	 * @param rs ResultSet对象模型 (Result set)
	 * @param schemaFile schema文件路径 (schema file)
	 */
	public void generateSchema(String schemaFile,ResultSet rs) throws Exception
	{
		if(schemaFile == null || schemaFile.trim().equals(""))
		{
			throw new Exception("Schema file is not definded");
		}
		if(rs == null)
		{
			throw new SQLException("Result set meta data is null");
		}		
		// The fields are read once to check for an empty result before the file is created, and
		// the writer overload then calls fetchSchema again on the same result set.
		Vector flist = fetchSchema(rs);
		if(flist == null || flist.size() <= 0)
		{
			System.out.println("No schema fields listing");
			return;
		}
		System.out.println(new StringBuilder().append("generating schema file ").append(schemaFile).toString());
		FileWriter fout = new FileWriter(schemaFile);
		try
		{
			generateSchema(fout, rs);
		} finally
		{
			fout.close();
		}
	}
	/**
	 * 连接数据库 (return Connection) 连接 (JDBC Url)
	 */
	public Connection getConnection() throws Exception
	{
		// A connection injected through setConnection takes precedence. Otherwise each call opens
		// a fresh connection, which the caller owns and must close.
		if(connection != null)
		{
			return connection;
		}
		// Loading the driver class by name lets it register with DriverManager before the URL is
		// resolved.
		Class.forName(getDriver());
		return DriverManager.getConnection(getURL(), getUser(), getPassword());
	}

	public BeanData getDataBean() {
		return null;
	}

	public String getDirectory()
	{
		return directory;
	}
	/**
	 * 返回数据连接类名 (Get full class name for database connection driver)
	 */
	public String getDriver()
	{
		return driver;
	}
	/**
	 * 返回日志换存放路径 (return the log's directory)
	 * @return 日志路径 (log path)
	 */
	public String getLogPath()
	{
		return logdir;
	}

	public List<String> getOutputFiles() {
		return null;
	}

	public Parameter getParameter()
	{
		return parameter;
	}
	/**
	 * 数据库连接密码 Authorize password
	 */
	public String getPassword()
	{
		return password;
	}
	/**
	 * 返回当前操作所在的配置区号 (return the configure section number)
	 */
	public String getSection()
	{
		return section;
	}
	/**
	 * 当前执行语句 (SQL) 定义或配置
	 * @return SQL语句 or null
	 */
	public String getSQL()
	{
		return sql;
	}

	public String getSummary() {
		return null;
	}
	/**
	 * 当前执行表名 (return the table name to generate)
	 */
	public String getTable()
	{
		return table;
	}
	/**
	 * 获取连接服务地址 (return the connection url)
	 */
	public String getURL()
	{
		return url;
	}
	/**
	 * 数据库连接帐号 Authorize user name
	 */
	public String getUser()
	{
		return user;
	}
	/**
	 * 动态提供当前数据库连接实例 Dynamic from running program
	 */
	public void setConnection(Connection connection)
	{
		// The connection stays owned by the caller: the generateSchema overloads never close it,
		// only connections that getConnection opened itself.
		this.connection = connection;
	}
	public void setDirectory(String directory)
	{
		this.directory = directory;
	}
	/**
	 * 设置当前数据库连接驱动类名 Set database connection driver of full class name
	 */
	public void setDriver(String driver)
	{
		this.driver = driver;
	}
	/**
	 * 设置日志存放路径 (set the log's directory)
	 * @param path 日志路径 (log path)
	 */
	public void setLogPath(String path)
	{
		// Read by getLogDirectory, which resolves it against the base directory and may create it.
		logdir = path;
	}
	/**
	 * 设置连接口令 Set the password string
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
	/**
	 * 设置当前操作所在的配置区号
	 */
	public void setSection(String section)
	{
		this.section = section;
	}
	/**
	 * 动态设定可执行的参数 (Dynamic from running program)
	 * @param sql SQL语句
	 */
	public void setSQL(String sql)
	{
		this.sql = sql;
	}
	/**
	 * Set up table to be generated schema
	 * @param tableName 当前生成表名
	 */
	public void setTable(String tableName) 
	{
		// Used by query for both the metadata lookup and the select * fallback; it must be
		// non-blank or query throws.
		this.table = tableName;
	}
	public void setTemplate(String template)
	{}
	/**
	 * 设置当前连接字符串 Set database connection url
	 */
	public void setURL(String url)
	{
		this.url = url;
	}
	/**
	 * 设置连接用户名 Set the user name string
	 */
	public void setUser(String user)
	{
		this.user = user;
	}
	
	
}
