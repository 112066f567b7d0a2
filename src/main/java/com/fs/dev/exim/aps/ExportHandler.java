/*
 * Keeps two listener lists for export runs, and builds listeners and a query object from class
 * names given as text. One list holds objects with three-argument start and finish callbacks. The
 * other holds objects whose callbacks also receive this handler. Both lists are created on the
 * first add and are locked only while they are changed or copied. Subclasses call the protected
 * fired methods around an export. The getObserver and getObserverable helpers turn a
 * comma-separated list of class names into fresh instances without registering them.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.ExportConcrete;
import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.io.Serializable;
import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExportHandler extends ImportExportHandler implements Serializable {
	/**
	 * Listeners called with connection, export element and item; null until the first add.
	 */
	private Vector observers = null;

	/**
	 * Listeners whose callbacks also get the handler; null until the first add, and while null the
	 * fire and remove methods skip it entirely.
	 */
	private Vector observerables = null;

	/**
	 * Query object returned by getQueryInterface(); stays null unless set.
	 */
	private QueryInterface queryier = null;

	public ExportHandler() {
		this("ExportHandler");
	}

	public ExportHandler(String name) {
		super(name);

	}

	/**
	 * Calls finishExport on each registered listener in insertion order. The list is copied under
	 * its lock and the copy is walked outside the lock, so a listener that adds or removes
	 * listeners during its callback changes only later notifications and does not disturb this
	 * loop.
	 */
	protected void firedFinishExport(Connection connection, ExportElement exportElement, ItemElement itemElement) {
		if (this.observers == null)
			return;

		Vector aList;
		synchronized (this.observers) {
			aList = (Vector) this.observers.clone();
		}

		for (int i = 0; i < aList.size(); i++) {
			ExportObserverInterface element = (ExportObserverInterface) aList.elementAt(i);
			element.finishExport(connection, exportElement, itemElement);
		}

	}

	/**
	 * Same copy-then-notify pattern for the second list, passing the given handler through to each
	 * listener unchanged.
	 */
	protected void firedFinishExport(Connection connection, ExportElement exportElement, ItemElement itemElement,
			ExportHandler exportHandler) {
		if (this.observerables == null)
			return;

		Vector aList;
		synchronized (this.observerables) {
			aList = (Vector) this.observerables.clone();
		}

		for (int i = 0; i < aList.size(); i++) {
			ExportObserverableInterface element = (ExportObserverableInterface) aList.elementAt(i);
			element.finishExport(connection, exportElement, itemElement, exportHandler);
		}

	}

	/**
	 * Start counterpart of the three-argument finish notification; nothing happens while no
	 * listener has ever been added.
	 */
	protected void firedStartExport(Connection connection, ExportElement exportElement, ItemElement itemElement) {
		if (this.observers == null)
			return;

		Vector aList;
		synchronized (this.observers) {
			aList = (Vector) this.observers.clone();
		}

		for (int i = 0; i < aList.size(); i++) {
			ExportObserverInterface element = (ExportObserverInterface) aList.elementAt(i);
			element.startExport(connection, exportElement, itemElement);
		}

	}

	/**
	 * Start counterpart for the second list, again notifying a copy taken under the lock.
	 */
	protected void firedStartExport(Connection connection, ExportElement exportElement, ItemElement itemElement,
			ExportHandler exportHandler) {
		if (this.observerables == null)
			return;

		Vector aList;
		synchronized (this.observerables) {
			aList = (Vector) this.observerables.clone();
		}

		for (int i = 0; i < aList.size(); i++) {
			ExportObserverableInterface element = (ExportObserverableInterface) aList.elementAt(i);
			element.startExport(connection, exportElement, itemElement, exportHandler);
		}

	}

	/**
	 * Builds new listener instances from a class-name string without registering them. A string
	 * containing a comma is split on commas, and each trimmed name is loaded and created with its
	 * no-argument constructor; blank names are skipped, so "a.B, ,c.D" yields at most two
	 * instances. Instances of other types are dropped. Returns null, not an empty array, when
	 * nothing matches, and also when any class fails to load or instantiate, discarding instances
	 * already made.
	 */
	protected ExportObserverInterface[] getObserver(String observerClassName) {
		if (observerClassName == null || observerClassName.trim().equals("")) {
			return null;
		}
		try {
			Vector vector = new Vector();
			if (observerClassName.indexOf(",") >= 0) {
				StringTokenizer token = new StringTokenizer(observerClassName, ",");
				while (token.hasMoreElements()) {
					String clsname = token.nextToken().trim();
					if (clsname.trim().length() <= 0)
						continue;
					Object object = Class.forName(clsname).newInstance();
					if (object instanceof ExportObserverInterface) {
						vector.addElement(object);
					}
				}
			} else {
				Object object = Class.forName(observerClassName).newInstance();
				if (object instanceof ExportObserverInterface) {
					vector.addElement(object);
				}
			}
			if (vector.size() <= 0) {
				return null;
			}
			ExportObserverInterface[] results = new ExportObserverInterface[vector.size()];
			vector.toArray(results);
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Same parsing as getObserver, keeping only instances of the second listener type; a class
	 * implementing both interfaces would be returned by each method as separate instances.
	 */
	protected ExportObserverableInterface[] getObserverable(String observerClassName) {
		if (observerClassName == null || observerClassName.trim().equals("")) {
			return null;
		}
		try {
			Vector vector = new Vector();
			if (observerClassName.indexOf(",") >= 0) {
				StringTokenizer token = new StringTokenizer(observerClassName, ",");
				while (token.hasMoreElements()) {
					String clsname = token.nextToken().trim();
					if (clsname.trim().length() <= 0)
						continue;
					Object object = Class.forName(clsname).newInstance();
					if (object instanceof ExportObserverableInterface) {
						vector.addElement(object);
					}
				}
			} else {
				Object object = Class.forName(observerClassName).newInstance();
				if (object instanceof ExportObserverableInterface) {
					vector.addElement(object);
				}
			}

			if (vector.size() <= 0) {
				return null;
			}
			ExportObserverableInterface[] results = new ExportObserverableInterface[vector.size()];
			vector.toArray(results);
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * Registers a listener once: a null argument is ignored and an element already present (by
	 * equals) is not added again.
	 */
	public void addExportObserverableInterface(final ExportObserverableInterface element) {
		if (element == null)
			return;

		if (this.observerables == null)
			this.observerables = new Vector();

		synchronized (this.observerables) {
			if (this.observerables.contains(element))
				return;
			this.observerables.addElement(element);
		}
	}

	public void addExportObserverInterface(final ExportObserverInterface element) {
		if (element == null)
			return;

		if (this.observers == null)
			this.observers = new Vector();

		synchronized (this.observers) {
			if (this.observers.contains(element))
				return;
			this.observers.addElement(element);
		}
	}

	/**
	 * Parses the string like getObserver but registers each matching instance at once. A failure
	 * on a later name is printed and stops the loop, leaving the names before it registered.
	 */
	public void addObserver(String observerClassName) {
		if (observerClassName == null || observerClassName.trim().length() == 0) {
			return;
		}
		try {
			if (observerClassName.indexOf(",") >= 0) {
				StringTokenizer token = new StringTokenizer(observerClassName, ",");
				while (token.hasMoreElements()) {
					String clsname = token.nextToken().trim();
					if (clsname.length() <= 0)
						continue;
					Object object = Class.forName(clsname).newInstance();
					if (object instanceof ExportObserverInterface) {
						addExportObserverInterface((ExportObserverInterface) object);
					}
				}
			} else {
				Object object = Class.forName(observerClassName).newInstance();
				if (object instanceof ExportObserverInterface) {
					addExportObserverInterface((ExportObserverInterface) object);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Second-list counterpart of addObserver, with the same partial registration when a name
	 * fails.
	 */
	public void addObserverable(String observerClassName) {
		if (observerClassName == null || observerClassName.trim().length() == 0) {
			return;
		}
		try {
			if (observerClassName.indexOf(",") >= 0) {
				StringTokenizer token = new StringTokenizer(observerClassName, ",");
				while (token.hasMoreElements()) {
					String clsname = token.nextToken().trim();
					if (clsname.length() <= 0)
						continue;
					Object object = Class.forName(clsname).newInstance();
					if (object instanceof ExportObserverableInterface) {
						addExportObserverableInterface((ExportObserverableInterface) object);
					}
				}
			} else {
				Object object = Class.forName(observerClassName).newInstance();
				if (object instanceof ExportObserverableInterface) {
					addExportObserverableInterface((ExportObserverableInterface) object);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts the suffix before the last dot: "report.pdf" with "_01" gives "report_01.pdf", and a
	 * name without a dot gets the suffix at the end. A dot at index 0 does not count, so ".cfg"
	 * becomes ".cfg_01". A null or blank suffix returns fname unchanged; otherwise fname must not
	 * be null.
	 */
	public String composeWithSufix(String fname, String suffix) {
		if (suffix == null || suffix.trim().length() <= 0)
			return fname;

		String ext = "";
		int idx = fname.lastIndexOf(".");
		if (idx > 0) {
			ext = fname.substring(idx);
			fname = fname.substring(0, idx);
		}

		return fname + suffix + ext;
	}

	public ExportConcrete getCurrentWriter() {
		return null;
	}

	public QueryInterface getQueryInterface() {
		return this.queryier;
	}

	/**
	 * Loads and instantiates the named class with its no-argument constructor; a null name, a
	 * class of another type, or any Throwable while loading or creating it gives null.
	 */
	public QueryInterface getQueryInterface(String queryClass) {
		if (queryClass == null)
			return null;

		try {
			Object object = Class.forName(queryClass).newInstance();
			if (!(object instanceof QueryInterface))
				return null;

			return (QueryInterface) object;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes by equals; an element that was never added is ignored.
	 */
	public void removeExportObserverableInterface(final ExportObserverableInterface element) {
		if (this.observerables == null)
			return;

		synchronized (this.observerables) {
			this.observerables.removeElement(element);
		}
	}

	public void removeExportObserverableInterfaces() {
		if (this.observerables == null)
			return;

		synchronized (this.observerables) {
			this.observerables.removeAllElements();
		}
	}

	public void removeExportObserverInterface(final ExportObserverInterface element) {
		if (this.observers == null)
			return;

		synchronized (this.observers) {
			this.observers.removeElement(element);
		}
	}

	public void removeExportObserverInterfaces() {
		if (this.observers == null)
			return;

		synchronized (this.observers) {
			this.observers.removeAllElements();
		}
	}

	public void setQueryInterface(final QueryInterface queryInterface) {
		this.queryier = queryInterface;
	}

	/**
	 * A class name that is null, fails to load or does not implement QueryInterface clears the
	 * current query object, because the lookup's null result is stored.
	 */
	public void setQueryInterface(final String queryClass) {
		setQueryInterface(getQueryInterface(queryClass));
	}

}
