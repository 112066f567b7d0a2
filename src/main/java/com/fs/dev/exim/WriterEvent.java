/*
 * Carries one writer notification: its source, an owner, workbook and worksheet objects held as
 * plain Object, and a row index. Listeners may change the row and set the cancel flag on the same
 * instance, so the code that raised the event can read both back afterwards.
 */
package com.fs.dev.exim;

import java.util.EventObject;

public class WriterEvent extends EventObject {

	private Object owner = null;
	private Object worksheet = null;
	private Object workbook = null;
	
	/**
	 * False until setCancel is called; the constructor never sets it.
	 */
	private boolean cancel = false;
	private int rowIndex = 0;
	
	public WriterEvent(Object source,Object owner,Object workbook,Object worksheet,int rowIndex) {
		super(source);
		this.owner = owner;
		this.workbook = workbook;
		this.worksheet = worksheet;
		this.rowIndex = rowIndex;
	}//end constructor.
	
	public Object getOwner() {
		return this.owner;
	}//end method.
	
	public int getRow() {
		return this.rowIndex;
	}//end method.

	public Object getWorkbook() {
		return this.workbook;
	}//end method.

	public Object getWorksheet() {
		return this.worksheet;
	}//end method.
	
	public boolean isCancel() {
		return this.cancel;
	}//end method.
	
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}//end method.
	
	public void setRow(int rowIndex) {
		this.rowIndex = rowIndex;
	}//end method.
	
}//end class.
