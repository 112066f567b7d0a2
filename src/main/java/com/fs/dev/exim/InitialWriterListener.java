/*
 * Callback that receives an InitialWriterEvent so a listener can prepare the PDF writer.
 */
package com.fs.dev.exim;

public interface InitialWriterListener
{
    public void initialWriter(InitialWriterEvent event);
}
