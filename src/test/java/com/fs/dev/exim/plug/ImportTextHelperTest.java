/*
 * Runs ImportManager's main on a csv file with ImportTextHelper or RepeatImportTextHelper as the
 * handler, through run, which writes the input, the schema and the config into the per-test
 * folder. The tests trace computed columns, repeated rounds over shifted fields, expression
 * errors, and the rules of precedence and concatenation down to the stored rows. Both tables are
 * created once per class and emptied before each test by emptyTables, so each assert sees only its
 * own run's rows.
 */
package com.fs.dev.exim.plug;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.field;
import static com.fs.dev.exim.TestSupport.printed;
import static com.fs.dev.exim.TestSupport.property;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.dev.exim.aps.ImportManager;

import java.io.File;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportManager's command line on text items whose columns ImportTextHelper (and
 * RepeatImportTextHelper) compute from the item's properties.
 */
public class ImportTextHelperTest {

	private static final String ITEM = "IMPORTTEXTHELPERTEST_ITEM";
	private static final String RULE = "IMPORTTEXTHELPERTEST_RULE";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTables() throws Exception {
		connection = connect();
		execute(connection, "create table " + ITEM + " (ID DECIMAL(10), CODE VARCHAR(20), NAME VARCHAR(50), TOTAL DECIMAL(14,2),"
				+ " REF VARCHAR(40), LABEL VARCHAR(60))");
		execute(connection, "create table " + RULE + " (R1 VARCHAR(60), R2 VARCHAR(60), R3 VARCHAR(60), R4 VARCHAR(60),"
				+ " R5 VARCHAR(60), R6 VARCHAR(60), R7 VARCHAR(60), R8 VARCHAR(60))");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		execute(connection, "drop table " + ITEM);
		execute(connection, "drop table " + RULE);
		connection.close();
	}

	@Before
	public void emptyTables() throws Exception {
		execute(connection, "delete from " + ITEM);
		execute(connection, "delete from " + RULE);
	}

	/**
	 * Seqno picks where a field is stored from: 2 and 3 are read from the input, 6 is filled by
	 * AUTOINCREMENT_COLUMN, and 7, 8 and 9 by each test's computed properties.
	 */
	private static final String ITEM_SCHEMA = field(6, "ID", "DECIMAL") + field(2, "CODE", "VARCHAR")
			+ field(3, "NAME", "VARCHAR") + field(7, "TOTAL", "DECIMAL") + field(8, "REF", "VARCHAR")
			+ field(9, "LABEL", "VARCHAR");

	@Test
	public void textItemStoresComputedColumns() throws Exception {
		// The input starts with a header line, so run sets skip 1.
		run("BRANCH,CODE,NAME,PRICE,QTY\nBKK, ab-1 ,Red Widget Deluxe,10.50,3\nCNX,  cd-22,Blue Gadget,2.25,4\n",
				ITEM, ITEM_SCHEMA, "ImportTextHelper", null,
				property("AUTOINCREMENT_COLUMN", "6") + property("TRIM_COLUMN", "2") + property("UPPERCASE_COLUMN", "2")
				+ property("SUBSTR_COLUMN_3", "0,10") + property("CALCULATE_COLUMN_7", "COLUMN_4 * COLUMN_5")
				+ property("CONCAT_COLUMN_8", "0,4")
				+ property("MANIPULATE_COLUMN_9", "CONCAT(TRIM(COLUMN_2),COLUMN_3)"));
		// Row 1 traced: CODE ' ab-1 ' is trimmed and uppercased to AB-1, and NAME is cut to 10
		// characters. TOTAL = COLUMN_4 * COLUMN_5 = 10.50 * 3 = 31.50 with 1-based COLUMN_n. REF
		// joins the 0-based cells 0 and 4, BKK and 3, into BKK3, and LABEL joins the trimmed code
		// with the untouched name.
		assertEquals("1|AB-1|Red Widget|31.50|BKK3|ab-1Red Widget Deluxe;"
				+ "2|CD-22|Blue Gadge|9.00|CNX4|cd-22Blue Gadget;",
				rows(connection, "select ID, CODE, NAME, TOTAL, REF, LABEL from " + ITEM + " order by 1"));
	}

	@Test
	public void repeatHelperStoresEachLineOncePerRoundWithShiftedColumns() throws Exception {
		// round 2 reads columns 4 and 5; an empty field falls back to the (absent) default
		run("7,ab-1,10.50,cd-22,2.25\n8,ef-3,1,,\n", ITEM,
				field(1, "ID", "DECIMAL") + field(2, "CODE", "VARCHAR") + field(3, "TOTAL", "DECIMAL"),
				"RepeatImportTextHelper", "RepeatImportTextHelper",
				property("REPEATED_ROUND", "2") + property("SHIFT_COLUMN", "2") + property("SHIFT_COLUMNS", "2,3"));
		assertEquals("7|ab-1|10.50;7|cd-22|2.25;8|ef-3|1.00;8|null|null;",
				rows(connection, "select ID, CODE, TOTAL from " + ITEM + " order by ID, TOTAL desc"));
	}

	@Test
	public void expressionErrorsGiveTheHelpersErrorAndStoreNoRow() throws Exception {
		String output = run("BKK, ab-1 ,Red Widget,10.50,3\n", ITEM, ITEM_SCHEMA, "ImportTextHelper", null,
				property("CALCULATE_COLUMN_7", "COLUMN_4 * COLUMN_5") + property("MANIPULATE_COLUMN_9", "REVERSE(COLUMN_2)"));
		// An unsupported function name makes the helper report it, and the line is not stored.
		assertTrue(output, output.contains("REVERSE function not supported"));
		assertEquals("", rows(connection, "select ID, CODE, TOTAL, LABEL from " + ITEM + " order by 1"));
		// text in arithmetic
		run("BKK, ab-1 ,Red Widget,10.50,3\n", ITEM, ITEM_SCHEMA, "ImportTextHelper", null,
				property("CALCULATE_COLUMN_7", "COLUMN_3 * 2"));
		// With no header nothing is skipped, so COLUMN_3 is the text 'Red Widget' and multiplying
		// it stores nothing.
		assertEquals("", rows(connection, "select ID, CODE, TOTAL, LABEL from " + ITEM + " order by 1"));
	}

	@Test
	public void expressionsFollowPrecedenceNestingAndTextConcatenation() throws Exception {
		StringBuilder schema = new StringBuilder();
		// R1..R8 sit at seqno 6..13, so properties 6 to 11 fill R1..R6, and R7 and R8 get no value
		// and stay null.
		for (int i = 1; i <= 8; i++) {
			schema.append(field(5 + i, "R" + i, "VARCHAR"));
		}
		// With 2, 3, 4, ' ab ' and 'cd': 2 + 3 * 4 = 14 (multiplication first), (2 + 3) * -4 / 2 =
		// -10, and 4 - 3 - 2 = -1 (left to right). uppercase(CONCAT('ab', 'c')) = ABC. Once a +
		// meets text it joins, so 'ab' + '-' + 2 + 3 = ab-23, while 2 + 3 + 'x' adds first and
		// gives 5x.
		run("2,3,4, ab ,cd\n", RULE, schema.toString(), "ImportTextHelper", null,
				property("CALCULATE_COLUMN_6", "COLUMN_1 + COLUMN_2 * COLUMN_3")
				+ property("CALCULATE_COLUMN_7", "(COLUMN_1 + COLUMN_2) * -COLUMN_3 / 2")
				+ property("CALCULATE_COLUMN_8", "COLUMN_3 - COLUMN_2 - COLUMN_1")
				+ property("MANIPULATE_COLUMN_9", "uppercase(CONCAT(TRIM(COLUMN_4), SUBSTR(COLUMN_5, 0, 1)))")
				+ property("MANIPULATE_COLUMN_10", "TRIM(COLUMN_4) + '-' + COLUMN_1 + COLUMN_2")
				+ property("MANIPULATE_COLUMN_11", "COLUMN_1 + COLUMN_2 + 'x'"));
		assertEquals("14|-10|-1|ABC|ab-23|5x|null|null;",
				rows(connection, "select R1, R2, R3, R4, R5, R6, R7, R8 from " + RULE + " order by 1"));
	}

	/**
	 * Writes the input, its schema and a one-item import_config.xml, runs ImportManager's main and
	 * returns what it printed.
	 */
	private String run(String input, String table, String schema, String handler, String repeater, String properties)
			throws Exception {
		// skip is 1 only when the input starts with the BRANCH header, and the repeater element is
		// written only when a repeater class is given.
		File dir = folder.getRoot();
		write(dir, "input.csv", input);
		write(dir, "schema.xml", "<schema>" + schema + "</schema>");
		write(dir, "import_config.xml", "<config path=\"" + dir.getPath() + "\" outpath=\"" + dir.getPath()
				+ "\"><import name=\"IMP_TEST\" section=\"MAIN\"><item type=\"csv\" name=\"test\">"
				+ "<source>input.csv</source><target>" + table + "</target><schema>schema.xml</schema>"
				+ "<delimiter>,</delimiter><skip>" + (input.startsWith("BRANCH") ? 1 : 0) + "</skip>"
				+ "<checking>false</checking><handler>com.fs.dev.exim.plug." + handler + "</handler>"
				+ (repeater == null ? "" : "<repeater>com.fs.dev.exim.plug." + repeater + "</repeater>")
				+ "<properties>" + properties + "</properties></item></import></config>");
		return printed(ImportManager::main, "-f", new File(dir, "import_config.xml").getPath(), "-p", "IMP_TEST",
				"-ms", "MAIN");
	}
}
