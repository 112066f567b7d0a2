package com.fs.bean.misc;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.rows;
import static org.junit.Assert.assertEquals;

import com.fs.dev.exim.util.Parameter;
import com.fs.dev.exim.util.StatementElement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Named parameters of a config statement (StatementElement over KnSQL): a null value, an IN list
 * from a delimited value, and placeholders left alone inside literals and comments.
 */
public class KnSQLTest {

	private static final String TABLE = "KNSQLTEST_T";

	private static Connection connection;

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), CODE VARCHAR(10), NOTE VARCHAR(20), AMT DECIMAL(10,2))");
		execute(connection, "insert into " + TABLE + " values (1, 'a?b', 'old', 0), (2, 'x', 'old', 0), (3, 'a?b', 'old', 0)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void namedParametersBindNullAndExpandInLists() throws Exception {
		StatementElement update = statement("<statement>"
				+ "<sql>update " + TABLE + " set NOTE = ?note, AMT = :amt -- ?ignored</sql>"
				+ "<sql>where ID in (?ids) and CODE = 'a?b'</sql>"
				+ "<param name=\"ids\" array=\"true\" delimiter=\",\">1,2,3</param>"
				+ "<param name=\"amt\" type=\"decimal\">12.50</param></statement>");
		// a name bound to null (here from the job's parameters) binds SQL NULL
		Parameter parameter = new Parameter();
		parameter.setParameter("note", null);
		update.obtain(parameter);
		assertEquals(2, update.execute(connection));
		assertEquals("1|null|12.50;2|old|0.00;3|null|12.50;", rows(connection, "select ID, NOTE, AMT from " + TABLE + " order by ID"));

		// the same name twice, and a one-element list
		StatementElement query = statement("<statement><sql>select ID from " + TABLE
				+ " where ID in (:ids) or (NOTE = ?note and CODE &lt;&gt; ?note)</sql>"
				+ "<param name=\"ids\" array=\"true\" delimiter=\",\">3</param>"
				+ "<param name=\"note\">old</param></statement>");
		ResultSet rs = query.query(connection);
		StringBuilder ids = new StringBuilder();
		while (rs.next()) {
			ids.append(rs.getString(1)).append(';');
		}
		rs.getStatement().close();
		assertEquals("2;3;", ids.toString());
	}

	private static StatementElement statement(String xml) throws Exception {
		return new StatementElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
	}
}
