/*
 * Callback for each ReaderEvent fired by ReaderHandler; it may cancel the event or replace its
 * values.
 */
package com.fs.dev.exim;

public interface ReaderListener {
	void notifyRead(ReaderEvent evt);
}
