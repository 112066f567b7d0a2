/*
 * Replaces the maker's class com.fs.bean.ExecuteBean (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean;

import com.fs.bean.gener.BeanSchema;
import com.fs.bean.misc.KnSQL;

/**
 * Replaces the maker's class com.fs.bean.ExecuteBean, written from its caller
 * (com.fs.test.TestExcelWriter, filled by TheTransportor). It carries the SQL to run and, once
 * transported, one element per fetched row (elementLists, iteratorElements, size inherited from
 * BeanSchema).
 */
public class ExecuteBean extends BeanSchema {
	private KnSQL knsql = new KnSQL(this);

	public ExecuteBean() {
		super();
	}

	/**
	 * The bean's SQL, never null.
	 */
	public KnSQL getKnSQL() {
		return knsql;
	}
}
