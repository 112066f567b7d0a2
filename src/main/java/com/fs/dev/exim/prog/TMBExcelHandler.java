package com.fs.dev.exim.prog;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.TbData;

import java.util.Calendar;

public class TMBExcelHandler implements ImportListener
{
    public void notifyImport(ImportEvent event)
    {
        // Column 0 holds a date as dd/mm/yy or dd/mm/yyyy. A value with no "/" after its first
        // character, or with only one "/", cancels the row.
        if (event.getColumn() == 0)
        {
            TbData data = (TbData)event.getSource();

            // expected format dd/mm/yy or dd/mm/yyyy
            String datestr = data.getValue() == null ? "" : data.getValue().toString();
            int idx = datestr.indexOf("/");

            if (idx > 0)
            {
                String dd = datestr.substring(0, idx);

                datestr = datestr.substring(idx + 1);

                idx = datestr.indexOf("/");

                if (idx < 0)
                {
                    event.setCancel(true);
                    return;
                }

                String mm = datestr.substring(0, idx);
                String yy = datestr.substring(idx + 1);

                yy = BeanUtility.getDigits(yy);
                mm = BeanUtility.getDigits(mm);
                dd = BeanUtility.getDigits(dd);

                // Only year, month and day are set, so other calendar fields keep whatever
                // getCalendar returned.
                Calendar calendar = BeanUtility.getCalendar();

                // two digit year takes the century of the current year
                if (yy.length() == 2)
                {
                    int year = calendar.get(Calendar.YEAR);

                    // For example, "05/03/24" read in 2025 gives 2024. Read in 2101, the same
                    // value would give 2124.
                    yy = (year + "").substring(0, 2) + yy;
                }

                calendar.set(Calendar.YEAR, Integer.parseInt(yy));
                // Calendar months count from 0, so "03" becomes 2.
                calendar.set(Calendar.MONTH, Integer.parseInt(mm) - 1);
                calendar.set(Calendar.DATE, Integer.parseInt(dd));

                data.setValue(calendar.getTime());
            }
            else
            {
                event.setCancel(true);
            }
        }
    }
}
