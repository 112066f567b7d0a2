/*
 * Prints the row number and source object of each import exception event to standard output.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.ExceptionEvent;
import com.fs.dev.exim.ExceptionListener;

public class ImportExceptionHandler implements ExceptionListener
{
    public void notifyException(ExceptionEvent event)
    {
        System.out.println("exception @row=" + event.getRow() + "\nsource = " + event.getSource());
    }
}
