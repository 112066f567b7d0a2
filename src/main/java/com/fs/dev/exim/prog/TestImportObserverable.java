/*
 * Test observer for the end of an import. When FINISH_IMPORT_TEXT resolves to "exception", it
 * appends "Import Exception" to the handler's output buffer; the key is looked up in the handler
 * properties, then in the ItemElement properties. If that step throws, the buffer is instead
 * replaced with a summary of the group, title, serialized counters and error message. startImport
 * only logs.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.aps.ImportHandler;
import com.fs.dev.exim.aps.ImportObserverableInterface;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;
import java.util.Map;

public class TestImportObserverable implements ImportObserverableInterface
{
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

    public void finishImport(Connection connection, ImportElement element, ItemElement item, ImportHandler handler)
    {
        System.out.println(this + " finish import transactions, " + handler);
        
        Map map = handler.getProperties();
        
        try
        {
            // A non-String property value raises ClassCastException here, which leads to the
            // summary in the catch block.
            String text = getProperty(map, "FINISH_IMPORT_TEXT");
            
            if ("exception".equals(text))
            {
                handler.getOutputBuffer().append("Import Exception");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            
            // replace the output with an error summary
            StringBuffer output = handler.getOutputBuffer();
            
            // Clears whatever earlier steps wrote, so the buffer holds only this summary, one part
            // per line: the group name if set, the title, the serializer output for the four
            // counter keys, then the error line.
            output.setLength(0);            

            if (item.getGroupname() != null)
            {
                output.append(item.getGroupname() + "\n");
            }
            
            output.append(item.getTitle() + "\n");
            
            String exceptKeys[] = {"TotalRecord", "Success", "Incomplete", "Error"};
            
            output.append(handler.getImporter().getSerializer().serializeToString(exceptKeys) + "\n");
            
            output.append("Error : " + (exception.getMessage() == null ? exception.getClass().getName() : exception.getMessage()));
        }
    }

    public void startImport(Connection connection, ImportElement element, ItemElement item, ImportHandler handler)
    {
        System.out.println(this + " start import transactions, " + handler);
    }
}
