package com.fs.dev.exim.util;

import java.sql.SQLException;

/**
 * Decides whether a failed statement is cancelled quietly (counted as zero rows) instead of
 * rethrowing its error.
 */
public interface CancelInterface {
	public boolean isCancel(SQLException ex);
}
