package com.fs.dev.exim;

/**
 * Callbacks sent by WriterHandler; each callback goes to listeners in registration order until one
 * cancels the event.
 */
public interface WriterListener
{
    /**
     * finish writting data
     * @param pe WriterEvent
     */
    public void finishWriting(WriterEvent pe);

    /**
     * after data
     * @param event WriterEvent
     */
    public void notifyAfterData(WriterEvent event);

    /**
     * before data
     * @param event WriterEvent
     */
    public void notifyBeforeData(WriterEvent event);

    /**
     * start writting data
     * @param event WriterEvent
     */
    public void startWriting(WriterEvent event);
}
