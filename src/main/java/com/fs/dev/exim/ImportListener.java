/*
 * Callback for import events; implementations may edit event data or cancel it.
 */
package com.fs.dev.exim;

public interface ImportListener
{
    public void notifyImport(ImportEvent event);
}
