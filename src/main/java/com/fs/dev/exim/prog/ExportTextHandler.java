package com.fs.dev.exim.prog;

import com.fs.dev.exim.ExportEvent;
import com.fs.dev.exim.ExportListener;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.TbField;

import java.text.DecimalFormat;

public class ExportTextHandler implements ExportListener
{
    /**
     * Always ten digits, zero padded, no decimals.
     */
    private DecimalFormat form = new DecimalFormat("0000000000");

    public void notifyExport(ExportEvent event)
    {
        if (event.getColumn() == 2)
        {
            TbData dat = (TbData)event.getSource();
            TbField f = dat.getSchema();

            // Column 2 values of DECIMAL fields are scaled by 10000 and written as fixed-width
            // digits. For example, 12.5 becomes 125000, written "0000125000". Null becomes
            // "0000000000".
            if (f.getFieldType() == java.sql.Types.DECIMAL)
            {
                double d = Double.parseDouble(dat.getValue() == null ? "0" : dat.getValue().toString());

                d *= 10000;
                dat.setValue(form.format(d));
            }
        }
    }
}
