package com.fs.dev.exim;

import java.util.ArrayList;

/**
 * Adds initial-writer listeners and a page-break-on-category option to WriterConcrete.
 */
public class PDFWriterConcrete extends WriterConcrete {
	/**
	 * New pages on category change are on unless switched off.
	 */
	private boolean newPageWhenCategoryChanged = true; // default

	public PDFWriterConcrete() {
		super();
	}

	/*
	 * internal event handler
	 */
	private ArrayList<InitialWriterListener> initwriters = null;

	/*
	 * notify all initializing event handlers
	 * 
	 * @param event InitialWriterEvent object
	 */
	protected void firedInitial(InitialWriterEvent event) {
		// The list is created on first add, so with no listeners nothing is fired.
		if (initwriters == null)
			return;

		ArrayList aList;

		synchronized (initwriters) {
			// Notifying from a copy lets listeners add or remove listeners during the call without
			// disturbing the loop.
			aList = (ArrayList) initwriters.clone();
		}

		for (int i = 0; i < aList.size(); i++)
			((InitialWriterListener) aList.get(i)).initialWriter(event);
	}

	/*
	 * add initializing event handler
	 * 
	 * @param listener InitialWriterListener object
	 */
	public void addInitialWriterListener(InitialWriterListener listener) {
		if (listener == null)
			return;

		if (initwriters == null)
			initwriters = new ArrayList<>();

		synchronized (initwriters) {
			// A listener already registered is not added again, so it is notified once per event.
			if (!initwriters.contains(listener))
				initwriters.add(listener);
		}
	}

	/*
	 * @return true if a new page starts whenever category changed
	 */
	public boolean isNewPageWhenCategoryChanged() {
		return this.newPageWhenCategoryChanged;
	}

	public void removeInitialWriterListener(InitialWriterListener listener) {
		if (initwriters == null)
			return;

		synchronized (initwriters) {
			initwriters.remove(listener);
		}
	}

	public void removeInitialWriterListeners() {
		if (initwriters == null)
			return;

		synchronized (initwriters) {
			initwriters.clear();
		}
	}

	/*
	 * permit to change a new page whenever category changed
	 * 
	 * @param changed set true to change a new page.
	 */
	public void setNewPageWhenCategoryChanged(boolean changed) {
		this.newPageWhenCategoryChanged = changed;
	}
}
