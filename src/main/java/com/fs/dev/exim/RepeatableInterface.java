/*
 * Callback that receives a RepeatEvent and answers with a boolean.
 */
package com.fs.dev.exim;

public abstract interface RepeatableInterface {
	
	public abstract boolean notifyRepeat(RepeatEvent event);
	
}
