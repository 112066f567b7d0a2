/*
 * Callback pair notified before and after an export run or one of its items, with a null item for
 * run-level calls.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;

public interface ExportObserverInterface {

	public void finishExport(Connection connection, ExportElement exportElement, ItemElement itemElement);

	public void startExport(Connection connection, ExportElement exportElement, ItemElement itemElement);

}
