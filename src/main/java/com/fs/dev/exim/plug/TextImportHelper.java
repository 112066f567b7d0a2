/*
 * Rewrites and validates one field of an imported text row for each event it is given. The rules
 * come from the properties of the ItemElement held by the owning import, and each rule is keyed by
 * a 1-based column number. The CONDITION_COLUMNS pass may replace the field's value with another
 * field from the same row. The VALIDATE_COLUMNS pass then checks the value against a configured
 * set and against an SQL lookup. A failed check does not throw: it sets a BeanException on the
 * event and returns.
 */
package com.fs.dev.exim.plug;

import com.fs.bean.BeanException;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.ImportConcrete;
import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.util.ItemElement;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class TextImportHelper implements ImportListener {

    private BeanUtility util = new BeanUtility();

    /**
     * Lookup sets keyed by the SQL text and kept by this import's instance. Each query runs once,
     * and its first-column values are reused for every later row.
     */
    private Map<String, Map> rsmap = new HashMap<String, Map>();

    public TextImportHelper() {
    }

    public void notifyImport(ImportEvent event) {
        // The owner supplies the ItemElement, the skip count, the file name and the connection
        // used below, while getDatas carries the whole row already split into fields.
        ImportConcrete ime = (ImportConcrete) event.getOwner();
        String[] fields = (String[]) event.getDatas();
        ItemElement item = (ItemElement) ime.getProperties().get("ItemElement");

        // A missing property map is replaced by an empty one, so neither pass finds a column list
        // and the event is left alone.
        Map prop = item.getProperties();
        if (prop == null)
            prop = new HashMap();

        TbData data = (TbData) event.getSource();

        // With no target data there is nothing to rewrite or check, so both passes are skipped.
        if (data == null)
            return;

        String rowcols = (String) prop.get("CONDITION_COLUMNS");
        if (rowcols != null) {
            StringTokenizer token = new StringTokenizer(rowcols, ",");
            while (token.hasMoreElements()) {
                String colstr = token.nextToken();
                int col = Integer.parseInt(colstr);

                // Configured numbers are 1-based and the event column is 0-based: with
                // CONDITION_COLUMNS "2,4", event column 1 matches col 2. Every listed number must
                // parse as an int, or parseInt throws.
                if (col == event.getColumn() + 1) {
                    String datacol = (String) prop.get("CONDITION_DATASET_COLUMN_" + col);

                    if (datacol != null && data.getValue() != null) {
                        // If the current value is in the configured set, it is replaced by the
                        // field named in VALID_CONDITION_COLUMN_n; otherwise
                        // INVALID_CONDITION_COLUMN_n is used. If the chosen setting is absent, the
                        // value stays as it is.
                        if (util.isInset(data.getValue().toString(), datacol, true)) {
                            String validcol = (String) prop.get("VALID_CONDITION_COLUMN_" + col);

                            if (validcol != null) {
                                int fieldIndex = Integer.parseInt(validcol);
                                // The field setting is also 1-based, so a setting of "5" reads
                                // fields[4] of the row.
                                String text = fields[fieldIndex - 1];

                                if (text != null)
                                    data.setValue(text);
                            }
                        } else {
                            String invalidcol = (String) prop.get("INVALID_CONDITION_COLUMN_" + col);

                            if (invalidcol != null) {
                                int fieldIndex = Integer.parseInt(invalidcol);
                                String text = fields[fieldIndex - 1];

                                if (text != null)
                                    data.setValue(text);
                            }
                        }
                    }
                }
            }
        }

        String rowcols1 = (String) prop.get("VALIDATE_COLUMNS");

        if (rowcols1 != null) {
            StringTokenizer token = new StringTokenizer(rowcols1, ",");
            while (token.hasMoreElements()) {
                String colstr = token.nextToken();
                int col = Integer.parseInt(colstr);

                if (col == event.getColumn() + 1) {
                    String datacol = (String) prop.get("VALIDATE_DATASET_COLUMN_" + col);

                    if (datacol != null) {
                        // A null value fails a column that has a required set. The reported row
                        // adds 1 and the import's skip count, so row 0 with one skipped line is
                        // reported as row 2.
                        if (data.getValue() == null) {
                            event.setThrowable(new BeanException("Invalid data column #" + col, -92013, new String[] { "" + (event.getColumn() + 1),
                                    "" + (event.getRow() + 1 + ime.getSkip()), ime.getFileName() }));
                            return;
                        }

                        if (util.isInset(data.getValue().toString(), datacol, true) == false) {
                            event.setThrowable(new BeanException("Invalid data column #" + col, -92013, new String[] { "" + (event.getColumn() + 1),
                                    "" + (event.getRow() + 1 + ime.getSkip()), ime.getFileName() }));
                            return;
                        }
                    }

                    String sql = (String) prop.get("VALIDATE_SQL_COLUMN_" + col);

                    // The SQL lookup runs only for a non-blank query and a non-null value, and
                    // only after the set check above has passed.
                    if (sql != null && sql.trim().length() > 0 && data.getValue() != null) {
                        Map hat = rsmap.get(sql);
                        // On first use of this query text, every non-null first-column value is
                        // loaded into a set. An empty result makes every later value fail.
                        if (hat == null) {
                            hat = new HashMap();
                            ResultSet rs = null;

                            try {
                                KnSQL knsql = new KnSQL(this);
                                knsql.append(sql);

                                rs = knsql.executeQuery(ime.getConnection());

                                while (rs.next()) {
                                    String key = rs.getString(1);
                                    if (key != null)
                                        hat.put(key, key);
                                }
                                // The set is cached only after a complete read, so a failed query
                                // is tried again on the next row instead of leaving an empty
                                // entry.
                                rsmap.put(sql, hat);
                            } catch (Exception ex) {
                                // A query failure becomes the event's error and stops checking
                                // this field.
                                event.setThrowable(ex);
                                return;
                            } finally {
                                // Closing the result set and then its statement in finally
                                // releases both whether the read succeeded or failed; errors from
                                // closing are ignored.
                                if (rs != null) {
                                    try {
                                        Statement st = rs.getStatement();
                                        rs.close();
                                        if (st != null)
                                            st.close();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                        }

                        // Matching uses the exact text of the value's toString.
                        if (hat.get(data.getValue().toString()) == null) {
                            event.setThrowable(new BeanException("Invalid data column #" + col, -92013, new String[] { "" + (event.getColumn() + 1),
                                    "" + (event.getRow() + 1 + ime.getSkip()), ime.getFileName() }));
                            return;
                        }
                    }
                }
            }
        }
    }
}
