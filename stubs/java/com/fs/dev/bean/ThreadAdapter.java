/*
 * Replaces the maker's com.fs.dev.bean.ThreadAdapter. Written from its subclasses in
 * com.fs.dev.exim (ImportExportExpress, aps.ImportExportHandler) only.
 */
package com.fs.dev.bean;

/**
 * Thread base of the import/export jobs. Subclasses override run(). A job may be told the object
 * that owns it (for example the manager running an import item) through setRelatable.
 */
public class ThreadAdapter extends Thread {

	private Object relatable;

	public ThreadAdapter() {
		super();
	}

	public ThreadAdapter(String name) {
		super(name);
	}

	/**
	 * Does nothing here; subclasses do their work in an override.
	 */
	@Override
	public void run() {
	}

	/**
	 * Keeps a reference to the related (owning) object.
	 */
	public void setRelatable(Object relatable) {
		this.relatable = relatable;
	}

}
