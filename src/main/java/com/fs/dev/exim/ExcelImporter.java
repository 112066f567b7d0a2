/*
 * Imports rows from an Excel workbook into one database table through a single parameterized
 * insert. The command-line entry point gathers options and falls back to global variables for
 * connection settings. It then either loads an XML schema and calls execute(), or reads a sheet
 * itself and passes the row map to execute(Map, Vector). execute() picks executeByRow, which
 * inserts each row from a reader callback as it is read, or executeByScrape, which reads the sheet
 * into a map first and runs the same insert loop. Both paths build the column list from schema
 * fields that are neither defined nor calculated, bind rows through assignParameter and keep the
 * inherited total, counter and skipit counts. They commit or roll back when isolated, then write a
 * summary.
 */
package com.fs.dev.exim;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.util.Parameter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * To import data from EXCEL workbook.
 */
public class ExcelImporter extends ImportConcrete implements java.io.Serializable {

    /**
     * Platform line separator. It follows each failed row written to the error buffer, and
     * getOutput puts it between that buffer and the summary.
     */
    private static String LF = System.getProperty("line.separator");

    /**
     * To run ExcelImporter.
     * @param args java.lang.String[]
     */
    public static void main(String args[]) {
        // The loop moves one argument at a time, so an option's value is also tested as a possible
        // flag. It matches nothing unless it equals an option name.
        try {
            // With no arguments at all, only the usage text is printed.
            if (args.length > 0) {
                String filename = null;
                int headerRows = 0;
                String user = null;
                String password = null;
                String URL = null;
                String driver = null;
                String directory = "";
                String logpath = null;
                String table = null;
                String schemaFile = null;
                boolean verify = false;
                Vector vec = null;
                Vector hec = null;
                String handler = null;
                String executer = null;
                boolean unicode = false;
                boolean checking = true;
                
                int isz = args.length;
                for (int i = 0; i < isz; i++) {
                    String para = args[i];
                    // A flag given twice keeps its last value. The exceptions are -dt and -ht,
                    // whose values pile up in order in their vectors.
                    if (para.equalsIgnoreCase("-f")) {
                        if (args.length > (i + 1)) {
                            filename = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-dt")) {
                        // Each -dt entry is a bare type or field=type. Order matters, because the
                        // entry's position becomes that column's position in the types array.
                        if (args.length > (i + 1)) {
                            if (vec == null) {
                                vec = new Vector();
                            }
                            vec.addElement(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-h")) {
                        if (args.length > (i + 1)) {
                            // parseInt throws NumberFormatException on a non-numeric count. The
                            // outer catch prints it and main ends without importing.
                            headerRows = Integer.parseInt(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-url")) {
                        if (args.length > (i + 1)) {
                            URL = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-u")) {
                        if (args.length > (i + 1)) {
                            user = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-p")) {
                        if (args.length > (i + 1)) {
                            password = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-d")) {
                        if (args.length > (i + 1)) {
                            driver = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-t")) {
                        if (args.length > (i + 1)) {
                            table = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-s")) {
                        if (args.length > (i + 1)) {
                            schemaFile = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-dir")) {
                        if (args.length > (i + 1)) {
                            directory = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-log")) {
                        if (args.length > (i + 1)) {
                            logpath = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-v")) {
                        // -v on its own means true. A following argument that does not start with
                        // '-' is read as the value, and it gives true only for 'true' (any case)
                        // or '1'.
                        verify = true;
                        if (args.length > (i + 1) && args[i + 1].charAt(0) != '-') {
                            verify = args[i + 1].equalsIgnoreCase("true") || args[i + 1].equals("1");
                        }
                    } else if (para.equalsIgnoreCase("-class")) {
                        if (args.length > (i + 1)) {
                            handler = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-exec")) {
                        if (args.length > (i + 1)) {
                            executer = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-unicode")) {
                        // -unicode uses Boolean.valueOf, so any value other than 'true' in any
                        // case, including '1', gives false. This differs from -v.
                        unicode = true;
                        if (args.length > (i + 1) && args[i + 1].charAt(0) != '-') {
                            unicode = Boolean.valueOf(args[i + 1]).booleanValue();
                        }
                    } else if (para.equalsIgnoreCase("-check")) {
                        // Checking defaults to true. '-check false' lets rows with fewer cells
                        // than schema entries still be inserted.
                        checking = true;
                        if (args.length > (i + 1) && args[i + 1].charAt(0) != '-') {
                            checking = Boolean.valueOf(args[i + 1]).booleanValue();
                        }
                    } else if (para.equalsIgnoreCase("-ht")) {
                        if (args.length > (i + 1)) {
                            if (hec == null) {
                                hec = new Vector();
                            }
                            hec.addElement(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-?")) {
                        // -? prints usage and exits at once, whatever options came before it.
                        usage();
                        System.exit(0);
                    }
                }
    
                // Without -f nothing is imported and only a message is printed.
                if (filename != null) {
                    if (user == null) {
                        // Connection settings missing from the command line come from
                        // GlobalVariable under USER, PASSWORD, URL and DRIVER. They can still be
                        // null, and validate rejects a missing user, password or URL when no
                        // connection is present.
                        user = (String) GlobalVariable.getVariable("USER");
                    }
                    if (password == null) {
                        password = (String) GlobalVariable.getVariable("PASSWORD");
                    }
                    if (URL == null) {
                        URL = (String) GlobalVariable.getVariable("URL");
                    }
                    if (driver == null) {
                        driver = (String) GlobalVariable.getVariable("DRIVER");
                    }
    
                    ExcelImporter imp = new ExcelImporter();
                    imp.setTable(table);
                    imp.setUser(user);
                    imp.setPassword(password);
                    imp.setURL(URL);
                    imp.setDriver(driver);
                    imp.setFileName(filename);
                    imp.setDirectory(directory);
                    imp.setLogPath(logpath);
                    imp.setVerifyError(verify);
                    imp.setHeaderRows(headerRows);
                    // handler and executer are the class names given with -class and -exec, and
                    // they may be null here.
                    imp.addHandler(handler);
                    imp.addExecuter(executer);
                    imp.setToUnicode(unicode);
                    imp.setChecking(checking);
    
                    // A schema file leads to execute(), which picks its mode by style. Without
                    // one, the first sheet is read whole using the -dt types and then inserted.
                    if (schemaFile != null) {
                        // readSchema has to run before execute. It fills schemas, which validate
                        // and the insert builder both need.
                        imp.readSchema(schemaFile);
                        imp.execute();
                    } else {
                        String types[] = null;
                        // Types are only built when -dt was given; otherwise null is handed to the
                        // reader.
                        if (vec != null && vec.size() > 0) {
                            types = new String[vec.size()];
                            isz = vec.size();
                            for (int i = 0; i < isz; i++) {
                                String fieldFormat = (String) vec.elementAt(i);
                                types[i] = fieldFormat;
                                // For field=type, the field is also registered through
                                // definedField and only the type part stays in types. For example,
                                // 'effdate=DATE' adds a field effdate and stores DATE in that
                                // slot. Because the test is idx > 0, an entry starting with '=' is
                                // kept whole as a type.
                                int idx = fieldFormat.indexOf("=");
                                if (idx > 0) {
                                    String fieldName = fieldFormat.substring(0, idx);
                                    String dataType = fieldFormat.substring(idx + 1);
                                    imp.definedField(fieldName, dataType);
                                    types[i] = dataType;
                                }
                            }
                        }
                        String htypes[] = null;
                        if (hec != null) {
                            htypes = new String[hec.size()];
                            hec.toArray(htypes);
                        }
                        // The import file name is set before execute(Map, Vector), which prints it
                        // and records it in the summary.
                        imp.setImportFileName(imp.getExactlyFileName());
                        ExcelReader reader = new ExcelReader(filename);
                        reader.setSheetNumber(imp.getSheetNumber());
                        // execute(Map, Vector) reads the result as rows keyed 'row0', 'row1', and
                        // so on. Each row maps 'column<n>' to TbData, the layout assignParameter
                        // expects.
                        Map map = reader.execute(types, headerRows, htypes);
                        imp.execute(map, reader.getHeaders());
                    }
                } else {
                    System.out.println("Input file is not specified");
                }
            } else {
                usage();
            }
        } catch (Exception ex) {
            // Any exception that reaches here ends main with a printed stack trace. Examples are a
            // bad -h value, a schema read failure or a validate error.
            ex.printStackTrace();
        }
    }

    /**
     * usage.
     */
    public static void usage() {
        // Prints one line per option to standard output. -v, -unicode and -check each accept an
        // optional value after the flag.
        System.out.println("USAGE : " + ExcelImporter.class);
        System.out.println("\t-f excel-file-name");
        System.out.println("\t-dt field=data-type (STRING,VARCHAR,TEXT,DECIMAL,INTEGER,NUMERIC,DATE,DATETIME) ex. effdate=DATE");
        System.out.println("\t-h number of header rows");
        System.out.println("\t-url URL");
        System.out.println("\t-u user");
        System.out.println("\t-p password");
        System.out.println("\t-d driver");
        System.out.println("\t-t table name");
        System.out.println("\t-s schema XML file");
        System.out.println("\t-dir output directory");
        System.out.println("\t-log log path");
        System.out.println("\t-v [true/false] rollback work on any error");
        System.out.println("\t-class handler class that implement ImportListener");
        System.out.println("\t-unicode [true/false]");
        System.out.println("\t-check [true/false] to check schema size & fields size");
        System.out.println("\t-exec class that implement ExecuteListener");
    }

    /**
     * Parses the formatted decimal text back into a BigDecimal in assignParameter.
     */
    private BeanUtility fsutil = new BeanUtility();
    /**
     * Header-row count. main sets it from -h, and both execute paths pass it to ExcelReader.
     */
    private int headRows = 0;
    /**
     * Sheet index. executeByRow and executeByScrape use getItemNo() instead when it is negative.
     * assignParameter and executeByScrape act on it only when it is greater than 0.
     */
    private int sheetNo = 0;
    /**
     * Passed to the reader together with the verifySheetName flag in both execute paths.
     */
    private String sheetName = null;

    /**
     * When true, isEmpty treats a BigDecimal equal to ZERO like an empty cell, so a row whose only
     * values are such zeros is skipped rather than inserted.
     */
    private boolean zeroAsNull = true;

    /**
     * Stop flag shared with the anonymous row listener in executeByRow; a field is needed because
     * that listener must set it. It is set only when verify is on, and once set, later rows are
     * ignored and an isolated run rolls back.
     */
    private boolean exception = false;
    private boolean verifySheetName = true;

    /**
     * Marks the importer with type 'excel' through the inherited setter.
     */
    public ExcelImporter() {
        super();
        setType("excel");
    }

    /**
     * validate parameters.
     */
    private void validate() throws Exception {
        // Checks run in order, so the first missing item is the one reported. User, password and
        // URL are required only when no connection has been set.
        if (getFileName() == null || getFileName().trim().equals("")) {
            throw new Exception("Input file is undefined");
        }
        if (getTable() == null || getTable().trim().equals("")) {
            throw new Exception("Table name is undefined");
        }
        // At least one schema field is required, because the insert column list is built from
        // schemas.
        if (schemas == null || schemas.size() <= 0) {
            throw new Exception("Schemas is undefined");
        }
        if (connection == null) {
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
    }

    /**
     * Binds one row to the prepared insert, one JDBC parameter for each schema field that is
     * neither defined nor calculated, in schema order. It returns false without binding everything
     * when the statement is null, the row has no non-empty value, or an import listener cancels.
     * It throws ImportException when a listener reports a throwable or a string exceeds the
     * database column precision. A fixed value beats the cell (or header cell), and a default
     * replaces an empty cell.
     */
    protected boolean assignParameter(PreparedStatement pSQL, Map fields, List headerList, int row, boolean fornull, Map datamap, int counter, int round, List<TbField> dbfields) throws Exception {
        if (pSQL == null) {
            return false;
        }
        // isEmpty applies zeroAsNull, so a row that is all blanks or zeros comes back false and
        // the caller counts it as skipped.
        if (isEmpty(fields)) {
            return false;
        }
        // idx is the 1-based JDBC parameter position. It advances only for bound fields, which
        // matches the '?' list built in the execute methods, while i walks every schema entry.
        int idx = 0;
        int sz = schemas.size();
        for (int i = 0; i < sz; i++) {
            TbField f = (TbField) schemas.elementAt(i);

            if (f != null && !f.isDefined() && !f.isCalcField()) {
                idx = idx + 1;
                int index = i;
                // The cell is looked up by the field's schema position unless seqno is positive,
                // in which case seqno names a 1-based column. For example, seqno 3 reads
                // 'column2'. index is also passed into the import event and any ImportException.
                TbData data = (TbData) fields.get("column" + index);
                if (f.getSeqno() > 0) {
                    index = f.getSeqno() - 1;
                    data = (TbData) fields.get("column" + index);
                }
                if (data != null) {
                    // The cell is given its schema field before listeners and binders see it.
                    data.setSchema(f);
                }
                if (f.getHeader() > 0 && headerList != null && headerList.size() > 0) {
                    int line = f.getLine();
                    if (headers != null) {
                        int ksz = headers.size();
                        for (int k = 0; k < ksz; k++) {
                            TbField hf = (TbField) headers.elementAt(k);
                            if (hf != null && hf.getSeqno() == f.getHeader()) {
                                line = hf.getLine();
                                break;
                            }
                        }
                    }
                    if (line >= 0) {
                        int sheet = 0;
                        // The header list holds one map per sheet. The configured sheet is used
                        // only when it is positive and inside the list; otherwise the first entry
                        // is used.
                        if (getSheetNumber() > 0 && headerList.size() > getSheetNumber()) {
                            sheet = getSheetNumber();
                        }
                        Map head = (Map) headerList.get(sheet);
                        if (head != null && !head.isEmpty()) {
                            Map colmap = (Map) head.get("row" + line);
                            if (colmap != null) {
                                TbData coldat = (TbData) colmap.get("column" + (f.getHeader() - 1));
                                if (coldat != null) {
                                    data = coldat;
                                }
                            }
                        }
                    }
                }
                // A fixed value overrides the cell. A property keyed by the value text is used
                // when present; otherwise the field parses the value with the 'Parameter'
                // property.
                if (f.getValue() != null) {
                    Object object = null;
                    Parameter param = null;
                    if (getProperties() != null) {
                        param = (Parameter) getProperties().get("Parameter");
                        object = (Object) getProperties().get(f.getValue());
                    }
                    if (object == null) {
                        object = f.parseValue(param);
                    }
                    data = new TbData(object, f, object);
                } else {
                    // valid here is true when the cell is missing, its value is null, or its
                    // string form is empty.
                    boolean valid = data == null ? true : data.getValue() == null ? true : data.getValue().toString().length() <= 0;
                    // An empty cell takes the default, which is resolved the same way as a fixed
                    // value.
                    if (valid && f.getDefaultValue() != null) {
                        Object object = null;
                        Parameter param = null;
                        if (getProperties() != null) {
                            param = (Parameter) getProperties().get("Parameter");
                            object = (Object) getProperties().get(f.getDefaultValue());
                        }
                        if (object == null) {
                            object = f.parseDefaultValue(param);
                        }
                        data = new TbData(object, f, object);
                    } else if (f.getDefaultValue() != null) {
                        Object object = null;
                        Parameter param = null;
                        if (getProperties() != null) {
                            param = (Parameter) getProperties().get("Parameter");
                            object = (Object) getProperties().get(f.getDefaultValue());
                        }
                        if (object == null) {
                            object = f.parseDefaultValue(param);
                        }
                        if (data != null) {
                            data.setUserData(object);
                        } else {
                            data = new TbData(object, f, object);
                        }
                    }
                }
                // A missing cell becomes a TbData with a null value, so listeners still receive an
                // event for every bound field.
                if (data == null) {
                    data = new TbData(null, f);
                }
                // Listeners receive the clone, and the clone's value is what gets bound below.
                data = (TbData) data.clone();
                ImportEvent event = new ImportEvent(this, data, row, index, fields, headerList, datamap, counter, round);
                firedImport(event);
                // A listener can abort the row with a throwable, which becomes an ImportException
                // carrying the column index. It can also veto the row through cancel, which
                // returns false and counts the row as skipped.
                if (event.isThrowable()) {
                    throw new ImportException(event.getThrowable().getMessage(), index);
                }
                if (event.isCancel()) {
                    return false;
                }
                Object parameter = data == null ? null : data.getValue();
                // A null value is bound as a VARCHAR null whatever the column's real type.
                if (parameter == null) {
                    pSQL.setNull(idx, java.sql.Types.VARCHAR);
                } else {
                    // dbfields comes from query(connection). Its column type decides whether
                    // values go in as text for VARCHAR columns and which temporal setter is used.
                    TbField dbf = getDBField(f.getFieldName(), dbfields);
                    // Without a matching database column the value is bound by its own type.
                    int dbtype = (dbf == null) ? java.sql.Types.NULL : dbf.getFieldType();
                    if (parameter instanceof String) {
                        String parameterValue = (String) parameter;
                        // With nullable on, an empty string is bound as null unless the field
                        // allows blanks. With nullable off, it goes through the length checks and
                        // is bound as an empty string.
                        if (parameterValue.length() <= 0 && fornull) {
                            if (f.isBlank()) {
                                pSQL.setString(idx, parameterValue);
                            } else {
                                pSQL.setNull(idx, java.sql.Types.VARCHAR);
                            }
                        } else {
                            // After chopString with the schema length, a result longer than a
                            // positive database precision aborts the row with the column name and
                            // row number.
                            parameterValue = chopString(parameterValue, f.getLength());
                            if (dbf != null && dbf.getPrecision() > 0 && parameterValue.length() > dbf.getPrecision()) {
                                throw new ImportException("Data truncate error on '" + dbf.getFieldName() + "' at " + row, idx);
                            }
                            // Strings are converted to or from Unicode by BeanUtility according to
                            // the unicode setting.
                            if (isToUnicode()) {
                                parameterValue = BeanUtility.nativeToUnicode(parameterValue);
                            } else {
                                parameterValue = BeanUtility.unicodeToNative(parameterValue);
                            }
                            pSQL.setString(idx, parameterValue);
                        }
                    } else if (parameter instanceof Integer) {
                        Integer in = (Integer) parameter;
                        // Each numeric wrapper is bound as its toString text for a VARCHAR column.
                        // Otherwise, including when no database column matched, it uses the typed
                        // setter.
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, in.toString());
                        } else {
                            pSQL.setInt(idx, in.intValue());
                        }
                    } else if (parameter instanceof Double) {
                        Double dbl = (Double) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, dbl.toString());
                        } else {
                            pSQL.setDouble(idx, dbl.doubleValue());
                        }
                    } else if (parameter instanceof Float) {
                        Float ft = (Float) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, ft.toString());
                        } else {
                            pSQL.setFloat(idx, ft.floatValue());
                        }
                    } else if (parameter instanceof Long) {
                        Long ln = (Long) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, ln.toString());
                        } else {
                            pSQL.setLong(idx, ln.longValue());
                        }
                    } else if (parameter instanceof Short) {
                        Short sh = (Short) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, sh.toString());
                        } else {
                            pSQL.setShort(idx, sh.shortValue());
                        }
                    } else if (parameter instanceof BigDecimal) {
                        BigDecimal bd = (BigDecimal) parameter;
                        // With a format pattern, the decimal is formatted and then parsed back, so
                        // the bound value follows the pattern.
                        if (f.getFormat() != null && f.getFormat().length() > 0) {
                            bd = fsutil.parseBigDecimal(format.formatDecimal(bd, f.getFormat()));
                        }
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, bd.toString());
                        } else {
                            pSQL.setBigDecimal(idx, bd);
                        }
                    } else if (parameter instanceof BigInteger) {
                        BigInteger bi = (BigInteger) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, bi.toString());
                        } else {
                            pSQL.setInt(idx, bi.intValue());
                        }
                    } else if (parameter instanceof Date) {
                        Date d = (Date) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, d.toString());
                        } else if (dbtype == java.sql.Types.TIME) {
                            pSQL.setTime(idx, new java.sql.Time(d.getTime()));
                        } else if (dbtype == java.sql.Types.TIMESTAMP) {
                            pSQL.setTimestamp(idx, new java.sql.Timestamp(d.getTime()));
                        } else {
                            pSQL.setDate(idx, d);
                        }
                    } else if (parameter instanceof java.sql.Time) {
                        java.sql.Time t = (java.sql.Time) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, t.toString());
                        } else if (dbtype == java.sql.Types.DATE) {
                            pSQL.setDate(idx, new java.sql.Date(t.getTime()));
                        } else if (dbtype == java.sql.Types.TIMESTAMP) {
                            pSQL.setTimestamp(idx, new java.sql.Timestamp(t.getTime()));
                        } else {
                            pSQL.setTime(idx, t);
                        }
                    } else if (parameter instanceof java.sql.Timestamp) {
                        java.sql.Timestamp ts = (java.sql.Timestamp) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, ts.toString());
                        } else if (dbtype == java.sql.Types.DATE) {
                            pSQL.setDate(idx, new java.sql.Date(ts.getTime()));
                        } else if (dbtype == java.sql.Types.TIME) {
                            pSQL.setTime(idx, new java.sql.Time(ts.getTime()));
                        } else {
                            pSQL.setTimestamp(idx, ts);
                        }
                    } else if (parameter instanceof java.util.Date) {
                        // Any other java.util.Date is bound as a SQL DATE unless the column is
                        // VARCHAR, TIME or TIMESTAMP.
                        java.util.Date ud = (java.util.Date) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, ud.toString());
                        } else if (dbtype == java.sql.Types.TIME) {
                            pSQL.setTime(idx, new java.sql.Time(ud.getTime()));
                        } else if (dbtype == java.sql.Types.TIMESTAMP) {
                            pSQL.setTimestamp(idx, new java.sql.Timestamp(ud.getTime()));
                        } else {
                            pSQL.setDate(idx, new java.sql.Date(ud.getTime()));
                        }
                    } else if (parameter instanceof Boolean) {
                        Boolean b = (Boolean) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, b.toString());
                        } else {
                            pSQL.setBoolean(idx, b.booleanValue());
                        }
                    } else if (parameter instanceof Byte) {
                        Byte by = (Byte) parameter;
                        if (dbtype == java.sql.Types.VARCHAR) {
                            pSQL.setString(idx, by.toString());
                        } else {
                            pSQL.setByte(idx, by.byteValue());
                        }
                    } else if (parameter instanceof java.sql.Blob) {
                        pSQL.setBlob(idx, (java.sql.Blob) parameter);
                    } else if (parameter instanceof java.sql.Clob) {
                        pSQL.setClob(idx, (java.sql.Clob) parameter);
                    } else if (parameter instanceof byte[]) {
                        pSQL.setBytes(idx, (byte[]) parameter);
                    } else {
                        pSQL.setObject(idx, parameter);
                    }
                }
            }
        }
        // true tells the caller that every parameter is bound and the statement can run.
        return true;
    }

    /**
     * Returns false as soon as it finds a non-empty string, a non-null value that is not a
     * BigDecimal, or a BigDecimal that differs from ZERO (any BigDecimal when zeroAsNull is off).
     * Null maps, null cells and null values count as empty. For example, with zeroAsNull on, a row
     * of empty strings and ZERO-valued decimals gives true, while a single Integer 0 gives false.
     */
    protected boolean isEmpty(Map map) {
        if (map != null) {
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                TbData td = (TbData) it.next();
                if (td != null && td.getValue() != null) {
                    if (td.getValue() instanceof String) {
                        if (td.getValue().toString().length() > 0) {
                            return false;
                        }
                    } else if (td.getValue() instanceof BigDecimal) {
                        if (isZeroAsNull()) {
                            if (ZERO.compareTo((BigDecimal) td.getValue()) != 0) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    public void definedField(String field, String type) {
        // A null or blank name is ignored. Otherwise a schema field is added with an empty second
        // argument and the type parsed by TbField.parseDataType.
        if (field == null || field.trim().equals("")) {
            return;
        }
        addField(new TbField(field, "", TbField.parseDataType(type)));
    }

    public void execute() throws Exception {
        // Any style other than 'scrape' in any case, including null, takes the row-streaming path.
        if ("scrape".equalsIgnoreCase(getStyle())) {
            executeByScrape();
        } else {
            executeByRow();
        }
    }

    /**
     * execute.
     */
    public void execute(Map hat, Vector headerList) throws Exception {
        // Inserts each row of an already-read sheet map. It walks keys 'row0', 'row1', and so on
        // up to the first missing key, so rows after a gap are never reached. Errors on a row are
        // printed, buffered and sent to exception listeners. With verify on, the first error stops
        // the walk, and an isolated run rolls back.
        System.out.println("executing : import " + getImportFileName());
        System.out.println("skip " + getSkip() + " rows.");

        long st1 = System.currentTimeMillis();

        // The stored throwable is cleared before the empty check, so an empty map returns with no
        // error and writes no summary or log.
        setThrowable(null);
        if (hat == null || hat.isEmpty()) {
            return;
        }
        // validate runs only after the empty check, so an empty map never fails for missing
        // settings.
        validate();
        StringBuffer SQL1 = new StringBuffer();
        StringBuffer SQL2 = new StringBuffer();

        int isz = schemas.size();
        // Fields marked defined or calculated are left out of the column list.
        for (int i = 0; i < isz; i++) {
            TbField f = (TbField) schemas.elementAt(i);
            if (!f.isDefined() && !f.isCalcField()) {
                if (SQL1.length() > 0) {
                    SQL1.append(",");
                    SQL2.append(",");
                }
                SQL1.append(f.getFieldName());
                SQL2.append("?");
            }
        }
        // For example, schema fields a, b (calculated) and c give 'insert into T (a,c) values
        // (?,?)'. The '?' order has to match idx in assignParameter.
        StringBuffer SQL = new StringBuffer("insert into " + getTable() + " (");
        SQL.append(SQL1.toString());
        SQL.append(") values (");
        SQL.append(SQL2.toString());
        SQL.append(")");
        Trace.debug(SQL);
        // Per-run error state and the summary are reset, so getOutput reports only this run.
        lines.clear();
        buffer = new StringBuffer();
        getSerializer().clear();

        total = 0;
        counter = 0;
        skipit = 0;
        // A local flag stops this loop; the exception field used by executeByRow is left
        // unchanged.
        boolean exception = false;
        Connection connection = this.getConnection();
        PreparedStatement pSQL = null;
        try {
            // Column metadata is read before auto-commit is turned off, and assignParameter uses
            // it to choose binders.
            List<TbField> dbfields = query(connection);
            // With isolation, all inserts form one transaction that is committed or rolled back at
            // the end. Without it, each executeUpdate follows the connection's own auto-commit
            // setting.
            if (isIsolated()) {
                connection.setAutoCommit(false);
            }
            pSQL = connection.prepareStatement(SQL.toString());
            int index = 0;
            Map rowHat = (Map) hat.get("row" + index);
            while (!exception && rowHat != null) {
                total++;
                // A row is valid when it has at least as many cells as schema entries, counting
                // defined and calculated fields. For example, with 5 schema entries and checking
                // on, a 4-cell row is rejected.
                boolean valid = rowHat.size() - 1 >= schemas.size() || rowHat.size() >= schemas.size();
                if (!isChecking()) {
                    valid = true;
                }
                if (valid) {
                    try {
                        int round = 0;
                        // Repeat listeners can bind and insert the same row again. round starts at
                        // 1 and goes into each event so passes can be told apart. A false return
                        // from assignParameter counts as one skip on each pass.
                        do {
                            round++;
                            if (assignParameter(pSQL, rowHat, headerList, index, isNullable(), hat, counter, round, dbfields)) {
                                firedExecute(new ExecuteEvent(pSQL, this, rowHat, ExecuteEvent.BEFORE));
                                pSQL.executeUpdate();
                                counter++;
                                firedExecute(new ExecuteEvent(pSQL, this, rowHat, ExecuteEvent.AFTER));
                            } else {
                                skipit++;
                            }
                        } while (firedRepeat(new RepeatEvent(this, pSQL, rowHat, headerList, hat, index, counter, round)));
                    } catch (Exception ex) {
                        // An exception in any pass ends that row. The row text goes into buffer
                        // and its index into lines, and it counts as neither success nor skip, so
                        // it shows up under Error.
                        setThrowable(ex);
                        if (isVerifyError()) {
                            exception = true;
                        }
                        ex.printStackTrace();
                        System.out.println(rowHat);
                        buffer.append(rowHat + LF);
                        lines.add(index);
                        firedException(new ExceptionEvent(rowHat, this, hat, pSQL, index, ex));
                    }
                } else {
                    // A row with too few cells is treated like a failed row: buffered, listed and
                    // reported to exception listeners.
                    if (isVerifyError()) {
                        exception = true;
                    }
                    String emsg = "field length(" + rowHat.size() + ") not match to schemas size(" + schemas.size() + ")";
                    System.out.println(emsg);
                    buffer.append(rowHat + LF);
                    lines.add(index);
                    firedException(new ExceptionEvent(rowHat, this, hat, pSQL, index, new Exception(emsg)));
                }
                index++;
                rowHat = (Map) hat.get("row" + index);
            }
            // Commit or rollback is issued only with isolation. Without it, rows already inserted
            // stay even when verify stopped the run.
            if (!exception) {
                if (isIsolated()) {
                    connection.commit();
                    System.out.println("commit work");
                }
            } else {
                if (isIsolated()) {
                    connection.rollback();
                    System.out.println("rollback work");
                }
            }
        } catch (Exception ex) {
            // Failures outside a single row, such as query, prepare, commit or rollback errors,
            // are stored and traced but not rethrown, and the summary is still written.
            setThrowable(ex);
            Trace.error(this, ex);
        } finally {
            if (pSQL != null) {
                try {
                    pSQL.close();
                } catch (Exception ex) {
                    Trace.error(this, ex);
                }
            }
        }
        // Error is what was neither inserted nor skipped; for example, total 10, counter 7 and
        // skipit 1 give 2. Repeated passes can push counter + skipit above total, so the value is
        // floored at 0.
        int errecords = total - (counter + skipit);
        java.util.Date curdate = new java.util.Date();
        if (getGroup() != null) {
            getSerializer().add("Group", getGroup());
        }
        if (getTitle() != null) {
            getSerializer().add("Title", getTitle());
        }
        // The serializer gathers the summary fields that are printed here and that getOutput
        // appends after the error buffer.
        getSerializer().add("File", getImportFileName());
        getSerializer().add("Start", format.formatDate(new java.util.Date(st1), "dd/MM/yyyy HH:mm:ss"));
        getSerializer().add("Finish", format.formatDate(curdate, "dd/MM/yyyy HH:mm:ss"));
        getSerializer().add("TotalRecord", "" + total);
        getSerializer().add("Success", "" + counter);
        getSerializer().add("Incomplete", "" + skipit);
        getSerializer().add("Error", "" + (errecords < 0 ? 0 : errecords));
        System.out.println(getSerializer());

        try {
            if (isAutoSave()) {
                // The log name joins the log directory, the class name and the current day in
                // yyyyMMdd form, so runs on the same day share one file name.
                save(getLogDirectory() + this.getClassName() + "_" + format.formatDate(curdate, "yyyyMMdd") + ".log");
            }
        } catch (Exception ex) {
            // A failed save is only printed and never changes the import result.
            ex.printStackTrace();
        }
    }

    /**
     * Streams the workbook instead of collecting the sheet first. The reader calls a row listener
     * for each data row, which binds and inserts that row at once. Settings are validated before
     * the file is opened. The counters, error buffer, transaction handling and summary match
     * execute(Map, Vector).
     */
    public void executeByRow() throws Exception {
        Trace.debug("verifying ...");
        validate();
        Trace.debug("fetching schema types ...");
        // Type arrays are built from the schema and header field lists and passed to the reader.
        String[] types = getTypes(schemas);
        Trace.debug("fetching header types ...");
        String[] htypes = getTypes(headers);
        Trace.debug("reading ...");
        Map prop = getProperties();
        if (prop == null) {
            prop = new HashMap();
        }
        // The schema list is put under 'schemas' in the reader properties. When getProperties
        // returns a map, that same map is changed.
        prop.put("schemas", schemas);
        setImportFileName(getExactlyFileName());
        final ExcelReader reader = new ExcelReader(getImportFileName());
        reader.setHeaderRows(getHeaderRows());
        reader.setProperties(prop);
        // Registered reader listeners are handed on to this reader.
        List list = getReaders();
        if (list != null) {
            int isz = list.size();
            for (int i = 0; i < isz; i++) {
                reader.addReaderListener((ReaderListener) list.get(i));
            }
        }
        reader.setSheetNumber(getSheetNumber());
        // When the sheet number is negative, getItemNo() picks the sheet instead.
        if (reader.getSheetNumber() < 0) {
            reader.setSheetNumber(getItemNo());
        }
        reader.setSheetName(getSheetName());
        reader.setVerifySheetName(isVerifySheetName());

        System.out.println("execute : import " + getImportFileName());
        System.out.println("skip " + getSkip() + " rows.");

        long st1 = System.currentTimeMillis();

        setThrowable(null);
        StringBuffer SQL1 = new StringBuffer();
        StringBuffer SQL2 = new StringBuffer();

        int i = 0;
        int isz = schemas.size();
        // Builds the same column and '?' lists as execute(Map, Vector), skipping defined and
        // calculated fields.
        while (true) {
            if (i >= isz) {
                break;
            }
            TbField f = (TbField) schemas.elementAt(i);
            if (!f.isDefined() && !f.isCalcField()) {
                if (SQL1.length() > 0) {
                    SQL1.append(",");
                    SQL2.append(",");
                }
                SQL1.append(f.getFieldName());
                SQL2.append("?");
            }
            i++;
        }
        StringBuffer SQL = new StringBuffer("insert into " + getTable() + " (");
        SQL.append(SQL1.toString());
        SQL.append(") values (");
        SQL.append(SQL2.toString());
        SQL.append(")");
        Trace.debug(SQL);
        lines.clear();
        buffer = new StringBuffer();
        getSerializer().clear();

        total = 0;
        counter = 0;
        skipit = 0;
        // The field flag is reset here because the anonymous listener below reads and sets it; a
        // local variable could not be assigned from inside it.
        exception = false;
        final Connection connection = this.getConnection();
        PreparedStatement statement = null;
        try {
            final List<TbField> dbfields = query(connection);
            if (isIsolated()) {
                connection.setAutoCommit(false);
            }
            // pSQL and dbfields are final so the listener can use them. statement keeps a
            // reference for closing in finally.
            final PreparedStatement pSQL = connection.prepareStatement(SQL.toString());
            statement = pSQL;
            // each row is inserted as soon as it is read
            reader.addRowReaderListener(new RowReaderListener() {
                // Runs once for each row the reader delivers. Every row event is marked cancelled
                // after it is handled here, and the stop flag is reported back through
                // setException.
                public void notifyRowRead(RowReaderEvent event) {
                    event.setCancel(true);
                    int index = event.getRow();
                    Vector headerList = ((ExcelReader) event.getSource()).getHeaders();
                    Map rowHat = (Map) event.getDatas();
                    // Once the stop flag is set, later calls return without counting or inserting.
                    if (!exception && rowHat != null) {
                        total++;
                        boolean valid = rowHat.size() - 1 >= schemas.size() || rowHat.size() >= schemas.size();
                        if (!isChecking()) {
                            valid = true;
                        }
                        if (valid) {
                            try {
                                int round = 0;
                                do {
                                    round++;
                                    // The row map also fills the datamap slot, because no sheet
                                    // map is built in this mode.
                                    if (assignParameter(pSQL, rowHat, headerList, index, isNullable(), rowHat, counter, round, dbfields)) {
                                        firedExecute(new ExecuteEvent(pSQL, ExcelImporter.this, rowHat, ExecuteEvent.BEFORE));
                                        pSQL.executeUpdate();
                                        counter++;
                                        firedExecute(new ExecuteEvent(pSQL, ExcelImporter.this, rowHat, ExecuteEvent.AFTER));
                                    } else {
                                        skipit++;
                                    }
                                } while (firedRepeat(new RepeatEvent(ExcelImporter.this, pSQL, rowHat, headerList, rowHat, index, counter, round)));
                            } catch (Exception ex) {
                                setThrowable(ex);
                                if (isVerifyError()) {
                                    exception = true;
                                }
                                ex.printStackTrace();
                                System.out.println(rowHat);
                                buffer.append(rowHat + LF);
                                lines.add(index);
                                firedException(new ExceptionEvent(rowHat, ExcelImporter.this, rowHat, pSQL, index, ex));
                            }
                        } else {
                            if (isVerifyError()) {
                                exception = true;
                            }
                            String emsg = "field length(" + rowHat.size() + ") not match to schemas size(" + schemas.size() + ")";
                            System.out.println(emsg);
                            buffer.append(rowHat + LF);
                            lines.add(index);
                            firedException(new ExceptionEvent(rowHat, ExcelImporter.this, rowHat, pSQL, index, new Exception(emsg)));
                        }
                    }
                    event.setException(exception);
                }
            });
            // The listener is called from within this call, so commit or rollback happens only
            // after the reader returns.
            reader.execute(types, getHeaderRows(), TreeMap.class, htypes);
            if (!exception) {
                if (isIsolated()) {
                    connection.commit();
                    System.out.println("commit work");
                }
            } else {
                if (isIsolated()) {
                    connection.rollback();
                    System.out.println("rollback work");
                }
            }
        } catch (Exception ex) {
            setThrowable(ex);
            Trace.error(this, ex);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ex) {
                    Trace.error(this, ex);
                }
            }
        }
        // The summary and log are written the same way as in execute(Map, Vector), even if reading
        // failed.
        int errecords = total - (counter + skipit);
        java.util.Date curdate = new java.util.Date();
        if (getGroup() != null) {
            getSerializer().add("Group", getGroup());
        }
        if (getTitle() != null) {
            getSerializer().add("Title", getTitle());
        }
        getSerializer().add("File", getImportFileName());
        getSerializer().add("Start", format.formatDate(new java.util.Date(st1), "dd/MM/yyyy HH:mm:ss"));
        getSerializer().add("Finish", format.formatDate(curdate, "dd/MM/yyyy HH:mm:ss"));
        getSerializer().add("TotalRecord", "" + total);
        getSerializer().add("Success", "" + counter);
        getSerializer().add("Incomplete", "" + skipit);
        getSerializer().add("Error", "" + (errecords < 0 ? 0 : errecords));
        System.out.println(getSerializer());

        try {
            if (isAutoSave()) {
                save(getLogDirectory() + this.getClassName() + "_" + format.formatDate(curdate, "yyyyMMdd") + ".log");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the whole sheet into a map with the same reader setup as executeByRow. It then passes
     * the map to execute(Map, Vector), which runs validate again and does the inserts.
     */
    public void executeByScrape() throws Exception {
        Trace.debug("verifying ...");
        validate();
        Trace.debug("fetching schema types ...");
        String types[] = getTypes(schemas);
        Trace.debug("fetching header types ...");
        String htypes[] = getTypes(headers);
        Trace.debug("reading ...");
        Map prop = getProperties();
        if (prop == null) {
            prop = new HashMap();
        }
        prop.put("schemas", schemas);
        setImportFileName(getExactlyFileName());
        ExcelReader reader = new ExcelReader(getImportFileName());
        reader.setHeaderRows(getHeaderRows());
        reader.setProperties(prop);
        List list = getReaders();
        if (list != null) {
            int isz = list.size();
            for (int i = 0; i < isz; i++) {
                reader.addReaderListener((ReaderListener) list.get(i));
            }
        }
        reader.setSheetNumber(getSheetNumber());
        reader.setSheetName(getSheetName());
        reader.setVerifySheetName(isVerifySheetName());
        if (reader.getSheetNumber() < 0) {
            reader.setSheetNumber(getItemNo());
        }
        Map map = reader.execute(types, getHeaderRows(), TreeMap.class, htypes);
        // When a positive sheet number lies within the reader's sheet list, that sheet's map
        // replaces the returned one; otherwise the returned map is used.
        if (getSheetNumber() > 0 && reader.getSheets() != null) {
            if (reader.getSheets().size() > getSheetNumber()) {
                map = (Map) reader.getSheets().elementAt(getSheetNumber());
            }
        }

        System.out.println("header list : " + reader.getHeaders());
        // The reader's header rows go along so fields with a header setting can take values from
        // them.
        execute(map, reader.getHeaders());
    }

    /**
     * Getter method for headRows.
     * @return Returns the headRows.
     */
    public int getHeaderRows() {
        return headRows;
    }

    public String getOutput() {
        // Returns the failed rows buffered by the last run, then the serialized summary.
        return buffer.toString() + LF + getSerializer().serializeToString();
    }

    /**
     * Getter method for sheetName.
     * @return Returns the sheetName.
     */
    public java.lang.String getSheetName() {
        return sheetName;
    }

    /**
     * Getter method for sheetNo.
     * @return Returns the sheetNo.
     */
    public int getSheetNumber() {
        return sheetNo;
    }

    /**
     * Getter method for verifySheetName.
     * @return Returns the verifySheetName.
     */
    public boolean isVerifySheetName() {
        return verifySheetName;
    }

    /**
     * Getter method for zeroAsNull.
     * @return Returns the zeroAsNull.
     */
    public boolean isZeroAsNull() {
        return zeroAsNull;
    }

    /**
     * Setter method for headRows.
     * @param headRows The headRows to set.
     */
    public void setHeaderRows(int headRows) {
        // main sets this from -h; both execute paths read it for the reader and the read call.
        this.headRows = headRows;
    }

    /**
     * Setter method for sheetName.
     * @param sheetName The sheetName to set.
     */
    public void setSheetName(java.lang.String sheetName) {
        this.sheetName = sheetName;
    }

    /**
     * Setter method for sheetNo.
     * @param sheetNo The sheetNo to set.
     */
    public void setSheetNumber(int sheetNo) {
        this.sheetNo = sheetNo;
    }

    /**
     * Setter method for verifySheetName.
     * @param verifySheetName The verifySheetName to set.
     */
    public void setVerifySheetName(boolean verifySheetName) {
        this.verifySheetName = verifySheetName;
    }

    /**
     * Setter method for zeroAsNull.
     * @param zeroAsNull The zeroAsNull to set.
     */
    public void setZeroAsNull(boolean zeroAsNull) {
        this.zeroAsNull = zeroAsNull;
    }

    public void test(Connection connection) throws Exception {
        // Inserts one row of fixed values into the tso table and commits. Its date, time and
        // timestamp columns come from the current clock, and it reads no workbook and uses none of
        // the importer's schema or settings.
        connection.setAutoCommit(false);

        StringBuffer SQL = new StringBuffer("insert into tso (mktid,shareid,unit,price,effdate,efftime,edittime,sharename,remark)");
        SQL.append(" values (?,?,?,?,?,?,?,?,?)");
        Trace.debug(SQL);
        PreparedStatement pSQL = connection.prepareStatement(SQL.toString());
        pSQL.setString(1, "TEST");
        pSQL.setString(2, "TEST");
        pSQL.setBigDecimal(3, new BigDecimal(111));
        pSQL.setBigDecimal(4, new BigDecimal(22));
        pSQL.setDate(5, new java.sql.Date(System.currentTimeMillis()));
        pSQL.setTime(6, new java.sql.Time(System.currentTimeMillis()));
        pSQL.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
        pSQL.setString(8, "Testing");
        pSQL.setString(9, "tso testing");
        pSQL.executeUpdate();
        connection.commit();
    }
}
