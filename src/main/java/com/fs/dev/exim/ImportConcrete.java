package com.fs.dev.exim;

import com.fs.bean.util.BeanFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds the connection settings, row counters and log buffer that an import job reads and updates.
 */
public class ImportConcrete extends ImportExpress {

    private static String LF = System.getProperty("line.separator");

    public static final BigDecimal ZERO = new java.math.BigDecimal(0);

    protected BeanFormat format = new BeanFormat();

    protected StringBuffer buffer = new StringBuffer();

    protected List<Integer> lines = new ArrayList<Integer>();

    protected Connection connection = null;

    private String table = null;

    private String user = null;

    private String password = null;

    private String url = null;

    private String driver = null;

    private boolean nullable = true;

    private String filename = null;

    private String directory = "";

    private String logdir = null;

    int total = 0;

    int counter = 0;

    int skipit = 0;

    int skip = 0;

    private String importfilename = null;

    private String group = null;

    private String title = null;

    int itemNo = -1;

    /**
     * Exact, case-sensitive name match; the first match is returned, null entries are skipped, and
     * null is returned when nothing matches.
     */
    protected TbField getDBField(String fieldName, List<TbField> dbfields) {
        if (dbfields != null) {
            for (Iterator iterator = dbfields.iterator(); iterator.hasNext();) {
                TbField f = (TbField) iterator.next();
                if (f != null) {
                    if (f.getFieldName().equals(fieldName)) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /**
     * With a nonblank log path that does not exist as given, it is first tried under the working
     * directory; if found there, that combined path is returned. Otherwise the log path is created
     * as given. The result always ends with a separator, except "" when both the log path and the
     * directory are null. Example: directory "/work", log path "logs", "/work/logs" exists, gives
     * "/work/logs/".
     */
    protected String getLogDirectory() {
        if ((logdir != null) && (logdir.trim().length() > 0)) {
            File f = new File(logdir);
            if (!f.exists()) {
                String logpath = getDirectory() + File.separator + logdir;
                File fd = new File(getDirectory() + File.separator + logdir);
                if (fd.exists()) {
                    return logpath + File.separator;
                }
                // Make directories.
                f.mkdirs();
            }
            if ((logdir.length() > 0)
                    && (logdir.charAt(logdir.length() - 1) != File.separatorChar)) {
                return logdir + File.separator;
            } else {
                return logdir;
            }
        } else {
            String dir = getDirectory();
            if (dir == null) {
                return "";
            } else if ((dir.length() > 0)
                    && (dir.charAt(dir.length() - 1) != File.separatorChar)) {
                return dir + File.separator;
            } else {
                return dir;
            }
        }
    }

    /**
     * Query table schema including field name, field data
     * type, precision and scale.
     *
     * @throws SQLException-
     *             if SQL error occurrs.
     */
    protected List<TbField> query(Connection connection) throws SQLException {
        if (connection == null) {
            throw new SQLException("Connection is null");
        }

        if (getTable() == null || getTable().trim().equals("")) {
            throw new SQLException("Table name is unspecified");
        }
        System.out.println("querying database schema for table " + getTable() + " ...");

        ArrayList<TbField> flist = new ArrayList<TbField>();

        DatabaseMetaData dmet = connection.getMetaData();
        ResultSet crs = dmet.getColumns(connection.getCatalog(), "", getTable(), "");
        while (crs.next()) {
            String colname = crs.getString("COLUMN_NAME");
            int coltype = crs.getInt("DATA_TYPE");
            TbField f = new TbField(colname, "", coltype);
            f.setPrecision(crs.getInt("COLUMN_SIZE"));
            f.setScale(crs.getInt("DECIMAL_DIGITS"));

            // add to flist
            flist.add(f);
        }
        crs.close();

        if (flist.size() <= 0) {
            // Query result set.
            String sql = "select * from " + getTable();
            System.out.println(sql);
            Statement stmt = connection.createStatement();
            try {
                ResultSet rs = stmt.executeQuery(sql);
                ResultSetMetaData met = rs.getMetaData();
                int colcount = met.getColumnCount();
                for (int i = 1; i <= colcount; i++) {
                    String colname = met.getColumnName(i);
                    int coltype = met.getColumnType(i);
                    TbField f = new TbField(colname, "", coltype);
                    f.setPrecision(met.getPrecision(i));
                    f.setScale(met.getScale(i));
                    // add to flist
                    flist.add(f);
                }
                rs.close();
            } finally {
                stmt.close();
            }
        }
        if (flist.size() <= 0) {
            System.out.println("Cannot extracting out data base schemas ...");
        }
        return flist;
    }

    /**
     * Save buffer to log file, appending to it.
     *
     * @throws IOException
     *             if I/O errors occurr.
     * @throws Exception
     *             for other exceptions.
     */
    protected void save(String filename) throws Exception {
        if (filename == null || filename.equals("")) {
            return;
        }
        if (buffer == null) {
            return;
        }
        System.out.println("saving " + filename);

        FileWriter fout = new FileWriter(filename, true);
        try {
            fout.write(buffer.toString());
            fout.write(LF);
            fout.write(getSerializer().serializeToString());
            fout.write(LF);
        } finally {
            fout.close();
        }
    }

    protected void setImportFileName(String filename) {
        this.importfilename = filename;
    }


   /**
    * A non-positive length or a null source returns the source unchanged; ("abcdef", 3) gives
    * "abc".
    */
   public String chopString(String source, int length) {
        if (length <= 0) {
            return source;
        }
        if (source == null) {
            return source;
        }
        int size = source.length();
        if (size > length) {
            return source.substring(0, length);
        } else {
            return source;
        }
    }

    /**
     * Run importing.
     *
     * @exception Exception -
     *                for other exceptions.
     */
    public void execute() throws Exception {

    }

    /**
     * Generate schema file according to the tables.
     *
     * @param schemaFile -
     *            the schema file name.
     * @exception Exception -
     *                for other exceptions.
     */
    public void generateSchema(File schemaFile) throws Exception {
        // The schema file is overwritten, not appended.
        FileWriter writer = new FileWriter(schemaFile);
        try {
            generateSchema(writer);
        } finally {
            writer.close();
        }
    }

    /**
     * Generate schema file according to the tables. This method will use default
     * connnection to define the scheme file.
     *
     * @param writer -
     *            the schema writer.
     * @exception Exception -
     *                for other exceptions.
     */
    public void generateSchema(Writer writer) throws Exception {
        Connection conn = getConnection();
        try {
            generateSchema(writer, conn);
        } finally {
            if (conn != this.connection) {
                conn.close();
            }
        }
    }

    /**
     * Generate schema file according to the tables. The connection may be a
     * remote data source connection.
     *
     * @param writer -
     *            the schema writer.
     * @param connection -
     *            a connnection to generate a scheme file.
     * @exception Exception -
     *                for other exceptions.
     */
    public void generateSchema(Writer writer, Connection connection) throws Exception {
        // The writer is not closed here; the caller owns it. seqno counts only non-null fields,
        // starting at 1, so it stays consecutive when entries are null.
        if (writer == null) {
            throw new Exception("File writer is not definded");
        }
        if (connection == null) {
            throw new SQLException("Connection is null");
        }
        List<TbField> flist = query(connection);

        if (flist != null && flist.size() > 0) {
            // Generate xml
            int index = 0;
            String LF = System.getProperty("line.separator");

            // Write xml header.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LF);
            writer.write("<schema>" + LF);
            for (TbField f : flist) {
                                      // Get each field.
                if (f != null) {
                    index++;
                    writer.write("	<field " + "seqno" + "=\"" + index + "\">" + LF);
                    writer.write("		<name>" + f.getFieldName() + "</name>" + LF);
                    writer.write("		<type>" + TbField.parseSQLType(f.getFieldType())
                            + "</type>" + LF);
                    writer.write("	</field>" + LF);
                }

            }
            // Write to xml tail.
            writer.write("</schema>" + LF);
        } else {
            System.out.println("No schema fields listing");
        }
    }

    /**
     * Generate schema file according to the recordset.
     *
     * @param writer -
     *            the schema writer.
     * @param rs -
     *            the result set to get db fields from meta data.
     * @exception Exception -
     *                for other exceptions.
     */
    public void generateSchema(Writer writer, ResultSet rs) throws Exception {
        if (writer == null) {
            throw new Exception("File writer is not definded");
        }
        if (rs == null) {
            throw new SQLException("Result set meta data is null");
        }
        Vector flist = fetchSchema(rs);

        if (flist != null && flist.size() > 0) {
            // Generate xml
            int index = 0;
            String LF = System.getProperty("line.separator");

            // Write xml header.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LF);
            writer.write("<schema>" + LF);
            // Enumerate the fields.
            TbField f = null;
            int isz = flist.size();
            for (int i = 0; i < isz; i++) {
                f = (TbField) (flist.elementAt(i)); // Get each field.
                if (f != null) {
                    index++;
                    writer.write("	<field " + "seqno" + "=\"" + index + "\">" + LF);
                    writer.write("		<name>" + f.getFieldName() + "</name>" + LF);
                    writer.write("		<type>" + TbField.parseSQLType(f.getFieldType())
                            + "</type>" + LF);
                    writer.write("	</field>" + LF);
                }
            }
            // Write to xml tail.
            writer.write("</schema>" + LF);
        } else {
            System.out.println("No schema fields listing");
        }
    }

    /**
     * Generate schema file according to the tables.
     *
     * @param schemaFile -
     *            the schema file name.
     * @exception Exception -
     *                for other exceptions.
     */
    public void generateSchema(String schemaFile) throws Exception {
        Connection conn = getConnection();
        try {
            generateSchema(schemaFile, conn);
        } finally {
            if (conn != this.connection) {
                conn.close();
            }
        }
    }

    /**
     * Generate schema file according to the tables. The connection may be a
     * remote data source connection.
     *
     * @param schemaFile -
     *            the schema file name.
     * @param connection -
     *            a connnection to generate a scheme file.
     * @exception Exception -
     *                for other exceptions.
     */
    public void generateSchema(String schemaFile, Connection connection) throws Exception {

        if (schemaFile == null || schemaFile.trim().equals("")) {
            throw new Exception("Schema file is not definded");
        }

        if (connection == null) {
            throw new SQLException("Connection is null");
        }
        // The columns are queried here only to decide whether to create the file; the writer
        // overload queries them again. When no columns are found, no file is opened and an
        // existing file is left untouched.
        List<TbField> flist = query(connection);
        if (flist != null && flist.size() > 0) {
            System.out.println("generating schema file " + schemaFile);
            FileWriter writer = new FileWriter(schemaFile);
            try {
                generateSchema(writer, connection);
            } finally {
                writer.close();
            }
        } else {
            System.out.println("No schema fields listing");
        }
    }

    /**
     * Generate schema file according to the tables that is defined by meta
     * data.
     *
     * @param schemaFile -
     *            the schema file name.
     * @param rs -
     *            a result set to get for meta data.
     * @exception Exception -
     *                for other exceptions.
     */
    public void generateSchema(String schemaFile, ResultSet rs) throws Exception {
        if (schemaFile == null || schemaFile.trim().equals("")) {
            throw new Exception("Schema file is not definded");
        }
        if (rs == null) {
            throw new SQLException("Result set meta data is null");
        }
        // As with the connection overload, the schema is fetched again by the writer overload, and
        // no file is opened when it is empty.
        Vector flist = fetchSchema(rs);
        if (flist != null && flist.size() > 0) {
            System.out.println("generating schema file " + schemaFile);
            FileWriter writer = new FileWriter(schemaFile);
            try {
                generateSchema(writer, rs);
            } finally {
                writer.close();
            }
        } else {
            System.out.println("No schema fields listing");
        }
    }

    /**
     * Returns connection to connect to database.
     */
    public Connection getConnection() throws Exception {
        // A connection set through setConnection is reused. Otherwise every call opens a new one
        // that is not stored, so the caller must close it.
        if (this.connection != null) {
            return this.connection;
        }

        // Create connection if connection null.
        Class.forName(getDriver());

        Connection conn = DriverManager.getConnection(getURL(), getUser(),
                getPassword());

        return conn;
    }

    /**
     * Returns the counter while running.
     *
     * @return int.
     */
    public int getCounter() {
        return counter;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Returns data driver of java.sql.*
     */
    public String getDriver() {
        return this.driver;
    }

    public String getExactlyFileName() {
        return getExactlyFileName(getFileName());
    }

   /**
    * A pattern is resolved through FileFinder; when nothing resolves, the given name is returned
    * unchanged.
    */
   public String getExactlyFileName(String filename) {
        if (filename == null) {
            return null;
        }
        FileFinder finder = new FileFinder();
        String result = finder.find(filename);
        if (result != null) {
            return result;
        }
        return filename;
    }

    /**
     * Returns the schema file name defined for importing or exporting.
     *
     * @return String.
     */
    public String getFileName() {
        return filename;
    }

    /**
     * Returns the group name of this job.
     *
     * @return String
     */
    public String getGroup() {
        return this.group;
    }

    /**
     * Returns the import file name that is not full name.
     *
     * @return String
     */
    public String getImportFileName() {
        return importfilename;
    }

    /**
     * Returns the incompleted recordset if counter less than total attribute.
     * @see ImportExpress
     * @return int.
     */
    public int getIncomplete() {
        return skipit;
    }

    /**
     * Returns job item id, the default value is -1.
     *
     * @return int
     */
    public int getItemNo() {
        return this.itemNo;
    }

    public List<Integer> getLines() {
        return lines;
    }

    public String getLogPath() {
        return this.logdir;
    }

    /**
     * Returns log password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns skipped rows.
     */
    public int getSkip() {
        return skip;
    }

    /**
     * Returns table name defined for the DBMS.
     */
    public String getTable() {
        return table;
    }

    /**
     * Returns the job title.
     *
     * @return the job title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the total value.
     *
     * @return int.
     */
    public int getTotal() {
        return total;
    }

    /**
     * Returns url that connects to the DBMS. for example:
     * "jdbc&#58mysql&#58//localhost&#47sampledb".
     */
    public String getURL() {
        return url;
    }

    /**
     * Returns user name for logging to the database.
     */
    public String getUser() {
        return user;
    }

    /**
     * Return null column allowed or not allowed for generating XML schema.
     *
     * @return boolean - return false if null not allowed; true if null is
     *         allowed.
     */
    public boolean isNullable() {
        return this.nullable;
    }

    /**
     * The whole job sequences handled here.
     *
     */
    public void run() {
        // Exceptions from execute are printed and not rethrown, so the caller cannot tell that a
        // run failed.
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save buffer to log file which is important for us to know what
     * information happens
     *
     * @throws IOException
     *             if I/O errors occurr.
     * @throws Exception
     *             for other exceptions.
     */
    public void save() throws Exception {
        // Log files are named by class name and day, so runs on the same day append to one file.
        Date curdate = new Date();
        // Make file name, for example ClassName_yyyyMMdd.log
        save(getLogDirectory() + getClassName() + "_" + format.formatDate(curdate,
                                                                          "yyyyMMdd") +
             ".log");
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Sets directory.
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * Sets data driver of java.sql.*
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * Sets filename
     */
    public void setFileName(String filename) {
        this.filename = filename;
    }

    /**
     * Sets the job group defined for identifying the current job group.
     *
     * @param group
     *            String.
     */
    public void setGroup(String group) {
        this.group = group;
    }


    public void setItemNo(int itemNo) {
        this.itemNo = itemNo;
    }

    /**
     * Sets path for the log files.
     */
    public void setLogPath(String path) {
        this.logdir = path;
    }

    /**
     * Set null column allowed or not allowed for generating XML schema.
     */
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /**
     * Set log password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set skip count.
     */
    public void setSkip(int skip) {
        this.skip = skip;
    }

    /**
     * Sets table name defined for the DBMS.
     */
    public void setTable(String tableName) {
        table = tableName;
    }

    /**
     * Sets the job title.
     *
     * @param title
     *            the job title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets url that connects to the DBMS. for example:
     * "jdbc&#58mysql&#58//localhost&#47sampledb".
     */
    public void setURL(String url) {
        this.url = url;
    }

    /**
     * Sets user name for logging to the database.
     */
    public void setUser(String user) {
        this.user = user;
    }

}
