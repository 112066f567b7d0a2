/*
 * Describes one table column: a caption, display and layout settings, and an ordered list of
 * TbField entries whose names are joined to form the cell's name. The add and set methods keep the
 * field Vector and the cellName buffer in step, and setField clears both before adding. Type,
 * format and seqno are read from the first field only, with cell-level fallbacks when there is
 * none. The parseActive methods turn these settings into quoted, comma-separated strings wrapped
 * in a caller-chosen prefix and suffix, and toXML writes the cell and its fields as an indented
 * cell element.
 */
package com.fs.dev.exim;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.util.Vector;

public class TbCell implements Cloneable,Serializable {

	/**
	 * Shared by all cells; parseActiveLayout uses it whenever a cell's own displaySize is zero or
	 * less, so setDefaultDisplaySize changes the layout of every such cell.
	 */
	private static int defaultDisplaySize = 150;
	
	public static final int LEFT_ALIGN = 0;
    public static final int CENTER_ALIGN = 1;
    public static final int RIGHT_ALIGN = 2;
    public static int UNKNOWNTYPE = -1;
    public static int STRING = 0;
    public static int CHECKBOX = 1;
	
	private String caption = "";
	private int displaySize = 0;
	/**
	 * Read by getCellType only while the cell holds no fields; otherwise the first field's type
	 * wins.
	 */
	private int cellType = UNKNOWNTYPE;
	private String value = "";
	/**
	 * Ordered fields of a multi-field cell; the entry at index 0 supplies the type, format and
	 * seqno the cell reports.
	 */
	private Vector fields = new Vector();
	private String delimiter = "";
    private int alignment = LEFT_ALIGN;    
    /**
     * Joined names of the fields added so far, so fields "CODE" and "NAME" give "CODENAME";
     * setCellName can overwrite it independently of the list.
     */
    private StringBuffer cellName = new StringBuffer("");
    private boolean visible = true;
    private boolean isNull = false;
    /**
     * Must equal CHECKBOX for isChecked to return true.
     */
    private int displayType = STRING;
    private String checkValue = null;
    private int length = 0;
    private boolean quotable = false;
    
	/**
	 * Leaves the field list empty and displaySize at 0, so getCellType falls back to cellType and
	 * parseActiveLayout uses the default display size.
	 */
	public TbCell() {
		super();
	}
 
    /**
     * <p/>
     * @param fieldname 필드명
     */
    public TbCell(String fieldname) {
        super();
        this.caption = fieldname;
        // Width is eight per caption character, so "AMOUNT" gives 48.
        this.displaySize = caption.length()*8;
        setField(fieldname);
    }

    /**
     * <p/>
     * @param fieldname 필드명
     * @param caption 컬럼명
     */
    public TbCell(String fieldname, String caption) {
        super();
        this.caption = caption;
        // Width comes from the caption, not the field name: "Total Sales", 11 characters, gives
        // 88.
        this.displaySize = caption.length()*8;
        setField(fieldname);
    }

    /**
     * <p/>
     * @param field 필드정보
     */
    public TbCell(TbField field) {
        super();
        // Alignment and length are copied before setField, which only replaces the field list and
        // cellName and leaves them as set.
        this.caption = field.getFieldName();
        this.displaySize = caption.length()*8;
        setAlignment(field.getAlignment());
        setLength(field.getLength());
        setField(field);
    }

    public static int getDefaultDisplaySize() {
		return defaultDisplaySize;
	}
    
    /**
     * Static, so it also affects cells created earlier.
     */
    public static void setDefaultDisplaySize(int displaysize) {
		defaultDisplaySize = displaysize;
	}

	/**
     * <p/>
     * @param fieldname 필드명
     */
    public void addField(String fieldname) {
        addField(new TbField(fieldname));
    }

    /**
     * <p/>
     * @param fieldname 필드명
     * @param format 포맷
     */
    public void addField(String fieldname, String format) {
        addField(new TbField(fieldname, format));
    }

    /**
     * <p/>
     * @param fieldname 필드명
     * @param format 포맷
     * @param fieldtype 필드타입
     */
    public void addField(String fieldname, String format, int fieldtype) {
        addField(new TbField(fieldname, format, fieldtype));
    }

    /**
     * <p/>
     * @param field 필드정보
     */
    public void addField(TbField field) {
        if(fields == null) fields = new Vector();
        fields.addElement(field);
        // Duplicates are not rejected; adding the same field twice lists it twice and appends its
        // name twice.
        cellName.append(field.getFieldName());
    }

    public Object clone() {
        TbCell result = null;
        try {
            result = (TbCell) super.clone();
            // The Vector and the cellName buffer are copied; the TbField objects stay shared
            // with the original.
            result.fields = (Vector) fields.clone();
            result.cellName = new StringBuffer(cellName.toString());
        } catch(CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }
    
    /**
     * <p/>
     * @return 모듈버전
     */
    public String fetchVersion() {
        return new StringBuffer().append(TbCell.class).append("=$Revision: FS-20140807-111111 $\n").toString();
    }

    /**
     * <p/>
     * @return 필드정보(Vector)
     */
    public Vector fields() {
        return fields;
    }

    /**
     * <p/>
     * @return alignment 조회
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * <p/>
     * @return caption 조회
     */
    public String getCaption() {
        return caption;
    }

    /**
     * <p/>
     * @return cellname 조회
     */
    public String getCellName() {
        return cellName.toString();
    }
    
    public int getCellType() {
    	// When the cell has a first field, its type is returned and any value given to setCellType
    	// is ignored.
    	TbField f = getFieldsAt(0);
        if(f != null) 
        	return f.getFieldType();
        return cellType;
	}

	/**
     * <p/>
     * @return checkvalue 조회
     */
    public String getCheckValue() {
        return checkValue;
    }

    /**
     * <p/>
     * @return delimiter 조회
     */
    public String getDelimiter() {
        if(delimiter == null) return "";
        // "TAB" is stored as a keyword and turned into a tab character here; null reads as an
        // empty string.
        if("TAB".equals(delimiter)) return "\t";
        return delimiter;
    }

    /**
     * <p/>
     * @return displaysize 조회
     */
    public int getDisplaySize() {
        return displaySize;
    }

    /**
     * <p/>
     * @return displaytype 조회
     */
    public int getDisplayType() {
        return displayType;
    }

    /**
     * <p/>
     * @return index=0인 필드정보 조회
     */
    public TbField getField() {
        if(fields != null) {
            // Gives the first field, or null for a cell without fields, matching getFieldsAt(0).
            if(fields.size() > 0) return (TbField) fields.elementAt(0);
            else return null;
        } else
            return null;
    }

    /**
     * <p/>
     * @param pos 순번
     * @return pos순번에 해당하는 필드명 조회
     */
    public String getFieldAt(int pos) {
        if(fields != null) {
            String fname = "";
            // An index past the end yields "" rather than an error; pos must be zero or more.
            if(fields.size() > pos) {
                TbField f = (TbField) fields.elementAt(pos);
                fname = f.getFieldName();
            }
            return fname;
        } else
            return "";
    }

    /**
     * <p/>
     * @return 필드개수
     */
    public int getFieldCount() {
        if(fields != null) return fields.size();
        else return 0;
    }

    /**
     * <p/>
     * @return 멀티필드에 대한 필드명을 이어붙인 문자열
     */
    public String getFieldName() {
        if(fields != null) {
            StringBuffer fname = new StringBuffer("");
            // Names are joined with no separator, so "YEAR" and "MONTH" give "YEARMONTH". Unlike
            // getCellName, this is rebuilt from the current fields on each call, so setCellName
            // does not affect it.
            for(int i = 0; i < fields.size(); i++) {
                TbField f = (TbField) fields.elementAt(i);
                fname.append(f.getFieldName());
            }
            return fname.toString();
        } else
            return "";
    }

    /**
     * <p/>
     * @return 멀티필드에 대한 필드명 배열
     */
    public String[] getFields() {
        if(fields != null) {
            // One entry per field, in the order the fields were added.
            String[] fnames = new String[fields.size()];
            for(int i = 0; i < fields.size(); i++) {
                TbField f = (TbField) fields.elementAt(i);
                String fname = f.getFieldName();
                fnames[i] = fname;
            }
            return fnames;
        } else
            return null;
    }

    /**
     * <p/>
     * @param pos 필드순번
     * @return pos순번에 해당하는 필드정보 조회
     */
    public TbField getFieldsAt(int pos) {
        if(fields != null) {
            // Null when pos is at or beyond the field count.
            if(fields.size() > pos) return (TbField) fields.elementAt(pos);
            else return null;
        } else
            return null;
    }

    /**
     * <p/>
     * @return index=0인 필드에 대한 format 조회
     */
    public String getFormat() {
        if(fields != null) {
            String format = "";
            // Only the first field's format is reported; with no fields the result is "".
            if(fields.size() > 0) {
                TbField f = (TbField) fields.elementAt(0);
                format = f.getFormat();
            }
            return format;
        } else
            return "";
    }

    public int getLength() {
		return length;
	}
    
    /**
     * <p/>
     * @return index=0인 필드에 대한 seqno 조회
     */
    public int getSeqno() {
        // -1 marks a cell with no fields.
        TbField f = getField();
        if(f != null) return f.getSeqno();
        else
            return -1;
    }

    /**
     * <p/>
     * @return value 조회
     */
    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        // True only for a CHECKBOX cell with a non-empty checkValue and value, when value occurs
        // anywhere inside checkValue; indexOf matches substrings, so checkValue "A,B" with value
        // "B" gives true.
        if(getDisplayType() == CHECKBOX && getCheckValue() != null && !getCheckValue().equals("") && getValue() != null && !getValue().equals(""))
            if(getCheckValue().indexOf(value) >= 0) return true;
            else
                return false;
        else
            return false;
    }

    public boolean isNull() {
        return isNull;
    }

    public boolean isQuotable() {
		return quotable;
	}        
    
    /**
     * <p/>
     * @return visible 설정여부 조회
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * <p/>
     * @param prefix 접두어
     * @param suffix 접미어
     * @return alignment를 생성
     */
    public String parseActiveAlignment(String prefix, String suffix) {
        return parseActiveAlignment(prefix, suffix, "\"");
    }

    /**
     * <p/>
     * @param prefix 접두어
     * @param suffix 접미어
     * @param qoute 인용부호
     * @return alignment를 생성
     */
    public String parseActiveAlignment(String prefix, String suffix, String qoute) {
        // Builds prefix, quoted joined field name, a comma, the quoted text TbField.toAlignment
        // gives for the alignment, then suffix. A null prefix or suffix is treated as empty, and
        // qoute wraps both strings.
        StringBuilder buf = new StringBuilder();
        buf.append(prefix == null ? "" : prefix);
        buf.append(qoute).append(getFieldName()).append(qoute).append(",");
        buf.append(qoute).append(TbField.toAlignment(getAlignment())).append(qoute);
        buf.append(suffix == null ? "" : suffix);
        return buf.toString();
    }

    /**
     * <p/>
     * @param prefix 접두어
     * @param suffix 접미어
     * @return format을 생성
     */
    public String parseActiveFormat(String prefix, String suffix) {
        return parseActiveFormat(prefix, suffix, "\"");
    }

    public String parseActiveFormat(String prefix, String suffix, String qoute) {
        String fmt = getFormat();
        // A null or empty first-field format yields "" with no prefix or suffix, so cells without
        // a format produce nothing.
        if(fmt != null && fmt.length() > 0) {
            StringBuilder buf = new StringBuilder();
            buf.append(prefix == null ? "" : prefix);
            buf.append(qoute).append(getFieldName()).append(qoute).append(",");
            buf.append(qoute).append(fmt).append(qoute);
            buf.append(suffix == null ? "" : suffix);
            return buf.toString();
        }
        return "";
    }

    /**
     * @param prefix 접두어
     * @param suffix 접미어
     * @return field를 생성
     */
    public String parseActiveLayout(String prefix, String suffix) {
        return parseActiveLayout(prefix, suffix, "\"");
    }

    public String parseActiveLayout(String prefix, String suffix, String qoute) {
        String fieldname = getFieldName();
        StringBuilder buf = new StringBuilder();
        buf.append(prefix == null ? "" : prefix);
        // The joined field name is written twice, then the caption, the width and three literal
        // true flags. Field "AMT", caption "Amount", displaySize 0, prefix "[" and suffix "]" give
        // ["AMT","AMT","Amount",150,true,true,true] while the default stays 150.
        buf.append(qoute).append(fieldname).append(qoute).append(",");
        buf.append(qoute).append(fieldname).append(qoute).append(",");
        buf.append(qoute).append(getCaption()).append(qoute).append(",");
        // Zero or negative widths fall back to the shared default.
        buf.append(getDisplaySize() <= 0 ? (getDefaultDisplaySize()+",") : (getDisplaySize()+","));
        buf.append("true,true,true");
        buf.append(suffix == null ? "" : suffix);
        return (buf.toString());
    }

	public int parseActiveLength() {
		return parseActiveLength(getLength());
	}
    
    public int parseActiveLength(int length) {    
    	// Conversion is left to TbField using the resolved cell type, so a cell with fields
    	// converts by its first field's type.
    	return TbField.parseActiveLength(getCellType(), length);
    }

    /**
     * <p/>
     * @param prefix 접두어
     * @param suffix 접미어
     * @return field, type, length를 생성
     */
    public String parseActiveSchema(String prefix, String suffix) {
        return parseActiveSchema(prefix, suffix, "\"");
    }

    public String parseActiveSchema(String prefix, String suffix, String qoute) {
        StringBuilder buf = new StringBuilder();
        buf.append(prefix == null ? "" : prefix);
        // Writes the quoted name, the quoted type from parseActiveType, then the converted length
        // without quotes.
        buf.append(qoute).append(getFieldName()).append(qoute).append(",");
        buf.append(qoute).append(parseActiveType()).append(qoute).append(",");
        buf.append(parseActiveLength());
        buf.append(suffix == null ? "" : suffix);
        return buf.toString();
    }

    /**
     * <p/>
     * @return celltype을 제네릭한 타입으로 변환
     */
    public String parseActiveType() {
    	return TbField.parseActiveType(getCellType());
    }

    /** 필드정보를 제거한다. */
    public void removeAllFields() {
        // cellName is left unchanged here; setField resets it separately.
        if(fields != null) fields.removeAllElements();
    }

    /**
     * <p/>
     * @param field 필드
     */
    public void setAddField(TbField field) {
        // Same effect as addField(TbField): appends the field and adds its name to cellName.
        if(fields == null) fields = new Vector();
        fields.addElement(field);
        cellName.append(field.getFieldName());
    }

    /**
     * <p/>
     * @param alignment alignment 설정
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * <p/>
     * @param alignment alignment 설정
     */
    public void setAlignment(String alignment) {
        // The text is turned into the stored int by TbField.parseAlignment.
        this.alignment = TbField.parseAlignment(alignment);
    }

    /**
     * <p/>
     * @param caption caption 설정
     */
    public void setCaption(String caption) {
        this.caption = caption;
        // Resets the width to eight per character, overwriting any earlier setDisplaySize; call
        // setDisplaySize after setCaption to keep a custom width.
        setDisplaySize(caption.length()*8);
    }

    /**
     * <p/>
     * @param name name 설정
     */
    public void setCellName(String name) {
        // Only the name buffer is replaced; the fields keep their content, and later addField
        // calls append to this new name.
        this.cellName = new StringBuffer(name);
    }

    public void setCellType(int celltype) {
		this.cellType = celltype;
	}
    
    /**
     * <p/>
     * @param checkvalue checkvalue 설정
     */
    public void setCheckValue(String checkvalue) {
        checkValue = checkvalue;
    }

    /**
     * <p/>
     * @param delimiter 구분자
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * <p/>
     * @param size 사이즈
     */
    public void setDisplaySize(int size) {
        this.displaySize = size;
    }

    /**
     * <p/>
     * @param displaytype 타입
     */
    public void setDisplayType(int displaytype) {
        this.displayType = displaytype;
    }

    /**
     * <p/>
     * @param fieldname 필드명
     */
    public void setField(String fieldname) {
        setField(new TbField(fieldname));
    }

    /**
     * <p/>
     * @param fieldname 필드명
     * @param format 포맷
     */
    public void setField(String fieldname, String format) {
        setField(new TbField(fieldname, format));
    }

    /**
     * <p/>
     * @param field 필드
     */
    public void setField(TbField field) {
        // The list and name are cleared first, so the cell ends with exactly this one field and a
        // cellName equal to its name.
        removeAllFields();
        setCellName("");
        addField(field);
    }

    /**
     * <p/>
     * @param format 포맷
     */
    public void setFormat(String format) {
        // Changes only the first field and does nothing on a cell without fields; since clone
        // shares TbField objects, this also changes the format seen by the cell it was cloned
        // from.
        if(fields == null) return;
        if(fields.size() > 0) {
            TbField f = (TbField) fields.elementAt(0);
            f.setFormat(format);
        }
    }

    public void setLength(int length) {
		this.length = length;
	}
    
    /**
     * <p/>
     * @param isnull null여부 설정
     */
    public void setNull(boolean isnull) {
        this.isNull = isnull;
    }

    public void setQuotable(boolean quotable) {
		this.quotable = quotable;
	}
    
    /**
     * <p/>
     * @param value 값
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * <p/>
     * @param visible 설정여부
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
  
    public String toString() {
    	// Also creates an empty field list if there is none, so this call can change the object.
    	if(fields == null) fields = new Vector();
        StringBuffer buffer = new StringBuffer(super.toString());
        buffer.append("{NAME=");
        buffer.append(getCellName());
        buffer.append(",VALUE=");
        buffer.append(getValue());
        buffer.append(",ALIGN=").append(getAlignment());
        buffer.append(",LENGTH=").append(getLength());
        buffer.append(",FIELDS=");
        for(int i = 0; i < fields.size(); i++) {
            if(i > 0) buffer.append(",");
            Object object = fields.elementAt(i);
            // Null entries print as "null"; others use their own toString.
            if(object == null) buffer.append("null");
            else
                buffer.append(object);
        }
        buffer.append("}");
        return buffer.toString();
    }

	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("\t<cell>\n");
		// Caption, delimiter, display size and length are written only when non-blank or positive;
		// alignment and quotable always appear.
		if(getCaption() != null && getCaption().trim().length() > 0) {
			buf.append("\t\t<caption>").append(BeanUtility.preserveXML(getCaption())).append("</caption>\n");
		}
		// The raw delimiter is tested but the translated form is written, so "TAB" comes out as a
		// tab character.
		if(delimiter != null && delimiter.trim().length() > 0) {
			buf.append("\t\t<delimiter>").append(BeanUtility.preserveXML(getDelimiter())).append("</delimiter>\n");
		}
		if(getDisplaySize() > 0) {
			buf.append("\t\t<displaysize>").append(getDisplaySize()).append("</displaysize>\n");
		}
		if(getLength() > 0) {
			buf.append("\t\t<length>").append(getLength()).append("</length>\n");
		}
		buf.append("\t\t<alignment>").append(TbField.toAlignment(getAlignment())).append("</alignment>\n");
		buf.append("\t\t<quotable>").append(isQuotable()).append("</quotable>\n");
		
		if(fields != null) {
			int count = fields.size();
			for(int i = 0; i < count; i++) {
				TbField f = (TbField) fields.get(i);
				if(f != null) {
					// Each non-null field writes itself using its own seqno and the value 2; null
					// entries are skipped.
					buf.append(f.toXML(f.getSeqno(), 2));
				}
			}
		}
		buf.append("\t</cell>\n");
		return buf.toString();		
	}
}
