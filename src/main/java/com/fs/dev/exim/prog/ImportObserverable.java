/*
 * Runs optional operating-system commands at the start and finish of an import. The commands are
 * named by START_COMMAND_SHELL and FINISH_COMMAND_SHELL in the import handler's properties or,
 * failing that, in the properties of the map's ItemElement. Each command runs to completion before
 * the method returns, with its output discarded by drain, which ExportObserverable also calls.
 * Failures are printed and do not stop the import.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.aps.ImportHandler;
import com.fs.dev.exim.aps.ImportObserverableInterface;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Map;

public class ImportObserverable implements ImportObserverableInterface
{
    /**
     * The handler map value wins, and the ItemElement entry's properties are consulted only when
     * the map has no value for key. A null map, or a key missing from both, gives null, which the
     * callers treat as no command.
     */
    private String getProperty(Map map, String key)
    {
        String result = null;

        if (map != null)
        {
            result = (String)map.get(key);

            if (result == null)
            {
                ItemElement item = (ItemElement)map.get("ItemElement");

                if (item != null)
                {
                    Map prop = item.getProperties();

                    if (prop != null)
                    {
                        result = (String)prop.get(key);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads and discards the given stream on a background thread so the child never blocks on a full pipe.
     * ExportObserverable's commands use it too.
     */
    static void drain(final InputStream stream)
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                byte[] buffer = new byte[4096];

                try
                {
                    while (stream.read(buffer) != -1)
                    {
                    }
                }
                catch (IOException exception)
                {
                }
            }
        };

        // Daemon, so a reader still blocked on the stream never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public void finishImport(Connection connection, ImportElement element, ItemElement item, ImportHandler handler)
    {
        System.out.println(this + " finish import transactions, " + handler);
        
        Map map = handler.getProperties();
        String command = getProperty(map, "FINISH_COMMAND_SHELL");
        
        if (command != null && command.trim().length() >  0)
        {
            try
            {
                System.out.println("exec shell command : " + command);

                // exec(String) splits the text on whitespace and runs the program directly, not
                // through a shell.
                Process process = Runtime.getRuntime().exec(command);
                    
                // Both streams are read before waitFor; reading only one could still leave the
                // child blocked while writing to the other.
                drain(process.getInputStream());
                drain(process.getErrorStream());

                // Blocks the import until the command exits. The exit code is not checked, so a
                // failing command goes unreported.
                process.waitFor();
                process.destroy();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public void startImport(Connection connection, ImportElement element, ItemElement item, ImportHandler handler)
    {
        System.out.println(this + " start import transactions, " + handler);
        
        Map map = handler.getProperties();
        String command = getProperty(map, "START_COMMAND_SHELL");
        
        if (command != null && command.trim().length() >  0)
        {
            try
            {
                System.out.println("exec shell command : " + command);
                
                Process process = Runtime.getRuntime().exec(command);
                    
                drain(process.getInputStream());
                drain(process.getErrorStream());

                process.waitFor();
                process.destroy();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }
}
