package com.fs.dev.exim;

/**
 * interface of listener
 */
public interface ExportListener {
	/**
	 * Called for each fired event. Cancelling the event stops delivery to later listeners.
	 */
	public void notifyExport (ExportEvent event);
}
