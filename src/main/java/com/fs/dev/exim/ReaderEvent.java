/*
 * Event describing one read item. It carries row and column, raw data, a type code, values and an
 * index. Only values and the cancel flag can change after construction, so listeners can replace
 * the values or stop later listeners from seeing the event.
 */
package com.fs.dev.exim;

import java.util.EventObject;

public class ReaderEvent extends EventObject {
	private int type = 0;
	private int row = -1;
	private int column = -1;
	private Object datas = null;
	private Object values = null;
	private boolean cancel = false;
	private int index = 0;

	public ReaderEvent(Object source, int row, int column, Object datas, int type, Object values, int index) {
		super(source);

		this.row = row;
		this.column = column;
		this.datas = datas;
		this.type = type;
		this.values = values;
		this.index = index;
	}

	public int getColumn() {
		return this.column;
	}

	public Object getDatas() {
		return this.datas;
	}

	public int getIndex() {
		return this.index;
	}

	public int getRow() {
		return this.row;
	}

	public int getType() {
		return this.type;
	}

	public Object getValues() {
		return this.values;
	}

	public boolean isCancel() {
		return this.cancel;
	}

	/**
	 * ReaderHandler checks this flag before calling each remaining listener.
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setValues(Object values) {
		this.values = values;
	}
}
