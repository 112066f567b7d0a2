/*
 * Replaces the maker's class com.fs.bean.ctrl.TheTransportor (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.ctrl;

import com.fs.bean.ExecuteBean;
import com.fs.bean.ExecuteData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

/**
 * Replaces the maker's class com.fs.bean.ctrl.TheTransportor, written from its caller
 * (com.fs.test.TestExcelWriter). Runs an ExecuteBean's SQL on the database section of a
 * GlobalBean.
 */
public class TheTransportor {

	/**
	 * For the action "collect" (any case): runs the bean's SQL on a new connection for
	 * global.getFsSection() and replaces the bean's elements with one ExecuteData per row. The
	 * connection is closed afterwards.
	 *
	 * @throws Exception an unsupported action, or the database's SQLException
	 */
	public static void transport(GlobalBean global, ExecuteBean bean) throws Exception {
		String action = global.getFsAction();
		if (!"collect".equalsIgnoreCase(action)) {
			throw new Exception("Unsupported action (" + action + ")");
		}
		List<BeanSchemaInterface> elements = bean.elementLists();
		elements.clear();
		Connection connection = DBConnection.getConnection(global.getFsSection());
		try {
			ResultSet rs = bean.getKnSQL().executeQuery(connection);
			Statement stm = rs.getStatement();
			try {
				while (rs.next()) {
					ExecuteData data = new ExecuteData();
					data.fetchResult(rs);
					elements.add(data);
				}
			}
			finally {
				rs.close();
				if (stm != null) stm.close();
			}
		}
		finally {
			connection.close();
		}
	}
}
