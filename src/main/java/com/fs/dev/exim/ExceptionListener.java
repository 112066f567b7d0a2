/*
 * Callback contract through which ExceptionEvent failures reach listeners.
 */
package com.fs.dev.exim;

public interface ExceptionListener {
   public void notifyException(ExceptionEvent event);
}
