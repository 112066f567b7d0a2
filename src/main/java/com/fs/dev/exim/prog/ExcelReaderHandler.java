/*
 * Converts date cells of a spreadsheet being read into date values, and is called once per cell.
 * notifyRead takes its settings from the reader's properties, falling back to the ItemElement's.
 * THDATE columns go to the Thai-date parser or to a date picture, and ENDATE columns go to the
 * English-date parser or a picture. The ENYEAR and THYEAR lists set the boolean passed to those
 * parsers. Characters listed for removal are stripped from string cells before parsing. A parsed
 * result replaces the event's value through setValues, while a null or failed parse leaves the
 * value untouched.
 */
package com.fs.dev.exim.prog;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.ReaderEvent;
import com.fs.dev.exim.ReaderHandler;
import com.fs.dev.exim.ReaderListener;
import com.fs.dev.exim.TbField;
import com.fs.dev.exim.util.ItemElement;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;

public class ExcelReaderHandler implements ReaderListener {

    private BeanUtility util = new BeanUtility();

    /**
     * Linear search of the schema list for the field whose sequence number equals the given
     * column. Returns null when the list is null or nothing matches.
     */
    private TbField getFieldSchema(Vector schem, int column) {
        if (schem != null) {
            for (int i = 0, isz = schem.size(); i < isz; i++) {
                TbField f = (TbField) schem.get(i);
                if (f != null) {
                    if (f.getSeqno() == column)
                        return f;
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Reader properties are checked first, then those of the ItemElement stored under
     * "ItemElement"; returns null when neither has the key.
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

    /**
     * True when ch appears anywhere in specials; a null list matches nothing.
     */
    private boolean isSpecial(String specials, char ch) {
        if (specials != null) {
            for (int i = 0, isz = specials.length(); i < isz; i++) {
                if (ch == specials.charAt(i)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Drops each character that appears in specials and keeps the rest in order, so "12/05/2024"
     * with specials "/" gives "12052024". Null or empty input, or an empty removal list, returns
     * the source unchanged.
     */
    private String removeSpecialCharacters(String source, String specials) {
        if (source != null && source.length() > 0 && specials != null && specials.length() > 0) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0, isz = source.length(); i < isz; i++) {
                char ch = source.charAt(i);

                if (isSpecial(specials, ch) == false)
                    sb.append(ch);
            }
            return sb.toString();
        } else {
            return source;
        }
    }

    public ExcelReaderHandler() {
    }

    public void notifyRead(ReaderEvent event) {
        ReaderHandler reader = (ReaderHandler) event.getSource();
        Map map = reader.getProperties();

        String thdatecols = getProperty(map, "THDATE");
        String endatecols = getProperty(map, "ENDATE");
        String thyearcols = getProperty(map, "THYEAR");
        String enyearcols = getProperty(map, "ENYEAR");

        String verifier = getProperty(map, "DATEHEADER_VERIFY");

        String specialchars = getProperty(map, "REMOVE_SPECIAL_DATE_CHARACTER");

        Vector schemas = (Vector) map.get("schemas");

        // Only a value that Boolean.valueOf reads as true, meaning "true" in any letter case,
        // turns verification on.
        boolean validate = (verifier == null ? false : Boolean.valueOf(verifier).booleanValue());

        // With verification on, only rows before the reader's header row count are converted, and
        // data rows return untouched.
        if (validate && event.getRow() >= reader.getHeaderRows())
            return;

        if (thdatecols != null) {
            // The column lists are matched against the event's column number as it is, while the
            // schema lookup below uses column + 1 as the sequence number.
            boolean valid = util.isInset(event.getColumn() + "", thdatecols);

            if (valid) {
                HSSFCell cell = (HSSFCell) event.getDatas();
                if (cell != null) {
                    int cellType = cell.getCellType();
                    if (cellType == HSSFCell.CELL_TYPE_STRING) {

                        // The global removal list wins, and a per-column list is looked up only
                        // when it is absent. Once found, that list stays in specialchars for the
                        // ENDATE part of the same call.
                        if (specialchars == null)
                            specialchars = getProperty(map, "REMOVE_SPECIAL_DATE_CHARACTER_" + event.getColumn());

                        // date picture for this column; a schema format takes precedence over it
                        String picture = getProperty(map, "THDATE_PICTURE_" + event.getColumn());

                        if (picture == null || picture.length() <= 0) {
                            boolean enyear = false;

                            if (enyearcols != null) {
                                // Columns also listed in ENYEAR pass true to parseThaiDate.
                                if (util.isInset(event.getColumn() + "", enyearcols) == true) {
                                    enyear = true;
                                }
                            }

                            String cellstr = removeSpecialCharacters(cell.getStringCellValue(), specialchars);

                            java.util.Date value = util.parseThaiDate(cellstr, enyear);
                            if (value != null) {
                                event.setValues(new java.sql.Date(value.getTime()));
                            }
                        } else {
                            TbField f = getFieldSchema(schemas, event.getColumn() + 1);
                            if (f != null) {
                                if (f.getFormat() != null && f.getFormat().length() > 0) {
                                    picture = f.getFormat();
                                }
                            }

                            // With a picture, a parse error is printed and the cell keeps the
                            // value as read.
                            try {
                                String cellstr = removeSpecialCharacters(cell.getStringCellValue(), specialchars);

                                java.util.Date value = util.parseDate(cellstr, picture);
                                if (value != null) {
                                    event.setValues(new java.sql.Date(value.getTime()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // Non-string cells are read as spreadsheet dates and 543 is subtracted
                        // from the year, so 2567 becomes 2024. Unlike the string paths, the value
                        // set here is a java.util.Date.
                        java.util.Date date = cell.getDateCellValue();
                        if (date != null) {
                            Calendar calendar = BeanUtility.getCalendar();
                            calendar.setTime(date);
                            int year = calendar.get(Calendar.YEAR);
                            calendar.set(Calendar.YEAR, (year - 543));
                            event.setValues(calendar.getTime());
                        }
                    }
                }
            }
        }

        // A column listed in both THDATE and ENDATE goes through both parts, and this part's
        // setValues call comes last.
        if (endatecols != null) {
            boolean valid = util.isInset(event.getColumn() + "", endatecols);

            if (valid) {
                HSSFCell cell = (HSSFCell) event.getDatas();
                if (cell != null) {
                    System.out.println("event : " + event.getColumn() + " : " + event.getRow());

                    int cellType = cell.getCellType();
                    if (cellType == HSSFCell.CELL_TYPE_STRING) {

                        if (specialchars == null)
                            specialchars = getProperty(map, "REMOVE_SPECIAL_DATE_CHARACTER_" + event.getColumn());

                        String picture = getProperty(map, "ENDATE_PICTURE_" + event.getColumn());

                        System.out.println("picture = " + picture);

                        if (picture == null || picture.length() <= 0) {
                            boolean thyear = false;

                            if (thyearcols != null) {
                                if (util.isInset(event.getColumn() + "", thyearcols) == true) {
                                    thyear = true;
                                }
                            }

                            String cellstr = removeSpecialCharacters(cell.getStringCellValue(), specialchars);

                            java.util.Date value = util.parseEnglishDate(cellstr, thyear);
                            if (value != null) {
                                event.setValues(new java.sql.Date(value.getTime()));
                            }
                        } else {
                            try {
                                String cellstr = removeSpecialCharacters(cell.getStringCellValue(), specialchars);

                                java.util.Date value = util.parseDate(cellstr, picture);
                                if (value != null) {
                                    event.setValues(new java.sql.Date(value.getTime()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // numeric cell: use its integer digits as the date text
                        double d = cell.getNumericCellValue();
                        // BigDecimal.longValue drops the fraction, so a cell holding 20240512.0
                        // gives the text "20240512". No characters are removed from this text.
                        BigDecimal bd = new BigDecimal(d);
                        String cellstr = bd.longValue() + "";

                        if (specialchars == null)
                            specialchars = getProperty(map, "REMOVE_SPECIAL_DATE_CHARACTER_" + event.getColumn());

                        String picture = getProperty(map, "ENDATE_PICTURE_" + event.getColumn());
                        // With a picture the digit text is parsed by it. Without one, the
                        // English-date parser gets the text, along with true when the column is in
                        // THYEAR.
                        if (picture != null && picture.length() > 0) {
                            try {
                                java.util.Date value = util.parseDate(cellstr, picture);
                                if (value != null) {
                                    event.setValues(new java.sql.Date(value.getTime()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            boolean thyear = false;

                            if (thyearcols != null) {
                                if (util.isInset(event.getColumn() + "", thyearcols) == true) {
                                    thyear = true;
                                }
                            }

                            java.util.Date value = util.parseEnglishDate(cellstr, thyear);
                            if (value != null) {
                                event.setValues(new java.sql.Date(value.getTime()));
                            }
                        }
                    }
                }
            }
        }
    }
}
