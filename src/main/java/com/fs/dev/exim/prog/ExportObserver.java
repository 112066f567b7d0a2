/*
 * Export observer that prints one line to standard output when an export transaction starts and
 * another when it finishes. It reads none of its arguments and changes nothing.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.aps.ExportObserverInterface;
import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;

public class ExportObserver implements ExportObserverInterface {

    public void finishExport(Connection conn, ExportElement ce, ItemElement ie) {
        System.out.println(this + " finish export transaction ...");
    }

    public void startExport(Connection conn, ExportElement ce, ItemElement ie) {
        System.out.println(this + " start export transaction ...");
    }
}
