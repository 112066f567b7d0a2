/*
 * Drives the JMapper and JImporter Swing windows end to end against a real table on a display. The
 * class setup skips everything when headless, otherwise opens one shared connection and creates an
 * empty table; the importer test fills it. Each test starts a window through its main and finds it
 * with frame. It then types into named fields and presses named buttons or menu items. Finally it
 * checks status text, list contents, the XML files written and the rows inserted. After each test
 * every frame is disposed, so the next test starts a fresh window.
 */
package com.fs.dev.exim.tool;

import static com.fs.dev.exim.ImporterWindowTest.edt;
import static com.fs.dev.exim.ImporterWindowTest.frame;
import static com.fs.dev.exim.ImporterWindowTest.items;
import static com.fs.dev.exim.ImporterWindowTest.named;
import static com.fs.dev.exim.ImporterWindowTest.press;
import static com.fs.dev.exim.ImporterWindowTest.type;
import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.read;
import static com.fs.dev.exim.TestSupport.rows;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JMapper and JImporter windows, started by their main and driven through their buttons and
 * menu items on a display (skipped when headless), with the helpers of ImporterWindowTest.
 */
public class JImporterWindowTest {

	/**
	 * Prefixed with the class name, as ServletTest and TestExcelWriterTest name theirs, so the
	 * classes' tables never share a name.
	 */
	private static final String TABLE = "JIMPORTERWINDOWTEST_CUSTOMER";

	/**
	 * Shared by setup, the importer test's row check and teardown; it stays null when the headless
	 * assumption skips the class, which dropTable tests for.
	 */
	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		// Checked before connect, so a headless run opens no connection and creates no table.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		connection = connect();
		execute(connection, "create table " + TABLE
				+ " (ID DECIMAL(10) NOT NULL, NAME VARCHAR(50), AMOUNT DECIMAL(12,2), BIRTH DATE)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		if (connection == null)
			return; // skipped: headless
		execute(connection, "drop table " + TABLE);
		connection.close();
	}

	@After
	public void closeWindows() throws Exception {
		// dispose, not close: the mains exit the JVM on windowClosing
		edt(() -> {
			// Disposing a frame also disposes the windows it owns, so a datatype dialog left open
			// goes with its frame.
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
	}

	@Test
	public void mapperGeneratesTheSelectedColumnsAndLoadsThemBack() throws Exception {
		JMapper.main(new String[] { folder.getRoot().getPath() });
		JMapper win = frame(JMapper.class);
		// With the table name still empty, Query only sets the status message and leaves List4
		// unfilled.
		press(win, "QueryButton", null);
		assertEquals("Table name is not specified", named(win, "StatusEdit", JLabel.class).getText());
		type(win, "TableEdit", TABLE);
		press(win, "QueryButton", null);
		// The columns come in their order in the create statement.
		assertEquals("[ID, NAME, AMOUNT, BIRTH]", items(win, "List4"));
		File map = new File(folder.getRoot(), TABLE + ".xml");
		// The default map path joins the folder passed to main with the table name and ".xml".
		assertEquals(map.getPath(), named(win, "PathEdit", JTextComponent.class).getText());
		// nothing selected yet: no file
		assertEquals("", press(win, "GenerateButton", null));
		assertFalse(map.exists());
		// ID's datatype dialog: OK, then String picked and the dialog closed by its frame
		editId(win, null);
		// The XML generated below still lists ID as DECIMAL, so neither dialog round changes the
		// type written.
		editId(win, "String");
		// Selects ID and NAME, indices 0 and 1, on the event thread; only these reach the file, as
		// fields with seqno 1 and 2.
		edt(() -> named(win, "List4", JList.class).setSelectedIndices(new int[] { 0, 1 }));
		press(win, "FieldSelectButton", null);
		assertEquals("generate " + map.getPath() + " completed", press(win, "GenerateButton", null));
		// Removing all whitespace drops indentation and line breaks, and also the spaces inside
		// the XML declaration, hence "xmlversion".
		String xml = read(map).replaceAll("\\s", "");
		assertEquals("<?xmlversion=\"1.0\"encoding=\"UTF-8\"?><schema>"
				+ "<fieldseqno=\"1\"><name>ID</name><type>DECIMAL</type></field>"
				+ "<fieldseqno=\"2\"><name>NAME</name><type>VARCHAR</type></field></schema>", xml);
		// DefineFieldItem empties both lists; loading the map then fills List1 with each field
		// name and its seqno in brackets, while List4 stays empty.
		press(win, "DefineFieldItem", null);
		assertEquals("[]|[]", items(win, "List4") + "|" + items(win, "List1"));
		press(win, "LoadMapFieldItem", map);
		assertEquals("[]|[ID(1), NAME(2)]", items(win, "List4") + "|" + items(win, "List1"));
	}

	@Test
	public void importerSavesTheEditedGridAndImportsWithIt() throws Exception {
		// A header line and two rows; SkipEdit 1 later skips the header.
		File csv = write(folder.getRoot(), "customer.csv", "ID,NAME,AMOUNT,BIRTH\n1,Alice,100.50,01/31/2020\n2,Bob,200,02/28/2021\n");
		File schema = new File(folder.getRoot(), "customer_import.xml");
		JImporter.main(new String[0]);
		JImporter win = frame(JImporter.class);
		// No name is given, so the grid is found by its type alone.
		JTable grid = named(win, null, JTable.class);
		type(win, "TableEdit", TABLE);
		press(win, "QueryButton", null);
		press(win, "SelectAllButton", null);
		// Select All puts one grid row per table column: ID, NAME, AMOUNT, BIRTH.
		assertEquals(4, grid.getRowCount());
		// the user types the date format into BIRTH's Format cell
		edt(() -> grid.setValueAt("MM/dd/yyyy", 3, 3));
		press(win, "Save As", schema);
		String xml = read(schema).replaceAll("\\s", "");
		// Checked with contains, so further elements after format don't break the match.
		assertTrue(xml, xml.contains("<fieldseqno=\"4\"><name>BIRTH</name><type>DATE</type><format>MM/dd/yyyy</format>"));
		press(win, "New", null);
		assertEquals(0, grid.getRowCount());
		press(win, "Open", schema);
		assertEquals("4|BIRTH|MM/dd/yyyy", grid.getRowCount() + "|" + grid.getValueAt(3, 1) + "|" + grid.getValueAt(3, 3));
		// Open clears the table name, as New does
		type(win, "TableEdit", TABLE);
		type(win, "SkipEdit", "1");
		type(win, "FileEdit", csv.getPath());
		// The dates parse with the saved format, 01/31/2020 becoming 2020-01-31. AMOUNT 200 comes
		// back as 200.00 through DECIMAL(12,2).
		assertEquals("Total = 2, Success = 2, Error = 0", press(win, "ExecuteButton", null));
		// rows joins each row's columns with | and ends every row with ;.
		assertEquals("1|Alice|100.50|2020-01-31;2|Bob|200.00|2021-02-28;",
				rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + TABLE + " order by ID"));
	}

	/** Double-clicks ID in List4; in its datatype dialog presses OK, or picks type and closes the frame. */
	private static void editId(JMapper win, String type) throws Exception {
		JList<?> list = named(win, "List4", JList.class);
		CountDownLatch done = new CountDownLatch(1);
		// Posted with invokeLater, so the test thread goes on to look for the dialog while the
		// click is handled. The latch counts down only once dispatchEvent returns, and the await
		// at the end waits for that after the dialog is closed.
		SwingUtilities.invokeLater(() -> {
			list.setSelectedIndex(0);
			// A click count of 2 at (5,5) makes the event a double-click.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			done.countDown();
		});
		JDatatypeDialog dialog = null;
		// Polls every 50 ms for up to 60 seconds, checking the deadline before each pass and
		// failing with "no datatype dialog" once it is past.
		long deadline = System.currentTimeMillis() + 60000;
		while (dialog == null) {
			assertTrue("no datatype dialog", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
			// Only a showing JDatatypeDialog is taken, so one from an earlier round that is no
			// longer showing is passed over.
			for (Window w : Window.getWindows())
				if (w instanceof JDatatypeDialog && w.isShowing())
					dialog = (JDatatypeDialog) w;
		}
		// An effectively final copy for use in the lambda.
		JDatatypeDialog shown = dialog;
		edt(() -> {
			if (type == null) {
				named(shown, "OKButton", JButton.class).doClick();
			} else {
				shown.setDatatype(type);
				// WINDOW_CLOSING is what the frame's close box sends, so the dialog is closed as a
				// user would close it.
				shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
			}
		});
		// Fails when the click handler has not returned within 60 seconds of the dialog being
		// closed.
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}
}
