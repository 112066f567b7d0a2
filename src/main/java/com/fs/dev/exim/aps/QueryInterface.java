/*
 * Declares the one call that runs a query for an import or export header and item on a connection.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.util.ImportExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;
import java.sql.ResultSet;

public interface QueryInterface {
    public ResultSet executeQuery(Connection connection, ImportExportElement header , ItemElement item) throws Exception;
}
