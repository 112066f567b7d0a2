/*
 * Applies per-cell transformations, configured in the item's properties, to imported text rows.
 * The importer calls notifyImport for each cell, passing the row's raw string fields, the target
 * TbData and, through the owner, the column schemas. Property keys name 1-based columns, and the
 * steps run in a fixed order where each later step overwrites the value set by an earlier one. The
 * string functions TRIM, CONCAT, SUBSTR, SUBSTRING, UPPERCASE and LOWERCASE serve MANIPULATE
 * expressions: createStructures registers their argument structures, evaluate dispatches by name,
 * and each function unifies its arguments against the registered structure.
 */
package com.fs.dev.exim.plug;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.ImportConcrete;
import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.TbField;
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

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ImportTextHelper implements ImportListener, FunctionInterface {
	
	/**
	 * Captured group values, kept by this import's instance across its rows. A later row's data
	 * group column reuses the last matching value. Keyed by the 1-based group column number as a
	 * string.
	 */
	private Map<String, String> grpmap = new HashMap<String, String>();
	
	/**
	 * Registers the argument structure of each supported function with StructureManager and also
	 * returns them keyed by function name. The pattern names registered here must equal the
	 * Variable names that the function methods unify against, for example "Source" and
	 * "BeginIndex" for SUBSTRING.
	 */
	private Map createStructures() {
		
		Map result = new HashMap();
		
		Structure structure = new Structure("TRIM", (Term[]) new Pattern[]
		          {new Pattern("Source", "S")});
		StructureManager.add("TRIM", structure);
		
		result.put("TRIM", structure);
		
		structure = new Structure("CONCAT", (Term[]) new Pattern[]
          {new Pattern("String1", "S"), new Pattern("String2", "S")});
		StructureManager.add("CONCAT", structure);
		
		result.put("CONCAT", structure);
		
		structure = new Structure("LOWERCASE", (Term[]) new Pattern[]
		          {new Pattern("Source", "S")});
		StructureManager.add("LOWERCASE", structure);
		
		result.put("LOWERCASE", structure);
		
		structure = new Structure("UPPERCASE", (Term[]) new Pattern[]
		          {new Pattern("Source", "S")});
		StructureManager.add("UPPERCASE", structure);
		
		result.put("UPPERCASE", structure);
		
		structure = new Structure("SUBSTR", (Term[]) new Pattern[]
		          {new Pattern("Source", "S"), new Pattern("BeginIndex", "I"),
				   new Pattern("EndIndex", "I")});
		StructureManager.add("SUBSTR", structure);
		
		result.put("SUBSTR", structure);
		
		structure = new Structure("SUBSTRING", (Term[]) new Pattern[]
          {new Pattern("Source", "S"), new Pattern("BeginIndex", "I")});
		StructureManager.add("SUBSTRING", structure);
		
		result.put("SUBSTRING", structure);
		
		return result;
		
	}
	
	/**
	 * Returns true only when ch occurs in specials; a null specials matches nothing.
	 */
	private boolean isSpecial(String specials, char ch) {
		if(specials != null) {
			int isz = specials.length();
			for(int i = 0; i < isz; i ++) {
				if(ch == specials.charAt(i)) {
					return true;
				}
			}
			return false;
		}else {
			return false;
		}
	}
	
	/**
	 * Drops every character of source that appears in specials, so "12-34/5" with "-/" gives
	 * "12345". A null or empty source, or a null or empty specials, returns source as given.
	 */
	private String removeSpecialCharacters(String source, String specials) {
		if(source != null && source.length() > 0 && specials != null && specials.length() > 0) {
			StringBuilder sb = new StringBuilder();
			int isz = source.length();
			for(int i = 0; i < isz; i ++) {
				char ch = source.charAt(i);
				if(isSpecial(specials, ch) == false) {
					sb.append(ch);
				}
			}
			return sb.toString();
		}else {
			return source;
		}
	}

	public void clean() {
		
	}
	
	/**
	 * Joins String1 and String2. When one is null the other's text is returned alone, and null
	 * comes back only when both are null. It throws unless the CONCAT structure has been
	 * registered, as createStructures does.
	 */
	public String concat(Map args, Map transientVar) throws Exception {
		
		String command = "CONCAT";
		
		Structure struct = StructureManager.get(command);
		if (struct == null) 
			throw new Exception(command + " structure not found");
		
		Variable string1 = new Variable("String1");
		Variable string2 = new Variable("String2");
		
		struct.unify(args, (Term[]) new Variable[]
		              {string1, string2});
		
		if (string1.getObject() == null && string2.getObject() == null) {
			return null;
		}else if(string1.getObject() == null) {
			return string2.getObject().toString();
		}else if(string2.getObject() == null) {
			return string1.getObject().toString();
		}else {
			return string1.getObject().toString().concat(string2.getObject().toString());
		}
		
	}
	
	/**
	 * Dispatches a function call from an expression to the matching method by case-insensitive
	 * name; any other name throws.
	 */
	public Object evaluate(Function function, Map args, Map transientVar) throws Exception {
		
		if("TRIM".equalsIgnoreCase(function.getName())) {
			return trim(args, transientVar);
		}else if("CONCAT".equalsIgnoreCase(function.getName())) {
			return concat(args, transientVar);
		}else if("SUBSTR".equalsIgnoreCase(function.getName())) {
			return substr(args, transientVar);
		}else if("SUBSTRING".equalsIgnoreCase(function.getName())) {
			return substring(args, transientVar);
		}else if("UPPERCASE".equalsIgnoreCase(function.getName())) {
			return uppercase(args, transientVar);
		}else if("LOWERCASE".equalsIgnoreCase(function.getName())) {
			return lowercase(args, transientVar);
		}else {
			throw new Exception(function.getName() + " function not supported");
		}
		
	}
	/**
	 * Returns Source in lower case, or null when Source is null; it throws if the LOWERCASE
	 * structure is not registered.
	 */
	public String lowercase(Map args, Map transientVar) throws Exception {
		
		String command = "LOWERCASE";
		
		Structure struct = StructureManager.get(command);
		if (struct == null) 
			throw new Exception(command + " structure not found");
		
		Variable source = new Variable("Source");
		
		struct.unify(args, (Term[]) new Variable[]
		              {source});
		
		if (source.getObject() == null) {
			return null;
		}else {
			return source.getObject().toString().toLowerCase();
		}
		
	}
	
	public void notifyImport(ImportEvent event) {
		
		ImportConcrete ime = (ImportConcrete) event.getOwner();
		Vector schemas = ime.getSchemas();
		String[] fields = (String[]) event.getDatas();
		ItemElement item = (ItemElement) ime.getProperties().get("ItemElement");
		// The item may carry no properties; an empty map then makes every property lookup below
		// miss.
		Map prop = item.getProperties();
		if(prop == null) {
			prop = new HashMap();
		}
		
		// f stays null for a column past the end of the schema list, which skips the date parsing
		// at the end.
		TbField f = null;
		if(schemas.size() > event.getColumn()) {
			f = (TbField) schemas.get(event.getColumn());
		}
		TbData data = (TbData) event.getSource();
		if (data == null) return;
		
		// DATA_ROW_COLUMNS lists 1-based columns that receive the source row number, computed as
		// the event row plus one plus the skip count. For example, row 0 with a skip of 1 gives 2.
		String rowcols = (String) prop.get("DATA_ROW_COLUMNS");
        if(rowcols != null) {
            StringTokenizer token = new StringTokenizer(rowcols, ",");
            while(token.hasMoreElements()) {
                String colstr = token.nextToken();
                int col = Integer.parseInt(colstr);
                if(col == (event.getColumn() + 1)) {
                    data.setValue(event.getRow() + 1 + ime.getSkip());
                }
            }
        }
        
        // When this cell belongs to a GROUP_COLUMNS column and equals, ignoring case, one of the
        // comma-separated values in GROUP_COLUMN_<col>, it is stored in grpmap under the column
        // number. A cell that matches nothing leaves the earlier stored value in place.
        String grpcols = (String) prop.get("GROUP_COLUMNS");
        if(grpcols != null) {
            StringTokenizer token = new StringTokenizer(grpcols, ",");
            while(token.hasMoreElements()) {
                String colstr = token.nextToken();
                int col = Integer.parseInt(colstr);
                if(col == (event.getColumn() + 1)) {
                	String datacol = (String) prop.get("GROUP_COLUMN_" + col);
                	if(datacol != null) {
                		String[] datacols = datacol.split(",");
                		if(datacols != null && event.getColumn() < fields.length) {
                			for(String s : datacols) {
                				if(s != null && fields[event.getColumn()].equalsIgnoreCase(s)) {
                					grpmap.put(col + "", fields[event.getColumn()]);
                				}
                			}
                		}
                	}
                    // Only the first entry that names this column is handled.
                    break;
                }
            }
        }
        
        // DATA_GROUP_COLUMN_<n> names a group column, and this cell takes the value last stored
        // for it. For example, DATA_GROUP_COLUMN_4=2 fills column 4 with the last matching value
        // seen in column 2, and the cell's value is left as it was until a match has been stored.
        String datagrpcol = (String) prop.get("DATA_GROUP_COLUMN_" + (event.getColumn() + 1));
    	if(datagrpcol != null && grpmap != null) {
    		String fieldValue = grpmap.get(datagrpcol);
    		if(fieldValue != null) {
    			data.setValue(fieldValue);
    		}
    	}
		
		// Strips the characters listed in REMOVE_SPECIAL_CHARACTER_COLUMN_<col> from the text of
		// the current value.
		String secialcols = (String) prop.get("REMOVE_SPECIAL_CHARACTER_COLUMN");
        if(secialcols != null) {
            StringTokenizer token = new StringTokenizer(secialcols, ",");
            while(token.hasMoreElements()) {
                String colstr = token.nextToken();
                int col = Integer.parseInt(colstr);
                if(col == (event.getColumn() + 1)) {
                	String specialchars = (String) prop.get("REMOVE_SPECIAL_CHARACTER_COLUMN_" + col);
                    data.setValue(removeSpecialCharacters(data.getValue() + "", specialchars));
                    break;
                }
            }
        }
		
		// Auto-increment columns take the event counter plus one, while the auto-running columns
		// below take the round number.
		String autoincs = (String) prop.get("AUTOINCREMENT_COLUMN");
        if(autoincs != null) {
            StringTokenizer token = new StringTokenizer(autoincs, ",");
            while(token.hasMoreElements()) {
                String colstr = token.nextToken();
                int col = Integer.parseInt(colstr);
                if(col == (event.getColumn() + 1)) {
                    data.setValue(new Integer(event.getCounter() + 1));
                    break;
                }
            }
        }
        
        String autoruns = prop == null ? null : (String) prop.get("AUTORUNNING_COLUMN");
        if(autoruns != null) {
            StringTokenizer token = new StringTokenizer(autoruns, ",");
            while(token.hasMoreElements()) {
                String colstr = token.nextToken();
                int col = Integer.parseInt(colstr);
                if(col == (event.getColumn() + 1)) {
                    data.setValue(new Integer(event.getRound()));
                    break;
                }
            }
        }
		
		// The trim, uppercase and lowercase steps work on the current value, so they act on
		// whatever earlier steps set, and each needs that value to be non-null.
		String trims = (String) prop.get("TRIM_COLUMN");
		if(trims != null) {
			StringTokenizer token = new StringTokenizer(trims, ",");
			while(token.hasMoreElements()) {
				String colstr = token.nextToken();
				int col = Integer.parseInt(colstr);
				if(col == (event.getColumn() + 1)) {
					data.setValue(data.getValue().toString().trim());
					break;
				}
			}
		}
		
		String uppers = (String) prop.get("UPPERCASE_COLUMN");
		if(uppers != null) {
			StringTokenizer token = new StringTokenizer(uppers, ",");
			while(token.hasMoreElements()) {
				String colstr = token.nextToken();
				int col = Integer.parseInt(colstr);
				if(col == (event.getColumn() + 1)) {
					data.setValue(data.getValue().toString().toUpperCase());
					break;
				}
			}
		}
		
		String lowers = (String) prop.get("LOWERCASE_COLUMN");
		if(lowers != null) {
			StringTokenizer token = new StringTokenizer(lowers, ",");
			while(token.hasMoreElements()) {
				String colstr = token.nextToken();
				int col = Integer.parseInt(colstr);
				if(col == (event.getColumn() + 1)) {
					data.setValue(data.getValue().toString().toLowerCase());
					break;
				}
			}
		}
		
		// SUBSTR_COLUMN_<n> holds "begin" or "begin,end" as 0-based String indexes. With
		// "ABCDEFG", "2,5" gives "CDE" and "2" alone gives "CDEFG".
		String subs = (String) prop.get("SUBSTR_COLUMN_" + (event.getColumn() + 1));
		if(subs != null) {
			StringTokenizer token = new StringTokenizer(subs, ",");
			int idx = 0;
			int ldx = -1;
			if(token.hasMoreElements()) {
				idx = Integer.parseInt(token.nextToken());
			}
			if(token.hasMoreElements()) {
				ldx = Integer.parseInt(token.nextToken());
			}
			if(ldx > -1) {
				data.setValue(data.getValue().toString().substring(idx, ldx));
			}else {
				data.setValue(data.getValue().toString().substring(idx));
			}
		}
		
		// CONCAT_COLUMN_<n> lists 0-based indexes into the raw row fields, unlike the 1-based
		// column lists above. With fields A, B and C, "0,2" gives "AC", and indexes past the end
		// of the row are skipped.
		String concats = (String) prop.get("CONCAT_COLUMN_" + (event.getColumn() + 1));
		if(concats != null) {
			StringBuffer buf = new StringBuffer();
			StringTokenizer token = new StringTokenizer(concats, ",");
			while(token.hasMoreElements()) {
				String colstr = token.nextToken();
				int col = Integer.parseInt(colstr);
				if(col < fields.length) {
					buf.append(fields[col]);
				}
			}
			data.setValue(buf.toString());
		}
		
		// The expression sees each raw field as COLUMN_1, COLUMN_2 and so on, and its result
		// replaces the value. A parse or evaluation failure is recorded on the event and leaves
		// the value as it was.
		String express = (String) prop.get("CALCULATE_COLUMN_" + (event.getColumn() + 1));
		if(express != null) {
			Map inputVar = new HashMap();
			for(int i = 0; i < fields.length; i ++) {
				inputVar.put("COLUMN_" + (i + 1), fields[i]);
			}
			try {
				RegularExpression exp = new RegularExpression(express);
				SerialExpression s = exp.parse();
				s.translate(inputVar, inputVar);
				Object result = s.evaluate(inputVar, inputVar);
				data.setValue(result);
			}catch(Exception ex) {
				ex.printStackTrace();
				event.setThrowable(ex);
			}
		}
		
		// Unlike the calculate step, this one first compiles the expression against a map holding
		// the function structures and this instance under "functioner", whose evaluate handles the
		// six function names. Failures are recorded on the event in the same way.
		String express1 = (String) prop.get("MANIPULATE_COLUMN_" + (event.getColumn() + 1));
		if(express1 != null) {
			Map transientVar = this.createStructures();
			Map inputVar = new HashMap();
			for(int i = 0; i < fields.length; i ++) {
				inputVar.put("COLUMN_" + (i + 1), fields[i]);
			}
			transientVar.put("functioner", this);
			try {
				RegularExpression exp = new RegularExpression(express1);
				SerialExpression s = exp.parse();
				s.compile(transientVar);
				s.translate(inputVar, transientVar);
				Object result = s.evaluate(inputVar, transientVar);
				data.setValue(result);
			}catch(Exception ex) {
				ex.printStackTrace();
				event.setThrowable(ex);
			}
		}
		
		// For DATE, TIME and TIMESTAMP fields that have a format, the raw cell text is parsed in
		// the time zone of BeanUtility's calendar, and the result replaces the value, so the text
		// steps above do not affect it. A parse failure is printed, and the value set earlier is
		// kept.
		if(f != null) {
			switch(f.getFieldType()) {
				case java.sql.Types.DATE:
					if(f.getFormat() != null && f.getFormat().length() > 0) {
						try {
							SimpleDateFormat dformat = new SimpleDateFormat(f.getFormat());
				    		Calendar calendar = BeanUtility.getCalendar();
				    		dformat.setTimeZone(calendar.getTimeZone());
				    		dformat.setCalendar(calendar);
				    		java.util.Date udate = dformat.parse(fields[event.getColumn()]);
				    		data.setValue(new java.sql.Date(udate.getTime()));
						}catch(Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				case java.sql.Types.TIME:
					if(f.getFormat() != null && f.getFormat().length() > 0) {
						try {
							SimpleDateFormat dformat = new SimpleDateFormat(f.getFormat());
				    		Calendar calendar = BeanUtility.getCalendar();
				    		dformat.setTimeZone(calendar.getTimeZone());
				    		dformat.setCalendar(calendar);
				    		java.util.Date udate = dformat.parse(fields[event.getColumn()]);
				    		data.setValue(new Time(udate.getTime()));
						}catch(Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				case java.sql.Types.TIMESTAMP:
					if(f.getFormat() != null && f.getFormat().length() > 0) {
						try {
							SimpleDateFormat dformat = new SimpleDateFormat(f.getFormat());
				    		Calendar calendar = BeanUtility.getCalendar();
				    		dformat.setTimeZone(calendar.getTimeZone());
				    		dformat.setCalendar(calendar);
				    		java.util.Date udate = dformat.parse(fields[event.getColumn()]);
				    		data.setValue(new Timestamp(udate.getTime()));
						}catch(Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
			}
		}
		
	}
	
	/**
	 * Returns Source from 0-based BeginIndex inclusive to EndIndex exclusive, with both index
	 * texts parsed as integers; it returns null when any argument is null.
	 */
	public String substr(Map args, Map transientVar) throws Exception {
		
		String command = "SUBSTR";
		
		Structure struct = StructureManager.get(command);
		if (struct == null) 
			throw new Exception(command + " structure not found");
		
		Variable source = new Variable("Source");
		Variable beginIndex = new Variable("BeginIndex");
		Variable endIndex = new Variable("EndIndex");
		
		struct.unify(args, (Term[]) new Variable[]
		              {source, beginIndex, endIndex});
		
		if(source.getObject() == null || beginIndex.getObject() == null || endIndex.getObject() == null) {
			return null;
		}else {
			int bIdx = Integer.parseInt(beginIndex.getObject().toString());
			int eIdx = Integer.parseInt(endIndex.getObject().toString());
			return source.getObject().toString().substring(bIdx, eIdx);
		}
		
	}
	
	/**
	 * Returns Source from 0-based BeginIndex to its end, or null when either argument is null.
	 */
	public String substring(Map args, Map transientVar) throws Exception {
		
		String command = "SUBSTRING";
		
		Structure struct = StructureManager.get(command);
		if (struct == null) 
			throw new Exception(command + " structure not found");
		
		Variable source = new Variable("Source");
		Variable beginIndex = new Variable("BeginIndex");
		
		struct.unify(args, (Term[]) new Variable[]
		              {source, beginIndex});
		
		if(source.getObject() == null || beginIndex.getObject() == null) {
			return null;
		}else {
			int bIdx = Integer.parseInt(beginIndex.getObject().toString());
			return source.getObject().toString().substring(bIdx);
		}
		
	}
	
	/**
	 * Returns Source with String.trim applied, or null when Source is null.
	 */
	public String trim(Map args, Map transientVar) throws Exception {
		
		String command = "TRIM";
		
		Structure struct = StructureManager.get(command);
		if (struct == null) 
			throw new Exception(command + " structure not found");
		
		Variable source = new Variable("Source");
		
		struct.unify(args, (Term[]) new Variable[]
		              {source});
		
		if (source.getObject() == null) {
			return null;
		}else {
			return source.getObject().toString().trim();
		}
		
	}
	
	/**
	 * Returns Source in upper case, or null when Source is null; it throws if the UPPERCASE
	 * structure is not registered.
	 */
	public String uppercase(Map args, Map transientVar) throws Exception {
		
		String command = "UPPERCASE";
		
		Structure struct = StructureManager.get(command);
		if (struct == null) 
			throw new Exception(command + " structure not found");
		
		Variable source = new Variable("Source");
		
		struct.unify(args, (Term[]) new Variable[]
		              {source});
		
		if (source.getObject() == null) {
			return null;
		}else {
			return source.getObject().toString().toUpperCase();
		}
		
	}

}
