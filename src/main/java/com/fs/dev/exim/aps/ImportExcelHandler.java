/*
 * Listens to import events and decides, per data row, whether the row is kept, using the filter
 * definitions of an ItemElement. notifyImport reads each column's value from the event's field map
 * and validates it through its ColumnElement. It combines column results within each filter by
 * that filter's operator, then combines filter results by the filters' operator; a false outcome
 * cancels the event. The last seen data object is remembered, so the same row map is evaluated
 * only once. main is a standalone check that prints path and time parsing results.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.util.ColumnElement;
import com.fs.dev.exim.util.FilterElement;
import com.fs.dev.exim.util.FiltersElement;
import com.fs.dev.exim.util.ItemElement;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Vector;

public class ImportExcelHandler implements ImportListener {
	private ItemElement item = null;
	/**
	 * Last data object handed in by an event; compared by identity, not by equals.
	 */
	private Object datas = null;
	public ImportExcelHandler(ItemElement item) {
		this.item = item;
		initial();
	}
	/**
	 * Hook run from the constructor after item is set; it is empty here, and in a subclass it runs
	 * before that subclass's own field initializers.
	 */
	protected void initial() {
	}
	public static void main(String argv[]) {
		try {
			// Used when no path is given as the first argument.
			String path = "d:\\exim\\import_config.xml";
			if (argv.length > 0) {
				path = argv[0];
			}
			File f = new File(path);
			System.out.println(f.getPath());
			System.out.println(f.getAbsolutePath());
			System.out.println(f.getName());
			System.out.println(f.getCanonicalPath());
			System.out.println(File.separator);
			System.out.println((path.charAt(path.length()-1)==File.separatorChar));
			
			String time = "15:45:50";
			String stamp = "2008-10-16 17:24:50";
			
			Time t = Time.valueOf(time);
			System.out.println(t);
			Timestamp st = Timestamp.valueOf(stamp);
			System.out.println(st);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void notifyImport(ImportEvent event) {
		// A repeated notification with the same map object skips all filtering and leaves the
		// cancel flag as it is.
		if (datas != event.getDatas()) {
			datas = event.getDatas();
			Map fields = (Map) event.getDatas();
			FiltersElement filters = this.item.filters;
			// With no filters element, this handler never cancels the event.
			if (filters != null) {
				boolean first = true;
				boolean validate = true;
				Vector flist = filters.filters();
				if (flist != null && flist.size() > 0) {
					for (int i=0,isz=flist.size();i<isz;i++) {
						FilterElement filter = (FilterElement) flist.elementAt(i);
						if (filter != null) {
							boolean fflag = true;
							boolean valid = true;							
							Vector cols = filter.columns();
							// A filter with no columns, or whose columns have no data in the row,
							// keeps valid true and so counts as passed.
							if (cols != null && cols.size() > 0) {
								boolean checker = true;
								for (int j=0,jsz=cols.size();j<jsz;j++) {
									ColumnElement column = (ColumnElement) cols.elementAt(j);
									if (column != null) {									
										// Column ids are 1-based while map keys are 0-based: id 1
										// reads "column0".
										TbData data = (TbData) fields.get("column"+(column.getId()-1));
										if (data != null) {
											try {
												Object parameter = data.getValue();
												if (parameter == null) {
													checker = column.validateNull(parameter);
												} else {
													// The java.sql Date, Time and Timestamp checks come
													// before java.util.Date because those types extend
													// it; any other type is validated as its toString
													// text.
													if (parameter instanceof String) {
														checker = column.validate((String)parameter);
													} else if (parameter instanceof java.lang.Integer) {
														checker = column.validate((Integer)parameter);
													} else if (parameter instanceof java.lang.Double) {
														checker = column.validate((Double)parameter);
													} else if (parameter instanceof java.lang.Float) {
														checker = column.validate((Float)parameter);
													} else if (parameter instanceof java.lang.Long) {
														checker = column.validate((Long)parameter);
													} else if (parameter instanceof java.lang.Short) {
														checker = column.validate((Short)parameter);
													} else if (parameter instanceof BigDecimal) {
														checker = column.validate((BigDecimal)parameter);
													} else if (parameter instanceof BigInteger) {
														checker = column.validate((BigInteger)parameter);
													} else if (parameter instanceof Date) {
														checker = column.validate((Date)parameter);
													} else if (parameter instanceof Time) {
														checker = column.validate((Time)parameter);
													} else if (parameter instanceof Timestamp) {
														checker = column.validate((Timestamp)parameter);
													} else if (parameter instanceof java.util.Date) {
														checker = column.validate((java.util.Date)parameter);
													} else {
														checker = column.validate(parameter.toString());
													}
												}
											} catch (Exception ex) {
												// A validation error is recorded on the event and
												// ends this call before setCancel, so the row's
												// cancel flag is left unchanged.
												event.setThrowable(ex);
												ex.printStackTrace();
												return;
											}
											if (fflag) {
												fflag = false;
												valid = checker;
											} else {
												// Any operator other than "and", including none,
												// means or: checks true then false give false with
												// "and" and true with "or".
												if (filter.getOperator() != null 
													&& filter.getOperator().equalsIgnoreCase("and")) {
													valid = (valid && checker);
												} else {
													valid = (valid || checker);
												}
												// With "and", the scan stops as soon as the running
												// result is false.
												if (!valid && filter.getOperator() != null
													&& filter.getOperator().equalsIgnoreCase("and")) {
													break;
												}												
											}
										}
									}
								}
							}
							// Filters combine the same way: with operator "or", results false then
							// true give true and the row is kept; with "and", the first false
							// stops the loop.
							if (first) {
								first = false;
								validate = valid;
							} else {
								if (filters.getOperator() != null 
										&& filters.getOperator().equalsIgnoreCase("and")) {
										validate = (validate && valid);
									} else {
										validate = (validate || valid);
									}
								if (!validate && filters.getOperator() != null
										&& filters.getOperator().equalsIgnoreCase("and")) {
									break;
								}
							}
						}
					}
				}
				// Cancel is set to the negation of the combined result, so a row is dropped
				// exactly when the filters evaluate to false.
				event.setCancel(!validate);
			}
		}
		// Stored again even when filtering ran or failed, so the next event carrying this same map
		// is skipped.
		datas = event.getDatas();
	}
}
