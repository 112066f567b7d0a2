/*
 * Replaces column 0 of each imported row with the text between the last '(' and the last ')', so
 * "Fund Name (ABC)" becomes "ABC". Rows with no ')' after the first character are cancelled.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.TbData;

public class SCBExcelHandler implements ImportListener
{
    public void notifyImport(ImportEvent event)
    {
        if (event.getColumn() == 0)
        {
            String code = null;

            TbData data = (TbData)event.getSource();

            String name = data.getValue() == null ? "" : data.getValue().toString();

            name = name.trim();

            int lx = name.lastIndexOf(")");

            if (lx > 0)
            {
                int sx = name.lastIndexOf("(");

                code = name.substring(sx + 1, lx);
                data.setValue(code);
            }

            if (code == null)
            {
                event.setCancel(true);
            }
        }
    }
}
