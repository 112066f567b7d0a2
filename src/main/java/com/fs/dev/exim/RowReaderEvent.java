/*
 * Event describing one read row: its row number, its data and an index. It also carries cancel and
 * exception flags, both starting false, which a listener can set and the code that fired the event
 * can read back.
 */
package com.fs.dev.exim;

import java.util.EventObject;

public class RowReaderEvent extends EventObject {

	private int row = -1;
	private Object datas = null;
	private boolean cancel = false;
	private int index = 0;
	private boolean exception = false;
	
	public RowReaderEvent(Object source, int row, Object datas, int index) {
		super(source);
		this.row = row;
		this.datas = datas;
		this.index = index;		
	}
	
	public Object getDatas() {
		return datas;
	}

	public int getIndex() {
		return index;
	}

	public int getRow() {
		return row;
	}

	public boolean isCancel() {
		return cancel;
	}

	public boolean isException() {
		return exception;
	}
	
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}

	/**
	 * Appends row, index and data to EventObject's own text; the data prints through its own
	 * toString.
	 */
	public String toString() {
		return super.toString()
			+"{row="+row+",index="+index+",datas="+datas+"}";
	}
}
