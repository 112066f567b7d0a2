/*
 * Keeps an ordered list of field definitions and a separate list of header definitions that
 * describe an import or export layout. The lists are filled by adding entries directly, by reading
 * ResultSet metadata, or by parsing an XML schema with DOMReader. Every file and text path ends in
 * readSchema(Vector). Before that, the root "sequence" attribute is copied into the sequence flag.
 * readSchema(Vector) then clears both lists and sorts each parsed entry into fields or headers by
 * whether it has a "field" attribute. toXMLSchema and writeXMLSchema write only the field list
 * back out as XML, and run calls execute, which is empty here.
 */
package com.fs.dev.exim;

import com.fs.dev.bean.ThreadAdapter;
import com.fs.dom.DOMReader;
import com.fs.interfaces.VersionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportExportExpress extends ThreadAdapter implements VersionInterface, Serializable
{
    /**
     * Both lists start null and are created lazily by the add methods or the getters.
     * removeHeaders and removeSchemas leave a null list null.
     */
    protected  Vector           schemas             = null;
    protected  Vector           headers             = null;

    /**
     * Only setThrowable and getThrowable touch this value; run does not record failures here.
     */
    private    Throwable        throwable            = null;

    private    Map              properties           ;
    /**
     * Set from the root "sequence" attribute when a schema is read. Boolean.valueOf turns any
     * value other than "true" (in any letter case) into false.
     */
    private    boolean          sequence             = false;

    private    Object           composer             = null;
    private    String           type                 = null;
    private    String           style                = null;
    private    String           fontFamily           = null;



    protected static Logger getLogger(String name)
    {
        return LoggerFactory.getLogger(name);
    }

    /**
     * Parses the schema file named by the first argument and prints both lists. With no argument
     * it does nothing, and any failure is printed rather than rethrown.
     */
    public static void main(String[] args)
    {
        try
        {
            if (args.length > 0)
            {
                String schemaFile = args[0];
                ImportExportExpress imp = new ImportExportExpress();
                imp.readSchema(schemaFile);

                System.out.println(imp.getSchemas());
                System.out.println(imp.getHeaders());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the runtime class, so a subclass gets a logger named after itself. For example,
     * "com.fs.dev.exim.ImportExportExpress" becomes "ImportExportExpress", and a name with no dot
     * is returned unchanged.
     */
    protected String getClassName()
    {
        String filename = getClass().getName();
        int idx = filename.lastIndexOf(".");
        if (idx > 0)
        {
            filename = filename.substring(idx + 1);
        }
        return filename;
    }


    protected Logger getLogger()
    {
        return getLogger(getClassName());
    }

    protected void setType(String type)
    {
        this.type = type;
    }

    public void addField(String field)
    {
        // Null, empty or whitespace-only names are silently ignored, as in each String overload of
        // addField and addHeader.
        if (field == null || field.trim().length() <= 0)
        {
            return;
        }

        addField(new TbField(field));
    }

    public void addField(String field, int type)
    {
        if (field == null || field.trim().length() <= 0)
        {
            return;
        }

        addField(new TbField(field,"",type));
    }

    /**
     * Appends in call order; duplicate names are not checked.
     */
    public void addField(TbField field)
    {
        if (field == null)
        {
            return;
        }
        if (schemas == null)
        {
            schemas = new Vector();
        }
        schemas.addElement(field);
    }

    public void addHeader(String field)
    {
        if (field == null || field.trim().length() <= 0)
        {
            return;
        }

        addHeader(new TbField(field));
    }

    public void addHeader(String field, int type)
    {
        if (field == null || field.trim().length() <= 0)
        {
            return;
        }

        addHeader(new TbField(field,"",type));
    }

    public void addHeader(TbField field)
    {
        if (field == null)
        {
            return;
        }
        if (headers == null)
        {
            headers = new Vector();
        }
        headers.addElement(field);
    }

    public TbField createField()
    {
        return new TbField();
    }

    /**
     * Empty here, so a thread started on this object does no work unless this method is
     * overridden.
     */
    public void execute() throws Exception
    {
    }

    /**
     * Builds one TbField per column, in column order, with the JDBC column type code. A null
     * ResultSet gives an empty list, and the schemas list itself is never changed.
     */
    public Vector fetchSchema(ResultSet rs) throws SQLException
    {
        Vector flist = new Vector();

        if (rs == null)
        {
            return flist;
        }

        ResultSetMetaData met = rs.getMetaData();

        int colcount = met.getColumnCount();


        for (int i=1; i <= colcount; i++)
        {
            String colname = met.getColumnName(i);
            String label   = met.getColumnLabel(i);

            // A non-blank label wins over the column name, so "SELECT cust_no AS id" gives a field
            // named "id". A blank label keeps the column name.
            if (label != null && label.trim().length() > 0)
            {
                if (!colname.equals(label))
                {
                    colname = label;
                }
            }
            int coltype = met.getColumnType(i);

            TbField f   = new TbField(colname,"",coltype);

            flist.addElement(f);

        }
        return flist;
    }


    public String fetchVersion()
    {
        return ImportExportExpress.class + "=$Revision: FS-20140807-110909 $\n";
    }

    public Object getComposer()
    {
        return this.composer;
    }

    public java.sql.Connection getConnection() throws Exception
    {
        return null;
    }

    public String getFontFamily()
    {
        return fontFamily;
    }

    /**
     * Returns the live list, not a copy, and creates it on first use so callers never get null.
     */
    public Vector getHeaders()
    {
        if (headers == null)
        {
            headers = new Vector();
        }
        return headers;
    }

    public Map getProperties()
    {
        if (properties == null)
        {
            properties = new HashMap();
        }
        return properties;
    }


    /**
     * Unlike getSchemas, this returns null rather than an empty array when there are no fields; a
     * null entry gives an empty-string key.
     */
    public String[] getSchemaKeys()
    {
        if (schemas != null)
        {
            int size = schemas.size();
            if (size > 0)
            {
                String[] keys = new String[size];
                for (int i = 0; i < size; i++)
                {
                    TbCell cell = (TbCell) schemas.get(i);
                    keys[i] = (cell == null) ? "" : cell.getFieldName();
                }
                return keys;
            }
        }
        return null;
    }


    public Vector getSchemas()
    {
        if (schemas == null)
        {
            schemas = new Vector();
        }
        return schemas;
    }

    public String getStyle()
    {
        return style;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }


    public String getType()
    {
        return type;
    }

    public boolean isSequence()
    {
        return sequence;
    }

    /**
     * The stream is closed in the finally block even if parsing fails. The root attributes are
     * read from the same DOMReader after loading finishes.
     */
    public void readSchema(File schemaFile) throws Exception
    {
        if (schemaFile == null)
        {
            return;
        }

        FileInputStream file = new FileInputStream(schemaFile);

        DOMReader dom = new DOMReader(1);
        Vector vec;
        try
        {
            vec = dom.loadXML(file);
        }
        finally
        {
            file.close();
        }

        Hashtable hat = dom.getRootAttributes();
        // The flag changes only when the attribute is present and non-blank, so a schema without
        // it keeps the previous value.
        if (hat != null)
        {
            String attr = (String) hat.get("sequence");
            if (attr != null && !attr.trim().equals(""))
            {
                setSequence(Boolean.valueOf(attr).booleanValue());
            }
        }
        readSchema(vec);

    }

    /**
     * A null or empty path returns quietly instead of failing with FileNotFoundException.
     */
    public void readSchema(String schemaFile) throws Exception
    {
        if (schemaFile == null || schemaFile.equals(""))
        {
            return;
        }
        readSchema(new File(schemaFile));

    }

    /**
     * Replaces the current content, because both lists are cleared first and repeated calls do not
     * pile up. A null list leaves the existing content untouched.
     */
    public void readSchema(Vector schemaList)
    {
        if (schemaList == null)
        {
            return;
        }

        removeHeaders();
        removeSchemas();

        System.out.println("reading schemas ...");
        for (int i = 0, isz = schemaList.size(); i < isz; i++)
        {
            Hashtable hat = (Hashtable) schemaList.elementAt(i);
            System.out.println(i + "." + hat);
            if (hat != null)
            {
                TbField f = createField();

                f.obtain(hat);

                // The position defaults to the 1-based list index, and an unparsable seqno keeps
                // that default. For example, the third entry with seqno "abc" gets 3, while seqno
                // "10" gives 10.
                String seqno = (String) hat.get("seqno");
                int index = i+1;
                try
                {
                  if (seqno != null)
                  {
                      index = Integer.parseInt(seqno);
                  }
                }
                catch (Exception ignore) {}

                f.setSeqno(index);
                // entries carrying a "field" attribute are schema fields, the rest are headers
                if (hat.get("field")!=null)
                {
                    addField(f);
                }
                else
                {
                    addHeader(f);
                }

            }
        }
    }

    /**
     * Does the same as the file-based reader, but parses XML passed in as text.
     */
    public void readSchemaFrom(String stream) throws Exception
    {
        if (stream == null)
        {
            return;
        }

        DOMReader dom = new DOMReader(1);
        Vector vec = dom.loadXML(stream);

        Hashtable hat = dom.getRootAttributes();
        if (hat != null)
        {
            String attr = (String) hat.get("sequence");
            if (attr != null && !attr.trim().equals(""))
            {
                setSequence(Boolean.valueOf(attr).booleanValue());
            }
        }
        readSchema(vec);
    }

    /**
     * Empties the list in place, so anyone holding the Vector from getHeaders sees it cleared.
     */
    public void removeHeaders()
    {
        if (headers == null)
        {
            return;
        }
        headers.removeAllElements();
    }

    /**
     * Out-of-range or negative indexes are ignored instead of throwing.
     */
    public void removeSchemaAt(int idx)
    {
        if (schemas == null)
        {
            return;
        }

        if (idx < 0 || idx >= schemas.size())
        {
            return;
        }
        schemas.removeElementAt(idx);
    }

    public void removeSchemas()
    {
        if (schemas == null)
        {
            return;
        }
        schemas.removeAllElements();
    }

    /**
     * Exceptions from execute are printed and swallowed, not passed to setThrowable, so the thread
     * ends normally either way.
     */
    public void run()
    {
        try
        {
          execute();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
    }

    public void setComposer(Object composer)
    {
        this.composer = composer;
    }


    public void setFontFamily(String fontFamily)
    {
        this.fontFamily = fontFamily;
    }

    public void setProperties(Map property)
    {
        this.properties = property;
    }

    public void setSequence(boolean sequence)
    {
        this.sequence = sequence;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public void setThrowable(Throwable throwable)
    {
        this.throwable = throwable;
    }

    /**
     * Serializes only the field list; headers are never written and null entries are skipped. With
     * no fields the result is just the empty schema element.
     */
    public String toXMLSchema()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("<schema>\n");
        if (schemas != null)
        {
            for (int i = 0, isz = schemas.size(); i < isz; i++)
            {
                TbField f = (TbField) schemas.get(i);
                if (f != null)
                {
                    buf.append(f.toXML());
                }
            }
        }
        buf.append("</schema>\n");
        return buf.toString();
    }

    /**
     * Uses the TIS-620 charset by default.
     */
    public void writeXMLSchema(java.io.OutputStream output) throws Exception
    {
        writeXMLSchema(output,"TIS-620");
    }

    /**
     * The encoding labels the XML declaration and is used to write the bytes.
     */
    public void writeXMLSchema(java.io.OutputStream output,String encoding) throws Exception
    {
      // An unknown charset name throws UnsupportedEncodingException before anything is written.
      // Closing ps at the end also closes the caller's output stream.
      PrintStream ps = new PrintStream(output, false, encoding);
      ps.println(  "<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
      ps.print(toXMLSchema());
      ps.close();
    }


}
