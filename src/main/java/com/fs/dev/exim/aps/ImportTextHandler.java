/*
 * Filters delimited rows during import using the item's filter configuration and cancels rows that
 * fail. For each new row, notifyImport resolves each filter column to a schema field and parses
 * the cell by the field's SQL type. It asks the column to validate the value, combines column
 * results with the filter's operator and filter results with the filters' operator, then sets the
 * event's cancel flag. The main method only prints where a configuration resource resolves on the
 * class path.
 */
package com.fs.dev.exim.aps;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportExpress;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.TbField;
import com.fs.dev.exim.util.ColumnElement;
import com.fs.dev.exim.util.FilterElement;
import com.fs.dev.exim.util.FiltersElement;
import com.fs.dev.exim.util.ItemElement;

import java.io.File;
import java.net.URL;
import java.sql.Time;
import java.util.Vector;

public class ImportTextHandler implements ImportListener {

	private ItemElement item = null;

	private BeanUtility util = new BeanUtility();
	
	/**
	 * Last row object seen; it is compared by reference, so a new array triggers evaluation even
	 * when its contents equal the previous row.
	 */
	private Object datas = null;

	public ImportTextHandler(ItemElement item) {
		super();

		this.item = item;

		this.initial();
	}

	protected void initial() {

	}

	/**
	 * just test codes
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// If the resource is missing, url is null and the resulting NullPointerException is caught
		// and printed.
		try {
			String file = "exim_config.xml";
			if (args.length > 0) {
				file = args[0];
			}

			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			URL url = loader.getResource(file);

			System.out.println("url : " + url);
			System.out.println("url : " + url.getFile());
			System.out.println("url : " + url.getHost());

			File f = new File(url.getFile());
			System.out.println("file : " + f);
			System.out.println("file : " + f.getName());
			System.out.println("file : " + f.getAbsolutePath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fs.dev.exim.ImportListener#notifyImport(com.fs.dev.exim.ImportEvent)
	 */
	public void notifyImport(ImportEvent event) {
		// A repeated notification that carries the same data object is skipped and leaves the
		// cancel flag as it was.
		if(this.datas != event.getDatas()) {
			this.datas = event.getDatas();
			
			ImportExpress ime = (ImportExpress) event.getOwner();
			Vector schemas = ime.getSchemas();
			// Row cells arrive as a zero-based String[], while column ids count from one.
			String[] fields = (String[]) event.getDatas();

			FiltersElement filters = this.item.filters;

			if (filters != null) {
				boolean first = true;
				boolean validate = true;

				Vector flist = filters.filters();

				// 处理filter列表
				if (flist != null && flist.size() > 0) {
					for (int i = 0, isz = flist.size(); i < isz; i++) {
						FilterElement filter = (FilterElement) flist.elementAt(i);

						if (filter != null) {
							boolean valid = true;

							Vector cols = filter.columns();
							// 处理column列表
							if (cols != null && cols.size() > 0) {
								boolean fflag = true;
								boolean checker = true;
								for (int j = 0, jsz = cols.size(); j < jsz; j++) {
									ColumnElement column = (ColumnElement) cols.elementAt(j);
									if (column != null) {
										TbField f = null;
										// A column id resolves first to the field whose seqno
										// equals it, then by position to the id-th schema entry.
										// If neither applies, the column is skipped and does not
										// affect the result.
										if (schemas != null && schemas.size() > 0) {
											for (int k = 0, ksz = schemas.size(); k < ksz; k++) {
												TbField fd = (TbField) schemas.elementAt(k);

												if (fd != null && fd.getSeqno() == column.getId()) {
													f = fd;
													break;
												}
											}
										}

										if (f == null && schemas != null && column.getId() <= schemas.size()) {
											f = (TbField) schemas.elementAt(column.getId() - 1);
										}

										if (f != null) {
											try {
												String data = fields[column.getId() - 1];
												// Parse failures, and a short row whose length is
												// below the column id, record the exception on the
												// event and return without setting the cancel flag.
												switch (f.getFieldType()) {
												case java.sql.Types.DECIMAL:
													checker = column.validate(util.parseBigDecimal(data));
													break;
												case java.sql.Types.VARCHAR:
													checker = column.validate(data);
													break;
												case java.sql.Types.DATE:
													checker = column.validate(util.parseSQLDate(data));
													break;
												case java.sql.Types.TIME:
													checker = column.validate(Time.valueOf(data));
													break;
												case java.sql.Types.TIMESTAMP:
													checker = column.validate(util.parseTimestamp(data));
													break;
												default:
													checker = column.validate(data);
												}
											} catch (Exception ex) {
												event.setThrowable(ex);
												ex.printStackTrace();
												return;
											}

											// if first must member column first,when the first column valid false,over the column circle
											if (fflag) {
												fflag = false;
												valid = checker;
											} else {
												if (filter.getOperator() != null && filter.getOperator().equalsIgnoreCase("and")) {
													valid = valid && checker;
												} else {
													valid = valid || checker;
												}

												if (!valid && filter.getOperator() != null && filter.getOperator().equalsIgnoreCase("and")) {
													break;
												}
											}
										}
									}
								}
							}

							// Filters combine the same way under the filters' operator, and a
							// filter with no columns counts as passing.
							if (first) {
								first = false;
								validate = valid;
							} else {
								// 处理filter间的关系
								if (filters.getOperator() != null && filters.getOperator().equalsIgnoreCase("and")) {
									validate = validate && valid;
								} else {
									validate = validate || valid;
								}

								if (!validate && filters.getOperator() != null && filters.getOperator().equalsIgnoreCase("and")) {
									break;
								}
							}
						}
					}
				}

				// With no filter entries, validate stays true and the row is kept; when the item
				// has no FiltersElement at all, the cancel flag is left unchanged.
				event.setCancel(!validate);
			}
		}

		this.datas = event.getDatas();

	}

}
