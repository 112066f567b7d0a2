/*
 * Replaces the maker's com.fs.dev.bean.ThreadAdapter. Written from its subclasses in
 * com.fs.dev.exim (ImportExportExpress, aps.ImportExportHandler) only.
 */
package com.fs.dev.bean;

/**
 * Thread base of the import/export jobs. Subclasses override run(). A job may be told the object
 * that owns it (for example the manager running an import item) through setRelatable; nothing reads
 * it back, so it is not kept.
 */
public class ThreadAdapter extends Thread {

	public ThreadAdapter() {
		super();
	}

	public ThreadAdapter(String name) {
		super(name);
	}

	/**
	 * Accepts the related (owning) object; nothing reads it back.
	 */
	public void setRelatable(Object relatable) {
	}

}
