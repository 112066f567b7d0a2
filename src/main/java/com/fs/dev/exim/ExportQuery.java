package com.fs.dev.exim;

import com.fs.bean.ExecuteData;
import com.fs.bean.ctrl.BeanData;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;

/**
 * utility class for exporting the result of a database query
 */
public class ExportQuery extends ExportConcrete {

	/**
	 * One ExecuteData per fetched row, replaced on every execute.
	 */
	private	ExecuteData		data		= null;
	/**
	 * When this is set, validate skips the credential checks and getConnection returns it.
	 */
	private Connection		connection  = null;
	private	String			user		= null;
	private String			password	= null;
	private	String			url			= null;
	private	String			driver		= null;
	private String			table		= null;
	private String			sql			= null;

	/** a parsed KnSQL object */
	private	KnSQL			knsql		= null;

	/**
	 * Constructor for ExportQuery
	 */
	public ExportQuery() {
		super();

		/* set export type to query */
		setType("query");
	}

	/**
	 * called from the command line
	 * -u user -p password -url URL -t tablename
	 * @param args[] arguments
	 */
	public static void main(String args[]) {

		// With no arguments only the usage text is printed.
		if (args.length > 0) {
			try {
				String		section	= null;
				String		user	= null;
				String		password= null;
				String		URL		= null;
				String		driver	= null;

				String		schemaFile	= null;
				String		delim		= ",";

				ExportQuery	exp			= new ExportQuery();

				// Each option reads its value from the next argument. The loop does not skip that
				// value, so a value spelled like an option is also handled as one.
				for (int i = 0, isz = args.length; i < isz; i ++) {
					String	para	= args[i];

					if (para.equalsIgnoreCase("-url")) {
						if (args.length > i + 1) {
							URL	= args[i + 1];
						}
					}
					else if (para.equalsIgnoreCase("-u")) {
						if (args.length > i + 1) {
							user	= args[i + 1];
						}
					}
					else if (para.equalsIgnoreCase("-p")) {
						if (args.length > i + 1) {
							password	= args[i + 1];
						}
					}
					else if (para.equalsIgnoreCase("-d")) {
						if (args.length > i + 1) {
							driver		= args[i + 1];
						}
					}
					else if (para.equalsIgnoreCase("-t")) {
						if (args.length > i + 1) {
							exp.setTable(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-f")) {
						if (args.length > i + 1) {
							exp.setFileName(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-s")) {
						if (args.length > i + 1) {
							schemaFile	= args[i + 1];
						}
					}
					else if (para.equalsIgnoreCase("-delim")) {
						if (args.length > i + 1) {
							delim		= args[i + 1];
						}
					}
					else if (para.equalsIgnoreCase("-en")) {
						if (args.length > i + 1) {
							exp.setEncoding(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-sql")) {
						if (args.length > i + 1) {
							exp.setSQL(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-#")) {
						exp.setSequence (true);

						/* check if there is a descripition parameter */
						if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
							exp.setSequence (Boolean.valueOf(args[i + 1]));
						}
					}
					else if (para.equalsIgnoreCase("-#align")) {
						if (args.length > i + 1) {
							exp.setSequenceAlignment(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-#len")) {
						if (args.length > i + 1) {
							// A non-numeric length throws, and the catch below ends the run.
							exp.setSequenceLength(Integer.parseInt(args[i + 1]));
						}
					}
					else if (para.equalsIgnoreCase("-unicode")) {
						exp.setToUnicode (true);

						/* check if there is a descripition parameter */
						if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
							exp.setToUnicode (Boolean.valueOf(args[i + 1]));
						}
					}
					else if (para.equalsIgnoreCase("-h")) {
						/* header must be added */
						exp.setPrintHeader (true);

						/* check if there is a descripition parameter */
						if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
							// Only "true" in any case or "1" keeps header printing on. Any other
							// value turns it off.
							exp.setPrintHeader (
								args[i + 1].equalsIgnoreCase("true") ||
								args[i + 1].equals("1")
							);
						}
					}
					else if (para.equalsIgnoreCase("-class")) {
						if (args.length > i + 1) {
							exp.addHandler(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-ms")) {
						if (args.length > i + 1) {
							section	= args[i + 1];
						}
					}
					else if (para.equals("-?") || para.equalsIgnoreCase("-h")) {
						usage ();
						System.exit(0);
					}
				}

				// Options not given fall back to the GlobalVariable entries USER, PASSWORD, URL
				// and DRIVER.
				if (user == null) {
					user	= (String) GlobalVariable.getVariable("USER");
				}

				if (password == null) {
					password	= (String) GlobalVariable.getVariable("PASSWORD");
				}

				if (URL == null) {
					URL			= (String) GlobalVariable.getVariable("URL");
				}

				if (driver == null) {
					driver		= (String) GlobalVariable.getVariable("DRIVER");
				}

				/* assigns section name */
				exp.setSection(section);

				exp.setUser(user);
				exp.setPassword(password);
				exp.setURL(URL);
				exp.setDriver(driver);

				exp.setDelimeter(delim);

				// Without -s no schema is loaded, and execute then fails validation on empty
				// schemas.
				exp.readSchema(schemaFile);

				exp.execute();

				BeanData	d	= exp.getDataBean();
				if (d != null) {
					Enumeration	en	= d.childs();

					while (en.hasMoreElements()) {
						BeanData	b	= (BeanData) en.nextElement();
						System.out.println (b);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			usage();
		}
	}

	/**
	 * usage information of the this class
	 */
	public static void usage()
	{
		System.out.println ("USAGE : " + ExportQuery.class);
		System.out.println ("\t-url URL");
		System.out.println ("\t-u user");
		System.out.println ("\t-p password");
		System.out.println ("\t-d driver");
		System.out.println ("\t-t table name");
		System.out.println ("\t-s schema XML file");
		System.out.println ("\t-sql SQL statement");
	}


	/**
	 * validate if options and parameters
	 */
	private void validate() throws Exception
	{
		// A table name is required even when SQL text or a KnSQL object will drive the query.
		if (getTable() == null || getTable().trim().equals("")) {
			throw new Exception("Table name is undefined");
		}

		if (schemas ==null || schemas.size() <= 0) {
			throw new Exception("Schemas is undefined");
		}

		// Credential checks are skipped when a set connection or a section name supplies the
		// connection.
		if (connection != null) {
			return;
		}

		/* check if section name defined */
		if (getSection() != null) {
			return;
		}

		if (getUser() == null) {
			throw new Exception("User is not specified");
		}

		if (getPassword() == null) {
			throw new Exception("Password is not specified");
		}

		if (getURL() == null || getURL().trim().equals("")) {
			throw new Exception("URL is undefined");
		}
	}


	/**
	 * execute the query process
	 * @exception Exception an error occured
	 */
	@Override
	public void execute () throws Exception {

		validate ();

		/* initialize data */
		data	= new ExecuteData();

		StringBuffer	SQL	= null;
		// Explicit SQL text wins. Otherwise every column of the table is selected.
		if (getSQL() != null && !getSQL().trim().equals("")) {
			SQL			= new StringBuffer (getSQL());
		}
		else {
			SQL			= new StringBuffer("select * from " + getTable());
		}

		Connection		connection	= getConnection ();
		try	{

			// A KnSQL object takes precedence over both SQL text and the table name.
			if (getKnSQL() != null) {
				ResultSet	rs		= getKnSQL().executeQuery (connection);

				if (rs != null) {
					while (rs.next()) {
						ExecuteData		d	= new ExecuteData();
						d.fetchResult(rs);

						data.add (d);
					}

					rs.close();
				}
			}
			else {
				Statement	stmt	= connection.createStatement();
				ResultSet	rs		= stmt.executeQuery(SQL.toString());

				if (rs != null) {
					while (rs.next()) {
						ExecuteData		d	= new ExecuteData();
						d.fetchResult(rs);

						data.add (d);
					}

					rs.close();
				}

				/** close statement after processing */
				stmt.close();
			}
		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			// The connection is closed after every run, except one given through setConnection.
			try {
				if (connection != this.connection) {
					connection.close();
				}
				connection	= null;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * export data from a ResultSet
	 * @param filename		data file
	 * @param title			the export title
	 * @param rs			the resultSet
	 * @exception Exception	an error occured
	 */
	@Override
	public boolean execute (String filename, String title, ResultSet rs) throws Exception {

		/* initialize data */
		data	= new ExecuteData();

		// This overload reads every row of the given result set and closes it. It ignores filename
		// and title and always returns true.
		if (rs != null) {
			while (rs.next()) {
				ExecuteData		d	= new ExecuteData();
				d.fetchResult(rs);

				data.add (d);
			}

			rs.close();
		}

		return true;
	}

	/**
	 * get a data connection for operation
	 * @return a connection
	 */
	@Override
	public Connection getConnection () throws Exception
	{
		// A set connection comes first, then a section name, then DriverManager with driver, URL
		// and credentials. Without a set connection every call opens a new one.
		if (connection != null) {
			return connection;
		}

		/* check if section name defined */
		if (getSection() != null) {
			return BeanData.getNewConnection (getSection(), false);
		}

		// Loading the driver class lets it register with DriverManager. A null driver name makes
		// Class.forName throw NullPointerException.
		Class.forName(getDriver());
		Connection		conn	= DriverManager.getConnection(getURL(), getUser(), getPassword()) ;
		return conn;
	}

	/**
	 * get the resulting bean
	 * @return a data
	 */
	@Override
	public BeanData getDataBean ()
	{
		return data;
	}

	/**
	 * get driver name
	 * @return driver
	 */
	@Override
	public String getDriver()
	{
		return driver;
	}

	/**
	 * get the parse KnSQL object that may be specified
	 * @return a parses KnSQL object
	 */
	public KnSQL getKnSQL () {
		return knsql;
	}

	/**
	 * get password
	 * @return password
	 */
	@Override
	public String getPassword()
	{
		return password;
	}

	/**
	 * get SQL text
	 * @return SQl text
	 */
	@Override
	public String getSQL () {
		return sql;
	}

	/**
	 * get table name.
	 * @return table name
	 */
	@Override
	public String getTable()
	{
		return table;
	}

	/**
	 * get url
	 * @return url
	 */
	@Override
	public String getURL()
	{
		return url;
	}

	/**
	 * get user name
	 * @return user
	 */
	@Override
	public String getUser()
	{
		return user;
	}

	/**
	 * set the current connection
	 * @param connection current connection
	 */
	@Override
	public void setConnection (Connection connection) {
		this.connection	= connection;
	}

	/**
	 * set driver name.
	 * @param driver The driver to set
	 */
	@Override
	public void setDriver(String driver)
	{
		this.driver = driver;
	}


	/**
	 * set the parse KnSQL object that may be specified
	 * @param knsql a parsed KnSQL object
	 */
	public void setKnSQL (KnSQL knsql) {
		this.knsql	= knsql;
	}

	/**
	 * set password.
	 * @param password The password to set
	 */
	@Override
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * set sql text
	 * @param sql an SQL statement
	 */
	@Override
	public void setSQL (String sql) {
		this.sql	= sql;
	}

	/**
	 * set table name.
	 * @param tableName The tableName to set
	 */
	@Override
	public void setTable(String tableName)
	{
		table = tableName;
	}


	/**
	 * set url
	 * @param url The url to set
	 */
	@Override
	public void setURL(String url)
	{
		this.url = url;
	}

	/**
	 * set user name
	 * @param user The user to set
	 */
	@Override
	public void setUser(String user)
	{
		this.user = user;
	}
}
