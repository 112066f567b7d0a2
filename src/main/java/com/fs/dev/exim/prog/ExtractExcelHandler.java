/*
 * Rewrites cells of a spreadsheet import using column lists from properties: a reader pass records
 * dates, and an import pass applies them. notifyRead turns cells in DATECOLUMNS into Date values
 * and stores each one in the shared tmap, keyed by data row. notifyImport fills ASSIGNCOLUMNS with
 * the latest recorded date above the row. It also splits a code in parentheses out of
 * EXTRACTCOLUMNS values and copies that code into ATTENDCOLUMNS. The code travels through the
 * fundcode field, so within a row the extract column must be handled before the attend column.
 */
package com.fs.dev.exim.prog;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportExpress;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.ReaderEvent;
import com.fs.dev.exim.ReaderHandler;
import com.fs.dev.exim.ReaderListener;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.util.ItemElement;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFCell;

public class ExtractExcelHandler implements ImportListener, ReaderListener
{
    /**
     * Code taken from the latest extract column. It is reset to null at each extract column, so an
     * attend column handled after a failed extract gets null.
     */
    private String fundcode = null;
    private BeanUtility util = new BeanUtility();
    /**
     * Static, so every instance shares it: maps data row number to date value, iterated in
     * ascending key order. notifyRead fills it and notifyImport reads it.
     */
    private static Map tmap = new TreeMap();
    /**
     * Per instance; makes the first date this instance stores clear tmap, dropping dates left from
     * an earlier read.
     */
    private boolean firstflag = true;

    public void notifyImport(ImportEvent event)
    {
        ImportExpress ime = (ImportExpress)event.getOwner();
        String ascols = null;
        String excols = null;
        String atcols = null;

        Map map = ime.getProperties();

        // Each column list comes from the importer's properties, with the item properties as
        // fallback only when the importer map has no value for that key; a null importer map
        // leaves all three lists null.
        if (map != null)
        {
            ascols = (String)map.get("ASSIGNCOLUMNS");
            excols = (String)map.get("EXTRACTCOLUMNS");
            atcols = (String)map.get("ATTENDCOLUMNS");

            if (ascols == null)
            {
                ItemElement item = (ItemElement)map.get("ItemElement");

                if (item != null)
                {
                    Map prop = item.getProperties();

                    if (prop != null)
                    {
                        ascols = (String)prop.get("ASSIGNCOLUMNS");
                    }
                }
            }

            if (excols == null)
            {
                ItemElement item = (ItemElement)map.get("ItemElement");

                if (item != null)
                {
                    Map prop = item.getProperties();

                    if (prop != null)
                    {
                        excols = (String)prop.get("EXTRACTCOLUMNS");
                    }
                }
            }

            if (atcols == null)
            {
                ItemElement item = (ItemElement)map.get("ItemElement");

                if (item != null)
                {
                    Map prop = item.getProperties();

                    if (prop != null)
                    {
                        atcols = (String)prop.get("ATTENDCOLUMNS");
                    }
                }
            }
        }

        if (ascols != null)
        {
            boolean valid = util.isInset(event.getColumn() + "", ascols);

            if (valid)
            {
                TbData data = (TbData)event.getSource();
                Object value = null;

                // Keys iterate in ascending order, so value ends as the date with the largest key
                // below the row. With dates stored at rows 1 and 5, rows 2 to 5 get the row 1 date
                // and rows 6 onward get the row 5 date. Rows at or before the first key keep their
                // own value.
                Iterator it = tmap.keySet().iterator();

                while (it.hasNext())
                {
                    Integer i = (Integer)it.next();

                    if (event.getRow() > i.intValue())
                    {
                        value = tmap.get(i);
                    }
                }

                if (value != null)
                {
                    data.setValue(value);
                }
            }
        }

        if (excols != null)
        {
            boolean valid = util.isInset(event.getColumn() + "", excols);

            if (valid)
            {
                TbData data = (TbData)event.getSource();

                fundcode = null;

                String name = data.getValue() == null ? "" : data.getValue().toString();

                name = name.trim();

                // "Fund Name (ABC)" gives the code "ABC" and leaves "Fund Name " with its trailing
                // space as the value. Without a ")" after the first character, preceded by a "(",
                // the row is cancelled.
                int lx = name.lastIndexOf(")");

                if (lx > 0)
                {
                    int sx = name.lastIndexOf("(");

                    if (sx >= 0 && sx < lx)
                    {
                        fundcode = name.substring(sx + 1, lx);
                        data.setValue(name.substring(0, sx));
                    }
                }

                if (fundcode == null)
                {
                    event.setCancel(true);
                }
            }
        }

        if (atcols != null)
        {
            boolean valid = util.isInset(event.getColumn() + "", atcols);

            if (valid)
            {
                TbData data = (TbData)event.getSource();

                // Sets null when this row's extract step found no code or has not yet run for the
                // row.
                data.setValue(fundcode);
            }
        }
    }
    
    public void notifyRead(ReaderEvent event)
    {
        ReaderHandler reader = (ReaderHandler)event.getSource();
        String datecols = null;

        Map map = reader.getProperties();

        if (map != null)
        {
            datecols = (String)map.get("DATECOLUMNS");

            if (datecols == null)
            {
                ItemElement item = (ItemElement)map.get("ItemElement");

                if (item != null)
                {
                    Map prop = item.getProperties();

                    if (prop != null)
                    {
                        datecols = (String)prop.get("DATECOLUMNS");
                    }
                }
            }
        }

        // Columns are matched as text: column 3 is checked as "3" against the DATECOLUMNS list
        // through isInset.
        if (datecols != null)
        {
            boolean valid = util.isInset(event.getColumn() + "", datecols);

            if (valid)
            {
                HSSFCell cell = (HSSFCell)event.getDatas();

                if (cell != null)
                {
                    int cellType = cell.getCellType();

                    // string cells hold no date value
                    if (cellType != HSSFCell.CELL_TYPE_STRING)
                    {
                        Date date = cell.getDateCellValue();

                        if (date != null)
                        {
                            // Date.getYear returns the year minus 1900, so only dates in years
                            // after 1900 are taken.
                            if (date.getYear() > 0)
                            {
                                event.setValues(date);

                                // Header rows are not stored, and keys are data row numbers: with
                                // 2 header rows, reader row 3 is stored under key 1.
                                if (event.getRow() > reader.getHeaderRows())
                                {
                                    if (firstflag)
                                    {
                                        firstflag = false;
                                        tmap.clear();
                                    }

                                    tmap.put(new Integer(event.getRow() - reader.getHeaderRows()), event.getValues());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
