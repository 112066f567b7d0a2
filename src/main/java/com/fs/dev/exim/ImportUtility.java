/*
 * Imports a delimited text file by reading it line by line, splitting each line into fields and
 * mapping them onto the schema entries held in `schemas`. The mapped row is then either bound to
 * one prepared INSERT and run per line (`execute`) or collected as a Hashtable per line
 * (`process`). The first `getSkip()` non-blank lines are kept as token arrays, so schema fields
 * can take values from those header lines. For each field an ImportEvent is fired, and a listener
 * may change the value, cancel the row or fail it. Totals of read, inserted, incomplete and failed
 * rows go into the serializer, which can be saved as a log. `main` turns command-line options into
 * setters, then calls `readSchema` and `execute`.
 */
package com.fs.dev.exim;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.util.Parameter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 
 * Import class will import any delimited file into a database
 */
public class ImportUtility extends ImportConcrete implements Serializable {
	/**
	 * Ends each rejected line appended to `buffer`, and separates that buffer from the summary in
	 * `getOutput`.
	 */
	static String LF = System.getProperty("line.separator");

	/**
	 * The literal "TAB" in any case is turned into a tab character by `getDelimeter`; any other
	 * value is passed to the tokenizer unchanged.
	 */
	private String delimeter = ",";
	/**
	 * Compared with `Locale.getCountry()` values in `getConnection`; null or blank leaves the JVM
	 * default locale alone.
	 */
	private String db_locale = null;
	/**
	 * Only `execute` hands this to its Tokenizer; `process` builds its Tokenizer without it.
	 */
	private boolean quotable = true;

	public ImportUtility() {
		super();
		setType("text");
	}

	/**
	 * Fills `hash` with field name to value for one data line. It returns false when `hash` is
	 * null or a listener cancels, and throws on a listener error or a failed parse. For each field
	 * the value is chosen in this order: positional column, then seqno column, then header cell,
	 * then fixed value, or default when the text is empty.
	 */
	protected boolean assign(Hashtable hash, String[] fields, List headerList,
			int row, boolean forNull) throws Exception {
		if (hash == null) {
			return false;
		}
		int sz = schemas.size();

		for (int i = 0; i < sz; i++) {
			TbField f = (TbField) schemas.elementAt(i);
			f.setToUnicode(isToUnicode());
			int index = i;
			String parameter = null;
			
			// The positional column is offset by the skip count; for example, the schema entry at
			// position 2 with skip column 1 reads `fields[3]`.
			index += getSkipColumn();

			if (index < fields.length) {
				parameter = fields[index];
			}

			// A positive seqno is a 1-based column number that overrides the position; seqno 4
			// with skip 1 reads `fields[4]`. Here an out-of-range seqno keeps the positional text
			// instead of clearing it.
			if (f.getSeqno() > 0) {
				index = f.getSeqno() - 1;
				index += getSkipColumn();
				if (index < fields.length) {
					parameter = fields[index];
				}
			}

			// A positive header number takes the cell from a skipped header line: `getLine()`
			// picks the header row (0-based) and `getHeader()` picks its 1-based column. This
			// replaces any data-column text.
			if (f.getHeader() > 0 && headerList != null
					&& headerList.size() > 0) {
				int line = f.getLine();

				if (line >= 0 && headerList.size() > line) {
					String[] hfields = (String[]) headerList.get(line);

					if (hfields != null) {
						int idx = f.getHeader() - 1;

						if (idx < hfields.length) {
							parameter = hfields[idx];
						}
					}
				}
			}

			TbData data = null;

			// A fixed value is looked up first as a key in the properties, then parsed by the
			// field with the "Parameter" property; the line's text is not used for it.
			if (f.getValue() != null) {
				Object object = null;
				Parameter param = null;

				if (getProperties() != null) {
					param = (Parameter) getProperties().get("Parameter");
					object = getProperties().get(f.getValue());
				}

				if (object == null) {
					object = f.parseValue(param);
				}

				data = new TbData(object, f);
			} else {
				// True when the text is null or empty, so only then does the default value apply;
				// whitespace-only text keeps its text here.
				boolean valid = parameter == null ? true : parameter.length() <= 0;
				
				if (valid && f.getDefaultValue() != null) {
					Object object = null;
					Parameter param = null;

					if (getProperties() != null) {
						param = (Parameter) getProperties().get("Parameter");
						object = getProperties().get(f.getDefaultValue());
					}

					if (object == null) {
						object = f.parseDefaultValue(param);
					}

					data = new TbData(object, f);
				}
			}

			if (data == null) {
				data = new TbData(parameter, f);
			}

			// The clone is what the event carries and what is read back below, so a listener's
			// changes to it decide the stored value.
			data = (TbData) data.clone();

			ImportEvent event = new ImportEvent(this, data, row, index, fields,
					headerList);
			firedImport(event);

			// A listener-reported error aborts this row as an SQLException, which `process`
			// catches per line.
			if (event.isThrowable()) {
				throw new SQLException(event.getThrowable().getMessage());
			}

			if (event.isCancel()) {
				return false;
			}

			Object dataObject = data.getValue();

			// Already-typed values are stored unchanged. The java.sql Date, Time and Timestamp
			// checks come before java.util.Date because they are its subclasses; only a plain
			// java.util.Date is converted.
			if (dataObject instanceof Integer) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof Double) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof Float) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof Long) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof Short) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof BigDecimal) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof BigInteger) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof java.sql.Date) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof Time) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof Timestamp) {
				hash.put(f.getFieldName(), dataObject);
			} else if (dataObject instanceof java.util.Date) {
				hash.put(f.getFieldName(), new java.sql.Date(
						((java.util.Date) dataObject).getTime()));
			} else {
				// Anything else is handled through its string form and converted by the schema
				// field type.
				parameter = data.getValue() == null ? null : (""+data.getValue());
				if (parameter != null && !parameter.equals("")) {
					switch (f.getFieldType()) {
					case Types.DECIMAL:
						// A null result from parsing, such as for non-numeric text, becomes an
						// SQLException for the row.
						BigDecimal big = fsutil.parseBigDecimal(parameter);

						if (big == null) {
							throw new SQLException("parse decimal error");
						}
						hash.put(f.getFieldName(), big);
						break;
					case Types.DATE:
						java.sql.Date date = null;

						// A non-blank format drives the parse; otherwise `parseSQLDate` is used.
						// Either way a null result fails the row.
						if (f.getFormat() != null
								&& f.getFormat().trim().length() > 0) {
							java.util.Date udate = fsutil.parseDate(parameter,
									f.getFormat());

							if (udate != null) {
								date = new java.sql.Date(udate.getTime());
							}
						} else {
							date = fsutil.parseSQLDate(parameter);
						}

						if (date == null) {
							throw new SQLException("parse date error");
						}
						hash.put(f.getFieldName(), date);
						break;
					case Types.TIMESTAMP:
						Timestamp timestamp = null;

						if (f.getFormat() != null
								&& f.getFormat().trim().length() > 0) {
							timestamp = fsutil.parseTimestamp(parameter, f
									.getFormat());
						} else {
							timestamp = fsutil.parseTimestamp(parameter);
						}

						if (timestamp == null) {
							throw new SQLException("parse timestamp error");
						}

						hash.put(f.getFieldName(), timestamp);
						break;
					case Types.TIME:
						// `Time.valueOf` needs hh:mm:ss text and throws IllegalArgumentException
						// otherwise, which also fails the row.
						hash.put(f.getFieldName(), Time.valueOf(parameter));
						break;
					case Types.VARCHAR:
					default:
						// Text and unknown types are shortened to the schema length before
						// storing.
						parameter = chopString(parameter, f.getLength());
						hash.put(f.getFieldName(), parameter);
						break;
					}
				}else if (parameter != null) {
					hash.put(f.getFieldName(), parameter);
				}
			}
		}

		return true;
	}

	/**
	 * Binds one data line to the INSERT placeholders and returns false when `pSQL` is null or a
	 * listener cancels. The value is chosen as in `assign`, with three differences: header rows
	 * are resolved through `headers`, an out-of-range seqno yields null, and the database column
	 * type from `dbfields` picks the JDBC setter.
	 */
	protected boolean assignParameter(PreparedStatement pSQL, String[] fields,
			List headerList, int row, boolean forNull, int counter, int round, List<TbField> dbfields)
			throws Exception {
		if (pSQL == null) {
			return false;
		}
		int idx = 0;
		int sz = schemas.size();

		for (int i = 0; i < sz; i++) {
			TbField f = (TbField) schemas.elementAt(i);

			if (f == null) {
				continue;
			}

			f.setToUnicode(isToUnicode());

			// Defined and calculated fields have no column in the INSERT built by `execute`, so
			// they are skipped here before `idx` advances. This keeps both sides in the same
			// order.
			if (f.isDefined() || f.isCalcField()) {
				continue;
			}

			// `idx` is the 1-based JDBC placeholder number; for schema fields a (defined), b, c,
			// field b binds to 1 and c to 2.
			idx++;

			int index = i;
			String parameter = null;
			
			index += getSkipColumn();

			if (index < fields.length) {
				parameter = fields[index];
			}

			if (f.getSeqno() > 0) {
				index = f.getSeqno() - 1;
				index += getSkipColumn();

				if (index < fields.length) {
					parameter = fields[index];
				} else {
					parameter = null;
				}
			}

			if (f.getHeader() > 0 && headerList != null
					&& headerList.size() > 0) {
				int line = f.getLine();

				// The header TbField whose seqno equals this field's header number supplies the
				// header row to read. Without such a match, this field's own `getLine()` is used.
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

				if (line >= 0 && headerList.size() > line) {
					String[] hfields = (String[]) headerList.get(line);

					if (hfields != null) {
						int idex = f.getHeader() - 1;

						if (idex < hfields.length) {
							parameter = hfields[idex];
						}
					}
				}
			}

			TbData data = null;

			if (f.getValue() != null) {
				Object object = null;
				Parameter param = null;

				if (getProperties() != null) {
					param = (Parameter) getProperties().get("Parameter");
					object = getProperties().get(f.getValue());
				}

				if (object == null) {
					object = f.parseValue(param);
				}

				data = new TbData(object, f, object);
			} else {
				boolean valid = parameter == null ? true : parameter.length() <= 0;
				
				if (valid && f.getDefaultValue() != null) {
					Object object = null;
					Parameter param = null;

					if (getProperties() != null) {
						param = (Parameter) getProperties().get("Parameter");
						object = getProperties().get(f.getDefaultValue());
					}

					if (object == null) {
						object = f.parseDefaultValue(param);
					}

					data = new TbData(object, f, object);
				}
			}

			if (data == null) {
				data = new TbData(parameter, f);
			}

			data = (TbData) data.clone();

			// This event also carries the count of rows inserted so far and the repeat round of
			// the current line.
			ImportEvent event = new ImportEvent(this, data, row, index, fields,
					headerList, null, counter, round);
			firedImport(event);

			if (event.isThrowable()) {
				throw new SQLException(event.getThrowable().getMessage());
			}

			if (event.isCancel()) {
				return false;
			}

			Object dataObject = data.getValue();

			// Typed values are bound with the matching setter; BigInteger is bound through
			// `longValue()`.
			if (dataObject instanceof Integer) {
				pSQL.setInt(idx, ((Integer) dataObject).intValue());
			} else if (dataObject instanceof Double) {
				pSQL.setDouble(idx, ((Double) dataObject).doubleValue());
			} else if (dataObject instanceof Float) {
				pSQL.setFloat(idx, ((Float) dataObject).floatValue());
			} else if (dataObject instanceof Long) {
				pSQL.setLong(idx, ((Long) dataObject).longValue());
			} else if (dataObject instanceof Short) {
				pSQL.setShort(idx, ((Short) dataObject).shortValue());
			} else if (dataObject instanceof BigDecimal) {
				pSQL.setBigDecimal(idx, ((BigDecimal) dataObject));
			} else if (dataObject instanceof BigInteger) {
				pSQL.setLong(idx, ((BigInteger) dataObject).longValue());
			} else if (dataObject instanceof java.sql.Date) {
				pSQL.setDate(idx, (java.sql.Date) dataObject);
			} else if (dataObject instanceof Time) {
				pSQL.setTime(idx, (Time) dataObject);
			} else if (dataObject instanceof Timestamp) {
				pSQL.setTimestamp(idx, (Timestamp) dataObject);
			} else if (dataObject instanceof java.util.Date) {
				pSQL.setDate(idx, new java.sql.Date(((java.util.Date) dataObject).getTime()));
			} else {
				String newParameter = null;
				parameter = data == null ? null : (data.getValue() == null ? null : data.getValue().toString());
				// Whitespace-only text counts as blank here and goes to the null handling below,
				// unlike `assign`, which only treats "" as empty.
				if (parameter != null && parameter.trim().length() > 0) {
					
					// Database column metadata is matched by name from the list `query` returned;
					// its type picks the setter in each case below.
					TbField dbf = getDBField ( f.getFieldName(), dbfields);
					
					switch (f.getFieldType()) {
					case Types.DECIMAL:
						// The text is first reshaped by the field format, then parsed; a null
						// result raises an ImportException that carries the placeholder index.
						newParameter = composeDecimalString(parameter, f.getFormat());
						BigDecimal big = fsutil.parseBigDecimal(newParameter);

						if (big == null) {
							throw new ImportException("parse decimal error of ("+parameter+") on '"+f.getFieldName()+"' at "+idx, idx);
						}
						
						// A VARCHAR target column receives the decimal's string form instead of a
						// BigDecimal.
						if (dbf.getFieldType() == Types.VARCHAR) {
							pSQL.setString(idx, big.toString());
						}else {
							pSQL.setBigDecimal(idx, big);
						}

						break;
					case Types.DATE:
						java.sql.Date date = null;

						if (f.getFormat() != null && f.getFormat().trim().length() > 0) {
							java.util.Date udate = fsutil.parseDate(parameter,f.getFormat());

							if (udate != null) {
								date = new java.sql.Date(udate.getTime());
							}
						} else {
							date = fsutil.parseSQLDate(parameter);
						}

						if (date == null) {
							throw new ImportException("parse date error of ("+parameter+") on '"+f.getFieldName()+"' at "+idx, idx);
						}

						// A parsed date is adapted to the target column: string for VARCHAR, Time
						// or Timestamp built from the same millisecond value, otherwise a Date.
						if (dbf.getFieldType() == Types.VARCHAR) {
							pSQL.setString(idx, date.toString());
						}else if (dbf.getFieldType() == Types.TIME) {
							pSQL.setTime(idx, new Time (date.getTime()));
						}else if (dbf.getFieldType() == Types.TIMESTAMP) {
							pSQL.setTimestamp(idx, new Timestamp (date.getTime()));
						}else {
							pSQL.setDate(idx, date);
						}
						break;
					case Types.TIMESTAMP:
						Timestamp timestamp = null;

						if (f.getFormat() != null	&& f.getFormat().trim().length() > 0) {
							timestamp = fsutil.parseTimestamp(parameter, f.getFormat());
						} else {
							timestamp = fsutil.parseTimestamp(parameter);
						}

						if (timestamp == null) {
							throw new ImportException("parse timestamp error of ("+parameter+") on '"+f.getFieldName()+"' at "+idx, idx);
						}

						// A timestamp is adapted the same way; for a DATE column the time-of-day
						// stays inside the millisecond value given to java.sql.Date.
						if (dbf.getFieldType() == Types.VARCHAR) {
							pSQL.setString(idx, timestamp.toString());
						}else if (dbf.getFieldType() == Types.DATE) {
							pSQL.setDate(idx, new java.sql.Date(timestamp.getTime()));
						}else if (dbf.getFieldType() == Types.TIME) {
							pSQL.setTime(idx, new Time (timestamp.getTime()));
						}else {
							pSQL.setTimestamp(idx, timestamp);
						}
						
						break;
					case Types.TIME:
						Time time = Time.valueOf(parameter);
						if (dbf.getFieldType() == Types.VARCHAR) {
							pSQL.setString(idx, time.toString());
						}else if (dbf.getFieldType() == Types.DATE) {
							pSQL.setTime(idx, new Time(time.getTime()));
						}else if (dbf.getFieldType() == Types.TIMESTAMP) {
							pSQL.setTimestamp(idx, new Timestamp (time.getTime()));
						}else {
							pSQL.setTime(idx, time);
						}
						
						break;
					case Types.VARCHAR:
					default:
						parameter = chopString(parameter, f.getLength());
						
						// After chopping to the schema length, text longer than the column
						// precision is rejected; for example, precision 5 with 8 remaining
						// characters raises an ImportException that names the row. A precision of
						// 0 or less skips the check.
						if (dbf != null && dbf.getPrecision() > 0 && parameter.length() > dbf.getPrecision()) {
							throw new ImportException("Data truncate error on '"+dbf.getFieldName()+"' at "+row, idx);
						}else
							pSQL.setString(idx, parameter);
							
						break;
					}
				} else if (parameter == null) {
					pSQL.setNull(idx, Types.VARCHAR);
				}else if (forNull) {
					switch (f.getFieldType()) {
					case Types.DECIMAL:
						pSQL.setNull(idx, Types.DECIMAL);
						break;
					case Types.DATE:
						pSQL.setNull(idx, Types.DATE);
						break;
					case Types.TIMESTAMP:
						pSQL.setNull(idx, Types.TIMESTAMP);
						break;
					case Types.TIME:
						pSQL.setNull(idx, Types.TIME);
						break;
					default:
						if (f.isBlank()) {
							pSQL.setString(idx, "");
						}else {
							pSQL.setNull(idx, Types.VARCHAR);
						}
						break;
					}
				}else
					pSQL.setString(idx, "" + parameter);
			}
		}

		return true;
	}

	/**
	 * Runs the whole import in this order: validate settings, build the INSERT, open the file,
	 * reset counters, connect, read column metadata and prepare the statement. It then inserts
	 * line by line and writes the summary. Errors are kept through `setThrowable` and are not
	 * rethrown once the connection is open.
	 */
	public void execute() throws Exception {
		setImportFileName(getExactlyFileName());
		
		System.out.println("execution : import " + getImportFileName());
		System.out.println("skip " + getSkip() + " lines. verify = " + isVerifyError());

		long st1 = System.currentTimeMillis();
		this.setThrowable(null);
		validate();

		StringBuffer SQL1 = new StringBuffer();
		StringBuffer SQL2 = new StringBuffer();

		int isz = schemas.size();

		// One column and one placeholder per schema field other than defined and calculated ones, in
		// schema order. For example, fields a, b, c give "insert into T (a,b,c) values (?,?,?)".
		for (int i = 0; i < isz; i++) {
			TbField f = (TbField) schemas.elementAt(i);

			if (f.isDefined() || f.isCalcField()) {
				continue;
			}

			if (SQL1.length() > 0) {
				SQL1.append(",");
				SQL2.append(",");
			}

			SQL1.append(f.getFieldName());

			SQL2.append("?");
		}

		// The file is opened before connecting, so the reader is closed explicitly if connecting
		// fails below.
		FileInputStream fin = new FileInputStream(getImportFileName());
		BufferedReader br = null;

		if (getEncoding() != null && !getEncoding().trim().equals("")) {
			br = new BufferedReader(new InputStreamReader(fin, getEncoding()));
		} else {
			br = new BufferedReader(new InputStreamReader(fin));
		}

		StringBuffer SQL = new StringBuffer("insert into " + getTable() + " (");

		SQL.append(SQL1.toString());
		SQL.append(") values (");
		SQL.append(SQL2.toString());
		SQL.append(")");

		// Counters, rejected lines and the summary are reset so that `getOutput` and the log
		// describe only this run.
		lines.clear();
		buffer = new StringBuffer();
		getSerializer().clear();

		total = 0;
		counter = 0;
		skipit = 0;
		boolean exception = false;
		Connection connection = null;
		PreparedStatement pSQL = null;

		try {
			connection = getConnection();
		} catch (Exception ex) {
			closeQuietly(br);
			throw ex;
		}

		try {
			List<TbField> dbfields = query (connection);
			Vector hlist = new Vector();
			int index = 0;
			int skipLine = getSkip();

			// In isolated mode the whole file is one transaction, committed or rolled back after
			// the loop.
			if (isIsolated()) {
				connection.setAutoCommit(false);
			}

			pSQL = connection.prepareStatement(SQL.toString());

			Tokenizer token = new Tokenizer(isQuotable());
			token.setDelimiter(getDelimeter());
			token.setToUnicode(isToUnicode());
			token.setDecoder(getDecoder());

			String line = br.readLine();

			while (!exception && line != null) {
				if (line.trim().length() > 0) {
					// The first `getSkip()` non-blank lines become header rows in `hlist`. They
					// skip the `index++` at the loop end, so `index` counts only lines after the
					// headers, blank ones included; with 2 header lines the first data line has
					// index 0.
					if (skipLine > 0) {
						skipLine--;

						String[] fields = scratchString(line, true, headers);

						if (fields == null) {
							fields = token.token(line);
						}

						hlist.addElement(fields);

						line = br.readLine();

						continue;
					}

					total++;

					String[] fields = scratchString(line);

					if (fields == null) {
						fields = token.token(line);
					}

					// Both tests reduce to having at least as many fields as schema entries; for
					// example, 5 fields against 6 entries is rejected.
					boolean valid = fields.length - 1 >= schemas.size() || fields.length >= schemas.size();

					// With checking off, short lines are accepted, and their missing columns come
					// out as null or as defaults.
					if (!isChecking()) {
						valid = true;
					}

					if (valid) {
						try {
							int round = 0;

							// Each accepted line is attempted at least once, with rounds numbered
							// from 1. Further rounds run while `firedRepeat` returns true, so
							// `counter` can exceed the number of lines.
							do {
								round++;

								if (assignParameter(pSQL, fields, hlist, index,
										isNullable(), counter, round, dbfields)) {
									firedExecute(new	ExecuteEvent(pSQL, this, fields, ExecuteEvent.BEFORE));
									
									pSQL.executeUpdate();
									counter++;
									
									firedExecute(new ExecuteEvent(pSQL, this, fields, ExecuteEvent.AFTER));
								} else {
									skipit++;
								}
							} while (firedRepeat(new RepeatEvent(this, fields, pSQL, hlist, null, index, counter, round)));
						} catch (Exception ex) {
							// A failed row is recorded (throwable, line text, line index,
							// exception event). Verify mode stops the loop after this line;
							// otherwise reading continues.
							this.setThrowable(ex);

							if (isVerifyError()) {
								exception = true;
							}

							ex.printStackTrace();
							System.out.println(line);
							buffer.append(line + LF);
							lines.add(Integer.valueOf(index));
							
							firedException(new ExceptionEvent(line, this, fields, pSQL, index, ex));
						}
					} else {
						if (isVerifyError()) {
							exception = true;
						}

						String emsg = "field length(" + fields.length + ") not match to schemas size(" + schemas.size() + ")";
						System.out.println(emsg);
						buffer.append(line + LF);
						lines.add(Integer.valueOf(index));
						firedException(new ExceptionEvent(line, this, fields, pSQL, index, new Exception(emsg)));
					}
				}

				index++;
				line = br.readLine();
			}

			// The loop ends early only in verify mode, so an isolated import is committed only
			// when no line stopped it.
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

			br.close();
			fin.close();
		} catch (Exception ex) {
			this.setThrowable(ex);
			Trace.error(this, ex);

			// Failures outside the per-line handler roll back an isolated transaction; rollback
			// errors are only traced.
			if (isIsolated()) {
				try {
					connection.rollback();
				} catch (Exception rex) {
					Trace.error(this, rex);
				}
			}
		} finally {
			closeQuietly(br);
			closeQuietly(pSQL);

			// A preset connection is returned as-is by `getConnection` and left open; a connection
			// opened for this run is closed here.
			if (connection != this.connection) {
				closeQuietly(connection);
			}
		}

		// Rows neither inserted nor skipped count as errors; for example, total 10, counter 7 and
		// skipit 1 give 2. Repeat rounds can make counter plus skipit exceed total, hence the
		// clamp to 0 below.
		int errecords = total - (counter + skipit);
		java.util.Date curdate = new java.util.Date();

		if (getGroup() != null) {
			getSerializer().add("Group", getGroup());
		}

		if (getTitle() != null) {
			getSerializer().add("Title", getTitle());
		}

		getSerializer().add("File", getImportFileName());
		getSerializer().add("Start",	format.formatDate(new java.util.Date(st1), "dd/MM/yyyy HH:mm:ss"));
		getSerializer().add("Finish", format.formatDate(curdate, "dd/MM/yyyy HH:mm:ss"));
		getSerializer().add("TotalRecord", total + "");
		getSerializer().add("Success", counter + "");
		getSerializer().add("Incomplete", skipit + "");
		getSerializer().add("Error", (errecords < 0 ? 0 : errecords) + "");

		System.out.println(getSerializer());

		try {
			if (isAutoSave()) {
				// The log name is the log directory, the class name, "_" and today's yyyyMMdd
				// date, then ".log".
				save(getLogDirectory() + getClassName() + "_" + format.formatDate(curdate, "yyyyMMdd") + ".log");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the preset connection when there is one. Otherwise it opens a new one through
	 * DriverManager after loading the driver class, and the caller then owns and closes that
	 * connection.
	 */
	public Connection getConnection() throws Exception {
		if (connection != null) {
			return connection;
		}
		
		if (getDBLocale() != null && !getDBLocale().trim().equals("")) {
			Locale[] locales = Locale.getAvailableLocales();

			// Sets the JVM-wide default locale to the first available locale whose country code
			// equals the configured value; with no match the default stays unchanged.
			for (int i = 0; i < locales.length; i++) {
				if (getDBLocale().equals(locales[i].getCountry())) {
					Locale.setDefault(locales[i]);

					break;
				}
			}
		}
		
		Class.forName(getDriver());

		Connection conn = DriverManager.getConnection(getURL(), getUser(), getPassword());
		
		return conn;
	}

	public String getDBLocale() {
		return db_locale;
	}

	/**
	 * Swallows close errors, so cleanup in finally blocks cannot replace an earlier exception.
	 */
	protected static void closeQuietly(AutoCloseable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ex) {
			// ignored
		}
	}

	public String getDelimeter() {
		if ("TAB".equalsIgnoreCase(delimeter)) {
			return "\t";
		}

		return delimeter;
	}

	/**
	 * service method getOutput
	 */
	public java.lang.String getOutput() {
		// Gives the rejected lines of the last run, then a blank line, then the serialized
		// summary.
		return buffer.toString() + LF + getSerializer().serializeToString();
	}
	
	/**
	 * service method isQuotable
	 */
	public boolean isQuotable() {
		return quotable;
	}
	
	/**
	 * Parses options in any order, each flag reading the following argument when present, then
	 * configures an importer and runs it. Missing connection settings fall back to global
	 * variables. Without arguments it prints usage.
	 */
	public static void main(java.lang.String[] args) {
		if (args.length > 0) {
			try {
				String filename = null;
				String user = null;
				String password = null;
				String URL = null;
				String driver = null;
				String directory = "";
				String logpath = null;
				String table = null;
				String schemaFile = null;
				String delim = ",";
				boolean verify = false;
				String genschemaFile = null;
				String encoding = null;
				String decoder = null;
				String locale = null;
				int skip = 0;
				boolean unicode = false;
				boolean checking = true;
				boolean sequence = false;
				boolean triming = true;
				String handler = null;
				String executer = null;

				int isz = args.length;

				for (int i = 0; i < isz; i++) {
					String para = args[i];

					if (para.equalsIgnoreCase("-url")) {
						if (args.length > i + 1) {
							URL = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-u")) {
						if (args.length > i + 1) {
							user = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-p")) {
						if (args.length > i + 1) {
							password = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-d")) {
						if (args.length > i + 1) {
							driver = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-t")) {
						if (args.length > i + 1) {
							table = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-f")) {
						if (args.length > i + 1) {
							filename = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-s")) {
						if (args.length > i + 1) {
							schemaFile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-dir")) {
						if (args.length > i + 1) {
							directory = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-log")) {
						if (args.length > i + 1) {
							logpath = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-delim")) {
						if (args.length > i + 1) {
							delim = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-v")) {
						verify = true;

						// `-v` reads a following value only if it does not start with '-', and
						// treats "true" or "1" as on.
						if ((args.length > i + 1)
								&& args[i + 1].charAt(0) != '-') {
							verify = args[i + 1].equalsIgnoreCase("true")
									|| args[i + 1].equals("1");
						}
					} else if (para.equalsIgnoreCase("-g")) {
						if (args.length > i + 1) {
							genschemaFile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-en")) {
						if (args.length > i + 1) {
							encoding = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-de")) {
						if (args.length > i + 1) {
							decoder = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-locale")) {
						if (args.length > i + 1) {
							locale = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-skip")) {
						if (args.length > i + 1) {
							try {
								skip = Integer.parseInt(args[i + 1]);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (para.equalsIgnoreCase("-unicode")) {
						unicode = true;

						if ((args.length > i + 1)
								&& args[i + 1].charAt(0) != '-') {
							// `Boolean` parsing accepts only "true" in any case, so "1" turns this
							// option off, unlike `-v`.
							unicode = new Boolean(args[i + 1]).booleanValue();
						}
					} else if (para.equalsIgnoreCase("-check")) {
						checking = true;

						if ((args.length > i + 1)
								&& args[i + 1].charAt(0) != '-') {
							checking = new Boolean(args[i + 1]).booleanValue();
						}
					} else if (para.equalsIgnoreCase("-#")) {
						sequence = true;
					} else if (para.equalsIgnoreCase("-class")) {
						if (args.length > i + 1) {
							handler = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-exec")) {
						if (args.length > i + 1) {
							executer = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-trim")) {
						triming = true;

						if ((args.length > i + 1)
								&& args[i + 1].charAt(0) != '-') {
							triming = new Boolean(args[i + 1]).booleanValue();
						}
					} else if (para.equals("-?") || para.equalsIgnoreCase("-h")) {
						ImportUtility.usage(ImportUtility.class);
						System.exit(0);
					}
				}

				// Connection settings not given on the command line come from the USER, PASSWORD,
				// URL and DRIVER global variables.
				if (user == null) {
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

				if (delim.equalsIgnoreCase("TAB")) {
					delim = "\t";
				}

				ImportUtility imp = new ImportUtility();

				imp.setTable(table);
				imp.setUser(user);
				imp.setPassword(password);
				imp.setURL(URL);
				imp.setDriver(driver);
				imp.setFileName(filename);
				imp.setDirectory(directory);
				imp.setLogPath(logpath);
				imp.setDelimeter(delim);
				imp.setVerifyError(verify);
				imp.setEncoding(encoding);
				imp.setDecoder(decoder);
				imp.setDBLocale(locale);
				imp.setSkip(skip);
				imp.setToUnicode(unicode);
				imp.setChecking(checking);
				imp.setSequence(sequence);
				imp.addHandler(handler);
				imp.addExecuter(executer);
				imp.setTrim(triming);

				// With `-g` only a schema file is generated and no import runs.
				if (genschemaFile != null && !genschemaFile.trim().equals("")) {
					imp.generateSchema(genschemaFile);

					return;
				}

				imp.readSchema(schemaFile);
				imp.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			ImportUtility.usage(ImportUtility.class);
		}
	}
	
	/**
	 * Parses the input file into a Vector with one Hashtable per accepted line, using `assign` and
	 * no database. Failing lines are printed and kept in `buffer`, and in verify mode they stop
	 * the read; the counts are then logged. Exceptions during reading are printed, and the rows
	 * parsed so far are still returned.
	 */
	public Vector process () throws Exception {
		if (getFileName() == null || getFileName().trim().equals("")) {
			throw new Exception ("Input file is undefined");
		}
		
		Vector result = new Vector();
		
		System.out.println("processing ...");
		System.out.println("skip " + getSkip() + " lines.");

		FileInputStream fin = new FileInputStream(getFileName());
		BufferedReader br = null;

		if (getEncoding() != null && !getEncoding().trim().equals("")) {
			br = new BufferedReader(new InputStreamReader(fin, getEncoding()));
		} else {
			br = new BufferedReader(new InputStreamReader(fin));
		}
		
		buffer = new StringBuffer();
		getSerializer().clear();

		total = 0;
		counter = 0;
		skipit = 0;
		boolean exception = false;
		
		try {
			Vector hlist = new Vector();
			int index = 0;
			int skipLine = getSkip();
			
			// This tokenizer gets only the delimiter; quoting, unicode and decoder settings from
			// `execute` are not applied.
			Tokenizer token = new Tokenizer();
			token.setDelimiter(getDelimeter());

			String line = br.readLine();

			while (!exception && line != null) {
				if (line.trim().length() > 0) {
					if (skipLine > 0) {
						skipLine--;

						// Header lines here are split by the tokenizer alone, without the
						// `scratchString` step used in `execute`.
						String[] fields = token.token(line);

						hlist.addElement(fields);

						line = br.readLine();

						continue;
					}

					total++;

					String[] fields = scratchString(line);

					if (fields == null) {
						fields = token.token(line);
					}

					// The field count check always applies here; `isChecking()` is not consulted.
					if ((fields.length - 1) >= schemas.size() || fields.length >= schemas.size()) {
						try {
							Hashtable hash = new Hashtable ();
							
							if (assign (hash, fields, hlist, index, true)) {
								result.addElement(hash);
								
								counter++;
							} else {
								skipit++;
							}
						} catch (Exception ex) {
							if (isVerifyError()) {
								exception = true;
							}
							
							ex.printStackTrace();
							buffer.append(line + LF);
						}
					} else {
						if (isVerifyError()) {
							exception = true;
						}

						System.out.println("field length(" + fields.length + ") not match to schemas size(" + schemas.size() + ")");
						buffer.append(line + LF);
					}
				}
				
				index++;
				line = br.readLine();
			}

			br.close();
			fin.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(br);
		}

		getSerializer().add("TotalRecord", total + "");
		getSerializer().add("Success", counter + "");
		getSerializer().add("Incomplete", skipit + "");
		// Unlike `execute`, this error count is not clamped and the log is always saved.
		getSerializer().add("Error", (total - (counter + skipit)) + "");

		System.out.println(getSerializer());

		try {
			java.util.Date curdate = new java.util.Date();
			
			save(getLogDirectory() + getClassName() + "_" + format.formatDate(curdate, "yyyyMMdd") + ".log");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * service method setDBLocale
	 */
	public void setDBLocale(java.lang.String locale) {
		db_locale = locale;
	}

	/**
	 * service method setDelimeter
	 */
	public void setDelimeter(java.lang.String delimeter) {
		this.delimeter = delimeter;
	}
	
	/**
	 * service method setQuotable
	 */
	public void setQuotable(boolean quotable) {
		this.quotable = quotable;
	}
	
	/**
	 * Prints the option summary to standard output; `main` calls it for -? or -h and when run
	 * without arguments.
	 */
	public static void usage(Class clazz) {
		System.out.println("USAGE : " + clazz);
		System.out.println("\t-url URL");
		System.out.println("\t-u user");
		System.out.println("\t-p password");
		System.out.println("\t-d driver");
		System.out.println("\t-t table name");
		System.out.println("\t-f input file");
		System.out.println("\t-s schema XML file");
		System.out.println("\t-dir output directory");
		System.out.println("\t-log log path");
		System.out.println("\t-delim delimeter");
		System.out.println("\t-v [true/false] rollback work on any error");
		System.out.println("\t-g generate-schema file");
		System.out.println("\t-en encoding");
		System.out.println("\t-de decoder");
		System.out.println("\t-skip line-skip");
		System.out.println("\t-locale db-locale");
		System.out.println("\t-unicode [true/false]");
		System.out.println("\t-check [true/false] to check schema size & fields size");
		System.out.println("\t-# skip column");
		System.out.println("\t-class handler class that implement ImportListener");
		System.out.println("\t-exec class that implement ExecuteListener");
	}
	
	/**
	 * Checks settings before any file or database work. Credentials and URL are required only when
	 * no connection was preset, and the password only has to be non-null.
	 */
	protected void validate() throws Exception {
		if (getFileName() == null || getFileName().trim().equals("")) {
			throw new Exception ("Input file is undefined");
		}
		
		if (getTable() == null || getTable().trim().equals("")) {
			throw new Exception ("Table name is undefined");
		}
		
		if (schemas == null || schemas.size() <= 0) {
			throw new Exception ("Schemas is undefined");
		}
		
		if (connection == null) {
			if (getUser() == null) {
				throw new Exception ("User is not specified");
			}
			
			if (getPassword() == null) {
				throw new Exception ("Password is not specified");
			}
			
			if (getURL() == null || getURL().trim().equals("")) {
				throw new Exception ("URL is undefined");
			}
		}
	}
}
