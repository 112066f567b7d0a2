/*
 * Loads one sheet of a spreadsheet file through Apache POI into nested maps: each data row becomes
 * a map of "columnN" keys to TbData values, and that map is stored under a "rowN" key. execute
 * picks the sheet by name, or by number when no name is set. It reads the header rows into a
 * separate map kept in headers, then reads the remaining rows. For every cell it fires a
 * ReaderEvent whose value listeners may set. The constructor registers this object as a listener,
 * and its notifyRead turns the cell into text, a BigDecimal, a date or time, or a Boolean
 * according to the column's type name. After each data row a RowReaderEvent lets listeners drop
 * the row or stop the read, and the sheet, header and sheet-name state rebuilt by each execute
 * call is read back through the getters.
 */
package com.fs.dev.exim;

import com.fs.bean.util.BeanUtility;

import java.io.FileInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads excel spreadsheets into row/column maps
 */
public class ExcelReader extends ReaderHandler
   implements ReaderListener,Serializable {

   /**
    * Type names accepted in the data and header type lists; parseDataType compares them
    * case-insensitively, so "decimal" and "DECIMAL" both give Types.DECIMAL.
    */
   public static String STRING = "STRING";
   public static String VARCHAR = "VARCHAR";
   public static String TEXT = "TEXT";
   public static String DECIMAL = "DECIMAL";
   public static String INTEGER = "INTEGER";
   public static String NUMERIC = "NUMERIC";

   /**
    * DATETIME and TIMESTAMP both map to Types.TIMESTAMP, while DATE and TIME map to their own JDBC
    * types.
    */
   public static String DATE = "DATE";
   public static String DATETIME = "DATETIME";
   public static String TIME = "TIME";
   public static String TIMESTAMP = "TIMESTAMP";

   /**
    * Shared by every caller of truncateDecimal(double,String); it is built on first use and its
    * pattern is replaced on each call, so no earlier picture carries over.
    */
   private static DecimalFormat form = null;
   /**
    * Up to six fraction digits, trailing zeros dropped, no grouping: 1234.56789012 formats as
    * "1234.56789" and 3.0 as "3".
    */
   private static DecimalFormat defaultForm = new DecimalFormat("##0.######");

   private String filename = null;
   /**
    * Filled by execute with every sheet's name in workbook order, including sheets that are not
    * read.
    */
   private String[] sheetnames = null;

   /**
    * sheets gets one row map per sheet read by the latest execute call, and headers gets that
    * sheet's header map.
    */
   private Vector sheets = null;
   private Vector headers = null;

   /**
    * The default of -1 matches no sheet, so without a sheet name or a call to setSheetNumber
    * nothing is read and, with verifySheetName on, execute throws.
    */
   private int sheetNo = -1;
   private String sheetname = null;
   private BeanUtility util = new BeanUtility();
   /**
    * When true, execute throws if no sheet was selected.
    */
   boolean verifySheetName = true;

   public ExcelReader() {
      this(null);
   }

   public ExcelReader(String filename) {
      super();
      setFileName(filename);
      // Registers this object as a reader listener so its notifyRead conversion applies to the
      // cell events that execute fires.
      addReaderListener(this);
   }

   /**
    * execute script
    * @param args String[]
    */
   public static void main(String[] args) {
      try {
         if (args.length > 0) {

            String filename = null;
            String schemafile = null;
            int headerRows = 0;
            Vector vec = null;
            Vector hec = null;
            String listener = null;

            int isz = args.length;
            // Each flag takes the following argument as its value; -dt and -ht may repeat, one
            // type per occurrence in column order, so "-dt STRING -dt DECIMAL" types column0 as
            // text and column1 as a number.
            for(int i = 0; i < isz; i++) {
               String para = args[i];
               if(para.equalsIgnoreCase("-f")) {
                  if(args.length > i+1)
                     filename = args[i+1];
               }
               else if(para.equalsIgnoreCase("-dt")) {
                  if(args.length > i+1) {
                     if(vec == null)
                        vec = new Vector();
                     vec.addElement(args[i+1]);
                  }
               }
               else if(para.equalsIgnoreCase("-sf")) {
                  if(args.length > i+1)
                     schemafile = args[i+1];
               }
               else if(para.equalsIgnoreCase("-ht")) {
                  if(args.length > i+1) {
                     if(hec == null)
                        hec = new Vector();
                     hec.addElement(args[i+1]);

                  }
               }
               else if(para.equalsIgnoreCase("-h")) {
                  // The count goes through Integer.parseInt, so a non-numeric value throws
                  // NumberFormatException, which the outer catch prints.
                  if(args.length > i+1)
                     headerRows = (Integer.parseInt(args[i+1]));
               }
               else if(para.equalsIgnoreCase("-r")) {
                  if(args.length > i+1)
                     listener = args[i+1];
               }
               else if(para.equalsIgnoreCase("-?")) {
                  usage();
                  System.exit(0);
               }
            }

            if(filename != null) {

               String[] types = null;
               if(vec != null) {
                  types = new String[vec.size()];
                  vec.toArray(types);
               }

               String[] htypes = null;
               if(hec != null) {
                  htypes = new String[hec.size()];
                  hec.toArray(htypes);
               }


               Map prop = new HashMap();

               // schema file definition overrides the given types
               if(schemafile != null) {
                  // The schema's field list is also passed on as the "schemas" property, where
                  // notifyRead looks up per-column date formats.
                  ImportExpress imp = new ImportExpress();
                  imp.readSchema(schemafile);
                  types = imp.getTypes(imp.getSchemas());
                  htypes = imp.getTypes(imp.getHeaders());
                  prop.put("schemas",imp.getSchemas());
               }

               ExcelReader reader = new ExcelReader(filename);
               // Selects the first sheet, since the default sheet number of -1 matches none.
               reader.setSheetNumber(0);
               reader.addReader(listener);
               reader.setProperties(prop);

               Map hat = reader.execute(types,headerRows,htypes);
               // Only entries holding a Hashtable are printed, which is every row when the default
               // map class is used.
               if(!hat.isEmpty()) {
                  java.util.Iterator it = hat.keySet().iterator();
                  while(it.hasNext()){
                     String key = (String)it.next();
                     if(hat.get(key) instanceof Hashtable) {
                        Hashtable values = (Hashtable)hat.get(key);
                        System.out.println(key+"="+values);
                     }
                  }
               }
               else
                  System.out.println("No rows found.");

               Vector hlist = reader.getHeaders();
               if(hlist != null) {
                  int isz1 = hlist.size();
                  for(int i = 0; i < isz1; i++) {
                     System.out.println(hlist.elementAt(i));
                  }
               }

            }
            else {
               System.out.println("Input file is not specified");
            }
         }
         else
            usage();
      }
      catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * parse data type
    * @param dataType String
    * @return int
    */
   public static int parseDataType(String dataType) {
      // Null or any unlisted name yields Types.NULL, which makes notifyRead fall back to
      // converting by the cell's own type.
      if(dataType != null) {
         if(dataType.equalsIgnoreCase(STRING)) {
            return Types.VARCHAR;
         }
         else if(dataType.equalsIgnoreCase(VARCHAR)) {
            return Types.VARCHAR;
         }
         else if(dataType.equalsIgnoreCase(TEXT)) {
            return Types.LONGVARCHAR;
         }
         else if(dataType.equalsIgnoreCase(INTEGER)) {
            return Types.INTEGER;
         }
         else if(dataType.equalsIgnoreCase(DECIMAL)) {
            return Types.DECIMAL;
         }
         else if(dataType.equalsIgnoreCase(NUMERIC)) {
            return Types.NUMERIC;
         }
         else if(dataType.equalsIgnoreCase(DATE)) {
            return Types.DATE;
         }
         else if(dataType.equalsIgnoreCase(TIME)) {
            return Types.TIME;
         }
         else if(dataType.equalsIgnoreCase(DATETIME)) {
            return Types.TIMESTAMP;
         }
         else if(dataType.equalsIgnoreCase(TIMESTAMP)) {
            return Types.TIMESTAMP;
         }
      }

      return Types.NULL;
   }

   /**
    * truncate and format number to at most 6 decimal digits
    * @param value double
    * @return String
    */
   public static String truncateDecimal(double value) {
      return defaultForm.format(value);
   }

   /**
    * truncate and format number with user specify picture
    * @param value double
    * @param picture String
    * @return String
    */
   public static String truncateDecimal(double value,String picture) {
      if(form == null) {
         form = new DecimalFormat();
      }

      // The picture fully replaces the previous pattern; for example "0.00" turns 3.14159 into
      // "3.14".
      form.applyPattern(picture);
      return form.format(value);
   }

   /**
    * application usage
    */
   public static void usage() {
      System.out.println("USAGE : "+ExcelReader.class);
      System.out.println("	-f excel-file-name");
      System.out.println("	-dt data-type (STRING,VARCHAR,TEXT,DECIMAL,INTEGER,NUMERIC,DATE,DATETIME)");
      System.out.println("	-h number of header rows");
      System.out.println("	-ht header type");
      System.out.println("	-r reader class that implement ReaderListener");
      System.out.println("	-sf schema file");
   }

   /**
    * parse date string to java.util.Date
    * @param source String
    * @param format String
    * @return Date
    */
   private Date parseDate(String source,String format) {
      try {
         // Any parse failure is printed and reported as null, which lets the callers in notifyRead
         // fall back to their format-free parser.
         return util.parseDate(source,format);
      }
      catch(Exception ex) {
         ex.printStackTrace();
         System.out.println("source="+source+", format="+format);
      }

      return null;
   }

   /**
    * read workbook from file
    * @param filename String
    * @return Workbook
    * @throws Exception
    */
   protected Workbook getWorkbook(String filename) throws Exception {
      FileInputStream fis = new FileInputStream(filename);
      try {
         System.out.println("reading : "+filename);
         // WorkbookFactory.create builds the whole workbook from the stream, so the stream can be
         // closed in finally before the workbook is used.
         Workbook wb = WorkbookFactory.create(fis);
         return wb;
      }
      finally {
         fis.close();
      }
   }

   /**
    * read excel spreadsheet
    * @param filename String excel file name
    * @param dataTypes String data types
    * @param headerRows int number of header rows
    * @return Hashtable
    * @throws Exception
    */
   public Hashtable execute(String filename,String[] dataTypes,int headerRows) throws Exception {
      // Defaults the per-row map type to Hashtable and, through the next overload, the header
      // types to none.
      return execute(filename,dataTypes,headerRows,Hashtable.class);
   }

   /**
    * read excel spreadsheet
    * @param filename String excel file name
    * @param dataTypes String data types
    * @param headerRows int number of header rows
    * @return Hashtable
    * @throws Exception
    */
   public Hashtable execute(String filename,String[] dataTypes,
                            int headerRows,Class mapClass) throws Exception {
      return execute(filename,dataTypes,headerRows,mapClass,null);
   }

   /**
    * read excel spreadsheet
    * @param filename String excel file name
    * @param dataTypes String data types
    * @param headerRows int number of header rows
    * @return Hashtable
    * @throws Exception
    */
   public Hashtable execute(String filename,String[] dataTypes,
                            int headerRows,Class mapClass,String[] headTypes) throws Exception {

      // Stays empty unless a sheet is selected; it is also what is returned when a row listener
      // flags an exception while the first selected sheet is being read.
      Hashtable result = new Hashtable();

      Workbook wb = getWorkbook(filename);
      System.out.println("workbook = "+wb);
      System.out.println("number of sheets : "+wb.getNumberOfSheets());

      // All three are replaced on every call, so the getters report only the latest read.
      sheets = new Vector();
      sheetnames = new String[wb.getNumberOfSheets()];
      headers = new Vector();

      // founded becomes true only on a sheet-name match; firstflag makes result the first selected
      // sheet's rows.
      boolean founded = false;
      boolean firstflag = true;

      int isz = wb.getNumberOfSheets();
      for(int i = 0; i < isz; i++) {
         Sheet cursheet = wb.getSheetAt(i);
         sheetnames[i] = wb.getSheetName(i);

         System.out.println(
             "sheet = "+i+", name="+wb.getSheetName(i)+
             ", require no = "+getSheetNumber()+" : "+(getSheetNumber() >= 0 && i != getSheetNumber())+
             ", match : "+sheetnames[i].equals(getSheetName())
             );

         // select the sheet by name if given, otherwise by number
         boolean valid = false;
         // A name that is blank after trimming counts as absent, and selection falls back to
         // sheetNo, whose default of -1 matches no sheet; callers set 0 to read the first.
         if(getSheetName() != null && getSheetName().trim().length() > 0) {
            // The name match is exact and case-sensitive, unlike the type names.
            valid = getSheetName().equals(sheetnames[i]);
            if(valid)
               founded = valid;
         }
         else {
            valid = getSheetNumber() == i;
         }

         if(valid) {
            // getLastRowNum is zero-based, so a sheet whose last row is index 9 gives 10 rows to
            // scan; absent rows come back null from getRow and are skipped.
            int rows = cursheet.getLastRowNum() + 1;
            int idx = 0;
            int hdx = 0;

            Hashtable hatRow = new Hashtable();
            Hashtable hatHead = new Hashtable();

            System.out.println("sheet("+i+") = rows="+rows+", header = "+headerRows);

            // Header rows are the first headerRows rows by position and use headTypes; their
            // "rowN" keys count only rows that exist, so if row 0 is absent the first existing
            // header row is stored as row0.
            for(int r = 0; r < headerRows; r++) {
               Row row = cursheet.getRow(r);
               if(row != null) {

                  Map hatCol = (Map)mapClass.newInstance();

                  // inner column loop
                  int colno = row.getLastCellNum() + 1;
                  // colno is getLastCellNum plus one, and the bound adds one more, so a row whose
                  // getLastCellNum is 3 visits columns 0 to 4; columns without a cell pass a null
                  // Cell to the listeners.
                  for(int j = 0; j < colno + 1; j++) {
                     Object value = null;
                     int type = Types.NULL;

                     // Type lists shorter than the row leave the extra columns at Types.NULL, so
                     // those are converted by cell type.
                     if(headTypes != null && j < headTypes.length)
                        type = parseDataType(headTypes[j]);

                     Cell cell = row.getCell((short)j);

                     // The event starts with a null value; whatever the listeners store with
                     // setValues is read back after firing and wrapped in TbData.
                     ReaderEvent event =
                         new ReaderEvent(this,r,j,cell,type,value,i);
                     firedReader(event);

                     value = event.getValues();

                     // add to new rows collection
                     hatCol.put("column"+j,new TbData(value));

                  }


                  hatHead.put("row"+hdx++,hatCol);
               }
            }

            // Added before the data rows are read, even when headerRows is 0 and the map is empty.
            headers.addElement(hatHead);

            System.out.println("header rows = "+headerRows);

            // Data rows start right after the header block; idx counts only rows that exist, so
            // with one header row, sheet rows 1 and 3 present and row 1 cancelled, the result
            // holds only "row1".
            for(int r = headerRows; r < rows; r++) {
               Row row = cursheet.getRow(r);
               if(row != null) {

                  Map hatCol = (Map)mapClass.newInstance();

                  // inner column loop
                  int colno = row.getLastCellNum() + 1;
                  for(int j = 0; j < colno + 1; j++) {
                     Object value = null;
                     int type = Types.NULL;

                     if(dataTypes != null && j < dataTypes.length)
                        type = parseDataType(dataTypes[j]);

                     Cell cell = row.getCell((short)j);

                     ReaderEvent event =
                         new ReaderEvent(this,r,j,cell,type,value,i);
                     firedReader(event);

                     value = event.getValues();

                     // add to new rows collection
                     hatCol.put("column"+j,new TbData(value));

                  }

                  // Fired once per existing data row after its whole column map is built, so a row
                  // listener sees every converted cell of the row together.
                  RowReaderEvent event =
                      new RowReaderEvent(this,idx,hatCol,i);

                  firedRowReader(event);

                  // Stops the whole read at once: the current sheet's rows are not added to
                  // sheets, and the returned map is whatever result held before, empty for the
                  // first selected sheet.
                  if(event.isException()) {
                     return result;
                  }

                  // A cancelled row is left out of the map but still uses up its idx number.
                  if(!event.isCancel()) {
                     hatRow.put("row"+idx,hatCol);
                  }

                  idx++;
               }
               else {
                  System.out.println("row = "+r+" : "+row);
               }
            }

            sheets.addElement(hatRow);

            if(firstflag)
               result = hatRow;

            firstflag = false;
         }
      }

      // Also throws when no name is set and the sheet number matches nothing, e.g. the default -1
      // gives the message with 'null' as the name; with verifySheetName off the empty result is
      // returned instead.
      if(!founded && sheets.isEmpty() && isVerifySheetName())
         throw new Exception("Sheet name not found '"+getSheetName()+"'");

      return result;
   }

   /**
    * excel reader
    * @param filename String excel file name
    * @param dataTypes String data types
    * @param headerRows int number of header rows
    * @param headerTypes String
    * @return Hashtable
    * @throws Exception
    */
   public Hashtable execute(String filename,String[] dataTypes,
                            int headerRows,String[] headerTypes) throws Exception {
      return execute(filename,dataTypes,headerRows,Hashtable.class,headerTypes);
   }

   /**
    * excel reader
    * @param dataTypes String[]
    * @return Hashtable
    * @throws Exception
    */
   public Hashtable execute(String[] dataTypes) throws Exception {
      // Uses the file name set earlier and the header row count held by the base handler.
      return execute(getFileName(),dataTypes,getHeaderRows());
   }

   public Hashtable execute(String[] dataTypes,int headerRows) throws Exception {
      return execute(getFileName(),dataTypes,headerRows);
   }

   /**
    * read excel spreadsheet
    * @param dataTypes String data types
    * @param headerRows int number of header rows
    * @param mapClass Class
    * @return Hashtable
    * @throws Exception
    */
   public Hashtable execute(String[] dataTypes,
                            int headerRows,Class mapClass) throws Exception {
      return execute(getFileName(),dataTypes,headerRows,mapClass);
   }

   /**
    * read excel spreadsheet
    * @param dataTypes String data types
    * @param headerRows int number of header rows
    * @param mapClass Class
    * @param headerTypes String[]
    * @return Hashtable
    * @throws Exception
    */
   public Hashtable execute(String[] dataTypes,
                            int headerRows,Class mapClass,String[] headerTypes) throws Exception {
      return execute(getFileName(),dataTypes,headerRows,mapClass,headerTypes);
   }

   public Hashtable execute(String[] dataTypes,
                            int headerRows,String[] headerTypes) throws Exception {
      return execute(getFileName(),dataTypes,headerRows,headerTypes);
   }

   public Hashtable execute(String[] dataTypes,String[] headerTypes) throws Exception {
      return execute(getFileName(),dataTypes,getHeaderRows(),headerTypes);
   }

   public String getFileName() {
      return filename;
   }

   public java.util.Map getHeader() {
      if(headers == null)
         return null;

      // Returns the column map of the first existing header row of the first read sheet; if that
      // sheet had no header rows, the empty header map itself is returned, and null comes back
      // before any read.
      if(headers.size() > 0) {
         Map head = (Map)headers.elementAt(0);
         if(head != null && !head.isEmpty()) {
            return (Map)head.get("row0");
         }
         else
            return head;
      }

      return null;
   }

   public Vector getHeaders() {
      return headers;
   }

   public String getSheetName() {
      return sheetname;
   }

   public String[] getSheetnames() {
      return sheetnames;
   }

   public int getSheetNumber() {
      return sheetNo;
   }

   public Vector getSheets() {
      return sheets;
   }

   public boolean isVerifySheetName() {
      return verifySheetName;
   }

   /**
    * notify custom data conversion
    * @param event ReaderEvent
    */
   public void notifyRead(ReaderEvent event) {
      TbField f = null;

      int type = event.getType();
      Vector schemas = null;

      // The "schemas" property is what main sets from a schema file; without it f stays null and
      // string dates use the format-free parsers.
      if(getProperties() != null)
         schemas = (Vector)getProperties().get("schemas");

      // Schema seqno is one-based, so column 2 matches the field with seqno 3; the lookup runs
      // only when the list is longer than the column index.
      if(schemas != null && schemas.size() > event.getColumn()) {
         int isz = schemas.size();
         for(int i = 0; i < isz; i++) {
            TbField fd = (TbField)schemas.get(i);
            if(fd.getSeqno() == event.getColumn()+1) {
               f = fd;
               break;
            }
         }
      }

      Cell cell = (Cell)event.getDatas();
      // A null cell, as for columns past the last cell, leaves the event value untouched.
      if(cell != null) {
         int cellType = cell.getCellType();


         // Error cells are left unconverted.
         if(cellType == Cell.CELL_TYPE_ERROR)
            return;


         // The requested column type decides the target Java type; the cell type only decides how
         // the cell is read.
         switch(type) {
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
               if (cellType == Cell.CELL_TYPE_NUMERIC) {
                  // The empty string stays when the number is NaN; otherwise 12.0 is formatted as
                  // "12" before becoming text, so whole numbers carry no trailing ".0".
                  event.setValues("");
                  double d = cell.getNumericCellValue();
                  if(!Double.isNaN(d)) {
                     BigDecimal b = util.parseBigDecimal(truncateDecimal(d));
                     event.setValues(""+b);
                  }
               }
               else if (cellType == Cell.CELL_TYPE_FORMULA) {
                  try {
                     double d = cell.getNumericCellValue();
                     if(!Double.isNaN(d)) {
                        BigDecimal b = util.parseBigDecimal(truncateDecimal(d));
                        // Unlike a plain numeric cell, a numeric formula result is stored here as
                        // a BigDecimal, not as text. A text result lands in the catch and is
                        // stored as text.
                        event.setValues(b);
                     }
                  }
                  catch(Exception ex) {
                     event.setValues(cell.getStringCellValue());
                  }
               }
               else {
                  // Other cell types are read with getStringCellValue.
                  event.setValues(cell.getStringCellValue());
               }
               break;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
               if (cellType == Cell.CELL_TYPE_STRING) {
                  // Text cells holding numbers are parsed into a BigDecimal by the bean utility.
                  event.setValues(util.parseBigDecimal(cell.getStringCellValue()));
               }
               else if (cellType == Cell.CELL_TYPE_FORMULA) {
                  // Null is set first so a NaN result leaves the value null; a text formula result
                  // is parsed as a number in the catch.
                  event.setValues(null);
                  try {
                     double d = cell.getNumericCellValue();
                     if(!Double.isNaN(d)) {
                        BigDecimal b = util.parseBigDecimal(truncateDecimal(d));
                        event.setValues(b);
                     }
                  }
                  catch(Exception ex) {
                     event.setValues(util.parseBigDecimal(cell.getStringCellValue()));
                  }
               }
               else {
                  // Numeric cells, and any other type reaching here, are read as a double and
                  // rounded to six fraction digits before becoming a BigDecimal, e.g. 0.1234567
                  // becomes 0.123457.
                  event.setValues(null);
                  double d = cell.getNumericCellValue();
                  if(!Double.isNaN(d)) {
                     BigDecimal b = util.parseBigDecimal(truncateDecimal(d));
                     event.setValues(b);
                  }
               }
               break;
            case Types.TIMESTAMP:
               if (cellType == Cell.CELL_TYPE_STRING) {

                  // With a schema format the text is parsed by that format and, if that yields
                  // null, by the format-free parser; without one, Timestamp.valueOf needs the
                  // yyyy-mm-dd hh:mm:ss form and throws IllegalArgumentException otherwise.
                  if(f != null && f.getFormat() != null && f.getFormat().length() > 0) {
                     Timestamp sdate = null;

                     Date udate = parseDate(cell.getStringCellValue(),f.getFormat());
                     if(udate != null) {
                        sdate = new java.sql.Timestamp(udate.getTime());
                     }

                     if(sdate == null)
                        sdate = util.parseTimestamp(cell.getStringCellValue());

                     event.setValues(sdate);
                  }
                  else {
                     event.setValues(Timestamp.valueOf(cell.getStringCellValue()));
                  }
               }
               else if (cellType == Cell.CELL_TYPE_FORMULA) {
                  event.setValues(null);
                  try {
                     // A timestamp formula is read as text first and as a date on failure; if
                     // both fail, the value stays null.
                     Timestamp sdate = util.parseTimestamp(cell.getStringCellValue());
                     event.setValues(sdate);
                  }
                  catch(Exception ex) {
                     try {
                        Date date = cell.getDateCellValue();
                        event.setValues(date == null ? null : new java.sql.Timestamp(date.getTime()));
                     }
                     catch(Exception e) {
                     }
                  }
               }
               else {
                  // Numeric cells are read as Excel dates with getDateCellValue and kept as a
                  // Timestamp with the same milliseconds.
                  Date date = cell.getDateCellValue();
                  event.setValues(date == null ? null : new java.sql.Timestamp(date.getTime()));
               }
               break;
            case Types.TIME:
               if (cellType == Cell.CELL_TYPE_STRING) {

                  if(f != null && f.getFormat() != null && f.getFormat().length() > 0) {
                     Time stime = null;

                     Date udate = parseDate(cell.getStringCellValue(),f.getFormat());
                     if(udate != null) {
                        stime = new java.sql.Time(udate.getTime());
                     }

                     if(stime == null)
                        stime = util.parseTime(cell.getStringCellValue());

                     event.setValues(stime);
                  }
                  else {
                     // Time.valueOf accepts only hh:mm:ss text and throws IllegalArgumentException
                     // on anything else.
                     event.setValues(Time.valueOf(cell.getStringCellValue()));
                  }
               }
               else if (cellType == Cell.CELL_TYPE_FORMULA) {
                  // Tries the text form first and the date value on failure; if both fail the
                  // value stays null.
                  event.setValues(null);
                  try {
                     event.setValues(Time.valueOf(cell.getStringCellValue()));
                  }
                  catch(Exception ex) {
                     try {
                        Date date = cell.getDateCellValue();
                        event.setValues(date == null ? null : new java.sql.Time(date.getTime()));
                     }
                     catch(Exception e) {
                     }
                  }
               }
               else {
                  Date date = cell.getDateCellValue();
                  event.setValues(date == null ? null : new java.sql.Time(date.getTime()));
               }
               break;
            case Types.DATE:
               if (cellType == Cell.CELL_TYPE_STRING) {
                  if(f != null && f.getFormat() != null && f.getFormat().length() > 0) {
                     java.sql.Date sdate = null;

                     Date udate = parseDate(cell.getStringCellValue(),f.getFormat());
                     if(udate != null) {
                        sdate = new java.sql.Date(udate.getTime());
                     }

                     if(sdate == null)
                        sdate = util.parseSQLDate(cell.getStringCellValue());

                     event.setValues(sdate);
                  }
                  else {
                     // Without a schema format the bean utility parses the text.
                     java.sql.Date sdate = util.parseSQLDate(cell.getStringCellValue());
                     event.setValues(sdate);
                  }
               }
               else if (cellType == Cell.CELL_TYPE_FORMULA) {
                  event.setValues(null);
                  try {
                     // Unlike TIMESTAMP and TIME, the date value is tried before the text, and it
                     // is stored as a java.util.Date rather than java.sql.Date, as in the
                     // non-string branch below.
                     event.setValues(cell.getDateCellValue());
                  }
                  catch(Exception ex) {
                     try {
                        java.sql.Date sdate = util.parseSQLDate(cell.getStringCellValue());
                        event.setValues(sdate);
                     }
                     catch(Exception e) {
                     }
                  }
               }
               else {
                  event.setValues(cell.getDateCellValue());
               }
               break;
            // Reached for Types.NULL, that is for columns with no or an unknown type name, so the
            // cell's own type chooses the conversion.
            default:
               // do default conversion
               switch (cellType) {
                  case Cell.CELL_TYPE_NUMERIC:
                     event.setValues(null);
                     double db = cell.getNumericCellValue();

                     // A NaN leaves the value null.
                     if(Double.isNaN(db))
                        break;

                     BigDecimal b = util.parseBigDecimal(truncateDecimal(db));
                     event.setValues(b );
                     break;
                  case Cell.CELL_TYPE_FORMULA:
                     event.setValues(null);
                     try {
                        double d = cell.getNumericCellValue();
                        if(!Double.isNaN(d)) {
                           BigDecimal b1 = util.parseBigDecimal(truncateDecimal(d));
                           event.setValues(b1 );
                        }
                     }
                     catch(Exception ex) {
                        event.setValues(util.parseBigDecimal(cell.getStringCellValue()));
                     }
                     // falls through to try a boolean formula result
                  case Cell.CELL_TYPE_BOOLEAN:
                     // For a numeric formula the boolean read throws and is ignored, so the number
                     // set above is kept; a boolean cell becomes a Boolean.
                     try {
                        event.setValues(new Boolean(cell.getBooleanCellValue()));
                     }
                     catch(Exception ex) {
                     }
                     break;
                  default:
                     // String, blank and any other cell types are stored as text.
                     event.setValues(cell.getStringCellValue());
                     break;
               }
         }
      }
   }

   public void setFileName(String filename) {
      this.filename = filename;
   }

   /**
    * A non-blank name takes precedence over the sheet number.
    */
   public void setSheetName(String sheetname) {
      this.sheetname = sheetname;
   }

   /**
    * Used only when no sheet name is set; the index is zero-based.
    */
   public void setSheetNumber(int sheet) {
      this.sheetNo  = sheet;
   }

   public void setVerifySheetName(boolean verifySheetName) {
      this.verifySheetName = verifySheetName;
   }
}
