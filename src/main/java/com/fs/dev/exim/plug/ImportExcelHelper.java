/*
 * Post-processes each imported cell value through a listener whose behavior comes entirely from
 * the properties of the ItemElement stored on the import's owner. notifyImport runs a fixed chain
 * of steps keyed by 1-based column numbers: validate, conditional copy, row number, grouping,
 * character removal, counters, trim and case, substring, concatenation, and expression evaluation.
 * Each step may overwrite the cell, so later steps see earlier results. grpmap and rsmap live as
 * long as this instance, carrying values across cells and rows. As a FunctionInterface, the class
 * also serves the string functions that MANIPULATE_COLUMN expressions call through evaluate.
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
import com.fs.dev.parse.Function;
import com.fs.dev.parse.FunctionInterface;
import com.fs.dev.parse.Pattern;
import com.fs.dev.parse.RegularExpression;
import com.fs.dev.parse.SerialExpression;
import com.fs.dev.parse.Structure;
import com.fs.dev.parse.StructureManager;
import com.fs.dev.parse.Term;
import com.fs.dev.parse.Variable;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * Used to handle simple task during import file 
 * such as showing error 
 * or formatting value  
 * or validating data 
 * If you want to handle complex task, you should write new class 
 */
public class ImportExcelHelper implements ImportListener, FunctionInterface {
	
	/**
	 * Used only by notifyImport, whose isInset calls check a cell value against a configured set.
	 */
	private BeanUtility util;
	
	
	/**
	 * Map of group column number (as text) to a field value, kept by this import's instance, so a
	 * value stays until the same group column is seen again.
	 */
	private Map grpmap = new HashMap();
	/**
	 * Cache of SQL text to its first-column values, kept by this import's instance.
	 */
	private Map<String, Map> rsmap = new HashMap<String, Map>(); //sql -> id data
	
	public ImportExcelHelper() {
		util = new BeanUtility();
	}
	
	/**
	 * Builds a new name-to-Structure map for the six supported functions and registers each one
	 * with StructureManager under the same name; it runs for every MANIPULATE_COLUMN cell. The
	 * Pattern names such as "Source" and "BeginIndex" must match the Variable names that trim,
	 * substr and the other methods unify against.
	 */
	private Map createStructures() {
		Map result = new HashMap();
		String command = "TRIM";
		Structure structure = new Structure(command, new Pattern[]{
				new Pattern("Source", "S"),
		});
		StructureManager.add(command, structure);
		result.put(command, structure);
		
		command = "CONCAT";
		structure = new Structure(command, new Pattern[]{
				new Pattern("String1", "S"),new Pattern("String2", "S")
		});
		StructureManager.add(command, structure);
		result.put(command, structure);
		
		command = "LOWERCASE";
		structure = new Structure(command, new Pattern[]{
				new Pattern("Source", "S"),
		});
		StructureManager.add(command, structure);
		result.put(command, structure);
		
		command = "UPPERCASE";
		structure = new Structure(command, new Pattern[]{
				new Pattern("Source", "S"),
		});
		StructureManager.add(command, structure);
		result.put(command, structure);
		
		command = "SUBSTR";
		structure = new Structure(command, new Pattern[]{
				new Pattern("Source", "S"),
				new Pattern("BeginIndex", "I"),
				new Pattern("EndIndex", "I"),
		});
		StructureManager.add(command, structure);
		result.put(command, structure);
		
		command = "SUBSTRING";
		structure = new Structure(command, new Pattern[]{
				new Pattern("Source", "S"),
				new Pattern("BeginIndex", "I"),
		});
		StructureManager.add(command, structure);
		result.put(command, structure);
		
		return result;
	}
	
	/**
	 * A null specials string counts as containing no characters.
	 */
	private boolean isSpecial(String specials, char ch) {
		if (specials != null) {
			int isz = specials.length();
			for (int i = 0; i < isz; i++) {
				if (ch == specials.charAt(i)) {
					return true;
				}
			}
			return false;
		} else { return false; }
	}
	
	/**
	 * Returns source unchanged when either argument is null or empty; for example "12-34/5" with
	 * specials "-/" gives "12345".
	 */
	private String removeSpecialCharacters(String source, String specials) {
		if (source != null && source.length() > 0 && specials != null && specials.length() > 0) {
			StringBuilder sb = new StringBuilder();
			int isz = source.length();
			for (int i = 0; i < isz; i++) {
				char ch = source.charAt(i);
				if (!isSpecial(specials, ch)) {
					sb.append(ch);
				}
			}
			return sb.toString();
		} else { return source; }
	}
	

	/**
	 * Releases nothing; grpmap and rsmap keep their contents.
	 */
	public void clean() {
	}
	
	/**
	 * Needs the CONCAT structure registered by createStructures and throws without it. A null
	 * argument is skipped, so "AB" and null give "AB", and two nulls give null.
	 */
	public String concat(Map args, Map transientVar) throws Exception {
		String command = "CONCAT";
		Structure struct = StructureManager.get(command);
		if (struct != null) {
			Variable string1 = new Variable("String1");
			Variable string2 = new Variable("String2");
			struct.unify(args, new Variable[]{string1,string2});
			if (string1.getObject() == null && string2.getObject() == null) {
				return null;
			} else if (string1.getObject() == null) {
				return string2.getObject().toString(); 
			} else if (string2.getObject() == null) {
				return string1.getObject().toString(); 
			} else {
				return string1.getObject().toString().concat(string2.getObject().toString());
			} 
		} else {
			throw new Exception(command+" structure not found");
		}
	}
	
	/**
	 * Reached through the "functioner" entry that notifyImport puts in transientVar. The name is
	 * matched without regard to case against the six structures from createStructures, and any
	 * other name throws.
	 */
	public Object evaluate(Function function, Map args, Map transientVar) throws Exception {
		if ("TRIM".equalsIgnoreCase(function.getName())) {
			return trim(args, transientVar);
		} else if ("CONCAT".equalsIgnoreCase(function.getName())) {
			return concat(args, transientVar);
		} else if ("SUBSTR".equalsIgnoreCase(function.getName())) {
			return substr(args, transientVar);
		} else if ("SUBSTRING".equalsIgnoreCase(function.getName())) {
			return substring(args, transientVar);
		} else if ("UPPERCASE".equalsIgnoreCase(function.getName())) {
			return uppercase(args, transientVar);
		} else if ("LOWERCASE".equalsIgnoreCase(function.getName())) {
			return lowercase(args, transientVar);
		} else {
			throw new Exception(function.getName()+" function not supported");
		}
	}
	
	/**
	 * A null Source gives null; otherwise the text is lowercased in the default locale.
	 */
	public String lowercase(Map args, Map transientVar) throws Exception {
		String command = "LOWERCASE";
		Structure struct = StructureManager.get(command);
		if (struct != null) {
			Variable source = new Variable("Source");
			struct.unify(args, new Variable[]{source});
			if (source.getObject() != null) {
				return source.getObject().toString().toLowerCase();
			} else {
				return null;
			}
		} else {
			throw new Exception(command+" structure not found");
		}
	}
	
	/**
	 * Called once per cell. Event rows and columns are 0-based while property column numbers are
	 * 1-based, hence the repeated +1. Property lists are comma-separated, and a non-numeric entry
	 * makes Integer.parseInt throw out of this method. A null source cell ends processing at once.
	 */
	public void notifyImport(ImportEvent event) {
		ImportConcrete ime = (ImportConcrete) event.getOwner();
		Map fields = (Map) event.getDatas();
		ItemElement item = (ItemElement) ime.getProperties().get("ItemElement");
		Map prop = item.getProperties();
		TbData data = (TbData) event.getSource();
		if (data == null) {
			return;
		}
		
		// For a listed column, the value must be in VALIDATE_DATASET_COLUMN_n, where null always
		// fails, and, if VALIDATE_SQL_COLUMN_n is set, among the first-column values of that
		// query. The first failure sets the event's throwable and break stops the remaining
		// checks.
		String rowcols = (String) prop.get("VALIDATE_COLUMNS");
		if (rowcols != null) {
			StringTokenizer token = new StringTokenizer(rowcols, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					String datacol = (String) prop.get("VALIDATE_DATASET_COLUMN_"+col);
					if (datacol != null) {
						if (data.getValue() == null) {
							// The reported row adds one for 1-based counting plus the import's
							// skip count, so event row 4 with skip 1 is reported as row 6.
							int errorRow = event.getRow()+1+ime.getSkip();
							event.setThrowable(new BeanException("Invalid data column #"+col, -92013, new String[]{(event.getColumn()+1)+"", errorRow+"", ime.getFileName()}));
							break;
						} else if (!util.isInset(data.getValue().toString(), datacol, true)) {
							int errorRow = event.getRow()+1+ime.getSkip();
							event.setThrowable(new BeanException("Invalid data column #"+col, -92013, new String[]{(event.getColumn()+1)+"", errorRow+"", ime.getFileName()}));
							break;
						}
					}
					
					String sql = (String) prop.get("VALIDATE_SQL_COLUMN_"+col);
					// Unlike the dataset check, a null value passes the SQL check.
					if (sql != null && sql.trim().length() > 0) {
						if (data.getValue() != null) {
							// The query runs until it first succeeds for this SQL text; later
							// cells of this import with the same SQL reuse the cached set, so
							// database changes made during the import are not seen.
							Map hat = (Map) rsmap.get(sql);
							if (hat == null) {
								hat = new HashMap();
								try {
									KnSQL knsql = new KnSQL(this);
									knsql.append(sql);
									ResultSet rs = knsql.executeQuery(ime.getConnection());
									try {
										while (rs.next()) {
											String key = rs.getString(1);
											// Rows whose first column is null are left out, so no
											// cell can match them.
											if (key != null) {
												hat.put(key, key);
											}
										}
									} finally {
										// The finally block closes the result set and its
										// statement even when reading the rows throws.
										Statement stmt = rs.getStatement();
										rs.close();
										if (stmt != null) {
											stmt.close();
										}
									}
									rsmap.put(sql, hat);
								} catch (Exception ex) {
									// A query or read failure becomes this cell's error and ends
									// the VALIDATE loop without caching anything.
									event.setThrowable(ex);
									break;
								}
							}
							// Matching compares the value's toString text exactly against the
							// query's string values.
							if (hat.get(data.getValue().toString()) == null) {
								int errorRow = event.getRow()+1+ime.getSkip();
								event.setThrowable(new BeanException("Invalid data column #"+col, -92013, new String[]{(event.getColumn()+1)+"", errorRow+"", ime.getFileName()}));
								break;
							}
						}
					}
				}
			}
		}
		
		// For a listed column with a non-null value, the value is replaced from the column named
		// in VALID_CONDITION_COLUMN_n if it is in CONDITION_DATASET_COLUMN_n, and otherwise from
		// INVALID_CONDITION_COLUMN_n. Those settings are 1-based, so VALID_CONDITION_COLUMN_3=5
		// reads fields key "column4". A missing setting or field leaves the value alone.
		String conditionCols = (String) prop.get("CONDITION_COLUMNS");
		if (conditionCols != null) {
			StringTokenizer token = new StringTokenizer(conditionCols, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					String datacol = (String) prop.get("CONDITION_DATASET_COLUMN_"+col);
					if (datacol != null && data.getValue() != null) {
						if (util.isInset(data.getValue().toString(), datacol, true)) {
							String validcol = (String) prop.get("VALID_CONDITION_COLUMN_"+col);
							if (validcol != null) {
								int fieldIndex = Integer.parseInt(validcol);
								TbData validData = (TbData) fields.get("column"+(fieldIndex-1));
								if (validData != null) {
									data.setValue(validData.getValue()); //copy data //should do or not?
								}
							} 
						} else {
							String invalidcol = (String) prop.get("INVALID_CONDITION_COLUMN_"+col);
							if (invalidcol != null) {
								int fieldIndex = Integer.parseInt(invalidcol);
								TbData invalidData = (TbData) fields.get("column"+(fieldIndex-1)); 
								if (invalidData != null) {
									data.setValue(invalidData.getValue()); //copy data //should do or not?
								}
							}
						}
					}
				}
			}
		}
		
		// Stores the same 1-based, skip-adjusted row number used in error messages. There is no
		// break, so a duplicate entry only sets it again.
		String dataRowCols = (String) prop.get("DATA_ROW_COLUMNS");
		if (dataRowCols != null) {
			StringTokenizer token = new StringTokenizer(dataRowCols, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					data.setValue(new Integer(event.getRow()+1+ime.getSkip()));
				}
			}
		}
		
		// GROUP_COLUMN_n lists fields keys used as written, so "2" reads "column2", unlike the
		// 1-based CONDITION settings. Each present field overwrites the grpmap entry for n, so the
		// last one found wins.
		String grpcols = (String) prop.get("GROUP_COLUMNS");
		if (grpcols != null) {
			StringTokenizer token = new StringTokenizer(grpcols, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					String datacol = (String) prop.get("GROUP_COLUMN_"+col);
					if (datacol != null) {
						String[] datacols = datacol.split(",");
						if (datacols != null) {
							for (String s : datacols) {
								if (s != null) {
									Object obj = fields.get("column"+s);
									if (obj != null) {
										grpmap.put(col+"", obj);
									}
								}
							}
						}
					}
					break;
				}
			}
		}
		
		// DATA_GROUP_COLUMN_n names a group column number, and the value remembered for it, from
		// this row or an earlier one, replaces this cell; a TbData is unwrapped to its value. If
		// the group column has not been seen yet, the cell is unchanged.
		String datagrpcol = (String) prop.get("DATA_GROUP_COLUMN_"+(event.getColumn()+1));
		if (datagrpcol != null) {
			if (grpmap != null) {
				Object fieldValue = grpmap.get(datagrpcol);
				if (fieldValue != null) {
					data.setValue(fieldValue instanceof TbData ? ((TbData) fieldValue).getValue() : fieldValue);
				}
			}
		}
		
		// If REMOVE_SPECIAL_CHARACTER_COLUMN_n is missing, removeSpecialCharacters returns its
		// input, so the value only becomes text.
		String secialcols = prop == null ? null : (String) prop.get("REMOVE_SPECIAL_CHARACTER_COLUMN");
		if (secialcols != null) {
			StringTokenizer token = new StringTokenizer(secialcols, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					String specialchars = (String) prop.get("REMOVE_SPECIAL_CHARACTER_COLUMN_"+col);
					// A null value is left as it is; other values are turned into text before
					// characters are removed.
					if (data.getValue() != null) {
						data.setValue(removeSpecialCharacters(""+data.getValue(), specialchars));
					}
					break;
				}
			}
		}
		
		// Sets the event counter plus one, so a counter of 0 gives 1.
		String autoincs = prop == null ? null : (String) prop.get("AUTOINCREMENT_COLUMN");
		if (autoincs != null) {
			StringTokenizer token = new StringTokenizer(autoincs, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					data.setValue(new Integer(event.getCounter()+1));
					break;
				}
			}
		}
		
		// Sets the event's round number as given, without any offset.
		String autoruns = prop == null ? null : (String) prop.get("AUTORUNNING_COLUMN");
		if (autoruns != null) {
			StringTokenizer token = new StringTokenizer(autoruns, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					data.setValue(new Integer(event.getRound()));
					break;
				}
			}
		}
		
		// Uses String.trim, so a non-null value of any type becomes a String.
		String trims = prop == null ? null : (String) prop.get("TRIM_COLUMN");
		if (trims != null) {
			StringTokenizer token = new StringTokenizer(trims, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					// A null value is left as it is.
					data.setValue(data.getValue() == null ? null : data.getValue().toString().trim());
					break;
				}
			}
		}
		
		// A null value stays null; any other becomes uppercase text in the default locale.
		String uppers = prop == null ? null : (String) prop.get("UPPERCASE_COLUMN");
		if (uppers != null) {
			StringTokenizer token = new StringTokenizer(uppers, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					data.setValue(data.getValue() == null ? null : data.getValue().toString().toUpperCase());
					break;
				}
			}
		}
		
		// A null value stays null; any other becomes lowercase text in the default locale.
		String lowers = prop == null ? null : (String) prop.get("LOWERCASE_COLUMN");
		if (lowers != null) {
			StringTokenizer token = new StringTokenizer(lowers, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				int col = Integer.parseInt(colstr);
				if (col == event.getColumn()+1) {
					data.setValue(data.getValue() == null ? null : data.getValue().toString().toLowerCase());
					break;
				}
			}
		}
		
		// SUBSTR_COLUMN_n holds "begin[,end]" with 0-based indexes and an exclusive end: "2,5" on
		// "ABCDEFG" gives "CDE", and "2" gives "CDEFG". An index out of range throws
		// StringIndexOutOfBoundsException, which is not caught here. An empty setting keeps the
		// whole text.
		String subs = prop == null ? null : (String) prop.get("SUBSTR_COLUMN_"+(event.getColumn()+1));
		if (subs != null && data.getValue() != null) {
			StringTokenizer token = new StringTokenizer(subs, ",");
			int idx = 0, ldx = -1;
			if (token.hasMoreElements()) {
				idx = Integer.parseInt(token.nextToken());
			}
			if (token.hasMoreElements()) {
				ldx = Integer.parseInt(token.nextToken());
			} 
			if (ldx > -1) {
				data.setValue(data.getValue().toString().substring(idx, ldx));
			} else {
				data.setValue(data.getValue().toString().substring(idx));
			}
		}
		
		// Keys in CONCAT_COLUMN_n are used as written and missing fields are skipped, so the
		// result is always a String, empty when none are present.
		String concats = prop == null ? null : (String) prop.get("CONCAT_COLUMN_"+(event.getColumn()+1));
		if (concats != null) {
			StringBuffer buf = new StringBuffer();
			StringTokenizer token = new StringTokenizer(concats, ",");
			while (token.hasMoreElements()) {
				String colstr = (String) token.nextToken();
				
				Object obj = fields.get("column"+colstr);
				if (obj != null) {
					buf.append(obj.toString());
				}
			}
			data.setValue(buf.toString());
		}
		
		// The fields are copied into a new map that serves as both the input and transient
		// variables, so evaluation cannot change fields. Unlike MANIPULATE, no structures or
		// functioner are supplied.
		String express = prop == null ? null : (String) prop.get("CALCULATE_COLUMN_"+(event.getColumn()+1));
		if (express != null) {
			Map inputVar = new HashMap();
			inputVar.putAll(fields);
			try {
				RegularExpression exp = new RegularExpression(express);
				SerialExpression s = exp.parse();
				s.translate(inputVar, inputVar);
				Object result = s.evaluate(inputVar, inputVar);
				data.setValue(result);
			} catch (Exception ex) {
				// A failed expression is set on the event, so the row fails.
				ex.printStackTrace();
				event.setThrowable(ex);
			}
		}
		// Steps run as compile, then translate, then evaluate, with this instance as "functioner"
		// so calls such as SUBSTR reach the methods below. This step runs last, so its result
		// overrides a CALCULATE result for the same column. On failure the value is left unchanged
		// and the error is set on the event.
		String express1 = prop == null ? null : (String) prop.get("MANIPULATE_COLUMN_"+(event.getColumn()+1));
		if (express1 != null) {
			Map transientVar = createStructures();
			Map inputVar = new HashMap();
			inputVar.putAll(fields);
			transientVar.put("functioner", this);
			try {
				RegularExpression exp = new RegularExpression(express1);
				SerialExpression s = exp.parse();
				s.compile(transientVar);
				s.translate(inputVar, transientVar);
				Object result = s.evaluate(inputVar, transientVar);
				data.setValue(result);
			} catch (Exception ex) {
				ex.printStackTrace();
				event.setThrowable(ex);
			}
		}
	}
	 
	/**
	 * Returns null if any argument is missing. Both indexes are parsed from their text, so
	 * "HELLO", 1, 3 gives "EL"; an index out of range throws.
	 */
	public String substr(Map args, Map transientVar) throws Exception {
		String command = "SUBSTR";
		Structure struct = StructureManager.get(command);
		if (struct != null) {
			Variable source = new Variable("Source");
			Variable beginIndex = new Variable("BeginIndex");
			Variable endIndex = new Variable("EndIndex");
			struct.unify(args, new Variable[]{source,beginIndex,endIndex});
			if (source.getObject() != null && beginIndex.getObject() != null && endIndex.getObject() != null) {
				int bIdx = Integer.parseInt(beginIndex.getObject().toString());
				int eIdx = Integer.parseInt(endIndex.getObject().toString());
				return source.getObject().toString().substring(bIdx, eIdx);
			} else {
				return null;
			}
		} else {
			throw new Exception(command+" structure not found");
		}
	}
	
	/**
	 * Returns null if either argument is missing; otherwise "HELLO" with 2 gives "LLO".
	 */
	public String substring(Map args, Map transientVar) throws Exception {
		String command = "SUBSTRING";
		Structure struct = StructureManager.get(command);
		if (struct != null) {
			Variable source = new Variable("Source");
			Variable beginIndex = new Variable("BeginIndex");
			struct.unify(args, new Variable[]{source,beginIndex});
			if (source.getObject() != null && beginIndex.getObject() != null) {
				int bIdx = Integer.parseInt(beginIndex.getObject().toString()); 
				return source.getObject().toString().substring(bIdx);
			} else {
				return null;
			}
		} else {
			throw new Exception(command+" structure not found");
		}
	}
	
	/**
	 * A null Source gives null; otherwise the text is returned trimmed.
	 */
	public String trim(Map args, Map transientVar) throws Exception {
		String command = "TRIM";
		Structure struct = StructureManager.get(command);
		if (struct != null) {
			Variable source = new Variable("Source");
			struct.unify(args, new Variable[]{source});
			if (source.getObject() == null) {
				return null;
			} else {
				return source.getObject().toString().trim();
			}
		} else {
			throw new Exception(command+" structure not found");
		}
	}
	
	/**
	 * A null Source gives null; otherwise the text is uppercased in the default locale.
	 */
	public String uppercase(Map args, Map transientVar) throws Exception {
		String command = "UPPERCASE";
		Structure struct = StructureManager.get(command);
		if (struct != null) {
			Variable source = new Variable("Source");
			struct.unify(args, new Variable[]{source});
			if (source.getObject() == null) {
				return null;
			} else {
				return source.getObject().toString().toUpperCase();
			}
		} else {
			throw new Exception(command+" structure not found");
		}
	}
}
