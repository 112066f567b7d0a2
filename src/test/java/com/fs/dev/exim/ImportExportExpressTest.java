/*
 * Drives values through schemas and encodings. ImportExpress cuts a fixed-width line and writes
 * its schema back. A TIS-620 byte line is imported as Unicode text and exported back to the same
 * bytes, and a date default survives an import and an export under a Thai default locale. One
 * table is emptied before each test. export writes the whole table with a three-field schema in
 * ISO-8859-1, unicode conversion off, so its output can be compared byte for byte.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.printed;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Schema files as the importers read them, and values carried through an import and an export.
 */
public class ImportExportExpressTest {

	private static final String TABLE = "IMPORTEXPORTEXPRESSTEST_T";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		connection = connect();
		execute(connection, "create table " + TABLE + " (ID DECIMAL(10), NAME VARCHAR(30), BIRTH DATE)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@Before
	public void emptyTable() throws Exception {
		// Emptied before each test, because export writes the whole table and the byte comparison
		// expects only that test's row.
		execute(connection, "delete from " + TABLE);
	}

	@Test
	public void importExpressCutsALineAndWritesTheSchemaBack() throws Exception {
		// NAME spans 4–8, so "0001Alice01/02/2003" gives Alice; BIRTH starts at 9 with no end and
		// takes the rest, 01/02/2003, so its default is not used.
		File schema = write(folder.getRoot(), "fixed.xml", "<schema sequence=\"true\">"
				+ "<title seqno=\"1\"><name>TITLE</name><line>0</line></title>"
				+ "<field seqno=\"2\"><name>NAME</name><type>VARCHAR</type><startIndex>4</startIndex><endIndex>8</endIndex></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format><default>31/01/2020</default>"
				+ "<startIndex>9</startIndex></field></schema>");
		// ImportExpress -s schema -txt line -as copy: cuts the line and writes the schema again
		File copy = new File(folder.getRoot(), "copy.xml");
		String out = printed(ImportExpress::main, "-s", schema.getPath(), "-txt", "0001Alice01/02/2003", "-as", copy.getPath());
		// The cut values are printed one per line.
		assertTrue(out, out.contains("Alice" + System.lineSeparator() + "01/02/2003"));
		// the copy cuts the line the same way
		String again = printed(ImportExpress::main, "-s", copy.getPath(), "-txt", "0001Alice01/02/2003");
		// Getting the same output from the copy shows the written schema kept the positions and
		// formats.
		assertTrue(again, again.contains("Alice" + System.lineSeparator() + "01/02/2003"));
	}

	@Test
	public void thaiNativeTextRoundTripThroughImportAndExport() throws Exception {
		// TIS-620 bytes of "somchai jaidee" in Thai
		byte[] line = concat(new byte[] { '7', ',', (byte) 0xca, (byte) 0xc1, (byte) 0xaa, (byte) 0xd2, (byte) 0xc2, ' ',
				(byte) 0xe3, (byte) 0xa8, (byte) 0xb4, (byte) 0xd5 }, ",15/02/2021\n".getBytes(StandardCharsets.US_ASCII));
		File data = new File(folder.getRoot(), "thai.csv");
		// Written as raw bytes, so the bytes above 0x7f reach the file unchanged for the importer
		// to read.
		Files.write(data.toPath(), line);
		File importSchema = write(folder.getRoot(), "import.xml", "<schema><field><name>ID</name><type>DECIMAL</type></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format></field></schema>");
		// the file's bytes are read as native chars and turned into Unicode for the database
		ImportUtility.main(new String[] { "-f", data.getPath(), "-t", TABLE, "-s", importSchema.getPath(),
				"-en", "ISO-8859-1", "-unicode", "true", "-log", folder.getRoot().getPath() });
		// One Unicode character per native byte: ten bytes including the space give the ten
		// characters here.
		assertEquals("\u0e2a\u0e21\u0e0a\u0e32\u0e22 \u0e43\u0e08\u0e14\u0e35;",
				rows(connection, "select NAME from " + TABLE + " where ID = 7"));

		// and back: Unicode to native chars, written byte for byte
		File out = export("thai_out.csv");
		// The export must give back every byte, trailing newline included.
		assertArrayEquals(line, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void dateDefaultIsParsedBackUnderThaiLocale() throws Exception {
		// -locale TH changes the JVM default, so the old one is saved and restored in finally for
		// the tests that follow.
		Locale locale = Locale.getDefault();
		try {
			// The empty BIRTH value makes the schema default 31/01/2020 apply.
			File data = write(folder.getRoot(), "dates.csv", "8,Ann,\n");
			File schema = write(folder.getRoot(), "dates.xml", "<schema><field><name>ID</name><type>DECIMAL</type></field>"
					+ "<field><name>NAME</name><type>VARCHAR</type></field>"
					+ "<field><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format><default>31/01/2020</default></field></schema>");
			// -locale TH makes Thai the default locale (Buddhist calendar) as a Thai database needs
			ImportUtility.main(new String[] { "-f", data.getPath(), "-t", TABLE, "-s", schema.getPath(),
					"-locale", "TH", "-log", folder.getRoot().getPath() });
			assertEquals("TH", Locale.getDefault().getCountry());
			// Under the Thai locale the default still lands in the database as 2020-01-31.
			assertEquals("2020-01-31;", rows(connection, "select BIRTH from " + TABLE + " where ID = 8"));
			File out = export("dates_out.csv");
			// Decoded with the same charset the export wrote, so each byte maps to one character.
			String text = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
			assertTrue(text, text.contains("8,Ann,31/01/2020"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	private File export(String name) throws Exception {
		// The schema file is named after the output, so two exports in one test do not overwrite
		// each other's schema.
		File schema = write(folder.getRoot(), "export_" + name + ".xml", "<schema><field><name>ID</name><type>DECIMAL</type></field>"
				+ "<field><name>NAME</name><type>VARCHAR</type></field>"
				+ "<field><name>BIRTH</name><type>DATE</type><format>dd/MM/yyyy</format></field></schema>");
		File out = new File(folder.getRoot(), name);
		ExportUtility.main(new String[] { "-t", TABLE, "-f", out.getPath(), "-s", schema.getPath(), "-h", "false",
				"-en", "ISO-8859-1", "-unicode", "false", "-dir", folder.getRoot().getPath() + File.separator });
		return out;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		// Sized for both arrays; a is copied first and b right after it.
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
