/*
 * Starts Importer and Exporter through their main methods and drives them as a user would: fields
 * are set, list items selected and buttons clicked on the event dispatch thread. frame polls until
 * the window shows and has filled its URL field. named searches the component tree by name or by
 * button text. press clicks on the event thread, and until the click returns it answers message
 * boxes and file choosers from the test thread, collecting the message texts that tests assert on.
 * The whole class is skipped on a headless machine, and all frames are disposed after each test.
 */
package com.fs.dev.exim;

import static com.fs.dev.exim.TestSupport.connect;
import static com.fs.dev.exim.TestSupport.execute;
import static com.fs.dev.exim.TestSupport.read;
import static com.fs.dev.exim.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Importer and Exporter windows, started by their main and driven through their buttons on
 * a display (skipped when headless). The static helpers answer the windows' message boxes and
 * file choosers, so no modal dialog blocks; tool.JImporterWindowTest uses them too.
 */
public class ImporterWindowTest {

	private static final String TABLE = "IMPORTERWINDOWTEST_CUSTOMER";

	private static Connection connection;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		// A failed assumption here skips every test, leaving connection null, which dropTable
		// checks.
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

	@Before
	public void emptyTable() throws Exception {
		execute(connection, "delete from " + TABLE);
	}

	@After
	public void closeWindows() throws Exception {
		// dispose, not close: the mains exit the JVM on windowClosing
		edt(() -> {
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
	}

	@Test
	public void importerLoadsTheSelectedColumnsFromTheFile() throws Exception {
		// A header line and two rows carrying only ID and NAME.
		File csv = write(folder.getRoot(), "customer.csv", "ID,NAME\n1,Alice\n2,Bob\n");
		Importer.main(new String[0]);
		// frame waits for the window, however main brings it up.
		Importer win = frame(Importer.class);
		type(win, "TableEdit", TABLE);
		type(win, "SkipEdit", "1");
		type(win, "FileEdit", csv.getPath());
		// An empty result means no message box came up while the query ran.
		assertEquals("", press(win, "QueryButton", null));
		assertEquals("[ID, NAME, AMOUNT, BIRTH]", items(win, "JList1"));
		// Selection is changed on the event thread, as Swing requires.
		edt(() -> named(win, "JList1", JList.class).setSelectedIndices(new int[] { 0, 1 }));
		press(win, "SelectButton", null);
		// SelectButton moves the selected columns from JList1 to JList2; only JList2's columns are
		// imported.
		assertEquals("[AMOUNT, BIRTH]|[ID, NAME]", items(win, "JList1") + "|" + items(win, "JList2"));
		assertEquals("Total = 2, Success = 2, Error = 0", press(win, "ExecuteButton", null));
		// The columns left unselected stay null.
		assertEquals("1|Alice|null|null;2|Bob|null|null;", rows());
	}

	@Test
	public void importerWarnsOfWhatIsMissing() throws Exception {
		Importer.main(new String[0]);
		Importer win = frame(Importer.class);
		// The warnings come one at a time as each missing input is supplied: table, then fields,
		// then file.
		assertEquals("Table name is not specified", press(win, "QueryButton", null));
		type(win, "TableEdit", TABLE);
		press(win, "QueryButton", null);
		assertEquals("Unspecified fields", press(win, "ExecuteButton", null));
		// Selecting all columns leaves the file as the only missing input.
		press(win, "SelectAllButton", null);
		assertEquals("Input file is not specified", press(win, "ExecuteButton", null));
		assertEquals("", rows());
	}

	@Test
	public void exporterWritesTheSelectedColumnsUnderAHeader() throws Exception {
		execute(connection, "insert into " + TABLE
				+ " values (1, 'Alice', 100.50, DATE '2020-01-31'), (2, 'Bob', 200, DATE '2021-02-28')");
		File out = new File(folder.getRoot(), "customer_out.csv");
		Exporter.main(new String[0]);
		Exporter win = frame(Exporter.class);
		type(win, "TableEdit", TABLE);
		press(win, "QueryButton", null);
		edt(() -> named(win, "JList1", JList.class).setSelectedIndices(new int[] { 0, 1 }));
		press(win, "SelectButton", null);
		type(win, "FileEdit", out.getPath());
		assertEquals("Total = 2", press(win, "ExecuteButton", null));
		// trim and dropping \r make the check independent of the line separator and a trailing
		// newline.
		assertEquals("ID,NAME\n1,Alice\n2,Bob", read(out).trim().replace("\r", ""));
	}

	/** Waits until main has shown its window and the window has filled its fields. */
	public static <T extends Frame> T frame(Class<T> type) throws Exception {
		// 400 polls of 50 ms give the window about 20 seconds before the test fails.
		for (int i = 0; i < 400; i++) {
			for (Frame f : Frame.getFrames()) {
				if (type.isInstance(f) && f.isShowing()) {
					JTextComponent url = named(f, "URLEdit", JTextComponent.class);
					// A filled URL field is taken as the sign that the window has finished loading
					// its settings.
					if (url.getText().length() > 0)
						return type.cast(f);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type + " not shown");
	}

	/** The component of that name or the button showing that text; with a null name, any one of the type. */
	public static <T> T named(Container c, String name, Class<T> type) {
		// A JMenu keeps its items in its popup, so they are reached through getMenuComponents
		// rather than getComponents.
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component k : kids) {
			// Depth-first, first match wins: a component of the type matches on its name or, for a
			// button, on its text; with a null name the first of the type is returned.
			if (type.isInstance(k) && (name == null || name.equals(k.getName())
					|| k instanceof AbstractButton && name.equals(((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = named((Container) k, name, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	public static void type(Container c, String name, String text) throws Exception {
		edt(() -> named(c, name, JTextComponent.class).setText(text));
	}

	public static String items(Container c, String name) {
		JList list = named(c, name, JList.class);
		StringBuilder buf = new StringBuilder();
		// The raw model is read element by element and joined with ", " inside brackets, like a
		// List's toString.
		for (int i = 0; i < list.getModel().getSize(); i++)
			buf.append(i > 0 ? ", " : "").append(list.getModel().getElementAt(i));
		return "[" + buf + "]";
	}

	/**
	 * Clicks the button or menu item as a user would and, until its action returns, answers each
	 * message box with OK (returning the messages) and each file chooser with the given file.
	 */
	public static String press(Container c, String name, File choose) throws Exception {
		AbstractButton button = named(c, name, AbstractButton.class);
		// Counted down in finally, so an action that throws still ends the wait below.
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater, not invokeAndWait: a modal dialog opened by the action blocks doClick, and
		// the test thread must stay free to answer it.
		SwingUtilities.invokeLater(() -> {
			try {
				button.doClick();
			} finally {
				done.countDown();
			}
		});
		StringBuilder messages = new StringBuilder();
		// A click that has not returned within 60 seconds fails the test.
		long deadline = System.currentTimeMillis() + 60000;
		while (!done.await(50, TimeUnit.MILLISECONDS)) {
			assertTrue(name + " does not return", System.currentTimeMillis() < deadline);
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				// Only a showing dialog is examined; one holding neither an option pane nor a file
				// chooser is left alone.
				JOptionPane pane = named(w, null, JOptionPane.class);
				JFileChooser chooser = named(w, null, JFileChooser.class);
				if (pane != null) {
					messages.append(messages.length() > 0 ? "\n" : "").append(pane.getMessage());
					// Setting OK as the pane's value answers the message box, which lets the
					// blocked action go on.
					edt(() -> pane.setValue(JOptionPane.OK_OPTION));
				} else if (chooser != null) {
					edt(() -> {
						chooser.setSelectedFile(choose);
						chooser.approveSelection();
					});
				}
			}
		}
		return messages.toString();
	}

	public static void edt(Runnable r) throws Exception {
		// invokeAndWait blocks until r has run on the event thread, so it must not be called from
		// that thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	private static String rows() throws Exception {
		return TestSupport.rows(connection, "select ID, NAME, AMOUNT, BIRTH from " + TABLE + " order by ID");
	}
}
