/*
 * Writes an optional header line when an export starts and an optional footer line when it
 * finishes, to the Writer carried by the event. Both methods take the same steps. Each reads its
 * template from ADDON_TEXT_HEADER or ADDON_TEXT_FOOTER and builds a table of variables from the
 * export's Parameter and the current clock. It then expands the template with ScriptParser and
 * appends the platform line separator. A blank template, or one that expands to blank text, writes
 * nothing.
 */
package com.fs.dev.exim.plug;

import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.ScriptParser;
import com.fs.dev.exim.ExportConcrete;
import com.fs.dev.exim.WriterAdapter;
import com.fs.dev.exim.WriterEvent;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.Parameter;

import java.io.Writer;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class TextWriterHelper extends WriterAdapter {

    /**
     * The platform line separator is read once when the class loads, and every header or footer
     * written ends with it.
     */
    private static String LF = System.getProperty("line.separator");

    BeanFormat format = new BeanFormat();

    public TextWriterHelper() {
    }

    public static String getCurrentUser() {
        return System.getProperty("user.name");
    }

    /**
     * Looks in the given map first and falls back to the properties of the ItemElement stored in
     * it only when the key is missing. Returns null when neither has the key or the map is null.
     */
    private String getProperty(Map map, String key) {
        String result = null;

        if (map != null) {
            result = (String) map.get(key);
            if (result == null) {
                ItemElement item = (ItemElement) map.get("ItemElement");
                if (item != null) {
                    Map prop = item.getProperties();
                    if (prop != null) {
                        result = (String) prop.get(key);
                    }
                }
            }
        }

        return result;
    }

    public void finishWriting(WriterEvent event) {
        try {
            ExportConcrete exporter = (ExportConcrete) event.getOwner();
            Map map = exporter.getProperties();
            Parameter param = (Parameter) exporter.getProperties().get("Parameter");

            String text = getProperty(map, "ADDON_TEXT_FOOTER");

            if (text != null && text.trim().length() > 0) {
                String datepicture = getProperty(map, "ADDON_DATE_PICTURE");
                String timestamppicture = getProperty(map, "ADDON_TIMESTAMP_PICTURE");
                // A blank or missing picture falls back to day/month/year, and for timestamps to
                // the same followed by 24-hour time.
                if (datepicture == null || datepicture.trim().length() <= 0)
                    datepicture = "dd/MM/yyyy";
                if (timestamppicture == null || timestamppicture.trim().length() <= 0)
                    timestamppicture = "dd/MM/yyyy HH:mm:ss";

                Hashtable hat = new Hashtable();
                // @KNDATE takes the Parameter's date unformatted when one is set; only when it is
                // missing is today's date formatted with the date picture.
                hat.put("@KNDATE", param == null ? format.formatDate(new Date(), datepicture) : param.getDate() == null ? format.formatDate(new Date(),
                        datepicture) : param.getDate());
                hat.put("@KNUSER", param == null ? getCurrentUser() : param.getUser() == null ? getCurrentUser() : param.getUser());
                // @SYSTEMTIME is formatted without a picture, unlike the date and timestamp
                // variables.
                hat.put("@SYSTEMDATE", format.formatDate(new Date(), datepicture));
                hat.put("@SYSTEMTIME", format.formatTime(new Time(System.currentTimeMillis())));
                hat.put("@SYSTEMTIMESTAMP", format.formatTime(new Timestamp(System.currentTimeMillis()), timestamppicture));
                hat.put("@KNBRANCH", param == null ? "" : param.getBranch() == null ? "" : param.getBranch());

                // Parameter values are added after the built-in variables, so a parameter with the
                // same name as one of them replaces it.
                if (param != null) {
                    String[] paramNames = param.getParameterNames();
                    if (paramNames != null) {
                        for (String name : paramNames) {
                            Object value = param.getParamByName(name);
                            // Null values are skipped, since Hashtable does not accept null
                            // values.
                            if (value != null) {
                                // Time and Timestamp are tested before Date because both extend
                                // java.util.Date; in the other order they would be formatted as
                                // plain dates.
                                if (value instanceof Time) {
                                    value = format.formatTime((Time) value);
                                } else if (value instanceof Timestamp) {
                                    value = format.formatTime((Timestamp) value, timestamppicture);
                                } else if (value instanceof java.util.Date) {
                                    value = format.formatDate((Date) value, datepicture);
                                }

                                hat.put(name, value.toString());
                            }
                        }
                    }
                }

                // Expands the template's variables from the table built above; the result is
                // checked for blankness again before writing.
                text = (String) ScriptParser.translateVariables(text, (Hashtable) hat);

                // The event's workbook is treated as a character Writer; anything else fails the
                // cast and is rethrown wrapped.
                Writer writer = (Writer) event.getWorkbook();
                if (text != null && text.trim().length() > 0) {
                    writer.write(text + LF);
                }
            }
        } catch (Exception ex) {
            // Any failure is printed and rethrown to the caller.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same steps as finishWriting but using ADDON_TEXT_HEADER, and it first prints the event to
     * standard output.
     */
    public void startWriting(WriterEvent event) {
        System.out.println("start writing : " + event);

        try {
            ExportConcrete exporter = (ExportConcrete) event.getOwner();
            Map map = exporter.getProperties();
            Parameter param = (Parameter) exporter.getProperties().get("Parameter");

            String text = getProperty(map, "ADDON_TEXT_HEADER");

            if (text != null && text.trim().length() > 0) {
                String datepicture = getProperty(map, "ADDON_DATE_PICTURE");
                String timestamppicture = getProperty(map, "ADDON_TIMESTAMP_PICTURE");
                if (datepicture == null || datepicture.trim().length() <= 0)
                    datepicture = "dd/MM/yyyy";
                if (timestamppicture == null || timestamppicture.trim().length() <= 0)
                    timestamppicture = "dd/MM/yyyy HH:mm:ss";

                Hashtable hat = new Hashtable();
                hat.put("@KNDATE", param == null ? format.formatDate(new Date(), datepicture) : param.getDate() == null ? format.formatDate(new Date(),
                        datepicture) : param.getDate());
                hat.put("@KNUSER", param == null ? getCurrentUser() : param.getUser() == null ? getCurrentUser() : param.getUser());
                hat.put("@SYSTEMDATE", format.formatDate(new Date(), datepicture));
                hat.put("@SYSTEMTIME", format.formatTime(new Time(System.currentTimeMillis())));
                hat.put("@SYSTEMTIMESTAMP", format.formatTime(new Timestamp(System.currentTimeMillis()), timestamppicture));
                hat.put("@KNBRANCH", param == null ? "" : param.getBranch() == null ? "" : param.getBranch());

                if (param != null) {
                    String[] paramNames = param.getParameterNames();
                    if (paramNames != null) {
                        for (String name : paramNames) {
                            Object value = param.getParamByName(name);
                            if (value != null) {
                                if (value instanceof Time) {
                                    value = format.formatTime((Time) value);
                                } else if (value instanceof Timestamp) {
                                    value = format.formatTime((Timestamp) value, timestamppicture);
                                } else if (value instanceof java.util.Date) {
                                    value = format.formatDate((Date) value, datepicture);
                                }

                                hat.put(name, value.toString());
                            }
                        }
                    }
                }

                text = (String) ScriptParser.translateVariables(text, (Hashtable) hat);

                Writer writer = (Writer) event.getWorkbook();
                if (text != null && text.trim().length() > 0) {
                    writer.write(text + LF);
                }
            }
        } catch (Exception ex) {
            // The caller receives any failure as a RuntimeException wrapping the original.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
