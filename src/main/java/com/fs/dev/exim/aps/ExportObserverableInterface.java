/*
 * Same start and finish callbacks as the plain export listener, plus the handler that drives the
 * export.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;

public interface ExportObserverableInterface {

    public void finishExport(Connection connection, ExportElement exportElement, ItemElement itemElement, ExportHandler exportHandler);

    public void startExport(Connection connection, ExportElement exportElement, ItemElement itemElement, ExportHandler exportHandler);

}
