/*
 * Post-processes Apache POI worksheets during an export, driven by string properties that the
 * ExcelWriter or ExportExpress carries, or that the ItemElement stored in the same map carries.
 * notifyExport runs per exported cell and adds numeric values of the listed columns into the
 * static varhat table. startWriting resets the per-run sequence number and the row-shift flag. For
 * each record, notifyBeforeData shifts rows down and fills cells directly from the current
 * ResultSet row; notifyAfterData then adds sequence numbers, case texts, borders, wrapping and
 * extra slip rows, and moves the event row past them. finishWriting then writes totals, counters,
 * dates and substituted template texts, and blanks template cells.
 */
package com.fs.dev.exim.plug;

import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.ScriptParser;
import com.fs.dev.exim.ExcelWriter;
import com.fs.dev.exim.ExportEvent;
import com.fs.dev.exim.ExportExpress;
import com.fs.dev.exim.ExportListener;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.WriterEvent;
import com.fs.dev.exim.WriterListener;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.Parameter;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Implements both listener interfaces, so one instance receives per-cell export events and per-row
 * writer events and can pass column totals from the first kind to the second. The instance fields
 * hold per-run counters, so one instance should serve one export at a time.
 */
public class ExcelWriterHelper implements WriterListener, ExportListener {
    private static Hashtable varhat = new Hashtable();

    private BeanUtility util = new BeanUtility();
    private BeanFormat format = new BeanFormat();

    /**
     * Stays true until notifyExport sums its first value, which then clears varhat. Only
     * notifyExport changes it and startWriting leaves it alone, so the clear happens once per
     * instance.
     */
    private boolean firstflag = true;
    /**
     * True for the first record after startWriting, so notifyBeforeData does not shift rows for
     * that record. Every later record does shift rows.
     */
    private boolean onceflag = true;
    /**
     * Running record number written into SEQUENCE_COLUMNS. notifyAfterData increments it before
     * use, so the first record gets 1. startWriting sets it back to 0.
     */
    private int seqno = 0;

    public static String getCurrentUser() {
        return System.getProperty("user.name");
    }

    /**
     * Runs once the data is written, with up to six independent passes in a fixed order: summary
     * totals, record counter, system date, parsing of row:col cells, parsing of whole columns, and
     * template blanking. Blanking runs last, so it clears cells even if an earlier pass wrote
     * them. An uncaught parse error in an early pass stops all later passes.
     */
    public void finishWriting(WriterEvent event) {
        ExcelWriter writer = (ExcelWriter)event.getOwner();
        Workbook wb = (Workbook)event.getWorkbook();
        Sheet sheet = (Sheet)event.getWorksheet();
        Map map = writer.getProperties();
        Parameter param = writer.getParameter();
        // DATA_ROWS is the number of sheet rows each record takes. An absent or non-numeric value
        // leaves 0. Here it only moves the counter row when there are no records.
        int datarows = 0;
        String datarowstr = getProperty(writer.getProperties(),"DATA_ROWS");
        if (datarowstr != null) {
            try {datarows = Integer.parseInt(datarowstr);} catch(Exception e){}
        }
        // SUMMARY_COLUMNS is a comma list of columns. Totals go into the row the event points at,
        // and that row is created if needed.
        String sumcols = getProperty(map,"SUMMARY_COLUMNS");
        if (sumcols != null) {
            int rowno = event.getRow();
            Row row = sheet.getRow(rowno);
            if (row == null) row = sheet.createRow(rowno);
            String colstr;
            StringTokenizer token = new StringTokenizer(sumcols,",");
            while (token.hasMoreElements()) {
                colstr = token.nextToken().trim();
                if (colstr.length() > 0) {
                    // The number is used directly as the 0-based cell index, unlike the later
                    // lists, which subtract one. It is not inside a try, so a non-numeric token
                    // makes finishWriting throw and skips every later pass.
                    int colno = Integer.parseInt(colstr);
                    // The lookup uses the trimmed token text. It matches notifyExport's key for
                    // "3", but "03" would parse to column 3 and still find no total. Columns with
                    // no total are left untouched.
                    BigDecimal big = (BigDecimal)varhat.get(colstr);
                    if (big != null) {
                        // Makes a new cell at that index for the total. It does not take over the
                        // existing cell, so the total does not keep that cell's style.
                        Cell cell = row.createCell((short)colno);
                        if (cell != null) {
                            // The style is created only when a format or border property exists
                            // for this column. If the format branch creates it, the border branch
                            // reuses it, so one style carries both settings.
                            CellStyle cs = null;
                            String picture = getProperty(map,"FORMAT_SUMMARY_COLUMN_"+colno);
                            if (picture != null && picture.trim().length() > 0) {
                                if (cs == null) cs = writer.createCellStyle(wb,sheet,cell,picture,true);
                                DataFormat ds = wb.createDataFormat();
                                // DataFormat.getFormat returns the index of the format string and
                                // registers it in the workbook if it is new. The style then refers
                                // to that index.
                                short fmt = ds.getFormat(picture);
                                cs.setDataFormat(fmt);
                            }
                            String borderStyle = getProperty(map,"BORDER_SUMMARY_COLUMN_"+colno);
                            if (borderStyle != null && borderStyle.trim().length() > 0) {
                                if (cs == null) cs = writer.createCellStyle(wb,sheet,cell,borderStyle,true);
                                short border = ExcelWriter.parseBorderStyle(borderStyle);
                                cs.setBorderLeft(border);
                                cs.setBorderTop(border);
                                cs.setBorderRight(border);
                                cs.setBorderBottom(border);
                            }
                            if (cs != null) cell.setCellStyle(cs);
                            // Writes the total as a double, so a BigDecimal with more significant
                            // digits than a double holds is rounded in the sheet.
                            cell.setCellValue(big.doubleValue());
                        }
                    }
                }
            }
        }
        // COUNTER_COLUMNS is a comma list of 1-based columns that receive the number of written
        // records.
        String countcols = getProperty(map,"COUNTER_COLUMNS");
        if (countcols != null) {
            int counter = writer.getTotalRecords();
            int rowno = event.getRow();
            // With no records and DATA_ROWS set, the counter row moves down by DATA_ROWS. For
            // example, event row 10 with DATA_ROWS 3 writes into row 13.
            if (counter == 0 && datarows > 0) rowno += datarows;
            Row row = sheet.getRow(rowno);
            if (row == null) row = sheet.createRow(rowno);
            String colstr;
            StringTokenizer token = new StringTokenizer(countcols,",");
            while (token.hasMoreElements()) {
                colstr = token.nextToken().trim();
                if (colstr.length() > 0) {
                    int colno = Integer.parseInt(colstr);
                    // Converts to a 0-based index, so "2" addresses index 1. As in the summary
                    // pass, a non-numeric token is not caught here.
                    colno--;
                    Cell cell = row.getCell((short)colno);
                    // A missing cell receives the record count as a number. An existing cell
                    // decides below between number and template text.
                    if (cell == null) {
                        cell = row.createCell((short)colno);
                        cell.setCellValue(writer.getTotalRecords());
                    } else {
                        // A string cell with non-blank text is a template: "@COUNTER" in it is
                        // replaced with the count through ScriptParser. If translation throws, the
                        // original text is written back. A blank string cell or a non-string cell
                        // gets the numeric count.
                        if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                            String text = cell.getStringCellValue();
                            if (text != null && text.trim().length() > 0) {
                                if (varhat == null) varhat = new Hashtable();
                                // Stores the count as a string in the shared static table. The
                                // variables ScriptParser sees therefore include every column total
                                // as well.
                                varhat.put("@COUNTER",""+counter);
                                try {
                                    text = (String)ScriptParser.translateVariables(text,varhat);
                                } catch(Exception e){}
                                cell.setCellValue(text);
                            } else {
                                cell.setCellValue(counter);
                            }
                        } else {
                            cell.setCellValue(counter);
                        }
                    }
                    if (cell != null) {
                        CellStyle cs = null;
                        // The key uses the already decremented index. So for COUNTER_COLUMNS "3"
                        // the property read is BORDER_SUMMARY_COLUMN_2, which also styles the
                        // summary column with 0-based index 2.
                        String borderStyle = getProperty(map,"BORDER_SUMMARY_COLUMN_"+colno);
                        if (borderStyle != null && borderStyle.trim().length() > 0) {
                            // The style is created only when a border property exists. Otherwise
                            // the cell keeps whatever style it had.
                            if (cs == null) cs = writer.createCellStyle(wb,sheet,cell,borderStyle,true);
                            short border = ExcelWriter.parseBorderStyle(borderStyle);
                            cs.setBorderLeft(border);
                            cs.setBorderTop(border);
                            cs.setBorderRight(border);
                            cs.setBorderBottom(border);
                        }
                        if (cs != null) cell.setCellStyle(cs);
                    }
                }
            }
        }
        // SYSTEMDATE_ROW_COLUMNS holds comma-separated 1-based "row:col" pairs. For example, "2:5"
        // addresses row index 1, column index 4. Entries with no colon, a leading colon or an
        // empty side are skipped.
        String curdates = getProperty(map,"SYSTEMDATE_ROW_COLUMNS");
        if (curdates != null) {
            Row row;
            Cell cell;
            int rowIdx;
            int colIdx;
            String text;
            Hashtable hat = null;
            String row_colstr;
            String rowstr;
            String colstr;
            int idx;
            StringTokenizer token = new StringTokenizer(curdates,",");
            while (token.hasMoreElements()) {
                row_colstr = token.nextToken().trim();
                if (row_colstr.length() > 0) {
                    idx = row_colstr.indexOf(":");
                    if (idx > 0) {
                        rowstr = row_colstr.substring(0,idx);
                        colstr = row_colstr.substring(idx+1);
                        if (rowstr.length() > 0 && colstr.length() > 0) {
                            try {
                                rowIdx = Integer.parseInt(rowstr);
                                colIdx = Integer.parseInt(colstr);
                                rowIdx--;
                                colIdx--;
                                row = sheet.getRow(rowIdx);
                                // Creates the row and the cell when they are missing, so a date
                                // always lands at the given position.
                                if (row == null) row = sheet.createRow(rowIdx);
                                cell = row.getCell((short)colIdx);
                                if (cell == null) {
                                    cell = row.createCell((short)colIdx);
                                    // A missing or non-template cell receives the current Date as
                                    // a date value, not as text.
                                    cell.setCellValue(new Date());
                                } else {
                                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                                        text = cell.getStringCellValue();
                                        if (text != null && text.trim().length() > 0) {
                                            // The variable table is built on the first templated
                                            // cell and reused for the rest of this pass. Later
                                            // entries see the same formatted date string.
                                            if (hat == null) hat = new Hashtable();
                                            hat.put("@SYSTEMDATE",format.formatDate(new Date()));
                                            text = (String)ScriptParser.translateVariables(text,hat);
                                            cell.setCellValue(text);
                                        } else {
                                            cell.setCellValue(new Date());
                                        }
                                    } else {
                                        cell.setCellValue(new Date());
                                    }
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // PARSE_ROW_COLUMNS uses the same 1-based "row:col" format, but only changes existing
        // string cells with non-blank text. Missing rows or cells are not created.
        String parsers = getProperty(map,"PARSE_ROW_COLUMNS");
        if (parsers != null) {
            Row row;
            Cell cell;
            int rowIdx;
            int colIdx;
            String text;
            Hashtable hat = null;
            String row_colstr;
            String rowstr;
            String colstr;
            int idx;
            StringTokenizer token = new StringTokenizer(parsers,",");
            while (token.hasMoreElements()) {
                row_colstr = token.nextToken().trim();
                if (row_colstr.length() > 0) {
                    idx = row_colstr.indexOf(":");
                    if (idx > 0) {
                        rowstr = row_colstr.substring(0,idx);
                        colstr = row_colstr.substring(idx+1);
                        if (rowstr.length() > 0 && colstr.length() > 0) {
                            try {
                                rowIdx = Integer.parseInt(rowstr);
                                colIdx = Integer.parseInt(colstr);
                                rowIdx--;
                                colIdx--;
                                row = sheet.getRow(rowIdx);
                                cell = (row==null?null:row.getCell((short)colIdx));
                                if (cell != null && cell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    text = cell.getStringCellValue();
                                    if (text != null && text.trim().length() > 0) {
                                        // Built once, on the first templated cell. @KNDATE comes
                                        // from the Parameter date or today. @KNUSER comes from the
                                        // Parameter user or the OS user. @KNBRANCH comes from the
                                        // branch, or an empty string. The three @SYSTEM values
                                        // come from the clock at that moment.
                                        if (hat == null) {
                                            hat = new Hashtable();
                                            hat.put("@KNDATE",(param==null?format.formatDate(new Date()):(param.getDate()==null?format.formatDate(new Date()):param.getDate())));
                                            hat.put("@KNUSER",(param==null?getCurrentUser():(param.getUser()==null?getCurrentUser():param.getUser())));
                                            hat.put("@SYSTEMDATE",format.formatDate(new Date()));
                                            hat.put("@SYSTEMTIME",format.formatTime(new java.sql.Time(System.currentTimeMillis())));
                                            hat.put("@SYSTEMTIMESTAMP",format.formatTime(new java.sql.Timestamp(System.currentTimeMillis())));
                                            hat.put("@KNBRANCH",(param==null?"":(param.getBranch()==null?"":param.getBranch())));
                                            if (param != null) {
                                                String[] paramNames = param.getParameterNames();
                                                if (paramNames != null) {
                                                    // Each non-null named parameter becomes a variable
                                                    // under its own name. These entries are added after
                                                    // the built-ins, so a parameter that has a
                                                    // built-in's name replaces that built-in's value.
                                                    for (String name : paramNames) {
                                                        Object value = param.getParamByName(name);
                                                        if (value != null) {
                                                            // Time and Timestamp are tested before Date because
                                                            // both extend java.util.Date. In the reverse order
                                                            // they would take the date branch and lose their
                                                            // time part.
                                                            if (value instanceof java.sql.Time) {
                                                                value = format.formatTime((java.sql.Time)value);
                                                            } else if (value instanceof java.sql.Timestamp) {
                                                                value = format.formatTime((java.sql.Timestamp)value);
                                                            } else if (value instanceof java.util.Date) {
                                                                value = format.formatDate((java.util.Date)value);
                                                            }  
                                                            hat.put(name,value.toString());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The cell is rewritten as text even when no variable
                                        // matched, in which case the text stays as ScriptParser
                                        // returns it.
                                        text = (String)ScriptParser.translateVariables(text,hat);
                                        cell.setCellValue(text);
                                    }
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // PARSE_COLUMNS is a comma list of 1-based columns. Every string cell in those columns
        // from the row before the event row down to the last row gets variable substitution.
        String parsersCols = getProperty(map,"PARSE_COLUMNS");
        if (parsersCols != null) {
            int isz;
            Row row;
            Cell cell;
            int rowIdx;
            int colIdx;
            String text;
            Hashtable hat = null;
            String colstr;
            StringTokenizer token = new StringTokenizer(parsersCols,",");
            while (token.hasMoreElements()) {
                colstr = token.nextToken().trim();
                if (colstr.length() > 0) {
                    // The number is parsed outside the try, so a non-numeric token makes
                    // finishWriting throw and skips the template pass.
                    colIdx = Integer.parseInt(colstr);
                    colIdx--;
                    rowIdx = event.getRow();
                    isz = sheet.getLastRowNum();
                    // The scan starts one row above the event row. For example, event row 5 with
                    // last row 20 checks rows 4 through 20, and null rows are skipped.
                    for (int i=rowIdx-1; i<=isz; i++) {
                        try {
                            row = sheet.getRow(i);
                            cell = (row==null?null:row.getCell((short)colIdx));
                            if (cell != null && cell.getCellType() == Cell.CELL_TYPE_STRING) {
                                text = cell.getStringCellValue();
                                if (text != null && text.trim().length() > 0) {
                                    // Holds the same variables as the row:col pass, but in its own
                                    // local table, built on the first templated cell found in any
                                    // listed column.
                                    if (hat == null) {
                                        hat = new Hashtable();
                                        hat.put("@KNDATE",(param==null?format.formatDate(new Date()):(param.getDate()==null?format.formatDate(new Date()):param.getDate())));
                                        hat.put("@KNUSER",(param==null?getCurrentUser():(param.getUser()==null?getCurrentUser():param.getUser())));
                                        hat.put("@SYSTEMDATE",format.formatDate(new Date()));
                                        hat.put("@SYSTEMTIME",format.formatTime(new java.sql.Time(System.currentTimeMillis())));
                                        hat.put("@SYSTEMTIMESTAMP",format.formatTime(new java.sql.Timestamp(System.currentTimeMillis())));
                                        hat.put("@KNBRANCH",(param==null?"":(param.getBranch()==null?"":param.getBranch())));
                                        if (param != null) {
                                            String[] paramNames = param.getParameterNames();
                                            if (paramNames != null) {
                                                for (String name : paramNames) {
                                                    Object value = param.getParamByName(name);
                                                    if (value != null) {
                                                        if (value instanceof java.sql.Time) {
                                                            value = format.formatTime((java.sql.Time)value);
                                                        } else if (value instanceof java.sql.Timestamp) {
                                                            value = format.formatTime((java.sql.Timestamp)value);
                                                        } else if (value instanceof java.util.Date) {
                                                            value = format.formatDate((java.util.Date)value);
                                                        }  
                                                        hat.put(name,value.toString());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    text = (String)ScriptParser.translateVariables(text,hat);
                                    cell.setCellValue(text);
                                }
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // TEMPLATE_ROW_COLUMNS holds 1-based "row:col" pairs whose existing cells are emptied at
        // the very end. Errors for an entry are silently ignored.
        String tempcols = getProperty(map,"TEMPLATE_ROW_COLUMNS");
        if (tempcols != null) {
            Row row;
            Cell cell;
            int rowIdx;
            int colIdx;
            String row_colstr;
            String rowstr;
            String colstr;
            int idx;
            StringTokenizer token = new StringTokenizer(tempcols,",");
            while (token.hasMoreElements()) {
                row_colstr = token.nextToken().trim();
                if (row_colstr.length() > 0) {
                    idx = row_colstr.indexOf(":");
                    if (idx > 0) {
                        rowstr = row_colstr.substring(0,idx);
                        colstr = row_colstr.substring(idx+1);
                        if (rowstr.length() > 0 && colstr.length() > 0) {
                            try {
                                rowIdx = Integer.parseInt(rowstr);
                                colIdx = Integer.parseInt(colstr);
                                rowIdx--;
                                colIdx--;
                                row = sheet.getRow(rowIdx);
                                if (row != null) {
                                    cell = row.getCell((short)colIdx);
                                    // Replaces only the content with an empty string. The cell and
                                    // its style stay.
                                    if (cell != null) cell.setCellValue("");
                                }
                            } catch(Exception ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    // Looks the key up in the writer properties first, then in the item element's properties.
    private String getProperty(Map map,String key) {
        String result = null;
        if (map != null) {
            result = (String)map.get(key);
            if (result == null) {
                // The map can hold an ItemElement under the key "ItemElement", and its properties
                // serve as a fallback. The result is null when the map is null or the key is
                // absent from both. A non-String value makes the cast throw.
                ItemElement item = (ItemElement)map.get("ItemElement");
                if (item != null) {
                    Map prop = item.getProperties();
                    if (prop != null) {
                        result = (String)prop.get(key);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs after each record's row is written, with the event row pointing at that record's first
     * row. For an existing row it fills sequence and verify columns, then applies borders and
     * wrapping. When DATA_ROWS is more than one, it fills slip cells, borders the extra rows, and
     * moves the event row to the record's last row.
     */
    public void notifyAfterData(WriterEvent event) {
        seqno++;
        ExcelWriter writer = (ExcelWriter)event.getOwner();
        Workbook wb = (Workbook)event.getWorkbook();
        Sheet sheet = (Sheet)event.getWorksheet();
        int rowIdx = event.getRow();
        Row row = sheet.getRow(rowIdx);
        int skiprows = 0;
        String skiprowstr = getProperty(writer.getProperties(),"DATA_ROWS");
        if (skiprowstr != null) {
            // skiprows is the number of extra rows beyond the first. DATA_ROWS 3 gives 2,
            // DATA_ROWS 1 gives 0, and an absent or invalid value leaves 0.
            try {skiprows = Integer.parseInt(skiprowstr); skiprows--;} catch(Exception e){}
        }
        Map map = writer.getProperties();
        // Collects, in sorted order, the 0-based columns that got a border on the record row. The
        // extra rows then repeat those borders.
        TreeMap tree = new TreeMap();
        if (row != null) {
            // SEQUENCE_COLUMNS is a comma list of 1-based columns. Tokens are not trimmed, so " 2"
            // fails parsing and is only printed.
            String seqcols = getProperty(map,"SEQUENCE_COLUMNS");
            if (seqcols != null) {
                String colstr;
                StringTokenizer token = new StringTokenizer(seqcols,",");
                while (token.hasMoreElements()) {
                    colstr = token.nextToken();
                    try {
                        int col = Integer.parseInt(colstr);
                        col--;
                        Cell cell = row.createCell((short)col);
                        if (cell != null) cell.setCellValue(seqno);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // For each 1-based column N in VERIFY_COLUMNS, VERIFIER_COLUMN_N names a ResultSet
            // column. Its value V selects the text VERIFY_COLUMN_N_CASE_V. For example, a STATUS
            // value "A" for column 3 reads VERIFY_COLUMN_3_CASE_A. The keys use the raw token,
            // while the cell uses the decremented index.
            String verifycols = getProperty(map,"VERIFY_COLUMNS");
            if (verifycols != null) {
                String colstr;
                StringTokenizer token = new StringTokenizer(verifycols,",");
                while (token.hasMoreElements()) {
                    colstr = token.nextToken();
                    if (colstr != null && colstr.trim().length() > 0) {
                        try {
                            int colno = Integer.parseInt(colstr);
                            colno--;
                            String verifier = getProperty(map,"VERIFIER_COLUMN_"+colstr);
                            // Only runs when the event source is a ResultSet. A null value in the
                            // verifier column writes nothing.
                            if (verifier != null && verifier.trim().length() > 0 && event.getSource() instanceof ResultSet) {
                                ResultSet rs = (ResultSet)event.getSource();
                                String validator = rs.getString(verifier);
                                if (validator != null) {
                                    String text = getProperty(map,"VERIFY_COLUMN_"+colstr+"_CASE_"+validator);
                                    if (text != null) {
                                        boolean foundflag = false;
                                        Cell cell = row.getCell((short)colno);
                                        if (cell == null) cell = row.createCell((short)colno);
                                        // Text containing "@CELL(r:c)" copies the rich text and
                                        // style of the 1-based cell r:c. For example, "@CELL(2:4)"
                                        // copies from row index 1, column index 3. Only a string
                                        // cell with a non-null value counts as found.
                                        int idx = text.indexOf("@CELL(");
                                        if (idx >= 0) {
                                            String row_colstr = text.substring(idx+6);
                                            idx = row_colstr.indexOf(")");
                                            if (idx >= 0) {
                                                row_colstr = row_colstr.substring(0,idx);
                                                idx = row_colstr.indexOf(":");
                                                if (idx >= 0) {
                                                    String rstr = row_colstr.substring(0,idx);
                                                    String cstr = row_colstr.substring(idx+1);
                                                    if (rstr.length() > 0 && cstr.length() > 0) {
                                                        try {
                                                            int rowIx = Integer.parseInt(rstr);
                                                            int colIx = Integer.parseInt(cstr);
                                                            rowIx--;
                                                            colIx--;
                                                            Row trow = sheet.getRow(rowIx);
                                                            if (trow != null) {
                                                                Cell tcell = trow.getCell((short)colIx);
                                                                if (tcell != null && tcell.getCellType() == Cell.CELL_TYPE_STRING) {
                                                                    RichTextString value = tcell.getRichStringCellValue();
                                                                    if (value != null) {
                                                                        cell.setCellValue(value);
                                                                        cell.setCellStyle(tcell.getCellStyle());
                                                                        foundflag = true;
                                                                    }
                                                                }
                                                            }
                                                        } catch(Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // If nothing was copied, each variable in the text is read
                                        // from the ResultSet by column name. A SQL NULL becomes
                                        // "null" through string concatenation. Without variables,
                                        // the text is written unchanged.
                                        if (!foundflag) {
                                            String[] vars = ScriptParser.getVariables(text);
                                            if (vars != null) {
                                                Hashtable transientVar = new Hashtable();
                                                for (int k=0; k<vars.length; k++) {
                                                    transientVar.put(vars[k],""+rs.getString(vars[k]));
                                                }
                                                text = (String)ScriptParser.translateVariables(text,transientVar);
                                            }
                                            cell.setCellValue(text);
                                        }
                                    }
                                }
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // WRAP_COLUMNS is compared with 0-based indexes, both in the border loop and in the
            // later loop, which does not subtract one.
            String wrapText = getProperty(map,"WRAP_COLUMNS");
            if (wrapText == null) wrapText = "";
            Hashtable wmap = new Hashtable();
            // The loop runs from index 0 to one past the row's last cell number. The
            // BORDER_COLUMN_j keys it reads are 0-based, unlike the 1-based lists above.
            int colno = row.getLastCellNum()+1;
            String borderStyle;
            Cell cell;
            CellStyle oldcs;
            CellStyle cs;
            short border;
            for (int j=0; j<colno; j++) {
                borderStyle = getProperty(map,"BORDER_COLUMN_"+j);
                if (borderStyle != null && borderStyle.trim().length() > 0) {
                    tree.put(new Integer(j),new Integer(j));
                    oldcs = null;
                    cell = row.getCell((short)j);
                    if (cell == null)
                        cell = row.createCell((short)j);
                    else
                        oldcs = cell.getCellStyle();
                    // Each bordered cell gets a new style. The old cell's data format is copied
                    // onto it, so number and date formats stay after the border is added.
                    cs = writer.createCellStyle(wb,sheet,cell,borderStyle,true);
                    border = ExcelWriter.parseBorderStyle(borderStyle);
                    cs.setBorderLeft(border);
                    cs.setBorderRight(border);
                    cs.setBorderTop(border);
                    // A bottom border is set only when the record takes a single row. Multi-row
                    // records get it on their last extra row, and a multi-row record shows no
                    // inner bottom line.
                    if (skiprows <= 0) cs.setBorderBottom(border);
                    if (util.isInset(""+j,wrapText)) {
                        cs.setWrapText(true);
                        // Records columns already wrapped through their border style, so the next
                        // loop does not replace that style with a plain wrap style.
                        wmap.put(""+j,cs);
                    }
                    if (oldcs != null) cs.setDataFormat(oldcs.getDataFormat());
                    cell.setCellStyle(cs);
                }
            }
            // Wrap columns without a border style get a separate wrap style, applied to existing
            // cells only. Bad tokens are ignored.
            StringTokenizer token = new StringTokenizer(wrapText,",");
            while (token.hasMoreElements()) {
                String colstr = token.nextToken();
                if (wmap.get(colstr) == null) {
                    try {
                        int col = Integer.parseInt(colstr);
                        cell = row.getCell((short)col);
                        if (cell != null) {
                            cs = writer.createCellStyle(wb,sheet,cell,"wraptext",true);
                            cs.setWrapText(true);
                            cell.setCellStyle(cs);
                        }
                    } catch(Exception ex) {
                    }
                }
            }
            wmap.clear();
        }
        if (skiprows > 0) {
            // SLIP_ROW_COLUMNS entries are "offset:col". The offset is added to the record row
            // without subtracting one, while col is 1-based. For example, "1:3" on record row 10
            // writes row 11, column index 2. The text comes from SLIP_ROW_COLUMN_<entry>, with
            // ResultSet variables filled in.
            String slipcols = getProperty(map,"SLIP_ROW_COLUMNS");
            if (slipcols != null) {
                String row_colstr;
                String text;
                int idx;
                String rowstr;
                String colstr;
                StringTokenizer token = new StringTokenizer(slipcols,",");
                while (token.hasMoreElements()) {
                    row_colstr = token.nextToken().trim();
                    if (row_colstr.length() > 0) {
                        text = getProperty(map,"SLIP_ROW_COLUMN_"+row_colstr);
                        if (text != null) {
                            idx = row_colstr.indexOf(":");
                            if (idx > 0) {
                                rowstr = row_colstr.substring(0,idx);
                                colstr = row_colstr.substring(idx+1);
                                if (rowstr.length() > 0 && colstr.length() > 0) {
                                    if (event.getSource() instanceof ResultSet) {
                                        ResultSet rs = (ResultSet)event.getSource();
                                        try {
                                            String[] vars = ScriptParser.getVariables(text);
                                            if (vars != null) {
                                                Hashtable transientVar = new Hashtable();
                                                for (int k=0; k<vars.length; k++) {
                                                    transientVar.put(vars[k],""+rs.getString(vars[k]));
                                                }
                                                text = (String)ScriptParser.translateVariables(text,transientVar);
                                            }
                                            int rowIx = Integer.parseInt(rowstr);
                                            int colIx = Integer.parseInt(colstr);
                                            colIx--;
                                            Row sliprow = sheet.getRow(rowIdx+rowIx);
                                            if (sliprow == null) sliprow = sheet.createRow(rowIdx+rowIx);
                                            Cell slipcell = sliprow.getCell((short)colIx);
                                            if (slipcell == null) slipcell = sliprow.createCell((short)colIx);
                                            // Any failure, such as an unknown column or a bad
                                            // number, is silently dropped for that entry.
                                            slipcell.setCellValue(text);
                                        } catch(Exception ex){}
                                    }
                                }
                            }
                        }
                    }
                }
            }
            String borderStyle;
            Cell skipcell;
            CellStyle cs;
            short border;
            // Each extra row k from 1 to skiprows repeats the left and right borders of every
            // column collected in tree. The bottom border goes only on the last extra row, so the
            // block looks like one framed cell. With skiprows 2 on row 10, rows 11 and 12 are
            // styled, and only row 12 gets the bottom border.
            for (int k=1; k<=skiprows; k++) {
                Row skiprow = sheet.getRow(rowIdx+k);
                if (skiprow == null) skiprow = sheet.createRow(rowIdx+k);
                Iterator it = tree.keySet().iterator();
                while (it.hasNext()) {
                    Integer col = (Integer)it.next();
                    borderStyle = getProperty(map,"BORDER_COLUMN_"+col.intValue());
                    if (borderStyle != null && borderStyle.trim().length() > 0) {
                        skipcell = skiprow.getCell(col.shortValue());
                        if (skipcell == null) {
                            skipcell = skiprow.createCell(col.shortValue());
                        }
                        cs = writer.createCellStyle(wb,sheet,skipcell,borderStyle,true);
                        border = ExcelWriter.parseBorderStyle(borderStyle);
                        cs.setBorderLeft(border);
                        cs.setBorderRight(border);
                        if (k == skiprows) cs.setBorderBottom(border);
                        skipcell.setCellStyle(cs);
                    }
                }
            }
            // Moves the event row to the record's last row. For example, row 10 with DATA_ROWS 3
            // becomes 12, so the writer continues after the block.
            event.setRow(rowIdx+skiprows);
        }
        tree.clear();
    }

    /**
     * Runs before each record's row is written. For multi-row records it first opens space for the
     * record, then fills DIRECT_ROW_COLUMNS cells from the current ResultSet row.
     */
    public void notifyBeforeData(WriterEvent event) {
        ExcelWriter writer = (ExcelWriter)event.getOwner();
        Sheet sheet = (Sheet)event.getWorksheet();
        Map map = writer.getProperties();
        int skiprows = 0;
        String skiprowstr = getProperty(writer.getProperties(),"DATA_ROWS");
        if (skiprowstr != null) {
            try {skiprows = Integer.parseInt(skiprowstr);} catch(Exception e){}
        }
        // When DATA_ROWS is more than 0, every record except the first after startWriting moves
        // the rows from the current row to the last row down by DATA_ROWS. For example, DATA_ROWS
        // 3 with current row 12 and last row 20 moves rows 12–20 to 15–23. The first record writes
        // into rows already present.
        if (skiprows > 0)  {
            int rowIdx = event.getRow();
            int lastRow = sheet.getLastRowNum();
            if (!onceflag && rowIdx <= lastRow) sheet.shiftRows(rowIdx,lastRow,skiprows);
            onceflag = false;
        }
        // DIRECT_ROW_COLUMNS holds absolute 1-based "row:col" pairs. Each uses the text in
        // DIRECT_ROW_COLUMN_<entry>. The cell is rewritten for every record, so the last record
        // processed sets its final value.
        String directs = getProperty(map,"DIRECT_ROW_COLUMNS");
        if (directs != null) {
            String row_colstr;
            String text;
            int idx;
            String rowstr;
            String colstr;
            StringTokenizer token = new StringTokenizer(directs,",");
            while (token.hasMoreElements()) {
                row_colstr = token.nextToken().trim();
                if (row_colstr.length() > 0) {
                    text = getProperty(map,"DIRECT_ROW_COLUMN_"+row_colstr);
                    if (text != null && event.getSource() instanceof ResultSet) {
                        ResultSet rs = (ResultSet)event.getSource();
                        idx = row_colstr.indexOf(":");
                        if (idx > 0) {
                            ResultSetMetaData met = null;
                            // If metadata cannot be read, met stays null. The variables then keep
                            // their plain getString values with no type-based formatting.
                            try {met = rs.getMetaData();} catch(Exception e){}
                            rowstr = row_colstr.substring(0,idx);
                            colstr = row_colstr.substring(idx+1);
                            if (rowstr.length() > 0 && colstr.length() > 0) {
                                try {
                                    int rowIdx = Integer.parseInt(rowstr);
                                    int colIdx = Integer.parseInt(colstr);
                                    rowIdx--;
                                    colIdx--;
                                    Row row = sheet.getRow(rowIdx);
                                    if (row == null) row = sheet.createRow(rowIdx);
                                    Cell cell = row.getCell((short)colIdx);
                                    if (cell == null) cell = row.createCell((short)colIdx);
                                    String[] vars = ScriptParser.getVariables(text);
                                    if (vars != null) {
                                        Hashtable transientVar = new Hashtable();
                                        for (int k=0; k<vars.length; k++) {
                                            // The plain string value is stored first. It stays
                                            // unless the column's SQL type below gives a formatted
                                            // replacement, and a SQL NULL stays as "null".
                                            transientVar.put(vars[k],""+rs.getString(vars[k]));
                                            if (met != null) {
                                                // The picture is read again for each variable.
                                                // DIRECT_ROW_COLUMN_PICTURE_<entry> applies to all
                                                // variables of the entry, and a missing picture
                                                // takes the default for that column's SQL type.
                                                String picture = getProperty(map,"DIRECT_ROW_COLUMN_PICTURE_"+row_colstr);
                                                int isz = met.getColumnCount();
                                                for (int i=1; i<=isz; i++) {
                                                    String colname = met.getColumnName(i);
                                                    // Variable names must equal the metadata column
                                                    // names exactly. Column types not listed keep the
                                                    // getString text.
                                                    if (colname.equals(vars[k])) {
                                                        int coltype = met.getColumnType(i);
                                                        switch (coltype) {
                                                            case Types.TINYINT:
                                                            case Types.BIGINT:
                                                            case Types.INTEGER:
                                                            case Types.SMALLINT:
                                                                if (picture == null) picture = "#,##0";
                                                                BigDecimal aint = rs.getBigDecimal(vars[k]);
                                                                if (aint != null)
                                                                transientVar.put(vars[k],format.formatDecimal(aint,picture));
                                                                break;
                                                            case Types.NUMERIC:
                                                            case Types.DECIMAL:
                                                            case Types.FLOAT:
                                                            case Types.REAL:
                                                            case Types.DOUBLE:
                                                                if (picture == null) picture = "#,##0.00";
                                                                BigDecimal abig = rs.getBigDecimal(vars[k]);
                                                                if (abig != null)
                                                                transientVar.put(vars[k],format.formatDecimal(abig,picture));
                                                                break;
                                                            case Types.DATE:
                                                                if (picture == null) picture = "dd/MM/yyyy";
                                                                java.sql.Date adate = rs.getDate(vars[k]);
                                                                if (adate != null)
                                                                transientVar.put(vars[k],format.formatDate(adate,picture));
                                                                break;
                                                            case Types.TIME:
                                                                if (picture == null) picture = "HH:mm:ss";
                                                                Time atime = rs.getTime(vars[k]);
                                                                if (atime != null) transientVar.put(vars[k],format.formatTime(atime,picture));
                                                                break;
                                                            case Types.TIMESTAMP:
                                                                if (picture == null) picture = "dd/MM/yyyy HH:mm:ss";
                                                                Timestamp astamp = rs.getTimestamp(vars[k]);
                                                                // Timestamps go through formatDate with the picture,
                                                                // so the default pattern shows both date and time.
                                                                if (astamp != null) transientVar.put(vars[k],format.formatDate(astamp,picture));
                                                                break;
                                                        }
                                                        // Stops the metadata scan at the first column whose
                                                        // name matches.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        text = (String)ScriptParser.translateVariables(text,transientVar);
                                    }
                                    cell.setCellValue(text);
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs for each exported cell. When util.isInset finds the cell's column in SUMMARY_COLUMNS
     * and the value is a Number, it adds the value to varhat under the column number as a string.
     * finishWriting later uses that number as a 0-based cell index.
     */
    public void notifyExport(ExportEvent event) {
        ExportExpress export = (ExportExpress)event.getOwner();
        String sumcols = getProperty(export.getProperties(),"SUMMARY_COLUMNS");
        if (sumcols != null) {
            boolean valid = util.isInset(""+event.getColumn(),sumcols);
            if (valid) {
                TbData data = (TbData)event.getSource();
                Object value = data.getValue();
                if (value instanceof Number) {
                    BigDecimal big = null;
                    if (value instanceof BigDecimal) {
                        big = (BigDecimal)value;
                    } else {
                        // Numbers other than BigDecimal are converted through their string form,
                        // so Integer 5 becomes 5. A Double NaN or infinity gives a string
                        // BigDecimal rejects, and the constructor throws NumberFormatException.
                        big = new BigDecimal(value.toString());
                    }
                    // On the first summed value this instance ever sees, it clears the totals left
                    // in the shared static table. Later values add onto the running sum.
                    if (firstflag) {
                        firstflag = false;
                        varhat.clear();
                    }
                    BigDecimal sval = (BigDecimal)varhat.get(""+event.getColumn());
                    // A column with no total yet starts from zero. For example, values 5 and 7 in
                    // column 3 leave varhat["3"] = 12.
                    if (sval == null) sval = new BigDecimal(0);
                    sval = sval.add(big);
                    varhat.put(""+event.getColumn(),sval);
                }
            }
        }
    }

    /**
     * Called at the start of writing. It restarts sequence numbering at 1 for the first record and
     * re-arms the skip of the first row shift. The column totals and firstflag are left as they
     * are.
     */
    public void startWriting(WriterEvent event) {
        seqno = 0;
        onceflag = true;
    }
}
