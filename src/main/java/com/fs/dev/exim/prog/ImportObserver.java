/*
 * Import observer that only logs to standard output when import transactions start and finish; it
 * never uses the connection, element or item.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.aps.ImportObserverInterface;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;

public class ImportObserver implements ImportObserverInterface
{
    public void finishImport(Connection connection, ImportElement element, ItemElement item)
    {
        System.out.println(this + " finish import transactions ...");
    }

    public void startImport(Connection connection, ImportElement element, ItemElement item)
    {
        System.out.println(this + " start import transactions ...");
    }
}
