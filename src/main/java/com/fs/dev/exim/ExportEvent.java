/*
 * Describes one point of an export: the owner and source objects, the row and column position and
 * the data there. It also carries a cancel flag and a throwable that handlers can set for the code
 * raising the event to check.
 */
package com.fs.dev.exim;

import java.util.EventObject;

public class ExportEvent extends EventObject
{
	private Object owner;
	private Object datas;
	/**
	 * Start at -1, but the only constructor always overwrites them with the given position.
	 */
	private int row = -1;
	private int column = -1;
	private boolean cancel = false;
	/**
	 * The throwable to running ...
	 */
	private Throwable throwable = null;

	public ExportEvent(Object owner,Object source,int row,int column,Object datas)
	{
		super(source);
		this.row = row;
		this.column = column;
		this.datas = datas;
		this.owner = owner;
	}
	
	public int getColumn()
	{
		return column;
	}

	public Object getDatas()
	{
		return datas;
	}

	public Object getOwner()
	{
		return owner;
	}
	/**
	 * 返回行号 (row index)
	 * @return int
	 */
	public int getRow()
	{
		return row;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public boolean isCancel() 
	{
		return cancel;
	}
	/**
	 * Whether the throwable be setuped
	 */
	public boolean isThrowable() 
	{
		// True exactly when a non-null throwable has been set.
		if(throwable != null)
		{
			return true;
		}
		return false;
	}
	
	public void setCancel(boolean cancel) 
	{
		this.cancel = cancel;
	}
	/**
	 * Setup a throwable
	 */
	public void setThrowable(Throwable throwable) 
	{
		this.throwable = throwable;
	}

	
}
