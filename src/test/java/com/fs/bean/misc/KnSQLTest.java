package com.fs.bean.misc;

import static org.junit.Assert.assertEquals;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.util.Parameter;
import com.fs.dev.exim.util.StatementElement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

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
		Class.forName((String) GlobalVariable.getVariable("DRIVER"));
		connection = DriverManager.getConnection((String) GlobalVariable.getVariable("URL"),
				(String) GlobalVariable.getVariable("USER"), (String) GlobalVariable.getVariable("PASSWORD"));
		execute("create table " + TABLE + " (ID DECIMAL(10), CODE VARCHAR(10), NOTE VARCHAR(20), AMT DECIMAL(10,2))");
		execute("insert into " + TABLE + " values (1, 'a?b', 'old', 0), (2, 'x', 'old', 0), (3, 'a?b', 'old', 0)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute("drop table " + TABLE);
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
		assertEquals("1|null|12.50;2|old|0.00;3|null|12.50;", rows());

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

	private static String rows() throws Exception {
		StringBuilder buf = new StringBuilder();
		Statement stm = connection.createStatement();
		ResultSet rs = stm.executeQuery("select ID, NOTE, AMT from " + TABLE + " order by ID");
		while (rs.next()) {
			buf.append(rs.getString(1)).append('|').append(rs.getString(2)).append('|').append(rs.getString(3)).append(';');
		}
		stm.close();
		return buf.toString();
	}

	private static void execute(String sql) throws Exception {
		Statement stm = connection.createStatement();
		stm.execute(sql);
		stm.close();
	}
}
