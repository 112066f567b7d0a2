/*
 * Callback that receives a RowReaderEvent and returns nothing.
 */
package com.fs.dev.exim;

public abstract interface RowReaderListener {

	public abstract void notifyRowRead(RowReaderEvent event);
	
}
