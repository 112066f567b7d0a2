/*
 * Tests the import command lines by running each main through printed, which returns what it
 * prints, and then comparing table contents through rows(). Both tables have primary keys and are
 * created once per class, then emptied before every test. config() writes the two field schemas
 * and wraps the import programs built by program() and item(), so each test describes only its own
 * items and settings.
 */
package com.fs.dev.exim.aps;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.field;
import static com.fs.dev.exim.TestSupport.printed;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.save;
import static com.fs.dev.exim.TestSupport.sheet;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportManager's (and ImportAllocation's) command line running a configured import program:
 * items of one program in one transaction, filters, per-row and post statements, scripts,
 * observers, a validating handler, and the error codes cancelled by ERROR_CANCELATION_CODE
 * (23505, H2's duplicate key, in the test configuration). main does not call System.exit.
 */
public class ImportManagerTest {

	private static final String CUST = "IMPORTMANAGERTEST_CUST";
	private static final String ORDER = "IMPORTMANAGERTEST_ORDER";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTables() throws Exception {
		connection = connect();
		// The primary key on ID is what produces the duplicate-key error code the cancellation
		// test relies on.
		execute(connection, "create table " + CUST + " (ID DECIMAL(10) PRIMARY KEY, NAME VARCHAR(50), AMOUNT DECIMAL(12,2))");
		// CUSTNAME is NOT NULL, so an insert without it fails with a code that is not in the
		// cancelled list.
		execute(connection, "create table " + ORDER + " (ORDERNO DECIMAL(10) PRIMARY KEY, CUSTID DECIMAL(10), STATUS VARCHAR(2),"
				+ " AMOUNT DECIMAL(12,2), CUSTNAME VARCHAR(50) NOT NULL, BATCH VARCHAR(20))");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		execute(connection, "drop table " + CUST);
		execute(connection, "drop table " + ORDER);
		connection.close();
	}

	@Before
	public void prepare() throws Exception {
		// Only the rows are cleared, so each test starts with empty tables while the tables live
		// for the whole class.
		execute(connection, "delete from " + ORDER);
		execute(connection, "delete from " + CUST);
	}

	@Test
	public void textAndExcelItemsLandTogetherAndABadLineRollsBackUnlessAbandoned() throws Exception {
		// "Bob, B." contains the delimiter and imports as one value only because quotable is true.
		write(folder.getRoot(), "cust.csv", "ID,NAME,AMOUNT\n1,Alice,10.50\n2,\"Bob, B.\",20\n");
		// X6 is not a decimal, so the second data line fails after Eve's line has already been
		// read.
		write(folder.getRoot(), "bad.csv", "ID,NAME,AMOUNT\n5,Eve,50\nX6,Frank,60\n7,Gina,70\n");
		HSSFWorkbook wb = new HSSFWorkbook();
		sheet(wb, "customers", new Object[][] { { "ID", "NAME", "AMOUNT" }, { 3, "Carol", 30 }, { 4, "Dave", 40.25 } });
		save(wb, new File(folder.getRoot(), "cust.xls"));
		String csv = "<delimiter>,</delimiter><skip>1</skip><quotable>true</quotable>";
		// CUST has two items writing one table; STRICT and LENIENT read the same bad file and
		// differ only by abandon.
		File config = config("<import name=\"CUST\">" + item("csv", "cust.csv", CUST, csv)
				+ item("excel", "cust.xls", CUST, "<skip>1</skip>") + "</import>"
				+ "<import name=\"STRICT\">" + item("csv", "bad.csv", CUST, csv) + "</import>"
				+ "<import name=\"LENIENT\">" + item("csv", "bad.csv", CUST, csv + "<abandon>true</abandon>") + "</import>");
		// The user on the first line and the password on the second, passed with -up.
		File creds = write(folder.getRoot(), "creds.txt", "sa\nsa\n");

		String output = printed(ImportManager::main, "-f", config.getPath(), "-p", "CUST", "-up", creds.getPath());
		// The column's scale shows every amount with two decimals, and the four rows come from
		// both items of the one program.
		assertEquals("1|Alice|10.50;2|Bob, B.|20.00;3|Carol|30.00;4|Dave|40.25;",
				rows(connection, "select * from " + CUST + " order by 1"));
		assertTrue(output, output.contains("<title>cust.xls</title>"));
		assertFalse("the user/password file is deleted", creds.exists());

		printed(ImportManager::main, "-f", config.getPath(), "-p", "STRICT", "-user", "sa", "-password", "sa");
		// Still four: Eve was rolled back along with the failing line, and Gina was never kept.
		assertEquals("4;", rows(connection, "select count(*) from " + CUST));
		printed(ImportAllocation::main, "-f", config.getPath(), "-p", "LENIENT", "-user", "sa", "-password", "sa");
		// With abandon the bad line is skipped and 5 and 7 are kept.
		assertEquals("5;7;", rows(connection, "select ID from " + CUST + " where ID > 4 order by 1"));
	}

	@Test
	public void rulesFilterRowsAndRunStatementsScriptsObserverAndHandler() throws Exception {
		// Existing customers give the foreign-key lookup its names and the after-statement its
		// totals to increase.
		execute(connection, "insert into " + CUST + " values (1, 'Alice', 100), (2, 'Bob', 200)");
		// 102 is dropped by STATUS ne X and 103 by AMOUNT gt 0, which leaves 101 and 104.
		write(folder.getRoot(), "order.csv", "ORDERNO,CUSTID,STATUS,AMOUNT\n101,1,N,10.50\n102,2,X,20\n103,1,N,0\n104,2,P,30\n");
		// 105 is valid, but Z is not in the handler's allowed set N,P,X.
		write(folder.getRoot(), "wrong.csv", "ORDERNO,CUSTID,STATUS,AMOUNT\n105,1,N,1\n106,2,Z,2\n");
		File started = new File(folder.getRoot(), "started.flag");
		File finished = new File(folder.getRoot(), "finished.flag");
		// Column 3 is STATUS and 5 is CUSTNAME by schema seqno; the handler checks STATUS against
		// N,P,X and fills CUSTNAME from the customer's NAME. For each row the before-statement
		// deletes an order with the same number and the after-statement adds its AMOUNT to the
		// customer, and the post-statement stamps BATCH from -pr once the rows are in.
		File config = config("<import name=\"ORDER\">"
				+ "<start-scripts>out.println('start ' + element.getName() + ' ' + parameter.getUser())</start-scripts>"
				+ "<end-scripts>out.println('end ' + element.getName())</end-scripts>"
				+ "<exception-scripts>out.println('failed ' + event.getSource())</exception-scripts>"
				+ item("csv", "order.csv", ORDER, "<delimiter>,</delimiter><skip>1</skip><checking>false</checking>"
				+ "<observer>com.fs.dev.exim.prog.ImportObserverable</observer>"
				+ "<handler>com.fs.dev.exim.plug.TextImportHelper</handler><properties>"
				+ "<property name=\"START_COMMAND_SHELL\" value=\"touch " + started.getPath() + "\"/>"
				+ "<property name=\"FINISH_COMMAND_SHELL\" value=\"touch " + finished.getPath() + "\"/>"
				+ "<property name=\"VALIDATE_COLUMNS\" value=\"3\"/><property name=\"VALIDATE_DATASET_COLUMN_3\" value=\"N,P,X\"/>"
				+ "<property name=\"FOREIGNKEY_COLUMNS\" value=\"5\"/>"
				+ "<property name=\"FOREIGNKEY_SQL_5\" value=\"select NAME from " + CUST + " where ID = ?CUSTID\"/></properties>"
				+ "<filters operator=\"and\"><filter><column id=\"3\" operator=\"ne\" value=\"X\"/></filter>"
				+ "<filter><column id=\"4\" operator=\"gt\" value=\"0\"/></filter></filters>"
				+ "<before-statement><sql>delete from " + ORDER + " where ORDERNO = ?ORDERNO</sql><param name=\"ORDERNO\"/></before-statement>"
				+ "<after-statement><sql>update " + CUST + " set AMOUNT = AMOUNT + ?AMOUNT where ID = ?CUSTID</sql>"
				+ "<param name=\"AMOUNT\" type=\"decimal\"/><param name=\"CUSTID\" type=\"decimal\"/></after-statement>"
				+ "<post-statement><sql>update " + ORDER + " set BATCH = ?batch where BATCH is null</sql><param name=\"batch\"/></post-statement>")
				+ "</import>");

		// -u tester is what the start script prints through parameter.getUser().
		String output = printed(ImportManager::main, "-f", config.getPath(), "-p", "ORDER", "-ms", "MAIN", "-u", "tester",
				"-pr", "batch=B1");
		// CUSTNAME comes from the foreign-key lookup and BATCH from -pr batch=B1.
		String orders = "101|1|N|10.50|Alice|B1;104|2|P|30.00|Bob|B1;";
		assertEquals(orders, rows(connection, "select * from " + ORDER + " order by 1"));
		// 100 + 10.50 = 110.50 for Alice, and 200 + 30 = 230.00 for Bob.
		assertEquals("1|Alice|110.50;2|Bob|230.00;", rows(connection, "select * from " + CUST + " order by 1"));
		assertTrue(started.exists() && finished.exists());
		assertTrue(output, output.contains("start ORDER tester") && output.contains("end ORDER"));

		// status Z fails the handler's check: the row's exception script runs and all is rolled back
		output = printed(ImportManager::main, "-f", config.getPath(), "-p", "ORDER", "-ms", "MAIN", "-file", "wrong.csv",
				"-u", "tester");
		// event.getSource() prints the raw CSV line of the failing row.
		assertTrue(output, output.contains("failed 106,2,Z,2"));
		// The valid 105 is gone too, and the tables still hold exactly what the first run left.
		assertEquals(orders, rows(connection, "select * from " + ORDER + " order by 1"));
		assertEquals("1|Alice|110.50;2|Bob|230.00;", rows(connection, "select * from " + CUST + " order by 1"));
	}

	@Test
	public void filterOperatorsAndCancelledErrorCodes() throws Exception {
		// Rows: 1 N 5, 2 P 5, 3 N 50, 4 X 50.
		write(folder.getRoot(), "order.csv", "ORDERNO,CUSTID,STATUS,AMOUNT\n1,1,N,5\n2,1,P,5\n3,1,N,50\n4,1,X,50\n");
		String csv = "<delimiter>,</delimiter><skip>1</skip><checking>false</checking>";
		// With no operator attribute, the value is matched by equality.
		String statusQ = "<column id=\"3\" value=\"Q\"/>";
		String statusP = "<column id=\"3\" value=\"P\"/>";
		String amount20 = "<column id=\"4\" operator=\"ge\" value=\"20\"/>";
		// Row 4 has 50 but status X, and AND keeps only 3, so this lower-case x still excludes it;
		// the comparison ignores case.
		String notX = "<column id=\"3\" operator=\"!=\" value=\"x\"/>";
		// a post statement failing on a listed error code (duplicate key) is cancelled, any other rolls back
		String duplicate = "<post-statement><sql>insert into " + ORDER + " (ORDERNO, CUSTNAME) values (1, 'dup')</sql></post-statement>";
		// Leaves out the NOT NULL CUSTNAME.
		String notNull = "<post-statement><sql>insert into " + ORDER + " (ORDERNO) values (9)</sql></post-statement>";
		// a date column compared with a dd/MM/yyyy value (BATCH takes the date as text)
		write(folder.getRoot(), "dated.csv", "ORDERNO,CUSTNAME,BATCH\n1,A,2024-01-30\n2,B,2024-01-31\n");
		// field() writes one schema field with the given seqno, name and type.
		write(folder.getRoot(), "dated_schema.xml", "<schema>" + field(1, "ORDERNO", "DECIMAL") + field(2, "CUSTNAME", "VARCHAR")
				+ field(3, "BATCH", "DATE") + "</schema>");
		String dated = "<import name=\"DATED\"><item type=\"csv\"><source>dated.csv</source><target>" + ORDER
				+ "</target><schema>dated_schema.xml</schema>" + csv
				+ "<filters><filter><column id=\"3\" operator=\"lt\"><value>31/01/2024</value></column></filter></filters></item></import>";
		// under "or" a later filter or column still counts after the first two fail
		File config = config(program("OR", csv + "<filters operator=\"or\"><filter>" + statusQ + "</filter><filter>" + statusP
				+ "</filter><filter>" + amount20 + "</filter></filters>")
				+ program("AND", csv + "<filters><filter operator=\"AND\">" + amount20 + notX + "</filter></filters>")
				+ program("COLUMNS_OR", csv + "<filters><filter>" + statusQ + statusP + amount20 + "</filter></filters>")
				// an unknown operator fails the item
				+ program("UNKNOWN", csv + "<filters><filter><column id=\"3\" operator=\"like\">N%</column></filter></filters>")
				+ dated + program("DUPLICATE", csv + duplicate) + program("NOTNULL", csv + notNull));

		// Pairs of program name and expected ORDERNOs: OR gives P for 2 and amount >= 20 for 3 and
		// 4; DATED keeps only 2024-01-30, which is before 31/01/2024; NOTNULL rolls back
		// everything; DUPLICATE's failing insert of ORDERNO 1 is cancelled, so all four remain.
		String[] expected = { "OR", "2;3;4;", "AND", "3;", "COLUMNS_OR", "2;3;4;", "UNKNOWN", "", "DATED", "1;", "NOTNULL", "",
				"DUPLICATE", "1;2;3;4;" };
		for (int i = 0; i < expected.length; i += 2) {
			// Every program imports the same order.csv, so the table is cleared before each one.
			execute(connection, "delete from " + ORDER);
			printed(ImportManager::main, "-f", config.getPath(), "-p", expected[i], "-ms", "MAIN");
			// The program name is the assertion message, so a failure names its case.
			assertEquals(expected[i], expected[i + 1], rows(connection, "select ORDERNO from " + ORDER + " order by 1"));
		}
	}

	@Test
	public void scriptExecutorMainRunsAScriptSeeingItsHandler() throws Exception {
		// The handler's hello prints its line, then the script prints 2; carriage returns are
		// stripped so the check holds on Windows line endings too.
		assertEquals("hello new world : jexl\n2\n",
				printed(ScriptExecutor::main, "handler.hello('jexl'); out.println(1 + 1)").replace("\r", ""));
	}

	/**
	 * Wraps one order.csv item that imports into ORDER.
	 */
	private String program(String name, String settings) {
		return "<import name=\"" + name + "\">" + item("csv", "order.csv", ORDER, settings) + "</import>";
	}

	/**
	 * The schema is chosen by target table; the title, which is the source name, is what the CUST
	 * test finds in the output.
	 */
	private String item(String type, String source, String table, String settings) {
		String schema = table.equals(CUST) ? "cust_schema.xml" : "order_schema.xml";
		return "<item type=\"" + type + "\" title=\"" + source + "\"><source>" + source + "</source><target>" + table
				+ "</target><schema>" + schema + "</schema><sheet>0</sheet>" + settings + "</item>";
	}

	/**
	 * Filter and handler column ids refer to these seqno values; order.csv has only four columns,
	 * and field 5 carries a value of unknown.
	 */
	private File config(String programs) throws Exception {
		write(folder.getRoot(), "cust_schema.xml", "<schema><field seqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field seqno=\"3\"><name>AMOUNT</name><type>DECIMAL</type></field></schema>");
		write(folder.getRoot(), "order_schema.xml", "<schema><field seqno=\"1\"><name>ORDERNO</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"2\"><name>CUSTID</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"3\"><name>STATUS</name><type>VARCHAR</type></field>"
				+ "<field seqno=\"4\"><name>AMOUNT</name><type>DECIMAL</type></field>"
				+ "<field seqno=\"5\"><name>CUSTNAME</name><type>VARCHAR</type><value>unknown</value></field></schema>");
		return write(folder.getRoot(), "import_config.xml",
				"<config path=\"" + folder.getRoot().getPath() + "\">" + programs + "</config>");
	}
}
