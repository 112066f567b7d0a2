package com.fs.dev.exim.aps;

import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;

/**
 * Callback pair fired by ImportHandler at the start and the finish of importing one item.
 */
public interface ImportObserverInterface {

	/**
	 * @param connection
	 * @param impelement
	 * @param item
	 */
	void finishImport(Connection connection, ImportElement impelement, ItemElement item);
	
	/**
	 * @param connection
	 * @param impelement
	 * @param item
	 */
	void startImport(Connection connection, ImportElement impelement, ItemElement item);
	
}
