/*
 * Keeps two registries of import observers and notifies them around an import. Plain observers
 * (ImportObserverInterface) receive the connection, import element and item; the second kind
 * (ImportObserverableInterface) also receives an ImportHandler. Observers are registered either as
 * objects or as comma-separated class names created by reflection. Each fired method copies its
 * list under that list's lock before calling out. The importer field is set only through the
 * protected setImporter and read back by getImporter.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.ImportExpress;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;

import java.io.Serializable;
import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * when import it's fired, support pair register
 * 
 */
public class ImportHandler extends ImportExportHandler implements
		Serializable

{
	private ImportExpress importer = null;
	/**
	 * Both lists are created lazily on the first add, so every read path checks for null first and
	 * treats a missing list as having no observers.
	 */
	private Vector observers = null;
	private Vector observerables = null;

	public ImportHandler() {
		super("ImportHandler");
	}

	/**
	 * @param name
	 */
	public ImportHandler(String name) {
		super(name);
	}

	/**
	 * @param observerable
	 */
	public void addImportObserverableInterface(
			ImportObserverableInterface observerable) {
		// Null is ignored, and so is an observer already in the list (Vector.contains uses
		// equals), so registering the same object twice still gives one notification per event.
		if (observerable == null) {
			return;
		}

		if (observerables == null) {
			observerables = new Vector();
		}

		synchronized (observerables) {
			if (!observerables.contains(observerable))
				observerables.addElement(observerable);
		}
	}

	/**
	 * @param observer
	 */
	public void addImportObserverInterface(ImportObserverInterface observer) {
		if (observer == null) {
			return;
		}

		if (observers == null) {
			observers = new Vector();
		}

		synchronized (observers) {
			if (!observers.contains(observer))
				observers.addElement(observer);
		}
	}

	/**
	 * @param className
	 */
	public void addObserver(String className) {
		// Accepts one class name or a comma-separated list; each listed name is trimmed, blank
		// entries are dropped, and each class is created with its no-argument constructor. Objects
		// that do not implement ImportObserverInterface are silently discarded. Any failure is
		// printed and ends the loop, so with "A,B,C" where B cannot be loaded, A stays registered
		// and C is never tried.
		if (className == null || className.trim().equals("")) {
			return;
		}

		try {
			if (className.indexOf(",") >= 0) {
				for (StringTokenizer token = new StringTokenizer(className,
						","); token.hasMoreElements();) {
					String clsname = token.nextToken().trim();

					if (clsname.trim().length() > 0) {
						Object object = Class.forName(clsname).newInstance();

						if (object instanceof ImportObserverInterface) {
							this
									.addImportObserverInterface((ImportObserverInterface) object);
						}
					}
				}
			} else {
				Object object = Class.forName(className).newInstance();

				if (object instanceof ImportObserverInterface) {
					this
							.addImportObserverInterface((ImportObserverInterface) object);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @param className
	 */
	public void addObserverable(String className) {
		// Uses the same parsing as addObserver but keeps only ImportObserverableInterface objects.
		// A class implementing both interfaces must be named in both calls to receive both kinds
		// of callback.
		if (className == null || className.trim().equals("")) {
			return;
		}

		try {
			if (className.indexOf(",") >= 0) {
				for (StringTokenizer token = new StringTokenizer(className,
						","); token.hasMoreElements();) {
					String clsname = token.nextToken().trim();

					if (clsname.trim().length() > 0) {
						Object object = Class.forName(clsname).newInstance();

						if (object instanceof ImportObserverableInterface) {
							this
									.addImportObserverableInterface((ImportObserverableInterface) object);
						}
					}
				}
			} else {
				Object object = Class.forName(className).newInstance();

				if (object instanceof ImportObserverableInterface) {
					this
							.addImportObserverableInterface((ImportObserverableInterface) object);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void firedFinishImport(Connection connection,
			ImportElement expelement, ItemElement item) {
		
		if (observers == null) {
			return;
		}

		Vector aList;

		// Cloning under the lock gives the loop a fixed list even if observers register or
		// unregister during notification, and the lock is not held while observer code runs.
		synchronized (observers) {
			aList = (Vector) observers.clone();
		}
		
		for (int i = 0; i < aList.size(); i++) {
			((ImportObserverInterface) aList.elementAt(i)).finishImport(
					connection, expelement, item);
		}
	}

	/**
	 * This overload notifies the handler-aware registry instead, and the caller chooses which
	 * handler the observers receive.
	 */
	protected void firedFinishImport(Connection connection,
			ImportElement expelement, ItemElement item, ImportHandler handler) {
		
		if (observerables == null) {
			return;
		}

		Vector aList;

		synchronized (observerables) {
			aList = (Vector) observerables.clone();
		}
		
		for (int i = 0; i < aList.size(); i++) {
			((ImportObserverableInterface) aList.elementAt(i)).finishImport(
					connection, expelement, item, handler);
		}
	}

	/**
	 * Start notifications use the same snapshot pattern; there is no catch, so an exception from
	 * one observer propagates and the observers after it are not called.
	 */
	protected void firedStartImport(Connection connection,
			ImportElement expelement, ItemElement item) {
		if (observers == null) {
			return;
		}

		Vector aList;

		synchronized (observers) {
			aList = (Vector) observers.clone();
		}

		for (int i = 0; i < aList.size(); i++) {
			((ImportObserverInterface) aList.elementAt(i)).startImport(
					connection, expelement, item);
		}
	}

	protected void firedStartImport(Connection connection,
			ImportElement expelement, ItemElement item, ImportHandler handler) {
		if (observerables == null) {
			return;
		}

		Vector aList;

		synchronized (observerables) {
			aList = (Vector) observerables.clone();
		}

		for (int i = 0; i < aList.size(); i++) {
			((ImportObserverableInterface) aList.elementAt(i)).startImport(
					connection, expelement, item, handler);
		}
	}

	public ImportExpress getImporter() {
		return importer;
	}

	/**
	 * @param className
	 */
	protected ImportObserverInterface[] getObserver(String className) {
		// Builds observer instances from class names without registering them. It returns null,
		// never an empty array, when the input is blank, when no class implements the interface,
		// or when any class fails to load or instantiate; in that last case the instances already
		// created are discarded.
		if (className == null || className.trim().equals("")) {
			return null;
		}

		try {
			Vector vector = new Vector();

			if (className.indexOf(",") >= 0) {
				for (StringTokenizer token = new StringTokenizer(className,
						","); token.hasMoreElements();) {
					String clsname = token.nextToken().trim();

					if (clsname.trim().length() > 0) {
						Object object = Class.forName(clsname).newInstance();

						if (object instanceof ImportObserverInterface) {
							vector.addElement(object);
						}
					}
				}
			} else {
				Object object = Class.forName(className).newInstance();

				if (object instanceof ImportObserverInterface) {
					vector.addElement(object);
				}
			}

			if (vector.size() <= 0) {
				return null;
			}

			ImportObserverInterface[] results = new ImportObserverInterface[vector
					.size()];
			vector.toArray(results);
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * @param className
	 */
	protected ImportObserverableInterface[] getObserverable(String className) {
		// Same contract as getObserver, for the handler-aware interface.
		if (className == null || className.trim().equals("")) {
			return null;
		}

		try {
			Vector vector = new Vector();

			if (className.indexOf(",") >= 0) {
				for (StringTokenizer token = new StringTokenizer(className,
						","); token.hasMoreElements();) {
					String clsname = token.nextToken().trim();

					if (clsname.trim().length() > 0) {
						Object object = Class.forName(clsname).newInstance();

						if (object instanceof ImportObserverableInterface) {
							vector.addElement(object);
						}
					}
				}
			} else {
				Object object = Class.forName(className).newInstance();

				if (object instanceof ImportObserverableInterface) {
					vector.addElement(object);
				}
			}

			if (vector.size() <= 0) {
				return null;
			}

			ImportObserverableInterface[] results = new ImportObserverableInterface[vector
					.size()];
			vector.toArray(results);
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * @param observerable
	 */
	public void removeImportObserverableInterface(
			ImportObserverableInterface observerable) {
		if (observerables == null) {
			return;
		}

		synchronized (observerables) {
			// removeElement drops only the first equal entry, which is enough because the add
			// methods never store duplicates.
			observerables.removeElement(observerable);
		}
	}

	/**
	 * Empties the list but keeps it allocated, so later fired calls iterate an empty copy.
	 */
	public void removeImportObserverableInterfaces() {
		if (observerables == null) {
			return;
		}

		synchronized (observerables) {
			observerables.removeAllElements();
		}
	}

	/**
	 * @param observer
	 */
	public void removeImportObserverInterface(ImportObserverInterface observer) {
		if (observers == null) {
			return;
		}

		synchronized (observers) {
			observers.removeElement(observer);
		}
	}

	public void removeImportObserverInterfaces() {
		if (observers == null) {
			return;
		}

		synchronized (observers) {
			observers.removeAllElements();
		}
	}

	protected void setImporter(ImportExpress imp) {
		importer = imp;
	}
}
