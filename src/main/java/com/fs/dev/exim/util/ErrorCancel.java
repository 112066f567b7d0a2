package com.fs.dev.exim.util;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.StringTokenizer;

import com.fs.bean.util.GlobalVariable;

/**
 * Cancels the errors whose vendor error code is listed in the global variable
 * ERROR_CANCELATION_CODE, a comma-separated list such as "100,-803". The list is read on every
 * call, so a changed global takes effect at once. With no list, nothing is cancelled.
 */
public class ErrorCancel implements CancelInterface, Serializable {
	public static final String ERROR_CANCELATION_CODE = "ERROR_CANCELATION_CODE";

	public ErrorCancel() {
	}
	public boolean isCancel(SQLException ex) {
		if(ex == null) return false;
		Object codes = GlobalVariable.getVariable(ERROR_CANCELATION_CODE);
		if(codes == null) return false;
		String code = String.valueOf(ex.getErrorCode());
		StringTokenizer tokens = new StringTokenizer(codes.toString(),",");
		while(tokens.hasMoreTokens()) {
			String token = tokens.nextToken().trim();
			if(token.length() > 0 && token.equals(code)) {
				return true;
			}
		}
		return false;
	}
}
