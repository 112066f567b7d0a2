/*
 * Filters XML records during import using the item's filter configuration and cancels records that
 * fail. Each record arrives as a dom4j Element. For each filter column, notifyImport resolves a
 * schema field and reads its value by evaluating the field's label, or its name when the label is
 * null, as an XPath expression against that element. It parses the value by SQL type, validates
 * it, and combines results with the filter and filters operators to set the cancel flag. The main
 * method only prints where a configuration resource resolves.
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

import org.dom4j.Element;

public class ImportXmlHandler implements ImportListener {

	private ItemElement item = null;
	private BeanUtility util = new BeanUtility();
	
	/**
	 * Last record object seen; the reference comparison means only a different Element object
	 * triggers a new evaluation.
	 */
	private Object datas = null;
	
	public ImportXmlHandler(ItemElement item) {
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
		// A missing resource leaves url null, and the resulting exception is caught and printed.
		try {
			String file = "import_config.xml";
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
		// A repeated notification carrying the same Element is skipped and leaves the cancel flag
		// as it was.
		if(this.datas != event.getDatas()) {
			this.datas = event.getDatas();
			
			ImportExpress ime = (ImportExpress) event.getOwner();
			Vector schemas = ime.getSchemas();
			// Unlike in the text handler, column ids only select the schema field here; the value
			// comes from the element by label or name, not by position.
			Element fields = (Element) event.getDatas();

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
										// Lookup is by seqno first, then by position as the id-th
										// schema entry. A column that matches neither is skipped
										// and leaves the result unchanged.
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
												// valueOf returns the XPath result as text, an empty
												// string when nothing matches, so a missing child
												// reaches the type parsing as an empty value.
												String data = fields.valueOf((f.getLabel() != null ? f.getLabel() : f.getFieldName()));

												System.out.println(column + " : " + data);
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
												// Parse failures record the exception on the event
												// and return before the cancel flag is set.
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

				// With no filter entries, validate stays true and the record is kept; with no
				// FiltersElement at all, the cancel flag is left unchanged.
				event.setCancel(!validate);
			}
		}

		this.datas = event.getDatas();

	}

}
