/*
 * Replaces the maker's class com.fs.bean.misc.KnQuery (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.misc;

import java.sql.ResultSet;

/**
 * Replaces the maker's class com.fs.bean.misc.KnQuery, written from its callers
 * (StatementElement.createKnSQL for a scrollable statement; CustomTextWriter rewinds it with rs.beforeFirst()).
 * A KnSQL whose executeQuery gives a scrollable, read-only result set.
 */
public class KnQuery extends KnSQL {
	private static final long serialVersionUID = 1L;

	/**
	 * @param owner the creating object
	 */
	public KnQuery(Object owner) {
		super(owner);
	}

	protected int getResultSetType() {
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}
}
