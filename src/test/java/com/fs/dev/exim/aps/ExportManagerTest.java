/*
 * Tests ExportManager.main by running it on a config built in a temporary folder, then reading
 * back the files it writes and the rows it leaves in the database. The customer and fund tables
 * and the procedure alias are created once per class and shared by all tests through the static
 * connection. Each test calls config() once to write the schema and the program, runs main with
 * command-line flags, and checks the output folder. genFundats is what the follow-up test's
 * observer reaches through SQL, and its only trace is the row it adds to the fund table.
 */
package com.fs.dev.exim.aps;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.pageText;
import static com.fs.dev.exim.TestSupport.read;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExportManager's command line: one configured program, one file per item, and the plug-ins that
 * decorate and follow an export (TextWriterHelper, ExcelWriterHelper, ExportObserverable,
 * TFSXCObserver calling the procedure named by the global TFSXC_OBSERVER).
 */
public class ExportManagerTest {

	/**
	 * Holds the three customers every export selects from.
	 */
	private static final String TABLE = "EXPORTMANAGERTEST_CUSTOMER";
	/**
	 * Starts empty and receives only the rows genFundats inserts.
	 */
	private static final String FUND = "EXPORTMANAGERTEST_FUND";

	private static Connection connection;
	/**
	 * Captured when the test instance is created, before main redirects standard error, so
	 * restoreErr can put the real stream back.
	 */
	private final PrintStream err = System.err;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTables() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2))");
		execute(connection, "create table " + FUND + " (AMCODE VARCHAR(20), EFFDATE DATE, TOTAL DECIMAL(14,2))");
		// With minamt=1 only Alice (100.50) and Bob (2500) pass the filter and Carol (0.25) drops
		// out, so the exports show two rows totalling 2600.5, while all three rows sum to 2600.75.
		execute(connection, "insert into " + TABLE + " values (1, 'Alice', 100.50), (2, 'Bob', 2500), (3, 'Carol', 0.25)");
		// H2 alias syntax binds the SQL name to the static method below, and H2 supplies the
		// leading Connection argument itself, so SQL callers pass only amcode and effdate.
		execute(connection, "create alias EXPORTMANAGERTEST_GENFUNDATS for '" + ExportManagerTest.class.getName() + ".genFundats'");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		execute(connection, "drop alias EXPORTMANAGERTEST_GENFUNDATS");
		execute(connection, "drop table " + TABLE);
		execute(connection, "drop table " + FUND);
		connection.close();
	}

	/** The procedure of the global TFSXC_OBSERVER in the test configuration. */
	public static void genFundats(Connection conn, String amcode, java.sql.Date effdate) throws Exception {
		// Sums the whole customer table, not only the exported rows, so the follow-up test expects
		// 2600.75 even though it exports just ids 1 and 3.
		PreparedStatement stmt = conn.prepareStatement("insert into " + FUND + " select ?, ?, sum(AMOUNT) from " + TABLE);
		try {
			stmt.setString(1, amcode);
			stmt.setDate(2, effdate);
			stmt.executeUpdate();
		} finally {
			// The statement is closed even if the insert fails; the connection belongs to the
			// caller and stays open.
			stmt.close();
		}
	}

	@After
	public void restoreErr() {
		// main sends standard error to standard output
		System.setErr(err);
	}

	@Test
	public void programWritesOneFileForEachItemAndGeneratesASchema() throws Exception {
		// The comparison is escaped as &gt; because the SQL sits inside XML, and ?minamt is a
		// named parameter filled from -pr.
		String select = "<statement><sql>select ID, NAME, AMOUNT from " + TABLE + " where AMOUNT &gt;= ?minamt order by ID</sql>"
				+ "<param name=\"minamt\" type=\"decimal\"/></statement>";
		File config = config("<export name=\"EXP\">"
				+ "<item type=\"text\" naming=\"auto\"><target>customer.txt</target><schema>schema.xml</schema><delimiter>|</delimiter>"
				+ "<writer>com.fs.dev.exim.plug.TextWriterHelper</writer><properties>"
				+ "<property name=\"ADDON_TEXT_HEADER\" value=\"From ${minamt} on ${@KNDATE}\"/>"
				+ "<property name=\"ADDON_TEXT_FOOTER\" value=\"By ${@KNUSER}\"/></properties>" + select + "</item>"
				+ "<item type=\"text\"><target>total.txt</target><schema>schema.xml</schema><delimiter>|</delimiter>"
				+ "<writer>com.fs.test.CustomTextWriter</writer>" + select.replace("<statement>", "<statement scrollable=\"true\">") + "</item>"
				+ "<item type=\"xml\"><target>customer.xml</target><schema>schema.xml</schema><roottag>clients</roottag>"
				+ "<elementtag>client</elementtag><xmlencoding>ISO-8859-1</xmlencoding>" + select + "</item>"
				+ "<item type=\"pdf\"><target>customer.pdf</target><schema>schema.xml</schema>" + select + "</item>"
				+ "<item type=\"excel\"><target>customer.xlsx</target><schema>schema.xml</schema>"
				+ "<handler>com.fs.dev.exim.plug.ExcelWriterHelper</handler><writer>com.fs.dev.exim.plug.ExcelWriterHelper</writer>"
				// summary columns are 0-based, counter and sequence columns 1-based
				+ "<properties><property name=\"SUMMARY_COLUMNS\" value=\"2\"/><property name=\"FORMAT_SUMMARY_COLUMN_2\" value=\"#,##0.00\"/>"
				+ "<property name=\"COUNTER_COLUMNS\" value=\"1\"/><property name=\"SEQUENCE_COLUMNS\" value=\"4\"/></properties>"
				+ select + "</item>"
				+ "<item type=\"query\"><source>" + TABLE + "</source><target>customer.query</target>" + select + "</item>"
				+ "<item type=\"docx\"><target>customer.docx</target><schema>schema.xml</schema>" + select + "</item>"
				+ "</export>");
		// -d and -u supply the values the text header and footer print as @KNDATE and @KNUSER.
		ExportManager.main(new String[] { "-f", config.getPath(), "-p", "EXP", "-ms", "MAIN", "-d", "2024-03-05", "-u", "tester",
				"-pr", "minamt=1" });

		File out = new File(folder.getRoot(), "out");
		// naming="auto" replaces customer.txt with customer_ followed by an 8-digit group, a
		// 6-digit group and two more digit groups, and exactly one such file must exist.
		File[] texts = out.listFiles((dir, name) -> name.matches("customer_\\d{8}_\\d{6}_\\d+_\\d+\\.txt"));
		assertEquals(1, texts.length);
		// Header, the schema captions joined by the delimiter, two rows with trailing zeros
		// dropped (100.50 becomes 100.5), then the footer.
		assertEquals("From 1 on 2024-03-05\nId|Name|Amount\n1|Alice|100.5\n2|Bob|2500\nBy tester\n", read(texts[0]));
		String xml = read(new File(out, "customer.xml"));
		// The declaration carries the configured encoding, and the root and row tags come from
		// roottag and elementtag.
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>") && xml.contains("<clients><client><ID>1</ID>")
				&& xml.contains("<client><ID>2</ID><NAME>Bob</NAME><AMOUNT>2500</AMOUNT></client>") && !xml.contains("Carol"));
		// the writer counts the rows first, then rewinds them for the export
		assertEquals("Total = 2\nId|Name|Amount\n1|Alice|100.5\n2|Bob|2500\n", read(new File(out, "total.txt")));
		String pdf = pageText(new File(out, "customer.pdf"));
		assertTrue(pdf, pdf.contains("2 Bob 2500") && !pdf.contains("Carol"));
		Workbook wb = WorkbookFactory.create(new File(out, "customer.xlsx"));
		Sheet sheet = wb.getSheetAt(0);
		// Row 0 holds the captions, so row 2 is Bob, the second data row.
		assertEquals("Bob", sheet.getRow(2).getCell(1).getStringCellValue());
		assertEquals(2, sheet.getRow(2).getCell(3).getNumericCellValue(), 0);
		// the row after the data: record count, then the total
		assertEquals(2, sheet.getRow(3).getCell(0).getNumericCellValue(), 0);
		// Summary column 2 is AMOUNT: 100.5 + 2500 = 2600.5.
		assertEquals(2600.5, sheet.getRow(3).getCell(2).getNumericCellValue(), 0.001);
		assertEquals("#,##0.00", sheet.getRow(3).getCell(2).getCellStyle().getDataFormatString());
		XWPFTable table = new XWPFDocument(new FileInputStream(new File(out, "customer.docx"))).getTables().get(0);
		// One caption row plus the two selected customers.
		assertEquals(3, table.getRows().size());
		assertEquals("Bob", table.getRow(2).getCell(1).getText());
		assertFalse("a query item keeps its rows in memory", new File(out, "customer.query").exists());

		File gen = new File(folder.getRoot(), "gen.xml");
		// A second run with -gen writes a schema for the chosen item instead of exporting; -d and
		// -u are not needed for it.
		ExportManager.main(new String[] { "-f", config.getPath(), "-p", "EXP", "-ms", "MAIN", "-pr", "minamt=1",
				"-gen", gen.getPath(), "-item", "1" });
		String schema = read(gen);
		assertTrue(schema, schema.contains("<name>ID</name>") && schema.contains("<name>AMOUNT</name>"));
	}

	@Test
	public void missingParameterStopsTheProgramBeforeAnyFile() throws Exception {
		File config = config("<export name=\"EXP\"><item type=\"text\"><target>customer.txt</target><schema>schema.xml</schema>"
				+ "<statement><sql>select ID, NAME, AMOUNT from " + TABLE + " where AMOUNT &gt;= ?minamt</sql>"
				+ "<param name=\"minamt\" type=\"decimal\"/></statement></item></export>");
		// No -pr is given, so the decimal parameter minamt has no value.
		ExportManager.main(new String[] { "-f", config.getPath(), "-p", "EXP", "-ms", "MAIN" });
		File gen = new File(folder.getRoot(), "gen.xml");
		ExportManager.main(new String[] { "-f", config.getPath(), "-p", "EXP", "-ms", "MAIN", "-pr", "minamt=1",
				"-gen", gen.getPath(), "-item", "1" });
		// Neither run leaves anything in out, and the -gen run writes no schema either.
		assertEquals(0, new File(folder.getRoot(), "out").list().length);
		assertFalse(gen.exists());
	}

	@Test
	public void followUpAddsHeaderRunsShellCommandAndProcedure() throws Exception {
		// Created by the finish shell command, which needs a shell with touch on the path.
		File done = new File(folder.getRoot(), "done.flag");
		// amcode and effdate are unused by the SQL; their values, FUND01 and #kndate (taken from
		// -d), show up again in the fund row the procedure writes.
		File config = config("<export name=\"FOLLOW\"><observer>com.fs.dev.exim.prog.ExportObserverable</observer>"
				+ "<item type=\"text\"><target>follow.txt</target><schema>schema.xml</schema><delimiter>;</delimiter>"
				+ "<writer>com.fs.dev.exim.plug.TextWriterHelper</writer><observer>com.fs.dev.exim.prog.TFSXCObserver</observer>"
				+ "<properties><property name=\"ADDON_TEXT_HEADER\" value=\"Funds of ${@KNDATE}\"/>"
				+ "<property name=\"FINISH_COMMAND_SHELL\" value=\"touch " + done.getPath() + "\"/></properties>"
				// an array parameter is expanded into an IN list
				+ "<statement><sql>select ID, NAME, AMOUNT from " + TABLE + " where ID in (?ids) order by ID</sql>"
				+ "<param name=\"ids\" array=\"true\" delimiter=\",\">1,3</param><param name=\"amcode\" value=\"FUND01\"/><param name=\"effdate\" type=\"date\" value=\"#kndate\"/></statement>"
				+ "</item></export>");
		ExportManager.main(new String[] { "-f", config.getPath(), "-p", "FOLLOW", "-ms", "MAIN", "-d", "2024-03-05" });

		// Only ids 1 and 3 from the IN list, separated by ';', with no footer because none is
		// configured.
		assertEquals("Funds of 2024-03-05\nId;Name;Amount\n1;Alice;100.5\n3;Carol;0.25\n",
				read(new File(folder.getRoot(), "out/follow.txt")));
		assertTrue(done.exists());
		// rows() joins columns with '|' and ends each row with ';'; the total covers all three
		// customers.
		assertEquals("FUND01|2024-03-05|2600.75;", rows(connection, "select AMCODE, EFFDATE, TOTAL from " + FUND));
	}

	/**
	 * TemporaryFolder.newFolder fails if out already exists, so a test may call config() only
	 * once.
	 */
	private File config(String program) throws Exception {
		folder.newFolder("out");
		// The captions Id, Name and Amount become the header line of text exports.
		write(folder.getRoot(), "schema.xml", "<schema><field><name>ID</name><type>DECIMAL</type><caption>Id</caption></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type><caption>Name</caption></field>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type><caption>Amount</caption></field></schema>");
		// path points at the root where schema.xml lies, and outpath at out, where the targets are
		// written.
		return write(folder.getRoot(), "export_config.xml", "<config path=\"" + folder.getRoot().getPath() + "\" outpath=\""
				+ new File(folder.getRoot(), "out").getPath() + "\">" + program + "</config>");
	}
}
