package com.fs.dev.exim;

/**
 * Empty implementations of all four WriterListener callbacks, so a listener can extend this and
 * override only the events it needs.
 */
public class WriterAdapter implements WriterListener {

	/**
	 * Nofity export utility was finish.
	 * @param event - the writer event.
	 */
	@Override
	public void finishWriting(WriterEvent event) {}

	/**
	 * Notify export utility was after process each rows.
	 * @param event - the writer event.
	 */
	@Override
	public void notifyAfterData(WriterEvent event) {}

	/**
	 * Notify export ultiity was before process each rows.
	 * @param event - the writer event.
	 */
	@Override
	public void notifyBeforeData(WriterEvent event) {}

	/**
	 * Notify export utility was started.
	 * @param event - the writer event.
	 */
	@Override
	public void startWriting(WriterEvent event) {}
	
}//end class.
