/*
 * Runs ImportManager's main on an Excel workbook built with Apache POI, with ImportExcelHelper as
 * the item's handler, and checks what reaches the table. The first test traces validation, a
 * condition, trimming, case, substring, arithmetic and text expressions through one two-row
 * result. The second shows that an SQL-based validation list is read from the database again on
 * each import. The table is created once in createTable and dropped in dropTable.
 */
package com.fs.dev.exim.plug;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.field;
import static com.fs.dev.exim.TestSupport.printed;
import static com.fs.dev.exim.TestSupport.property;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.save;
import static com.fs.dev.exim.TestSupport.sheet;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.dev.exim.aps.ImportManager;

import java.io.File;
import java.sql.Connection;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportManager's command line on an Excel item whose cells ImportExcelHelper checks and computes
 * from the item's properties.
 */
public class ImportExcelHelperTest {

	private static final String TABLE = "IMPORTEXCELHELPERTEST_ITEM";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), BRANCH VARCHAR(10), CODE VARCHAR(20), NAME VARCHAR(50),"
				+ " REF VARCHAR(40), TOTAL DECIMAL(14,2), LABEL VARCHAR(60), NOTE VARCHAR(40))");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Test
	public void excelItemStoresCheckedAndComputedColumns() throws Exception {
		// Row 0 is the header, dropped by skip 1; the numbers in the properties are 1-based
		// positions of these cells, so BRANCH is 1 and KIND is 6.
		Object[][] cells = {
				{ "BRANCH", "CODE", "NAME", "PRICE", "QTY", "KIND" },
				{ "BKK", " ab-1 ", "Red Widget Deluxe", 10.5, 3, "Y" },
				{ "cnx", "  cd-22", "Blue Gadget", 2.25, 4, "N" },
				// not in VALIDATE_DATASET_COLUMN_1: the row fails, abandon keeps the others
				{ "XYZ", "ef-3", "Green Thing", 1, 1, "Y" } };
		Workbook workbook = new XSSFWorkbook();
		sheet(workbook, "items", cells);
		File dir = folder.getRoot();
		save(workbook, new File(dir, "items.xlsx"));
		// Each field's seqno picks the position it is stored from: ID 7 is filled by
		// AUTOINCREMENT_COLUMN, REF 6 by the KIND condition, and TOTAL 8, LABEL 9 and NOTE 10 by
		// the computed properties.
		write(dir, "schema.xml", "<schema>" + field(7, "ID", "DECIMAL") + field(1, "BRANCH", "VARCHAR")
				+ field(2, "CODE", "VARCHAR") + field(3, "NAME", "VARCHAR") + field(6, "REF", "VARCHAR")
				+ field(8, "TOTAL", "DECIMAL") + field(9, "LABEL", "VARCHAR") + field(10, "NOTE", "VARCHAR") + "</schema>");
		write(dir, "import_config.xml", "<config path=\"" + dir.getPath() + "\" outpath=\"" + dir.getPath()
				+ "\" itemno=\"0\"><import name=\"IMP_TEST\" section=\"MAIN\"><item type=\"excel\" name=\"test\">"
				+ "<source>items.xlsx</source><target>" + TABLE + "</target><schema>schema.xml</schema><skip>1</skip>"
				+ "<checking>false</checking><abandon>true</abandon>"
				+ "<handler>com.fs.dev.exim.plug.ImportExcelHelper</handler><properties>"
				+ property("VALIDATE_COLUMNS", "1") + property("VALIDATE_DATASET_COLUMN_1", "BKK,CNX")
				// KIND Y takes the name (column 3), any other kind the branch (column 1)
				+ property("CONDITION_COLUMNS", "6") + property("CONDITION_DATASET_COLUMN_6", "Y")
				+ property("VALID_CONDITION_COLUMN_6", "3") + property("INVALID_CONDITION_COLUMN_6", "1")
				+ property("AUTOINCREMENT_COLUMN", "7") + property("TRIM_COLUMN", "2")
				+ property("UPPERCASE_COLUMN", "1,2") + property("SUBSTR_COLUMN_3", "0,10")
				+ property("CALCULATE_COLUMN_8", "column3 * column4")
				+ property("MANIPULATE_COLUMN_9", "CONCAT(TRIM(column1), column2) + '/' + column4")
				+ property("CONCAT_COLUMN_10", "0,1") + "</properties></item></import></config>");

		// printed captures what main writes, which includes the helper's validation message for
		// the XYZ row.
		String output = printed(ImportManager::main, "-f", new File(dir, "import_config.xml").getPath(), "-p", "IMP_TEST",
				"-ms", "MAIN");
		assertTrue(output, output.contains("Invalid data column #1"));
		// Row 1 traced: CODE ' ab-1 ' is trimmed and uppercased to AB-1, NAME is cut to its first
		// 10 characters, REF takes the untouched NAME because KIND is Y, and TOTAL is 10.5 * 3 =
		// 31.50. The expressions read the raw cells with 0-based columnN, so column1 is ' ab-1 ',
		// column2 the full name and column4 the quantity 3, and NOTE joins cells 0 and 1 as read.
		// In row 2 KIND N makes REF the raw branch cnx, while BRANCH itself is uppercased to CNX.
		assertEquals("1|BKK|AB-1|Red Widget|Red Widget Deluxe|31.50|ab-1Red Widget Deluxe/3|BKK ab-1 ;"
				+ "2|CNX|CD-22|Blue Gadge|cnx|9.00|cd-22Blue Gadget/4|cnx  cd-22;",
				rows(connection, "select ID, BRANCH, CODE, NAME, REF, TOTAL, LABEL, NOTE from " + TABLE + " order by ID"));
	}

	@Test
	public void sqlCheckQueriesAgainAtTheNextImport() throws Exception {
		String branches = "IMPORTEXCELHELPERTEST_BRANCH";
		// The validation list's source table, holding only BKK for the first run.
		execute(connection, "create table " + branches + " (CODE VARCHAR(10))");
		execute(connection, "insert into " + branches + " values ('BKK')");
		Workbook workbook = new XSSFWorkbook();
		sheet(workbook, "items", new Object[][] { { "BRANCH", "CODE" }, { "BKK", "a" }, { "CNX", "b" } });
		File dir = folder.getRoot();
		save(workbook, new File(dir, "items.xlsx"));
		write(dir, "schema.xml", "<schema>" + field(1, "BRANCH", "VARCHAR") + field(2, "CODE", "VARCHAR") + "</schema>");
		// The item's delete statement empties the table at the start of each import, so the second
		// run does not leave a second BKK|a.
		File config = write(dir, "import_config.xml", "<config path=\"" + dir.getPath() + "\" itemno=\"0\"><import name=\"IMP_SQL\">"
				+ "<item type=\"excel\"><source>items.xlsx</source><target>" + TABLE + "</target><schema>schema.xml</schema>"
				+ "<skip>1</skip><checking>false</checking><abandon>true</abandon>"
				+ "<handler>com.fs.dev.exim.plug.ImportExcelHelper</handler><properties>" + property("VALIDATE_COLUMNS", "1")
				+ property("VALIDATE_SQL_COLUMN_1", "select CODE from " + branches) + "</properties>"
				+ "<statement><sql>delete from " + TABLE + "</sql></statement></item></import></config>");
		String[] args = { "-f", config.getPath(), "-p", "IMP_SQL", "-ms", "MAIN" };
		String select = "select BRANCH, CODE from " + TABLE + " order by CODE";
		try {
			printed(ImportManager::main, args);
			// CNX is not yet in the list, so only the BKK row is kept.
			assertEquals("BKK|a;", rows(connection, select));
			execute(connection, "insert into " + branches + " values ('CNX')");
			// Same arguments again: CNX now passes, so the list from the first run was not reused.
			printed(ImportManager::main, args);
			assertEquals("BKK|a;CNX|b;", rows(connection, select));
		} finally {
			// In finally so that a failed assert still drops the list table and empties the item
			// table.
			execute(connection, "drop table " + branches);
			execute(connection, "delete from " + TABLE);
		}
	}
}
