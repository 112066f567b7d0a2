package com.fs.dev.exim.aps;

import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;

/**
 * Like ImportObserverInterface, but the firing ImportHandler is also passed, so its importer is
 * reachable.
 */
public interface ImportObserverableInterface {
	
	/**
	 * @param connection
	 * @param impelement
	 * @param item
	 * @param handler
	 */
	void finishImport(Connection connection, ImportElement impelement, ItemElement item, ImportHandler handler);
	
	/**
	 * @param connection
	 * @param impelement
	 * @param item
	 * @param handler
	 */
	void startImport(Connection connection, ImportElement impelement, ItemElement item, ImportHandler handler);
}
