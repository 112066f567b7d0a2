/*
 * Checks XMLImporter and XMLExporter end to end: a hand-written XML file is imported into one
 * table, that table is exported with a second schema, and the export is imported into a copy table
 * whose rows must equal the first. A second test exports a cell joined from three fields, first
 * from a query row and then from a list of beans read through their getters. Both tables are
 * created once for the class on a shared connection and are not emptied between tests.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.read;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XMLImporter and XMLExporter command lines: an XML file into a table, a table into XML, and that
 * XML imported again.
 */
public class XMLImportExportTest {

	private static final String TABLE = "XMLIMPORTEXPORTTEST_CUSTOMER";
	private static final String COPY = "XMLIMPORTEXPORTTEST_COPY";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTables() throws Exception {
		connection = connect();
		// The two tables have identical columns, so rows(TABLE) and rows(COPY) can be compared as
		// plain strings.
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
		execute(connection, "create table " + COPY + " (ID DECIMAL(10), NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		execute(connection, "drop table " + TABLE);
		execute(connection, "drop table " + COPY);
		connection.close();
	}

	@Test
	public void xmlRowsAreImportedExportedAndImportedAgain() throws Exception {
		// &amp; is the escaped ampersand, stored as a plain &; the second row's empty BIRTH
		// element becomes a NULL date, shown as null by rows().
		File data = write(folder.getRoot(), "customer_data.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
				+ "<row><ID>1</ID><FULLNAME>Alice &amp; Co</FULLNAME><AMOUNT>100.50</AMOUNT><BIRTH>31/01/2020</BIRTH></row>"
				+ "<row><ID>2</ID><FULLNAME>Bob</FULLNAME><AMOUNT>200</AMOUNT><BIRTH></BIRTH></row></root>");
		// NAME is read from the element named by its label
		File schema = write(folder.getRoot(), "import.xml", "<schema>"
				+ "<field><name>ID</name><type>DECIMAL</type></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type><label>FULLNAME</label></field>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format></field></schema>");
		XMLImporter.main(new String[] { "-f", data.getPath(), "-t", TABLE, "-s", schema.getPath(), "-v", "true",
				"-log", folder.getRoot().getPath() });
		// 200 comes back as 200.00 from the DECIMAL(12,2) column, and the dd/MM/yyyy input reads
		// back in the database's year-month-day form.
		assertEquals("1|Alice & Co|100.50|2020-01-31;2|Bob|200.00|null;", rows(TABLE));

		File exportSchema = write(folder.getRoot(), "export.xml", "<schema>"
				+ "<field><name>ID</name><type>DECIMAL</type></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field><name>AMOUNT</name><type>DECIMAL</type><format>0.00</format></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format></field></schema>");
		File out = new File(folder.getRoot(), "customer_out.xml");
		XMLExporter.main(new String[] { "-t", TABLE, "-sql", "select * from " + TABLE + " order by ID", "-f", out.getPath(),
				"-s", exportSchema.getPath(), "-roottag", "customers", "-elementtag", "customer", "-en", "UTF-8",
				"-dir", folder.getRoot().getPath() + File.separator });
		String xml = read(out);
		// The export escapes the ampersand again, writes AMOUNT through 0.00 and BIRTH back in
		// dd/MM/yyyy, so the first record matches the input values.
		assertTrue(xml, xml.contains("<customers><customer><ID>1</ID><NAME>Alice &amp; Co</NAME><AMOUNT>100.50</AMOUNT>"
				+ "<BIRTH>31/01/2020</BIRTH></customer>"));

		// the exported file is a valid input again (elements named by the column names)
		File again = write(folder.getRoot(), "import_again.xml", read(schema).replace("<label>FULLNAME</label>", ""));
		XMLImporter.main(new String[] { "-f", out.getPath(), "-t", COPY, "-s", again.getPath(), "-v", "true",
				"-log", folder.getRoot().getPath() });
		// Equal strings mean every value, the NULL date included, came through export and
		// re-import unchanged.
		assertEquals(rows(TABLE), rows(COPY));
	}

	@Test
	public void cellJoinsItsFieldsWithOneDelimiterFromRowsAndBeans() throws Exception {
		// The lowercase names serve both sources below: the query's upper-case columns and the
		// bean's getters.
		File schema = write(folder.getRoot(), "joined.xml", "<schema><cell><delimiter>/</delimiter>"
				+ "<field><name>name</name><type>VARCHAR</type></field>"
				+ "<field><name>amount</name><type>DECIMAL</type><format>0.00</format></field>"
				+ "<field><name>birth</name><type>DATE</type><format>yyyy-MM-dd</format></field></cell></schema>");
		File out = new File(folder.getRoot(), "joined.xml.out");
		// One literal row and no table data: 5.5 becomes 5.50 through 0.00, and the date is
		// printed as yyyy-MM-dd, all joined by /.
		XMLExporter.main(new String[] { "-t", TABLE, "-sql", "select 'Ivy' as NAME, 5.5 as AMOUNT, DATE '2010-10-10' as BIRTH",
				"-f", out.getPath(), "-s", schema.getPath(), "-dir", folder.getRoot().getPath() + File.separator });
		String xml = read(out);
		assertTrue(xml, xml.contains(">Ivy/5.50/2010-10-10<"));

		// plain beans are read through their getters
		XMLExporter exporter = new XMLExporter();
		// The schema is loaded first; execute then writes the list straight to the same output
		// file, which is read again below.
		exporter.readSchema(schema.getPath());
		exporter.execute(out.getPath(), "beans", java.util.Collections.singletonList(new Customer()));
		xml = read(out);
		assertTrue(xml, xml.contains(">Ivy/5.50/2010-10-10<"));
	}

	/**
	 * Returns the same values as the literal query row, so both exports have to yield the same
	 * joined text.
	 */
	public static class Customer {
		public String getName() {
			return "Ivy";
		}

		public java.math.BigDecimal getAmount() {
			return new java.math.BigDecimal("5.5");
		}

		public java.sql.Date getBirth() {
			return java.sql.Date.valueOf("2010-10-10");
		}
	}

	private static String rows(String table) throws Exception {
		return TestSupport.rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + table + " order by ID");
	}
}
