/*
 * Callback with one method, renderText, that receives a single text line.
 */
package com.fs.dev.exim;

public abstract interface TextExtractListener {

	public abstract void renderText(String line);

}
