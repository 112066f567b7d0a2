package com.fs.dev.exim;

import com.fs.bean.util.GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * What the tests share: the test database of src/test/resources/global_config.xml (one in-memory
 * H2 database for the whole run), the programs' mains and the UTF-8 text files they read and write.
 */
public class TestSupport {

	/** A program's main. */
	public interface Main {
		void main(String[] args) throws Exception;
	}

	/**
	 * Runs main and returns what it printed on standard output. System.out and System.err (which
	 * the managers' mains send to standard output) are restored afterwards.
	 */
	public static String printed(Main main, String... args) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString("UTF-8");
	}

	/** A new connection to the test database: the global DRIVER, URL, USER and PASSWORD. */
	public static Connection connect() throws Exception {
		Class.forName((String) GlobalVariable.getVariable("DRIVER"));
		return DriverManager.getConnection((String) GlobalVariable.getVariable("URL"),
				(String) GlobalVariable.getVariable("USER"), (String) GlobalVariable.getVariable("PASSWORD"));
	}

	public static void execute(Connection connection, String sql) throws Exception {
		Statement stm = connection.createStatement();
		try {
			stm.execute(sql);
		} finally {
			stm.close();
		}
	}

	/** The rows of the query as text: "|" between the columns, ";" after each row. */
	public static String rows(Connection connection, String sql) throws Exception {
		StringBuilder buf = new StringBuilder();
		Statement stm = connection.createStatement();
		try {
			ResultSet rs = stm.executeQuery(sql);
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= columns; i++) {
					buf.append(rs.getString(i)).append(i < columns ? "|" : ";");
				}
			}
		} finally {
			stm.close();
		}
		return buf.toString();
	}

	/** Writes the text as the UTF-8 file name of dir. */
	public static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The text of a UTF-8 file. */
	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
