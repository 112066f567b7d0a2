/*
 * Before an import runs, fetches mail and points the import item at one of its attachment files.
 * startImport first deletes any existing file at the item's source. It then configures a
 * MailReader from the XML configuration named after the import element and from the item's
 * properties, fetches, and sets the item source to the chosen attachment. When no attachment is
 * found, the source is set to an empty string. copyFile is a separate helper that copies a text
 * file with each line trimmed.
 */
package com.fs.dev.exim.prog;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.XMLConfig;
import com.fs.dev.exim.aps.ImportHandler;
import com.fs.dev.exim.aps.ImportObserverableInterface;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.mail.MailContent;
import com.fs.dev.mail.MailReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class FetchMailObserverable implements ImportObserverableInterface
{
    /**
     * Platform line separator, so copied files use local line endings whatever the input used.
     */
    private static String LF = System.getProperty("line.separator");

    /**
     * Copies a text file line by line, trimming each line.
     * @param infile input
     * @param outfile output
     * @param encoding encoding, platform default when empty
     * @throws Exception ex
     */
    public void copyFile(String infile, String outfile, String encoding) throws Exception
    {
        Trace.info("Copying file " + infile + " -> " + outfile);

        FileInputStream fin = new FileInputStream(infile);
        try
        {
        BufferedReader br = null;

        if (encoding != null && !encoding.trim().equals(""))
        {
            br = new BufferedReader(new InputStreamReader(fin, encoding));
        }
        else
        {
            br = new BufferedReader(new InputStreamReader(fin));
        }

        // Opened only after the input has opened, so a missing input leaves outfile untouched.
        // Each stream is closed in its own finally block even when reading or writing fails.
        FileOutputStream out = new FileOutputStream(outfile);
        try
        {
        BufferedWriter wr = null;

        if (encoding != null && !encoding.trim().equals(""))
        {
            wr = new BufferedWriter(new OutputStreamWriter(out, encoding));
        }
        else
        {
            wr = new BufferedWriter(new OutputStreamWriter(out));
        }

        String line = br.readLine();

        while (line != null)
        {
            wr.write(line.trim());
            wr.write(LF);
            line = br.readLine();
        }

        // Closing the buffered writer flushes the remaining text into out; the finally blocks
        // close the underlying streams again, which also covers the error path.
        br.close();
        wr.close();
        }
        finally
        {
            out.close();
        }
        }
        finally
        {
            fin.close();
        }

        Trace.info("copy file completed.");
    }
    
    public void finishImport(Connection connection, ImportElement element, ItemElement item, ImportHandler importer)
    {
    }
    
    public static void main(String[] args)
    {
        
    }

    public void startImport(Connection connection, ImportElement element, ItemElement item, ImportHandler importer)
    {
        Trace.info("start import : " + item);

        try
        {
        // The directory is the first non-blank of the item, element and importer paths, and it
        // gets a trailing separator so it can be prefixed to file names. With none of them set,
        // the prefix is empty.
        String path = item.getPath();

        if (path == null || path.trim().equals(""))
        {
            path = element.getPath();
        }

        if (path == null || path.trim().equals(""))
        {
            path = importer.getPath();
        }

        if (path == null || path.trim().equals(""))
        {
            path = "";
        }
        else
        {
            if (path.charAt(path.length() - 1) != File.separatorChar)
            {
                path += File.separator;
            }
        }

        String outfile = item.getSource();
        File f = new File(outfile);

        // The old file is looked for first at the source as given and then under the directory
        // prefix, and deleted wherever it is found.
        if (!f.exists())
        {
            f = new File(path + outfile);

            if (f.exists())
            {
                f.delete();
                Trace.info(f + " deleted.");
            }
        }
        else
        {
            f.delete();
            Trace.info(f + " deleted.");
        }

        Map prop = item.getProperties();
        Map map = (Map)XMLConfig.getConfig(element.getName());
        
        Trace.info("xml config : " + map);
        Trace.info("properties : " + prop);
        
        MailReader mailer = new MailReader();
        
        mailer.setBreakAtFound(true);
        mailer.setSaveAttatments(true);
        mailer.setTrashing(true);
        
        // Applied in this order: first the XML config for the element, then the item's properties.
        mailer.obtain(map);
        
        mailer.obtain(prop);
        
        mailer.fetch();
        
        List maillist = mailer.getMails();
        
        Trace.info(maillist);
                
        // Cleared before the search, so with no mail or no attachment the item source ends empty
        // instead of naming the deleted file.
        item.setSource("");
        
        if (maillist != null && maillist.size() > 0)
        {
            // Attachment filter: FILENAME_FILTER from the item properties, or the reader's subject
            // when the properties are missing or lack that key.
            String filenamefilter = mailer.getSubject();
            
            if (prop != null)
            {
                filenamefilter = (String)prop.get("FILENAME_FILTER");
                
                if (filenamefilter == null)
                {
                    filenamefilter = mailer.getSubject();
                }
            }
            
            String[] attachfiles = mailer.getAttachments(filenamefilter);
            
            if (attachfiles != null && attachfiles.length > 0)
            {
                item.setSource(attachfiles[0]);
            }
            else
            {
                // fall back to the first attachment of the first mail
                MailContent mc = (MailContent)maillist.get(0);
                
                if (mc != null && !mc.isEmptyAttachment())
                {
                    String[] attachs = mc.getAttachs();
                    
                    if (attachs != null && attachs.length > 0)
                    {
                        item.setSource(attachs[0]);
                    }                    
                }
            }
        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
