/*
 * Keeps a registry of WriterListener objects and four lists of extra header and footer fields on
 * top of ExportConcrete. Export code calls the protected fire methods at the start, before data,
 * after data and at finish. Each of these passes the same event to the registered listeners in
 * registration order. Listeners come in either as instances or as class names created by
 * reflection. Callers fill the header and footer lists and read them back through the getters.
 */
package com.fs.dev.exim;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WriterHandler extends ExportConcrete
{
    /**
     * Registered listeners, created on the first registration. Until then it stays null and each
     * fire method returns at once.
     */
    private   Vector writers = null;
    /**
     * Single header fields; null until the first header is added, and the getter returns that null
     * as is.
     */
    private   Vector<TbField> addonheaders = null;
    /**
     * Header rows, each stored as the whole field array passed to addonRowHeader.
     */
    private   Vector<TbField[]> addonRowHeaders = null;
    /**
     * Single footer fields; null until the first footer is added.
     */
    private   Vector<TbField> addonfooters = null;
    /**
     * Footer rows, each stored as the whole field array passed to addonRowFooter.
     */
    private   Vector<TbField[]> addonRowFooters = null;

    public WriterHandler()
    {
        super();
    }

    /**
     * fire after data
     *
     * @param event WriterEvent
     */
    protected void firedAfterData(WriterEvent event)
    {
        // With no listener ever registered there is nothing to notify.
        if(writers == null){return;}
        Vector aList;
        synchronized(writers)
        {
            // The listener vector is copied under its lock so listeners can register or remove
            // others during dispatch without disturbing this loop.
            aList = (Vector)writers.clone();
        }

        for (int i = 0; i < aList.size(); i++)
        {
            // Checked before each call, so a listener that cancels the event keeps every later
            // listener from seeing it. A cancel set before dispatch skips all of them.
            if(event.isCancel()){break;}
            WriterListener listener = (WriterListener)aList.elementAt(i);
            listener.notifyAfterData(event);
        }
    }

    /**
     * fire before data
     *
     * @param event WriterEvent
     */
    protected void firedBeforeData(WriterEvent event)
    {
        if(writers == null){return;}
        Vector aList;
        synchronized(writers)
        {
            aList = (Vector)writers.clone();
        }

        for (int i = 0; i < aList.size(); i++)
        {
            if(event.isCancel()){break;}
            WriterListener listener = (WriterListener)aList.elementAt(i);
            listener.notifyBeforeData(event);
        }
    }

    /**
     *  for finish writen
     *
     * @param event WriterEvent
     */
    protected void firedFinish(WriterEvent event)
    {
        if(writers == null){return;}
        Vector aList;
        synchronized(writers)
        {
            aList = (Vector)writers.clone();
        }

        for (int i = 0; i < aList.size(); i++)
        {
            if(event.isCancel()){break;}
            WriterListener listener = (WriterListener)aList.elementAt(i);
            listener.finishWriting(event);
        }
    }

    /**
     * for start writen
     *
     * @param event WriterEvent
     */
    protected void firedStart(WriterEvent event)
    {
        if(writers == null){return;}
        Vector aList;
        synchronized(writers)
        {
            aList = (Vector)writers.clone();
        }

        for (int i = 0; i < aList.size(); i++)
        {
            if(event.isCancel()){break;}
            WriterListener listener = (WriterListener)aList.elementAt(i);
            listener.startWriting(event);
        }
    }

    /**
     * add footer
     *
     * @param value String
     */
    public void addonFooter(String value)
    {
        // Null, empty or whitespace-only text is dropped; otherwise the text is wrapped in a new
        // TbField and stored through addonFooter(TbField).
        if(value == null||value.trim().length()<=0){return;}

        TbField f = new TbField();
        f.setValue(value);
        this.addonFooter(f);
    }

    /**
     * add footer
     *
     * @param value String
     */
    public void addonFooter(String value, int seqno)
    {
        if(value == null||value.trim().length()<=0){return;}

        TbField f = new TbField();
        f.setValue(value);
        // Same as the one-argument form, but the given seqno is also stored on the new field.
        f.setSeqno(seqno);
        this.addonFooter(f);
    }

    /**
     * add a footer
     *
     * @param field TbField
     */
    public void addonFooter(TbField field)
    {
        if(field == null){return;}

        if(addonfooters == null)
          addonfooters = new Vector<TbField>();
        addonfooters.addElement(field);
    }

    /**
     * add a footer
     *
     * @param field TbField
     */
    public void addonRowFooter(TbField...field)
    {
        // A call with no arguments passes an empty array, which is not null and is stored as an
        // empty row.
        if(field == null){return;}

        if(addonRowFooters == null)
          addonRowFooters = new Vector<TbField[]>();
        addonRowFooters.addElement(field);
    }

    /**
     * add header
     *
     * @param value String
     */
    public void addonHeader(String value)
    {
        // Blank text is ignored, the same as for footers.
        if(value == null||value.trim().length()<=0){return;}
        TbField f = new TbField();
        f.setValue(value);
        this.addonHeader(f);
    }

    /**
     * add header
     *
     * @param value String
     */
    public void addonHeader(String value, int seqno)
    {
        if(value == null||value.trim().length()<=0){return;}
        TbField f = new TbField();
        f.setValue(value);
        f.setSeqno(seqno);
        this.addonHeader(f);
    }

    /**
     * add a header
     *
     * @param field TbField
     */
    public void addonHeader(TbField field)
    {
        if(field == null){return;}

        if(addonheaders == null)
          addonheaders = new Vector<TbField>();
        addonheaders.addElement(field);
    }

    /**
     * add a header
     *
     * @param field TbField
     */
    public void addonRowHeader(TbField...field)
    {
        if(field == null){return;}

        if(addonRowHeaders == null)
          addonRowHeaders = new Vector<TbField[]>();
        addonRowHeaders.addElement(field);
    }

    /**
     * addWriter
     *
     * @param className String
     */
    public void addWriter(String className)
    {
        // className may hold one name or several separated by commas; each must name a class with
        // a public no-argument constructor.
        if (className == null || className.trim().equals("")){return;}

        try
        {
          if(className.indexOf(",")>=0)
          {
              StringTokenizer token = new StringTokenizer(className, ",");
              while(token.hasMoreElements())
              {
                  String clsname = token.nextToken().trim();
                  // Empty segments, as in "A,,B", are skipped.
                  if(clsname.length()<=0){continue;}
                  Object object = Class.forName(clsname).newInstance();
                  // Objects that do not implement WriterListener are created and then dropped.
                  if (object instanceof WriterListener)
                  {
                      addWriterListener((WriterListener) object);
                  }
              }
              // Returning here keeps the whole comma string from being loaded again below as one
              // class name.
              return;
          }

          Object object = Class.forName(className).newInstance();
          if (object instanceof WriterListener)
          {
              addWriterListener((WriterListener) object);
          }
        }
        catch (Exception ex)
        {
          // Any failure, such as an unknown class, is printed and ends the call, so names after a
          // failing one in a list are not loaded.
          ex.printStackTrace();
        }
    }

    /**
     * Reigister the writeListener
     *
     * @param listener WriteListener
     */
    public void addWriterListener(WriterListener listener)
    {
        if(listener==null){return;}

        if(writers == null){writers = new Vector();}

        synchronized(writers)
        {
            // Duplicates by equals are ignored, so a listener registered twice is still notified
            // once per event.
            if(!writers.contains(listener))
            {
                writers.addElement(listener);
            }
        }
    }

    /**
     * fetch Version of this instance.
     *
     * @return String
     */
    public String fetchVersion()
    {
      // Appends this class and its revision text to the version string of the superclass.
      return super.fetchVersion()+WriterHandler.class+
      "=$Revision: "
        +"FS-20140807-111111"
        +" $\n";
    }

    /**
     * Getter of addonfooters
     *
     * @return List
     */
    public List<TbField> getAddonFooters()
    {
        // Returns the live vector, not a copy, or null when no footer was added; the other three
        // getters behave the same way.
        return addonfooters;
    }

    /**
     * Getter of addon headers
     *
     * @return List
     */
    public List<TbField> getAddonHeaders()
    {
        return this.addonheaders;
    }

    /**
     * Gettor of addonRowFooters
     *
     * @return List
     */
    public List<TbField[]> getAddonRowFooters()
    {
        return this.addonRowFooters;
    }

    /**
     * Gettor of row header
     *
     * @return List
     */
    public List<TbField[]> getAddonRowHeaders()
    {
        return addonRowHeaders;
    }

    /**
     * Remove the writeListener
     *
     * @param listener WriteListener
     */
    public void removeWriterListener(WriterListener listener)
    {
        if(writers == null){return;}

        synchronized(writers)
        {
            // Removes the first entry equal to the listener; nothing happens if it is absent.
            writers.removeElement(listener);
        }
    }

    /**
     *  remove writers
     */
    public void removeWriterListeners()
    {
        if(writers == null){return;}

        synchronized(listeners)
        {
            writers.removeAllElements();
        }
    }

}
