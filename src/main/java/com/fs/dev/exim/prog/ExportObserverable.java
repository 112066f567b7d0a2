/*
 * Runs optional operating-system commands around an export: startExport runs START_COMMAND_SHELL
 * and finishExport runs FINISH_COMMAND_SHELL. Each command is looked up in the export handler's
 * property map, then in the properties of the ItemElement stored in that map. A command runs to
 * completion before the method returns, and its output and error streams are discarded through
 * ImportObserverable.drain so the wait cannot stall. Any failure is printed and swallowed, so the
 * export carries on.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.aps.ExportHandler;
import com.fs.dev.exim.aps.ExportObserverableInterface;
import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;
import java.util.Map;

public class ExportObserverable implements ExportObserverableInterface
{
    /**
     * Looks up key in map first and tries the "ItemElement" entry's properties only when that
     * gives null, so a handler-level value overrides the item's. Returns null for a null map or
     * when neither holds the key; a non-String value throws ClassCastException.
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
    
    public void finishExport(Connection connection, ExportElement element, ItemElement item, ExportHandler handler)
    {
        System.out.println(this + " finish export transaction, " + handler);
        
        Map map = handler.getProperties();
        String command = getProperty(map, "FINISH_COMMAND_SHELL");
        
        // Blank or whitespace-only commands are skipped. Runtime.exec(String) splits the text on
        // whitespace and starts the program directly rather than through a shell, so pipes and
        // quoting in the command are not interpreted.
        if (command != null && command.trim().length() >  0)
        {
            try
            {
                System.out.println("exec shell command : " + command);

                Process process = Runtime.getRuntime().exec(command);
                ImportObserverable.drain(process.getInputStream());
                ImportObserverable.drain(process.getErrorStream());
                    
                process.waitFor();
                process.destroy();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public void startExport(Connection connection, ExportElement element, ItemElement item, ExportHandler handler)
    {
        System.out.println(this + " start export transaction, " + handler);
        
        Map map = handler.getProperties();
        String command = getProperty(map, "START_COMMAND_SHELL");
        
        if (command != null && command.trim().length() >  0)
        {
            try
            {
                System.out.println("exec shell command : " + command);

                Process process = Runtime.getRuntime().exec(command);
                ImportObserverable.drain(process.getInputStream());
                ImportObserverable.drain(process.getErrorStream());
                    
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
