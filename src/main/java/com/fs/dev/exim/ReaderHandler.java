/*
 * Keeps two listener lists, one for ReaderListener and one for RowReaderListener, plus a
 * properties map and a header-row count. Each list is created on its first add. The fire methods
 * copy the list under its lock, then notify listeners outside the lock, stopping once the event is
 * cancelled. Listeners can also be created from a class name through reflection.
 */
package com.fs.dev.exim;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

public class ReaderHandler implements Serializable {
	private Vector rowlisteners = null;
	private Vector listeners = null;
	private Map properties = null;
	private int headerRows = 0;

	protected void firedReader(ReaderEvent event) {
		if (this.listeners == null)
			return;

		Vector aList = null;

		synchronized (this.listeners) {
			// The copy lets listeners add or remove themselves during notification without
			// affecting this round.
			aList = (Vector) this.listeners.clone();
		}

		for (int i = 0; i < aList.size(); i++) {

			// With three listeners, if the second cancels, the third is not called.
			if (!event.isCancel()) {
				ReaderListener listener = (ReaderListener) aList.elementAt(i);
				listener.notifyRead(event);
			}
		}
	}

	/*
	 * fired event call
	 */
	protected void firedRowReader(RowReaderEvent event) {
		if (this.rowlisteners == null)
			return;

		Vector aList = null;

		synchronized (this.rowlisteners) {
			aList = (Vector) this.rowlisteners.clone();
		}

		for (int i = 0; i < aList.size(); i++) {

			if (!event.isCancel()) {
				RowReaderListener listener = (RowReaderListener) aList.elementAt(i);
				listener.notifyRowRead(event);
			}
		}
	}

	/*
	 * create new reader listener with class name
	 * 
	 * @param className fully class name
	 */
	public void addReader(String className) {
		if ((className == null) || className.trim().equals(""))
			return;

		try {
			// Needs an accessible no-argument constructor. Objects that do not implement
			// ReaderListener are dropped, and any failure is only printed.
			Object object = Class.forName(className).newInstance();

			if (object instanceof ReaderListener)
				addReaderListener((ReaderListener) object);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * public method to add reader listener
	 */
	public void addReaderListener(ReaderListener listener) {
		if (listener == null)
			return;

		if (this.listeners == null)
			this.listeners = new Vector();

		synchronized (this.listeners) {

			// A listener equal to one already present is not added again.
			if (!this.listeners.contains(listener))
				this.listeners.addElement(listener);
		}
	}

	/*
	 * create new row reader listener with class name
	 * 
	 * @param className fully class name
	 */
	public void addRowReader(String className) {
		if ((className == null) || className.trim().equals(""))
			return;

		try {
			Object object = Class.forName(className).newInstance();

			// As in addReader, an object of the wrong type is dropped without notice.
			if (object instanceof RowReaderListener)
				addRowReaderListener((RowReaderListener) object);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * public method to add row reader listener
	 */
	public void addRowReaderListener(RowReaderListener listener) {
		if (listener == null)
			return;

		if (this.rowlisteners == null)
			this.rowlisteners = new Vector();

		synchronized (this.rowlisteners) {

			if (!this.rowlisteners.contains(listener))
				this.rowlisteners.addElement(listener);
		}
	}

	/*
	 * get header rows
	 * 
	 * @return rows
	 */
	public int getHeaderRows() {
		// 0 unless set.
		return this.headerRows;
	}

	public Map getProperties() {
		return this.properties;
	}

	/*
	 * internal event register
	 */
	public void removeReaderListener(ReaderListener listener) {
		if (this.listeners == null)
			return;

		synchronized (this.listeners) {
			// Removes only the first match, and does nothing if the listener is absent.
			this.listeners.removeElement(listener);
		}
	}

	public void removeReaderListeners() {
		if (this.listeners == null)
			return;

		synchronized (this.listeners) {
			this.listeners.removeAllElements();
		}
	}

	/*
	 * internal event register
	 */
	public void removeRowReaderListener(RowReaderListener listener) {
		if (this.rowlisteners == null)
			return;

		synchronized (this.rowlisteners) {
			this.rowlisteners.removeElement(listener);
		}
	}

	/*
	 * remove row reader listeners
	 */
	public void removeRowReaderListeners() {
		if (this.rowlisteners == null)
			return;

		synchronized (this.rowlisteners) {
			this.rowlisteners.removeAllElements();
		}
	}

	/*
	 * set row number that contain header information default is zero
	 * 
	 * @param rows of header row
	 */
	public void setHeaderRows(int rows) {
		this.headerRows = rows;
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}
}
