/*
 * Splits fixed-width text lines into field values using the inherited list of TbField definitions,
 * then converts each value's characters according to the toUnicode flag and the decoder name. It
 * also keeps four listener lists for import, execute, reader and exception events. Each list is
 * filled either with listener objects or with comma-separated class names created by reflection,
 * and events are fired to a copy of the list. A single RepeatableInterface answers repeat events.
 * The trim property feeds the default scratchString overloads, and setSequence keeps the skip
 * column in step with the sequence setting.
 */
package com.fs.dev.exim;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.UnicodeUtility;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ImportExpress extends ImportExportExpress implements Serializable
{
    protected BeanUtility fsutil = new BeanUtility();
    /**
     * Listener lists stay null until the first add; every add, remove and fire method checks for
     * null first, so an instance with no listeners fires nothing.
     */
    private Vector executers = null;
    private Vector listeners = null;
    private Vector readers = null;
    private Vector exceptions = null;
    private boolean isolated = true;
    private boolean autoSaved = true;
    /**
     * When true, parsed values and convertUnicode go through nativeToUnicode and the decoder
     * setting is ignored.
     */
    private boolean msflag = false;
    private boolean verifyError = false;
    /**
     * Only stored and returned here; the scratchString overloads take checking as an argument
     * rather than reading this field.
     */
    private boolean checking = true;
    /**
     * getOutput and getSummary both return this serializer's string form.
     */
    private StringSerializer serializer = new StringSerializer();
    /**
     * Set to 1 by setSequence(true) and to 0 by setSequence(false).
     */
    private int skipColumn = 0;
    /**
     * Default trim setting used by the scratchString overloads that do not take one; trimming
     * removes leading and trailing whitespace from each cut value.
     */
    private boolean triming = true;
    private String encoding = null;
    /**
     * Only UTF8 and MS874 (case-insensitive) change values; any other non-null name leaves them as
     * parsed in scratchString and convertUnicode.
     */
    private String decoder = null;
    /**
     * Handler consulted by firedRepeat, set either directly or by class name.
     */
    private RepeatableInterface repeater = null;

    /**
     * Builds one SQL type name per column position and returns null for a null or empty list. A
     * field with a positive seqno fills slot seqno-1; any other field fills the slot at its own
     * list position.
     */
    static String[] getTypes(Vector schemas)
    {
        String[] types = null;
        if (schemas == null || schemas.size() <= 0)
        {
            return types;
        }

        // The array is at least as long as the field list and grows to the highest seqno: two
        // fields with seqno 1 and 5 give five slots, filled at indexes 0 and 4.
        int max = schemas.size();
        int sz = schemas.size();
        for (int i=0; i<sz; i++)
        {
            TbField field = (TbField) schemas.elementAt(i);
            if (max < field.getSeqno()) { max = field.getSeqno(); }
        }

        types = new String[max];
        int len = schemas.size();
        for (int i=0; i<len; i++)
        {
            TbField field = (TbField) schemas.elementAt(i);
            if (field.getSeqno() > 0)
                types[(field.getSeqno() - 1)] = TbField.parseSQLType(field.getFieldType());
            else
                types[i] = TbField.parseSQLType(field.getFieldType());
        }

        // Every slot no field filled becomes VARCHAR, so in the example above indexes 1 to 3 are
        // VARCHAR and callers get a type for each position.
        for (int i=0; i<types.length; i++)
        {
            Trace.debug("types[" + i + "]=" + types[i]);
            if (types[i] == null)
                types[i] = "VARCHAR";  // set default type to be varchar
        }

        return types;
    }

    public ImportExpress()
    {
    }

    /**
     * Inserts a decimal point into a digit string that lacks one, taking as many trailing digits
     * as the format has after its point: source 12345 with format 9.99 gives 123.45. The source
     * comes back unchanged when either argument is null, the source already has a point, the
     * format is blank or has no point after position 0, or the source is no longer than the
     * decimal part (12 with 9.99 stays 12).
     */
    public static String composeDecimalString(String source, String format)
    {
        if (source != null && format != null &&
            (source.indexOf(".") < 0) &&
            format.trim().length() > 0)
        {
            int idx = format.indexOf(".");
            if (idx > 0)
            {
                String decimal = format.substring(idx+1);
                int dlen = decimal.length();
                int slen = source.length();
                if (slen > dlen)
                {
                    String value1 = source.substring(0, slen-dlen);
                    String value2 = source.substring(slen-dlen);
                    return (value1 + "." + value2);
                }
            }
        }

        return source;
    }

    /**
     * Command-line check of the parser. -s names a schema file to read, -txt gives a line to
     * split, and -as names a file to write the schema to as XML. Each option takes the next
     * argument, and an option with no value after it is ignored.
     */
    public static void main(String args[])
    {
        try
        {
            String filename = null;
            String schemafile = null;
            String text = null;
            int sz = args.length;
            for (int i=0; i<sz; i++)
            {
                String para = args[i];
                if (para.equalsIgnoreCase("-s"))
                {
                    if (args.length > (i+1)) { schemafile = args[i+1]; }
                } else if (para.equalsIgnoreCase("-txt")) {
                    if (args.length > (i+1)) { text = args[i+1]; }
                } else if (para.equalsIgnoreCase("-as")) {
                    if (args.length > (i+1)) { filename = args[i+1]; }
                }
            }

            // Three sample fixed-width fields cover columns 0-3, 4-8 and 9 onward; the schema
            // file, when given, is read after they are added.
            ImportExpress importer = new ImportExpress();
            TbField field1 = new TbField("field1");
            field1.setStartIndex(0);
            field1.setEndIndex(3);
            field1.setLabel("Field1");
            importer.addField(field1);

            TbField field2 = new TbField("field2");
            field2.setStartIndex(4);
            field2.setEndIndex(8);
            field2.setLabel("Field2");
            importer.addField(field2);

            TbField field3 = new TbField("field3");
            field3.setStartIndex(9);
            field3.setLabel("Field3");
            importer.addField(field3);

            if (schemafile != null)
                importer.readSchema(schemafile);

            if (text != null)
            {
                // With only the sample fields, -txt ABCD12345xyz yields ABCD for columns 0-3 and
                // 12345 for columns 4-8, before encoding conversion.
                String[] values = importer.scratchString(text);
                if (values != null)
                {
                    for (int i=0; i<values.length; i++)
                        System.out.println(values[i]);
                }
            }


            if (filename != null)
            {
                System.out.println("saving as : " + filename);
                FileOutputStream fos = new FileOutputStream(filename);
                importer.writeXMLSchema(fos);
                fos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Accepts one class name or a comma-separated list, skipping blank entries. Each name is
     * loaded and created through its no-argument constructor, and is registered only if it
     * implements ExceptionListener; otherwise a message is printed. The try covers the whole list,
     * so a name that fails to load stops the names after it, while earlier ones stay registered.
     */
    public void addException(String className)
    {
        if (className == null || className.trim().length() == 0)
            return;

        try
        {
            if (className.indexOf(",") >= 0)
            {
                StringTokenizer token = new StringTokenizer(className, ",");
                while (token.hasMoreElements())
                {
                    String clsname = token.nextToken().trim();
                    if(clsname.length() > 0)
                    {
                        Object object = Class.forName(clsname).newInstance();
                        if (object instanceof ExceptionListener)
                            addExceptionListener((ExceptionListener)object);
                        else
                            System.out.println(clsname + " can not pluged, because it does not implement ExceptionListener");
                    }
                }
            } else {
                Object object = Class.forName(className).newInstance();
                if (object instanceof ExceptionListener)
                    addExceptionListener((ExceptionListener)object);
                else
                    System.out.println(className + " can not pluged, because it does not implement ExceptionListener");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null is ignored, and contains() keeps a listener equal to one already present from being
     * added twice.
     */
    public void addExceptionListener( ExceptionListener listener )
    {
        if (listener == null)
            return;

        if(exceptions == null)
          exceptions = new Vector();

        synchronized(exceptions) {
            if( !exceptions.contains( listener ) )
              exceptions.addElement( listener );
        }
    }

    /**
     * Same null check, lazy creation and duplicate check as addExceptionListener.
     */
    public void addExecuteListener( ExecuteListener listener )
    {
        if (listener == null)
            return;

        if(executers == null)
          executers = new Vector();

        synchronized(executers) {
            if( !executers.contains( listener ) )
              executers.addElement( listener );
        }
    }

    /**
     * Same list parsing and reflection as addException, but registers ExecuteListener objects.
     */
    public void addExecuter(String className)
    {
        if (className == null || className.trim().length() == 0)
            return;

        try
        {
            if (className.indexOf(",") >= 0)
            {
                StringTokenizer token = new StringTokenizer(className, ",");
                while (token.hasMoreElements())
                {
                    String clsname = token.nextToken().trim();
                    if(clsname.length() > 0)
                    {
                        Object object = Class.forName(clsname).newInstance();
                        if (object instanceof ExecuteListener)
                            addExecuteListener((ExecuteListener)object);
                        else
                            System.out.println(clsname + " can not pluged, because it does not implement ExecuteListener");
                    }
                }
            } else {
                Object object = Class.forName(className).newInstance();
                if (object instanceof ExecuteListener)
                    addExecuteListener((ExecuteListener)object);
                else
                    System.out.println(className + " can not pluged, because it does not implement ExecuteListener");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same list parsing and reflection as addException, but registers ImportListener objects,
     * which firedImport notifies.
     */
    public void addHandler(String className)
    {
        if (className == null || className.trim().length() == 0)
            return;

        try
        {
            if (className.indexOf(",") >= 0)
            {
                StringTokenizer token = new StringTokenizer(className, ",");
                while (token.hasMoreElements())
                {
                    String clsname = token.nextToken().trim();
                    if(clsname.length() > 0)
                    {
                        Object object = Class.forName(clsname).newInstance();
                        if (object instanceof ImportListener)
                            addImportListener((ImportListener)object);
                        else
                            System.out.println(clsname + " can not pluged, because it does not implement ImportListener");
                    }
                }
            } else {
                Object object = Class.forName(className).newInstance();
                if (object instanceof ImportListener)
                    addImportListener((ImportListener)object);
                else
                    System.out.println(className + " can not pluged, because it does not implement ImportListener");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addImportListener( ImportListener listener )
    {
        if (listener == null)
            return;

        if(listeners == null)
          listeners = new Vector();

        synchronized(listeners) {
            if( !listeners.contains( listener ) )
              listeners.addElement( listener );
        }
    }

    /**
     * Same list parsing and reflection as addException, but registers ReaderListener objects.
     */
    public void addReader(String className)
    {
        if (className == null || className.trim().length() == 0)
            return;

        try
        {
            if (className.indexOf(",") >= 0)
            {
                StringTokenizer token = new StringTokenizer(className, ",");
                while (token.hasMoreElements())
                {
                    String clsname = token.nextToken().trim();
                    if(clsname.length() > 0)
                    {
                        Object object = Class.forName(clsname).newInstance();
                        if (object instanceof ReaderListener)
                            addReaderListener((ReaderListener)object);
                        else
                            System.out.println(clsname + " can not pluged, because it does not implement ReaderListener");
                    }
                }
            } else {
                Object object = Class.forName(className).newInstance();
                if (object instanceof ReaderListener)
                    addReaderListener((ReaderListener)object);
                else
                    System.out.println(className + " can not pluged, because it does not implement ReaderListener");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addReaderListener( ReaderListener listener )
    {
        if (listener == null)
            return;

        if(readers == null)
          readers = new Vector();

        synchronized(readers) {
            if( !readers.contains( listener ) )
              readers.addElement( listener );
        }
    }

    /**
     * Applies the same conversion scratchString gives each parsed value. It uses nativeToUnicode
     * when the toUnicode flag is set, otherwise decodeUTF8 or unicodeToMS874 by decoder name. It
     * uses unicodeToNative when no decoder is set and makes no change for any other decoder name.
     */
    public String convertUnicode(java.lang.String convertString)
    {
          if (isToUnicode())
          {
              convertString = BeanUtility.nativeToUnicode( convertString );
          } else {
              if (getDecoder() != null)
              {
                  if (getDecoder().equalsIgnoreCase("UTF8"))
                  {
                      convertString = UnicodeUtility.decodeUTF8(convertString);
                  } else if (getDecoder().equalsIgnoreCase("MS874"))
                  {
                      convertString = UnicodeUtility.unicodeToMS874(convertString);
                  }
              } else {
                  convertString = BeanUtility.unicodeToNative( convertString );
              }
          }
          return convertString;
    }

    /**
     * Notifies a copy cloned under the lock, so listeners may add or remove listeners during
     * notification without disturbing this loop; a listener that throws keeps the rest from being
     * called.
     */
    protected void firedException( ExceptionEvent event )
    {
        if(exceptions == null)
          return;

        Vector aList;
        synchronized(exceptions) {
          aList = (Vector) exceptions.clone();
        }

        int sz = aList.size();
        for(int i = 0; i < sz; i++)
        {
          ExceptionListener target =
              (ExceptionListener) aList.elementAt(i);
          target.notifyException( event );
        }
    }

    protected void firedExecute( ExecuteEvent event )
    {
        if(executers == null)
          return;

        Vector aList;
        synchronized(executers) {
          aList = (Vector) executers.clone();
        }

        int sz = aList.size();
        for(int i = 0; i < sz; i++)
        {
          ExecuteListener target =
              (ExecuteListener) aList.elementAt(i);
          target.notifyExecute( event );
        }
    }

    /**
     * Unlike the other fire methods, this one checks the event's cancel flag before each listener,
     * so once one listener cancels, those registered after it are not called.
     */
    protected void firedImport( ImportEvent event )
    {
        if(listeners == null)
          return;

        Vector aList;
        synchronized(listeners) {
          aList = (Vector) listeners.clone();
        }

        int sz = aList.size();
        for(int i = 0; i < sz; i++)
        {
          if (event.isCancel())
            break;

          ImportListener target = (ImportListener) aList.elementAt(i);
          target.notifyImport( event );
        }
    }

    /**
     * Returns false when no repeatable handler is set, otherwise whatever its notifyRepeat
     * returns.
     */
    public boolean firedRepeat(RepeatEvent event)
    {
       if (getRepeatableInterface() != null)
       {
         return getRepeatableInterface().notifyRepeat(event);
       } else {
         return false;
       }
    }

    public int getCounter() { return 0; }
    public String getDecoder() { return decoder; }
    public String getEncoding() { return encoding; }
    public int getIncomplete() { return 0; }

    public String getOutput()
    {
        if (serializer == null) return null;
        return serializer.serializeToString();
    }

    /**
     * Returns the live reader-listener list itself, or null before any reader is added.
     */
    public List getReaders() { return this.readers; }
    public RepeatableInterface getRepeatableInterface() { return this.repeater; }
    public StringSerializer getSerializer() { return this.serializer; }
    public int getSkipColumn() { return this.skipColumn; }

    /**
     * Gives the same string as getOutput.
     */
    public String getSummary()
    {
        if (serializer == null) return null;
        return serializer.serializeToString();
    }

    public int getTotal()
    {
        return 0;
    }

    public boolean isAutoSave() { return this.autoSaved; }
    public boolean isChecking() { return this.checking; }
    public boolean isIsolated() { return this.isolated; }
    public boolean isToUnicode() { return this.msflag; }
    public boolean isTrim() { return triming; }
    public boolean isVerifyError() { return this.verifyError; }

    /**
     * Removes the first equal entry; a listener that is not present, or a list never created, is
     * ignored.
     */
    public void removeExceptionListener( ExceptionListener listener )
    {
        if(exceptions == null)
          return;

        synchronized(exceptions) {
          exceptions.removeElement( listener );
        }
    }

    /**
     * Empties the list but keeps it allocated, so later adds reuse it.
     */
    public void removeExceptionListeners()
    {
        if(exceptions == null)
          return;

        synchronized(exceptions) {
          exceptions.removeAllElements();
        }
    }

    public void removeExecuteListener( ExecuteListener listener )
    {
        if(executers == null)
          return;

        synchronized(executers) {
          executers.removeElement( listener );
        }
    }

    public void removeExecuteListeners()
    {
        if(executers == null)
          return;

        synchronized(executers) {
          executers.removeAllElements();
        }
    }

    /**
     * Indexes outside 0 to size-1, and a null field list, are ignored rather than throwing.
     */
    public void removeFieldAt( int idx )
    {
        if (schemas == null)
          return;

        if (idx < 0 || idx >= schemas.size())
          return;

        schemas.removeElementAt(idx);
    }

    /**
     * Clears the inherited field list that the default scratchString overloads cut against.
     */
    public void removeFields()
    {
        if (schemas == null)
          return;

        schemas.removeAllElements();
    }

    public void removeImportListener( ImportListener listener )
    {
        if(listeners == null)
          return;

        synchronized(listeners) {
          listeners.removeElement( listener );
        }
    }

    public void removeImportListeners()
    {
        if(listeners == null)
          return;

        synchronized(listeners) {
          listeners.removeAllElements();
        }
    }

    public void removeReaderListener( ReaderListener listener )
    {
        if(readers == null)
          return;

        synchronized(readers) {
          readers.removeElement( listener );
        }
    }

    public void removeReaderListeners()
    {
        if(readers == null)
          return;

        synchronized(readers) {
          readers.removeAllElements();
        }
    }

    /**
     * Uses the trim property but passes false for checking, so out-of-range fields give empty
     * values instead of being dropped.
     */
    public String[] scratchString(java.lang.String text)
        throws Exception
    {
        return scratchString(text, isTrim(), false, schemas);
    }

    /**
     * control is passed as the checking flag; the trim property still applies.
     */
    public String[] scratchString(java.lang.String text,
         boolean control)
         throws Exception
    {
        return scratchString(text, isTrim(), control, schemas);
    }
    /**
     * The given schemas replace the inherited field list for this call only.
     */
    public String[] scratchString(java.lang.String text,
         boolean control, java.util.Vector schemas)
         throws Exception
    {
        return scratchString(text, isTrim(), control, schemas);
    }

    /**
     * Cuts one value per usable field, in list order, and returns the values after encoding
     * conversion. It returns null when the list is null or no field produced a value. A field is
     * skipped when it is null or has a negative start, and under checking when it starts or ends
     * beyond the text length. A non-negative end that is below the start also yields nothing.
     */
    public String[] scratchString(java.lang.String text, boolean triming,
         boolean checking, java.util.Vector schemas)
         throws Exception
    {
        if (schemas == null) { return null; }
        String[] result = null;
        Vector vector =new Vector();
        int sz = schemas.size();
        for (int i=0; i<sz; i++)
        {
            TbField field = ((TbField) schemas.elementAt(i));
            if (field == null || field.getStartIndex() < 0)
                continue;

            // Under checking, a field is dropped entirely instead of giving an empty value, which
            // shifts the positions of later values in the result.
            if (checking)
            {
                int len = text.length();
                if (field.getStartIndex() > len || field.getEndIndex() > len)
                    continue;
            }

            // Both indexes are inclusive: start 4 and end 8 take five characters via substring(4,
            // 9). If the text is not longer than the end index the value is empty, as with end 8
            // on an 8-character line, which the checking test lets through.
            if (field.getEndIndex() >= 0 && field.getEndIndex() >= field.getStartIndex())
            {
                String value = "";
                if (text.length() > field.getEndIndex())
                    value = text.substring(field.getStartIndex(), field.getEndIndex()+1);

                vector.addElement( ( triming ? value.trim() : value) );
            } else if (field.getEndIndex() < 0) {
                String value = "";
                if (text.length() > field.getStartIndex())
                    value = text.substring(field.getStartIndex());

                vector.addElement( ( triming ? value.trim() : value) );
            }
        }

        if (!vector.isEmpty())
        {
            // toArray fills the array first, but every slot is then overwritten with the converted
            // value from the vector.
            result = new String[vector.size()];
            vector.toArray(result);
            int len = vector.size();
            for (int i=0; i<len; i++)
            {
              if (isToUnicode())
              {
                  result[i] = BeanUtility.nativeToUnicode((String) vector.elementAt(i));
              } else if (getDecoder() != null) {
                  if (getDecoder().equalsIgnoreCase("UTF8"))
                  {
                      result[i] = UnicodeUtility.decodeUTF8((String) vector.elementAt(i));
                  } else if (getDecoder().equalsIgnoreCase("MS874"))
                  {
                      result[i] = UnicodeUtility.unicodeToMS874((String) vector.elementAt(i));
                  } else {
                      result[i] = (String) vector.elementAt(i);
                  }
              } else {
                  result[i] = BeanUtility.unicodeToNative((String) vector.elementAt(i));
              }
            }
        }
        return result;
    }

    public void setAutoSave( boolean flag )
    {
        this.autoSaved = flag;
    }
    public void setChecking( boolean checking ) { this.checking = checking; }
    public void setDecoder(String value) { this.decoder = value; }
    public void setEncoding(String value) { this.encoding = value; }
    public void setIsolated( boolean flag )
    {
        this.isolated = flag;
    }

    public void setRepeatableInterface(RepeatableInterface rep) { this.repeater = rep; }

    /**
     * Takes a single class name only, with no comma list; an object that does not implement
     * RepeatableInterface is reported and the current handler is kept.
     */
    public void setRepeatableInterface(String className)
    {
        if (className == null || className.trim().length() == 0)
            return;

        try
        {
            Object object = Class.forName(className).newInstance();
            if (object instanceof RepeatableInterface)
                setRepeatableInterface((RepeatableInterface)object);
            else
                System.out.println(className + " can not pluged, because it does not implement RepeatableInterface");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the skip column in step with the sequence setting: 1 when sequence is on, 0 when off.
     */
    @Override
    public void setSequence(boolean value)
    {
        super.setSequence(value);
        setSkipColumn(value ? 1 : 0);
    }

    public void setSkipColumn(int value) { skipColumn = value; }

    /**
     * Turning this on switches value conversion to nativeToUnicode and makes the decoder setting
     * irrelevant.
     */
    public void setToUnicode(boolean unicodeflag)
    {
        this.msflag = unicodeflag;
    }
    public void setTrim( boolean flag ) { triming = flag; }
    public void setVerifyError(boolean verify) { this.verifyError = verify; }
}
