package com.fs.dev.exim;

/**
 * Interface of invoker running before and after
 */
public abstract interface ExecuteListener
{ 
	/**
	 * Called once per notification; getType() on the event tells BEFORE, AFTER or UNKNOWN.
	 */
	public abstract void notifyExecute(ExecuteEvent e);
}
