/*
 * Reads a database table's columns over JDBC, lets the user pick and retype them, and writes the
 * picked ones to an XML schema file, all from one Swing window. The Query button checks the
 * connection fields and opens a connection from the typed driver, URL, user and password. It hands
 * that connection to process, whose DBColumn list becomes fieldList, and displayList shows that
 * list on the nonselected side. The arrow buttons move entries between the backing vectors list4
 * (nonselected) and list1 (selected), and Generate or Save As passes list1 to generateSchema. Load
 * reads an existing schema through ImportUtility and moves every loaded field straight to the
 * selected side. Each widget is built lazily by its getter and cached, and initialize lays them
 * out before initConnections attaches one shared listener for each kind of event.
 */
package com.fs.dev.exim.tool;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.ImportUtility;
import com.fs.dev.exim.TbField;
import com.fs.interfaces.VersionInterface;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

/**
 * The frame keeps three related collections: fieldList holds every column from the last query or
 * load, while list4 and list1 hold the same DBColumn objects split into nonselected and selected,
 * so an edit to one object shows in all three.
 */
public class JMapper extends JFrame implements VersionInterface {
	/**
	 * Set only by main, from the first argument or the working directory, and used by displayList
	 * to propose an output path.
	 */
	private String defaultFolder = "";
	private JPanel ivjJFrameContentPane = null;
	private JPanel ivjJPanel1 = null;
	private JPanel ivjJPanel2 = null;
	private JPanel ivjJPanel4 = null;
	private JLabel ivjStatusEdit = null;
	private JTextField ivjDriverEdit = null;
	private JLabel ivjJLabel1 = null;
	private JLabel ivjJLabel2 = null;
	private JLabel ivjJLabel3 = null;
	private JLabel ivjJLabel4 = null;
	private JLabel ivjJLabel5 = null;
	private JTextField ivjPasswordEdit = null;
	private JButton ivjQueryButton = null;
	private JTextField ivjTableEdit = null;
	private JTextField ivjURLEdit = null;
	private JTextField ivjUserEdit = null;
	/**
	 * Shows list1, the selected fields; it sits in the right-hand scroll pane under the "Field
	 * Selected" label.
	 */
	private JList ivjList1 = null;
	/**
	 * Shows list4, the nonselected fields; it sits in the left-hand scroll pane under the
	 * "Nonselected Field" label.
	 */
	private JList ivjList4 = null;
	/**
	 * A single listener instance serves every registered button and menu item and tells them apart
	 * by event source.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	private JButton ivjFieldSelectAllButton = null;
	private JButton ivjFieldSelectButton = null;
	private JButton ivjFieldUnselectAllButton = null;
	private JButton ivjFieldUnselectButton = null;
	private JButton ivjGenerateButton = null;
	private JLabel ivjJLabel13 = null;
	private JLabel ivjJLabel7 = null;
	private JLabel ivjJLabel8 = null;
	private JPanel ivjJPanel7 = null;
	private JTextField ivjPathEdit = null;
	/**
	 * Replaced, never merged, by each query or load, and set to null by the New menu action, so
	 * readers such as getDBColumn must allow for null.
	 */
	private Vector fieldList = new Vector();
	private JInputDialog inputDialog = null;
	private JFieldDialog fieldDialog = null;
	private JFieldDialog schemaDialog = null;
	private JDatatypeDialog datatypeDialog = null;
	/**
	 * Backing data of the selected JList; generateButton and saveMapFieldItem write exactly this
	 * vector.
	 */
	private Vector list1 = null;
	/**
	 * Backing data of the nonselected JList; fieldSelectButton relies on its indexes matching the
	 * rows of that JList.
	 */
	private Vector list4 = null;
	private WindowEventHandler windowHandler = new WindowEventHandler();
	private JScrollPane ivjJScrollPane1 = null;
	private JScrollPane ivjJScrollPane2 = null;
	private JMenuItem ivjDefinedSchemaItem = null;
	private JMenuItem ivjDefineFieldItem = null;
	private JMenuItem ivjLoadMapFieldItem = null;
	private JMenu ivjMainMenu = null;
	private JMenuItem ivjSaveMapFieldItem = null;
	private JMenuBar ivjJMapperJMenuBar = null;
	private JMenuItem ivjExitMenuItem = null;
	private JSeparator ivjJSeparator1 = null;
	private JSeparator ivjJSeparator2 = null;
	private JMenuItem ivjAutoMapMenuItem = null;
	private JSeparator ivjJSeparator3 = null;
	private JCheckBoxMenuItem ivjCompileMenuItem = null;
	private JCheckBoxMenuItem ivjDynamicComposeItem = null;
	/**
	 * Installed only on the path field by setupComponents, so a dropped file fills in the output
	 * path.
	 */
	private DragDropHandler dropHandler = new DragDropHandler();
	/**
	 * Attached to both lists so a double click on either side opens the datatype editor.
	 */
	private MouseEventHandler mouseHandler = new MouseEventHandler();
	/**
	 * Limits the Open dialog to directories and .xml files.
	 */
	MapFileFilter mapfilter = new MapFileFilter();
	/**
	 * Directory of the last file opened through Load, reused as the Open dialog's start; the Save
	 * As dialog does not use it.
	 */
	private File curdir = null;
	private JCheckBoxMenuItem ivjPrefixBoxMenuItem = null;
	private JCheckBoxMenuItem ivjNewSchemaBoxItem = null;

	/**
	 * Of the listener methods, only drop does any work; the others accept the default drag
	 * behaviour.
	 */
	class DragDropHandler implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent e) {
		}

		public void dragExit(DropTargetEvent e) {
		}

		public void dragOver(DropTargetDragEvent e) {
		}

		public void drop(DropTargetDropEvent e) {
			Transferable tr = e.getTransferable();
			DataFlavor[] flavors = tr.getTransferDataFlavors();
			// The drop is accepted before the data is read, because reading transfer data from a
			// drop that was not accepted can fail.
			e.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE);
			try {
				// Every flavor is checked, so if more than one is a file list the last one decides
				// the text.
				for (int i = 0; i < flavors.length; i++) {

					if (flavors[i].isFlavorJavaFileListType()) {
						java.util.List list = (java.util.List) tr.getTransferData(flavors[i]);
						// Only the first dropped file is used: dropping a.xml and b.xml sets the
						// field to the full path of a.xml.
						if (list != null && list.size() > 0) {
							// The cast holds because setupComponents puts the only DropTarget on
							// the path JTextField.
							JTextField text = (JTextField) e.getDropTargetContext().getComponent();
							text.setText("" + list.get(0));
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Reported as complete even after an exception, which has already been printed.
			e.dropComplete(true);

		}

		public void dropActionChanged(DropTargetDragEvent e) {
		}
	}

	/**
	 * Identity comparison works because each getter returns the same cached component on every
	 * call; several ifs are evaluated, but one source matches at most one branch.
	 */
	class IvjEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			if (e.getSource() == JMapper.this.getQueryButton())
				connEtoC1(e);
			if (e.getSource() == JMapper.this.getGenerateButton())
				connEtoC3(e);
			if (e.getSource() == JMapper.this.getFieldSelectButton())
				connEtoC7(e);
			if (e.getSource() == JMapper.this.getFieldUnselectButton())
				connEtoC8(e);
			if (e.getSource() == JMapper.this.getFieldSelectAllButton())
				connEtoC9(e);
			if (e.getSource() == JMapper.this.getFieldUnselectAllButton())
				connEtoC10(e);
			if (e.getSource() == JMapper.this.getDefineFieldItem())
				connEtoC15(e);
			if (e.getSource() == JMapper.this.getDefinedSchemaItem())
				connEtoC16(e);
			if (e.getSource() == JMapper.this.getLoadMapFieldItem())
				connEtoC17(e);
			if (e.getSource() == JMapper.this.getSaveMapFieldItem())
				connEtoC18(e);
			if (e.getSource() == JMapper.this.getExitMenuItem())
				connEtoC19(e);
			if (e.getSource() == JMapper.this.getAutoMapMenuItem())
				connEtoC20(e);
		};
	};

	/**
	 * Extends the Swing filter for JFileChooser and also implements java.io.FileFilter, so the
	 * same object could be passed to File.listFiles.
	 */
	class MapFileFilter extends FileFilter implements java.io.FileFilter {
		public boolean accept(File f) {
			// Directories pass so the chooser can still navigate into them.
			if (f.isDirectory())
				return true;
			String s = f.getName();
			int i = s.lastIndexOf('.');
			// The dot must be neither the first nor the last character: "map.xml" gives i=3 and
			// ext "xml" and is accepted, while ".xml" (i=0) and "map." (i at the end) are
			// rejected.
			if ((i > 0) && (i < (s.length() - 1))) {
				String ext = s.substring(i + 1).toLowerCase();
				if (ext.equalsIgnoreCase("xml"))
					return true;
			}
			return false;
		}

		public String getDescription() {
			return "*.xml files";
		}
	}

	/**
	 * Forwards every click; connEtoM1 itself ignores anything but a double click.
	 */
	class MouseEventHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			JMapper.this.connEtoM1(event);
		}
	}

	/**
	 * Opening the window fills the connection fields from global settings, and closing it disposes
	 * the frame.
	 */
	class WindowEventHandler implements WindowListener {
		public void windowActivated(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowClosing(WindowEvent e) {
			if (e.getSource() == JMapper.this)
				connEtoW2(e);
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
			if (e.getSource() == JMapper.this)
				connEtoW1(e);
		}
	};

	/**
	 * A TbField that also records whether the column is part of the table's primary key, as set by
	 * process.
	 */
	public class DBColumn extends TbField {
		private boolean keyField = false;

		public DBColumn() {
		}

		public DBColumn(String columnName, int columnType) {
			setFieldName(columnName);
			setFieldType(columnType);
		}

		public boolean isKeyField() {
			return keyField;
		}

		public void setKeyField(boolean keyField) {
			this.keyField = keyField;
		}

		/**
		 * This is the text the JLists display: a column ID with sequence 2 shows as "ID(2)", and
		 * with sequence 0 or less just "ID".
		 */
		public String toString() {
			return getFieldName() + (getSeqno() > 0 ? "(" + getSeqno() + ")" : "");
		}
	}

	/**
	 * Both constructors run initialize, so a frame is fully laid out and wired before it is
	 * returned.
	 */
	public JMapper() {
		super();
		initialize();
	}

	public JMapper(String title) {
		super(title);
		initialize();
	}

	static void getBuilderData() {
	}

	/**
	 * Turns a java.sql.Types code into the type name shown in the datatype dialog; codes not
	 * listed fall to "String". The round trip through parseDatatype is not always an identity:
	 * SMALLINT becomes "Integer" and comes back as INTEGER, and LONGVARCHAR becomes "Bytes", which
	 * parseDatatype does not list, so it comes back as VARCHAR.
	 */
	public static String getColumnType(int type) {
		switch (type) {
		case java.sql.Types.LONGNVARCHAR:
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.LONGVARCHAR:
			return "Bytes";
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
			return "String";
		case java.sql.Types.BIT:
			return "Boolean";
		case java.sql.Types.TINYINT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
			return "Integer";
		case java.sql.Types.BIGINT:
			return "Long";
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return "String";
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return "BigDecimal";
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			return "Float";
		case java.sql.Types.DOUBLE:
			return "Double";
		case java.sql.Types.DATE:
			return "Date";
		case java.sql.Types.TIME:
			return "Time";
		case java.sql.Types.TIMESTAMP:
			return "Timestamp";
		case java.sql.Types.BLOB:
			return "Blob";
		case java.sql.Types.CLOB:
		case java.sql.Types.SQLXML:
		case java.sql.Types.NCLOB:
			return "Clob";
		default:
			return "String";
		}
	}

	/**
	 * Entry point when run alone: builds the frame, picks the default output folder, and makes
	 * closing the window end the JVM.
	 */
	public static void main(String[] args) {
		try {
			JMapper aJMapper = new JMapper();
			if (args.length > 0)
				aJMapper.defaultFolder = args[0];
			else {
				// The absolute path of an empty-named File resolves to the current working
				// directory.
				File file = new File("");
				aJMapper.defaultFolder = file.getAbsolutePath();
			}

			aJMapper.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// This listener is in addition to the frame's own DISPOSE_ON_CLOSE and
					// WindowEventHandler, and it ends the whole process.
					System.exit(0);
				}
			});
			java.awt.Insets insets = aJMapper.getInsets();
			// Grows the frame by its border insets on top of the 514x540 size set in initialize.
			aJMapper.setSize(aJMapper.getWidth() + insets.left + insets.right,
					aJMapper.getHeight() + insets.top + insets.bottom);
			aJMapper.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Reads a datatype name from the dialog case-insensitively and returns its java.sql.Types
	 * code; null and unknown names give VARCHAR. For example "DateTime" gives TIMESTAMP, "int" and
	 * "Integer" both give INTEGER, and "text" gives BLOB.
	 */
	public static int parseDatatype(String fieldType) {
		if (fieldType == null)
			return java.sql.Types.VARCHAR;
		if (fieldType.equalsIgnoreCase("string"))
			return java.sql.Types.VARCHAR;
		if (fieldType.equalsIgnoreCase("int"))
			return java.sql.Types.INTEGER;
		if (fieldType.equalsIgnoreCase("integer"))
			return java.sql.Types.INTEGER;
		if (fieldType.equalsIgnoreCase("double"))
			return java.sql.Types.DOUBLE;
		if (fieldType.equalsIgnoreCase("decimal"))
			return java.sql.Types.DECIMAL;
		if (fieldType.equalsIgnoreCase("bigdecimal"))
			return java.sql.Types.DECIMAL;
		if (fieldType.equalsIgnoreCase("date"))
			return java.sql.Types.DATE;
		if (fieldType.equalsIgnoreCase("time"))
			return java.sql.Types.TIME;
		if (fieldType.equalsIgnoreCase("datetime"))
			return java.sql.Types.TIMESTAMP;
		if (fieldType.equalsIgnoreCase("timestamp"))
			return java.sql.Types.TIMESTAMP;
		if (fieldType.equalsIgnoreCase("text"))
			return java.sql.Types.BLOB;
		if (fieldType.equalsIgnoreCase("blob"))
			return java.sql.Types.BLOB;
		if (fieldType.equalsIgnoreCase("float"))
			return java.sql.Types.FLOAT;
		if (fieldType.equalsIgnoreCase("long"))
			return java.sql.Types.BIGINT;
		if (fieldType.equalsIgnoreCase("clob"))
			return java.sql.Types.CLOB;
		if (fieldType.equalsIgnoreCase("boolean"))
			return java.sql.Types.BIT;

		return java.sql.Types.VARCHAR;
	}

	/**
	 * Restores the black colour that errorStatus changed; other code that only calls setText on
	 * the status label leaves the colour as it was.
	 */
	void clearStatus() {
		getStatusEdit().setForeground(java.awt.SystemColor.black);
		getStatusEdit().setText("");
	}

	/**
	 * Like the other connEtoC methods, this runs one handler and catches any Throwable, so a
	 * failing action prints a stack trace instead of escaping into the Swing event thread.
	 */
	void connEtoC11(ActionEvent arg1) {
		try {
			this.selectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	void connEtoC12(ActionEvent arg1) {
		try {
			this.unselectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Like the other component getters, this builds the item on its first call and caches it in
	 * its field, so later calls return the same object; this item starts checked.
	 */
	JCheckBoxMenuItem getCompileMenuItem() {
		if (ivjCompileMenuItem == null) {
			try {
				ivjCompileMenuItem = new javax.swing.JCheckBoxMenuItem();
				ivjCompileMenuItem.setName("CompileMenuItem");
				ivjCompileMenuItem.setSelected(true);
				ivjCompileMenuItem.setText("Auto Compile");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjCompileMenuItem;
	}

	/**
	 * Searches fieldList from the start for an exact, case-sensitive name match and returns the
	 * first one. It returns null when the name is null, when fieldList is null after New, or when
	 * nothing matches, and it skips null entries.
	 */
	DBColumn getDBColumn(String colname) {
		if (colname == null)
			return null;
		Vector flist = getFieldsList();
		if (flist == null)
			return null;
		int isz = flist.size();
		for (int i = 0; i < isz; i++) {
			DBColumn dbc = (DBColumn) flist.elementAt(i);
			if (dbc != null) {
				if (dbc.getFieldName().equals(colname)) {
					return dbc;
				}
			}
		}
		return null;
	}

	JCheckBoxMenuItem getDynamicComposeItem() {
		if (ivjDynamicComposeItem == null) {
			try {
				ivjDynamicComposeItem = new javax.swing.JCheckBoxMenuItem();
				ivjDynamicComposeItem.setName("DynamicComposeItem");
				ivjDynamicComposeItem.setText("Dynamic Compose");
				ivjDynamicComposeItem.setSelected(true);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDynamicComposeItem;
	}

	/**
	 * One shared dialog is created on first use and reused afterwards.
	 */
	JFieldDialog getFieldDialog() {
		if (fieldDialog == null)
			fieldDialog = new JFieldDialog(this);
		return fieldDialog;
	}

	/**
	 * The title and label are set once, when the dialog is first created.
	 */
	JInputDialog getInputDialog() {
		if (inputDialog == null) {
			inputDialog = new JInputDialog(this);
			inputDialog.setTitle("Input Function Name");
			inputDialog.setLabel("Function Name");
		}
		return inputDialog;
	}

	JSeparator getJSeparator2() {
		if (ivjJSeparator2 == null) {
			try {
				ivjJSeparator2 = new javax.swing.JSeparator();
				ivjJSeparator2.setName("JSeparator2");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJSeparator2;
	}

	JCheckBoxMenuItem getNewSchemaBoxItem() {
		if (ivjNewSchemaBoxItem == null) {
			try {
				ivjNewSchemaBoxItem = new javax.swing.JCheckBoxMenuItem();
				ivjNewSchemaBoxItem.setName("NewSchemaBoxItem");
				ivjNewSchemaBoxItem.setSelected(false);
				ivjNewSchemaBoxItem.setText("Using New Schema");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNewSchemaBoxItem;
	}

	JCheckBoxMenuItem getPrefixBoxMenuItem() {
		if (ivjPrefixBoxMenuItem == null) {
			try {
				ivjPrefixBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
				ivjPrefixBoxMenuItem.setName("PrefixBoxMenuItem");
				ivjPrefixBoxMenuItem.setSelected(true);
				ivjPrefixBoxMenuItem.setText("Usage Prefix");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjPrefixBoxMenuItem;
	}

	/**
	 * A separate JFieldDialog instance from getFieldDialog, so the two keep their own contents and
	 * titles.
	 */
	JFieldDialog getSchemaDialog() {
		if (schemaDialog == null) {
			schemaDialog = new JFieldDialog(this);
			schemaDialog.setTitle("Defined Schema");
		}
		return schemaDialog;
	}

	/**
	 * Runs the Query button action; any Throwable it raises goes to handleException.
	 */
	private void connEtoC1(ActionEvent arg1) {
		try {
			this.queryButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC10(ActionEvent arg1) {
		try {
			this.fieldUnselectAllButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC15(ActionEvent arg1) {
		try {
			this.defineFieldItem_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC16(ActionEvent arg1) {
		try {
			this.definedSchemaItem_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC17(ActionEvent arg1) {
		try {
			this.loadMapFieldItem_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC18(ActionEvent arg1) {
		try {
			this.saveMapFieldItem_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC19(ActionEvent arg1) {
		try {
			this.exitMenuItem_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC20(ActionEvent arg1) {
		try {
			this.autoMapMenuItem_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC3(ActionEvent arg1) {
		try {
			this.generateButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC7(ActionEvent arg1) {
		try {
			this.fieldSelectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC8(ActionEvent arg1) {
		try {
			this.fieldUnselectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC9(ActionEvent arg1) {
		try {
			this.fieldSelectAllButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * On double click, lets the user change the datatype and sequence of the
	 * selected column.
	 */
	private void connEtoM1(java.awt.event.MouseEvent event) {
		// Single clicks only select; a click count above one marks a double click.
		if (event.getClickCount() > 1) {
			// The cast holds because mouseHandler is attached only to the two JLists; on the
			// nonselected list, which allows several selections, getSelectedValue returns the
			// first selected row.
			JList list = (JList) event.getSource();
			DBColumn dbc = (DBColumn) list.getSelectedValue();
			if (dbc != null) {
				String colname = dbc.getFieldName();
				JDatatypeDialog dialog = getDatatypeDialog();
				dialog.getFieldLabel().setText(dbc.getFieldName());
				// The dialog is given the type name rather than the numeric code, using
				// getColumnType.
				String colstr = getColumnType(dbc.getFieldType());
				System.out.println(colname + " = " + colstr + " (" + dbc.getFieldType() + ")");
				dialog.setDatatype(colstr);
				dialog.setSequence("");
				// The sequence box stays blank unless the column already has a positive sequence.
				if (dbc.getSeqno() > 0)
					dialog.setSequence("" + dbc.getSeqno());
				// The same cached dialog is returned here as the one filled in above.
				int reply = getDatatypeDialog().showDialog();
				// Edits are applied only when showDialog returns 3; any other reply leaves the
				// column unchanged.
				if (reply == 3) {
					int seqno = dialog.getSequence();
					colstr = dialog.getDatatype();
					int coltype = parseDatatype(colstr);
					System.out.println(colname + " = " + colstr + " (" + coltype + ") was changed");
					// The chosen name is stored as a java.sql.Types code, so choosing "datetime"
					// stores TIMESTAMP and later displays as "Timestamp".
					dbc.setFieldType(coltype);
					// A sequence of zero or less is ignored, so an existing positive sequence
					// cannot be reset to zero from this dialog.
					if (seqno > 0)
						dbc.setSeqno(seqno);
				}
			}
		}
	}

	/**
	 * Fills the connection and path fields from the global variables USER, PASSWORD, URL, DRIVER
	 * and PROJECT_PATH when the window opens. A missing (null) value leaves its field as it is. A
	 * value that is not a String stops the method at its cast, so the fields after it stay
	 * unfilled.
	 */
	private void connEtoW1(WindowEvent arg1) {
		try {
			String user = (String) GlobalVariable.getVariable("USER");
			String password = (String) GlobalVariable.getVariable("PASSWORD");
			String url = (String) GlobalVariable.getVariable("URL");
			String driver = (String) GlobalVariable.getVariable("DRIVER");
			if (user != null) {
				getUserEdit().setText(user);
			}
			if (password != null) {
				getPasswordEdit().setText(password);
			}
			if (url != null) {
				getURLEdit().setText(url);
			}
			if (driver != null) {
				getDriverEdit().setText(driver);
			}
			String path = (String) GlobalVariable.getVariable("PROJECT_PATH");
			if (path != null) {
				getPathEdit().setText(path);
			}
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoW2(WindowEvent arg1) {
		try {
			this.dispose();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Shows the message in red; the colour stays red until clearStatus runs.
	 */
	private void errorStatus(String msg) {
		getStatusEdit().setForeground(java.awt.SystemColor.red);
		getStatusEdit().setText(msg);
	}

	/**
	 * Return the AutoMapMenuItem property value.
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getAutoMapMenuItem() {
		if (ivjAutoMapMenuItem == null) {
			try {
				ivjAutoMapMenuItem = new javax.swing.JMenuItem();
				ivjAutoMapMenuItem.setName("AutoMapMenuItem");
				ivjAutoMapMenuItem.setText("Auto Map");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAutoMapMenuItem;
	}

	/**
	 * Created once and reused by every double click, so it keeps its last state between uses.
	 */
	private JDatatypeDialog getDatatypeDialog() {
		if (datatypeDialog == null)
			datatypeDialog = new JDatatypeDialog(this);
		return datatypeDialog;
	}

	/**
	 * Return the DefinedSchemaItem property value.
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getDefinedSchemaItem() {
		if (ivjDefinedSchemaItem == null) {
			try {
				ivjDefinedSchemaItem = new javax.swing.JMenuItem();
				ivjDefinedSchemaItem.setName("DefinedSchemaItem");
				ivjDefinedSchemaItem.setText("Defined Schema");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDefinedSchemaItem;
	}

	/**
	 * Return the DefineFieldItem property value.
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getDefineFieldItem() {
		if (ivjDefineFieldItem == null) {
			try {
				ivjDefineFieldItem = new javax.swing.JMenuItem();
				ivjDefineFieldItem.setName("DefineFieldItem");
				ivjDefineFieldItem.setText("New");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDefineFieldItem;
	}

	/**
	 * Holds the JDBC driver class name that getConnection loads with Class.forName.
	 */
	private JTextField getDriverEdit() {
		if (ivjDriverEdit == null) {
			try {
				ivjDriverEdit = new JTextField();
				ivjDriverEdit.setName("DriverEdit");
				ivjDriverEdit.setBounds(75, 65, 300, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDriverEdit;
	}

	/**
	 * Return the ExitMenuItem property value.
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getExitMenuItem() {
		if (ivjExitMenuItem == null) {
			try {
				ivjExitMenuItem = new javax.swing.JMenuItem();
				ivjExitMenuItem.setName("ExitMenuItem");
				ivjExitMenuItem.setText("Exit");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjExitMenuItem;
	}

	private JButton getFieldSelectAllButton() {
		if (ivjFieldSelectAllButton == null) {
			try {
				ivjFieldSelectAllButton = new JButton();
				ivjFieldSelectAllButton.setName("FieldSelectAllButton");
				ivjFieldSelectAllButton.setText(">>");
				ivjFieldSelectAllButton.setBounds(217, 145, 50, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFieldSelectAllButton;
	}

	private JButton getFieldSelectButton() {
		if (ivjFieldSelectButton == null) {
			try {
				ivjFieldSelectButton = new JButton();
				ivjFieldSelectButton.setName("FieldSelectButton");
				ivjFieldSelectButton.setText(">");
				ivjFieldSelectButton.setBounds(217, 55, 50, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFieldSelectButton;
	}

	/**
	 * Returns the live fieldList vector itself, which can be null after New.
	 */
	private Vector getFieldsList() {
		return fieldList;
	}

	private JButton getFieldUnselectAllButton() {
		if (ivjFieldUnselectAllButton == null) {
			try {
				ivjFieldUnselectAllButton = new JButton();
				ivjFieldUnselectAllButton.setName("FieldUnselectAllButton");
				ivjFieldUnselectAllButton.setText("<<");
				ivjFieldUnselectAllButton.setBounds(217, 190, 50, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFieldUnselectAllButton;
	}

	private JButton getFieldUnselectButton() {
		if (ivjFieldUnselectButton == null) {
			try {
				ivjFieldUnselectButton = new JButton();
				ivjFieldUnselectButton.setName("FieldUnselectButton");
				ivjFieldUnselectButton.setText("<");
				ivjFieldUnselectButton.setBounds(217, 100, 50, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFieldUnselectButton;
	}

	private JButton getGenerateButton() {
		if (ivjGenerateButton == null) {
			try {
				ivjGenerateButton = new JButton();
				ivjGenerateButton.setName("GenerateButton");
				ivjGenerateButton.setText("Generate");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGenerateButton;
	}

	/**
	 * Return the JFrameContentPane property value.
	 * 
	 * @return JPanel
	 */
	private JPanel getJFrameContentPane() {
		if (ivjJFrameContentPane == null) {
			try {
				ivjJFrameContentPane = new JPanel();
				ivjJFrameContentPane.setName("JFrameContentPane");
				// With a null layout, every child must have been given explicit bounds, as each
				// child getter does.
				ivjJFrameContentPane.setLayout(null);
				// Calling getJFrameContentPane again here does not recurse, because the field was
				// already assigned above.
				getJFrameContentPane().add(getJPanel1(), getJPanel1().getName());
				getJFrameContentPane().add(getJPanel2(), getJPanel2().getName());
				getJFrameContentPane().add(getJPanel4(), getJPanel4().getName());
				getJFrameContentPane().add(getStatusEdit(), getStatusEdit().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJFrameContentPane;
	}

	private JLabel getJLabel1() {
		if (ivjJLabel1 == null) {
			try {
				ivjJLabel1 = new JLabel();
				ivjJLabel1.setName("JLabel1");
				ivjJLabel1.setText("User");
				ivjJLabel1.setBounds(10, 10, 45, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel1;
	}

	private JLabel getJLabel13() {
		if (ivjJLabel13 == null) {
			try {
				ivjJLabel13 = new JLabel();
				ivjJLabel13.setName("JLabel13");
				ivjJLabel13.setText(" File Name   ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel13;
	}

	private JLabel getJLabel2() {
		if (ivjJLabel2 == null) {
			try {
				ivjJLabel2 = new JLabel();
				ivjJLabel2.setName("JLabel2");
				ivjJLabel2.setText("Password");
				ivjJLabel2.setBounds(190, 10, 64, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel2;
	}

	private JLabel getJLabel3() {
		if (ivjJLabel3 == null) {
			try {
				ivjJLabel3 = new JLabel();
				ivjJLabel3.setName("JLabel3");
				ivjJLabel3.setText("URL");
				ivjJLabel3.setBounds(10, 40, 45, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel3;
	}

	private JLabel getJLabel4() {
		if (ivjJLabel4 == null) {
			try {
				ivjJLabel4 = new JLabel();
				ivjJLabel4.setName("JLabel4");
				ivjJLabel4.setText("Driver");
				ivjJLabel4.setBounds(10, 70, 45, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel4;
	}

	private JLabel getJLabel5() {
		if (ivjJLabel5 == null) {
			try {
				ivjJLabel5 = new JLabel();
				ivjJLabel5.setName("JLabel5");
				ivjJLabel5.setText("Table");
				ivjJLabel5.setBounds(10, 100, 45, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel5;
	}

	private JLabel getJLabel7() {
		if (ivjJLabel7 == null) {
			try {
				ivjJLabel7 = new JLabel();
				ivjJLabel7.setName("JLabel7");
				ivjJLabel7.setText("Nonselected Field");
				ivjJLabel7.setBounds(5, 7, 124, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel7;
	}

	private JLabel getJLabel8() {
		if (ivjJLabel8 == null) {
			try {
				ivjJLabel8 = new JLabel();
				ivjJLabel8.setName("JLabel8");
				ivjJLabel8.setText("Field Selected");
				ivjJLabel8.setBounds(280, 8, 110, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel8;
	}

	/**
	 * Return the JMapperJMenuBar property value.
	 * 
	 * @return JMenuBar
	 */
	private JMenuBar getJMapperJMenuBar() {
		if (ivjJMapperJMenuBar == null) {
			try {
				ivjJMapperJMenuBar = new javax.swing.JMenuBar();
				ivjJMapperJMenuBar.setName("JMapperJMenuBar");
				ivjJMapperJMenuBar.add(getMainMenu());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJMapperJMenuBar;
	}

	/**
	 * Connection panel: user, password, URL, driver and table fields with the Query button, all
	 * placed at fixed coordinates.
	 */
	private JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new JPanel();
				ivjJPanel1.setName("JPanel1");
				ivjJPanel1.setLayout(null);
				ivjJPanel1.setBounds(2, 1, 780, 137);
				getJPanel1().add(getJLabel1(), getJLabel1().getName());
				getJPanel1().add(getUserEdit(), getUserEdit().getName());
				getJPanel1().add(getJLabel2(), getJLabel2().getName());
				getJPanel1().add(getPasswordEdit(), getPasswordEdit().getName());
				getJPanel1().add(getJLabel3(), getJLabel3().getName());
				getJPanel1().add(getURLEdit(), getURLEdit().getName());
				getJPanel1().add(getJLabel4(), getJLabel4().getName());
				getJPanel1().add(getDriverEdit(), getDriverEdit().getName());
				getJPanel1().add(getJLabel5(), getJLabel5().getName());
				getJPanel1().add(getTableEdit(), getTableEdit().getName());
				getJPanel1().add(getQueryButton(), getQueryButton().getName());
				getJPanel1().setBorder(new javax.swing.border.EtchedBorder(1));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}

	/**
	 * Field-picking panel: the nonselected list on the left, the selected list on the right, and
	 * the four move buttons between them.
	 */
	private JPanel getJPanel2() {
		if (ivjJPanel2 == null) {
			try {
				ivjJPanel2 = new JPanel();
				ivjJPanel2.setName("JPanel2");
				ivjJPanel2.setLayout(null);
				ivjJPanel2.setBounds(2, 138, 780, 280);
				getJPanel2().add(getJLabel7(), getJLabel7().getName());
				getJPanel2().add(getJLabel8(), getJLabel8().getName());
				getJPanel2().add(getFieldSelectButton(), getFieldSelectButton().getName());
				getJPanel2().add(getFieldUnselectButton(), getFieldUnselectButton().getName());
				getJPanel2().add(getFieldSelectAllButton(), getFieldSelectAllButton().getName());
				getJPanel2().add(getFieldUnselectAllButton(), getFieldUnselectAllButton().getName());
				getJPanel2().add(getJScrollPane1(), getJScrollPane1().getName());
				getJPanel2().add(getJScrollPane2(), getJScrollPane2().getName());
				getJPanel2().setBorder(new javax.swing.border.EtchedBorder(1));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel2;
	}

	/**
	 * Bottom strip holding the file-name label, the path field and the Generate button, which
	 * JPanel7 places with a BorderLayout.
	 */
	private JPanel getJPanel4() {
		if (ivjJPanel4 == null) {
			try {
				ivjJPanel4 = new JPanel();
				ivjJPanel4.setName("JPanel4");
				ivjJPanel4.setLayout(getJPanel4BorderLayout());
				ivjJPanel4.setBounds(2, 463, 500, 25);
				getJPanel4().add(getJPanel7(), "Center");
				getJPanel4().setBorder(new javax.swing.border.EtchedBorder(1));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel4;
	}

	/**
	 * Builds a new layout on each call rather than caching one; it is called once, from
	 * getJPanel4.
	 */
	private java.awt.BorderLayout getJPanel4BorderLayout() {
		java.awt.BorderLayout ivjJPanel4BorderLayout = null;
		try {
			ivjJPanel4BorderLayout = new java.awt.BorderLayout();
			ivjJPanel4BorderLayout.setVgap(0);
			ivjJPanel4BorderLayout.setHgap(20);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		return ivjJPanel4BorderLayout;
	}

	private JPanel getJPanel7() {
		if (ivjJPanel7 == null) {
			try {
				ivjJPanel7 = new JPanel();
				ivjJPanel7.setName("JPanel7");
				ivjJPanel7.setLayout(new BorderLayout());
				getJPanel7().add(getJLabel13(), "West");
				getJPanel7().add(getPathEdit(), "Center");
				getJPanel7().add(getGenerateButton(), "East");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel7;
	}

	private JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				ivjJScrollPane1.setViewportView(getList4());
				ivjJScrollPane1.setBounds(5, 28, 198, 235);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}

	private JScrollPane getJScrollPane2() {
		if (ivjJScrollPane2 == null) {
			try {
				ivjJScrollPane2 = new JScrollPane();
				ivjJScrollPane2.setName("JScrollPane2");
				ivjJScrollPane2.setBounds(280, 28, 198, 235);
				getJScrollPane2().setViewportView(getList1());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane2;
	}

	/**
	 * Return the JSeparator1 property value.
	 * 
	 * @return JSeparator
	 */
	private JSeparator getJSeparator1() {
		if (ivjJSeparator1 == null) {
			try {
				ivjJSeparator1 = new javax.swing.JSeparator();
				ivjJSeparator1.setName("JSeparator1");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJSeparator1;
	}

	/**
	 * Return the JSeparator3 property value.
	 * 
	 * @return JSeparator
	 */
	private JSeparator getJSeparator3() {
		if (ivjJSeparator3 == null) {
			try {
				ivjJSeparator3 = new javax.swing.JSeparator();
				ivjJSeparator3.setName("JSeparator3");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJSeparator3;
	}

	private JList getList1() {
		if (ivjList1 == null) {
			try {
				ivjList1 = new JList();
				ivjList1.setName("List1");
				ivjList1.setBounds(0, 0, 140, 235);
				// The selected list allows one selection at a time, while the nonselected list
				// keeps JList's default of several, so many fields can be moved right at once.
				ivjList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				ivjList1.setAutoscrolls(true);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjList1;
	}

	private JList getList4() {
		if (ivjList4 == null) {
			try {
				ivjList4 = new JList();
				ivjList4.setName("List4");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjList4;
	}

	private JMenuItem getLoadMapFieldItem() {
		if (ivjLoadMapFieldItem == null) {
			try {
				ivjLoadMapFieldItem = new javax.swing.JMenuItem();
				ivjLoadMapFieldItem.setName("LoadMapFieldItem");
				ivjLoadMapFieldItem.setText("Load");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjLoadMapFieldItem;
	}

	/**
	 * Return the MainMenu property value.
	 * 
	 * @return JMenu
	 */
	private JMenu getMainMenu() {
		if (ivjMainMenu == null) {
			try {
				ivjMainMenu = new javax.swing.JMenu();
				ivjMainMenu.setName("MainMenu");
				ivjMainMenu.setText("Menu");
				ivjMainMenu.add(getDefineFieldItem());
				ivjMainMenu.add(getJSeparator1());
				ivjMainMenu.add(getLoadMapFieldItem());
				ivjMainMenu.add(getSaveMapFieldItem());
				ivjMainMenu.add(getJSeparator3());
				ivjMainMenu.add(getExitMenuItem());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjMainMenu;
	}

	private JTextField getPasswordEdit() {
		if (ivjPasswordEdit == null) {
			try {
				// Declared as a JTextField so connEtoW1 and getConnection can use setText and
				// getText, while the password stays masked on screen.
				ivjPasswordEdit = new JPasswordField();
				ivjPasswordEdit.setName("PasswordEdit");
				ivjPasswordEdit.setBounds(255, 5, 118, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjPasswordEdit;
	}

	private JTextField getPathEdit() {
		if (ivjPathEdit == null) {
			try {
				ivjPathEdit = new JTextField();
				ivjPathEdit.setName("PathEdit");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjPathEdit;
	}

	private JButton getQueryButton() {
		if (ivjQueryButton == null) {
			try {
				ivjQueryButton = new JButton();
				ivjQueryButton.setName("QueryButton");
				ivjQueryButton.setText("Query");
				ivjQueryButton.setBounds(190, 95, 80, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjQueryButton;
	}

	private JMenuItem getSaveMapFieldItem() {
		if (ivjSaveMapFieldItem == null) {
			try {
				ivjSaveMapFieldItem = new javax.swing.JMenuItem();
				ivjSaveMapFieldItem.setName("SaveMapFieldItem");
				ivjSaveMapFieldItem.setText("Save As");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjSaveMapFieldItem;
	}

	private JLabel getStatusEdit() {
		if (ivjStatusEdit == null) {
			try {
				ivjStatusEdit = new JLabel();
				ivjStatusEdit.setName("StatusEdit");
				ivjStatusEdit.setText("");
				ivjStatusEdit.setBounds(2, 495, 780, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjStatusEdit;
	}

	private JTextField getTableEdit() {
		if (ivjTableEdit == null) {
			try {
				ivjTableEdit = new JTextField();
				ivjTableEdit.setName("TableEdit");
				ivjTableEdit.setBounds(75, 95, 100, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjTableEdit;
	}

	private JTextField getURLEdit() {
		if (ivjURLEdit == null) {
			try {
				ivjURLEdit = new JTextField();
				ivjURLEdit.setName("URLEdit");
				ivjURLEdit.setBounds(75, 35, 300, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjURLEdit;
	}

	private JTextField getUserEdit() {
		if (ivjUserEdit == null) {
			try {
				ivjUserEdit = new JTextField();
				ivjUserEdit.setName("UserEdit");
				ivjUserEdit.setBounds(75, 5, 96, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUserEdit;
	}

	/**
	 * Prints the stack trace and carries on, so a failed step leaves the window partly built
	 * instead of stopping startup.
	 */
	private void handleException(Throwable exception) {
		exception.printStackTrace();
	}

	/**
	 * Registers each listener on its component, calling the getters so that any component not yet
	 * built is created first.
	 */
	private void initConnections() throws java.lang.Exception {
		this.addWindowListener(windowHandler);
		getList1().addMouseListener(mouseHandler);
		getList4().addMouseListener(mouseHandler);
		getQueryButton().addActionListener(ivjEventHandler);
		getGenerateButton().addActionListener(ivjEventHandler);
		getFieldSelectButton().addActionListener(ivjEventHandler);
		getFieldUnselectButton().addActionListener(ivjEventHandler);
		getFieldSelectAllButton().addActionListener(ivjEventHandler);
		getFieldUnselectAllButton().addActionListener(ivjEventHandler);
		getDefineFieldItem().addActionListener(ivjEventHandler);
		getDefinedSchemaItem().addActionListener(ivjEventHandler);
		getLoadMapFieldItem().addActionListener(ivjEventHandler);
		getSaveMapFieldItem().addActionListener(ivjEventHandler);
		getExitMenuItem().addActionListener(ivjEventHandler);
		getAutoMapMenuItem().addActionListener(ivjEventHandler);
	}

	/**
	 * Builds the menu bar, fixed size, content pane and listeners in that order inside one try, so
	 * a failure skips the remaining steps in it.
	 */
	private void initialize() {
		try {
			System.out.println(fetchVersion());
			setName("JMapper");
			setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			setResizable(false);
			setJMenuBar(getJMapperJMenuBar());
			setSize(514, 540);
			setTitle("Generator Utility");
			setContentPane(getJFrameContentPane());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// Placed outside the try, so the drop target is still installed even if an earlier setup
		// step threw.
		setupComponents();
	}

	private void setupComponents() {
		getPathEdit().setDropTarget(new DropTarget(getPathEdit(), dropHandler));
	}

	/**
	 * Rebuilds the nonselected list from the given fields, dropping null entries, and leaves list1
	 * as it is, so fields selected before a new query stay on the selected side.
	 */
	protected void displayList(Vector fields) {
		if (fields == null)
			return;

		StringBuffer kbuf = new StringBuffer();
		{
			if (list4 == null)
				list4 = new Vector();
			// Cleared in place because list4 may be the vector currently shown by the nonselected
			// JList; setListData below refreshes the view.
			list4.removeAllElements();
			int isz = fields.size();
			for (int i = 0; i < isz; i++) {
				DBColumn dbc = (DBColumn) fields.elementAt(i);
				if (dbc != null) {
					list4.addElement(dbc);
					if (dbc.isKeyField()) {
						if (!kbuf.toString().equals(""))
							kbuf.append(",");
						kbuf.append(dbc.getFieldName());
					}
				}
			}
			getList4().setListData(list4);
			getList4().setAutoscrolls(true);
			// A path is proposed only when the field is blank: with defaultFolder "/work" and
			// table "CUSTOMER" it becomes "/work/CUSTOMER.xml", and a path the user has typed is
			// kept.
			if (getPathEdit().getText().trim().equals(""))
				getPathEdit().setText(
						defaultFolder + File.separator + getTableEdit().getText() + ".xml");
			getStatusEdit().setText("");
		}

	}

	/**
	 * Returns the part after the last dot: "com.x.Foo" gives "Foo". A null name gives an empty
	 * string, and a name with no dot, or whose only dot is the first character, is returned
	 * unchanged.
	 */
	protected String extractClass(String className) {
		if (className == null)
			return "";
		int idx = className.lastIndexOf(".");
		if (idx > 0) {
			className = className.substring(idx + 1);
		}
		return className;
	}

	/**
	 * Loads the driver class named in the Driver field, which lets older JDBC drivers register
	 * with DriverManager, then connects with the typed URL, user and password. The caller must
	 * close the returned connection.
	 */
	protected Connection getConnection() throws Exception {
		Class.forName(getDriverEdit().getText());
		Connection conn = DriverManager.getConnection(getURLEdit().getText(), getUserEdit().getText(),
				getPasswordEdit().getText());
		return conn;
	}

	public void autoMapMenuItem_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
	}

	/**
	 * Action for the New menu item: empties both lists and the path field and sets fieldList to
	 * null, so later lookups through getDBColumn return null until the next query or load.
	 */
	public void defineButton_ActionPerformed(ActionEvent actionEvent) {
		fieldList = null;
		list1 = new Vector();
		list4 = new Vector();
		list4.removeAllElements();
		getList1().setListData(list1);
		getList4().setListData(list4);
		getPathEdit().setText("");
	}

	public void definedSchemaItem_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		schemaButton_ActionPerformed(actionEvent);
	}

	public void defineFieldItem_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		defineButton_ActionPerformed(actionEvent);
	}

	/**
	 * Ends the whole JVM after disposing the frame, not just this window.
	 */
	public void exitMenuItem_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		dispose();
		System.exit(0);
	}

	/**
	 * Joins the Class object's string form, such as "class com.fs.dev.exim.tool.JMapper", with a
	 * fixed revision marker; initialize prints it at startup.
	 */
	public String fetchVersion() {
		return JMapper.class + "=$Revision: FS-20120404-170000 $" + "\n";
	}

	/**
	 * Moves every nonselected field to the end of the selected list in its current order. When
	 * list4 is null there is nothing to move and the method returns at once.
	 */
	public void fieldSelectAllButton_ActionPerformed(ActionEvent actionEvent) {
		{
			if (list4 == null)
				return;
			if (list1 == null)
				list1 = new Vector();
			int isz = list4.size();
			for (int i = 0; i < isz; i++) {
				// Appended after any fields already selected, so those keep their place at the
				// top.
				list1.addElement(list4.elementAt(i));
			}
			list4.removeAllElements();
			getList1().setListData(list1);
			getList4().setListData(list4);
		}
	}

	/**
	 * Moves the highlighted nonselected rows to the end of the selected list, then rebuilds list4
	 * from the rows that were not highlighted. For example, with list4 [A,B,C] and B and C
	 * highlighted, list1 gains B and C and list4 becomes [A].
	 */
	public void fieldSelectButton_ActionPerformed(ActionEvent actionEvent) {
		{
			Object[] items = getList4().getSelectedValues();
			if (list1 == null)
				list1 = new Vector();
			for (int i = 0; i < items.length; i++) {
				list1.addElement(items[i]);
			}
			getList1().setListData(list1);
			if (list4 == null)
				return;
			Vector alist = new Vector();
			int isz = list4.size();
			for (int i = 0; i < isz; i++) {
				// Selection is checked by index against list4, which works only while list4 is the
				// exact data the nonselected JList shows.
				if (!getList4().isSelectedIndex(i)) {
					alist.addElement(list4.elementAt(i));
				}
			}
			list4 = alist;
			getList4().setListData(list4);
		}
	}

	public void fieldUnselectAllButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		{
			if (list1 == null)
				return;
			if (list4 == null)
				list4 = new Vector();
			int isz = list1.size();
			for (int i = 0; i < isz; i++) {
				list4.addElement(list1.elementAt(i));
			}
			list1.removeAllElements();
			getList4().setListData(list4);
			getList1().setListData(list1);
		}
	}

	/**
	 * Mirror of fieldSelectButton: the highlighted selected rows go to the end of list4 rather
	 * than back to their old positions, and list1 keeps the rest in order.
	 */
	public void fieldUnselectButton_ActionPerformed(ActionEvent actionEvent) {
		{
			Object[] items = getList1().getSelectedValues();
			if (list4 == null)
				list4 = new Vector();
			for (int i = 0; i < items.length; i++) {
				list4.addElement(items[i]);
			}
			getList4().setListData(list4);
			if (list1 == null)
				return;
			Vector alist = new Vector();
			int isz = list1.size();
			for (int i = 0; i < isz; i++) {
				if (!getList1().isSelectedIndex(i)) {
					alist.addElement(list1.elementAt(i));
				}
			}
			list1 = alist;
			getList1().setListData(list1);
		}
	}

	/**
	 * Writes the selected fields (list1), not the whole fieldList, to the path in the path field.
	 * A blank path makes generateSchema throw, and the message appears in red; an empty selection
	 * only sets "No output generated.".
	 */
	public void generateButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		try {
			if (generateSchema(getPathEdit().getText(), list1)) {
				String msg = "generate " + getPathEdit().getText() + " completed";
				getStatusEdit().setText(msg);
				JOptionPane.showMessageDialog(this, msg, "Message", JOptionPane.INFORMATION_MESSAGE);
			} else
				getStatusEdit().setText("No output generated.");
		} catch (Throwable ex) {
			ex.printStackTrace();
			errorStatus(ex.getMessage());
		}
	}

	/**
	 * Writes every field from the last query or load, whether selected or not.
	 */
	public boolean generateSchema(String schemaFile) throws Exception {
		return generateSchema(schemaFile, getFieldsList());
	}

	/**
	 * Writes each non-null TbField in list order as a field element with its name and the type
	 * text from TbField.parseSQLType. It throws when the path is blank, returns false without
	 * touching any file when the list is null or empty, and replaces any existing file at the
	 * path.
	 */
	public boolean generateSchema(String schemaFile, Vector flist) throws Exception {
		if (schemaFile == null || schemaFile.trim().equals(""))
			throw new Exception("Schema file is not definded");
		if (flist == null || flist.size() <= 0) {
			System.out.println("No schema fields listing");
			return false;
		}
		System.out.println("generating schema file " + schemaFile);

		int index = 0;
		String LF = System.getProperty("line.separator");
		// The file is created only after both checks pass, so a rejected call leaves an existing
		// file untouched.
		FileWriter fout = new FileWriter(schemaFile);
		fout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LF);
		fout.write("<schema>" + LF);

		int isz = flist.size();
		for (int i = 0; i < isz; i++) {
			TbField f = (TbField) flist.elementAt(i);
			if (f == null)
				continue;
			index++;
			// Numbering counts only non-null entries, and a positive stored sequence overrides it.
			// For fields A (0), B (5) and C (0), the output sequences are 1, 5 and 3.
			int seqno = index;
			if (f.getSeqno() > 0)
				seqno = f.getSeqno();
			fout.write("\t<field seqno=\"" + seqno + "\">" + LF);
			// Names are written exactly as stored, with no XML escaping.
			fout.write("\t\t<name>" + f.getFieldName() + "</name>" + LF);
			fout.write("\t\t<type>" + TbField.parseSQLType(f.getFieldType()) + "</type>" + LF);
			fout.write("\t</field>" + LF);
		}

		fout.write("</schema>" + LF);
		fout.close();
		return true;
	}

	/**
	 * Action for the Load menu item: asks for an XML schema file, turns its fields into DBColumns,
	 * and shows them all as selected, with the file's path as the output path.
	 */
	public void loadfileButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		try {
			JFileChooser dialog = new JFileChooser();
			dialog.setDialogTitle("Open");
			dialog.setFileFilter(mapfilter);
			if (curdir != null)
				dialog.setCurrentDirectory(curdir);
			int reply = dialog.showOpenDialog(this);
			// Only an explicit Cancel is checked here; other replies fall through to the null and
			// regular-file checks below.
			if (reply == JFileChooser.CANCEL_OPTION)
				return;
			File filename = dialog.getSelectedFile();
			if (filename == null)
				return;
			if (!filename.isFile())
				return;
			// The directory is remembered before the existence check, so the next Open dialog
			// starts there even if loading stops.
			curdir = filename.getParentFile();
			if (!filename.exists())
				return;

			ImportUtility imu = new ImportUtility();
			imu.readSchema(filename);
			Vector vec = imu.getSchemas();
			// An unreadable file or one with no fields leaves the current lists and fieldList
			// unchanged.
			if (vec == null || vec.size() <= 0)
				return;
			fieldList = new Vector();
			int isz = vec.size();
			for (int i = 0; i < isz; i++) {
				TbField f = (TbField) vec.elementAt(i);
				if (f != null) {
					DBColumn dbc = new DBColumn();
					// Each loaded field gets a new DBColumn through wrap; its key flag stays
					// false, because the file supplies no primary-key information.
					dbc.wrap(f);
					fieldList.addElement(dbc);
				}
			}
			displayList(fieldList);
			// Moves everything just shown as nonselected to the selected side, after any fields
			// already selected there.
			fieldSelectAllButton_ActionPerformed(null);
			// Set after displayList, so this replaces the path displayList may have proposed, and
			// Generate will write back to the loaded file.
			getPathEdit().setText(filename.getAbsolutePath());
		} catch (Throwable ex) {
			ex.printStackTrace();
			errorStatus(ex.getMessage());
		}
	}

	public void loadMapFieldItem_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		loadfileButton_ActionPerformed(actionEvent);
	}

	/**
	 * Collects the table's columns as DBColumns, marking primary-key columns, and returns null
	 * only when the connection is null. The key and column lookups each print and swallow their
	 * own exceptions, so a failing lookup just gives fewer results. Exceptions from the fallback
	 * query, by contrast, reach the caller.
	 */
	public Vector process(Connection connection, String tableName) throws SQLException {
		if (connection == null)
			return null;

		Vector flist = new Vector();
		// Used as a set of primary-key column names: each name is stored as both key and value.
		Hashtable khat = new Hashtable();
		try {
			DatabaseMetaData dmet = connection.getMetaData();
			// Primary keys are looked up in the connection's current catalog, passing an empty
			// string as the schema.
			ResultSet krs = dmet.getPrimaryKeys(connection.getCatalog(), "", tableName);
			while (krs.next()) {
				String colname = krs.getString("COLUMN_NAME");
				khat.put(colname, colname);
			}
			krs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			DatabaseMetaData dmet = connection.getMetaData();
			// Columns are looked up with the same catalog and empty schema, and an empty string as
			// the column pattern.
			ResultSet crs = dmet.getColumns(connection.getCatalog(), "", tableName, "");
			while (crs.next()) {
				String colname = crs.getString("COLUMN_NAME");
				int coltype = crs.getInt("DATA_TYPE");
				DBColumn dbc = new DBColumn(colname, coltype);
				if (khat.get(colname) != null) {
					dbc.setKeyField(true);
				}
				flist.addElement(dbc);
			}
			crs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// fall back to the result set metadata when the catalog lookup found nothing
		if (flist.size() <= 0) {
			// The table text is put straight into the SQL, so it must be a table name the database
			// accepts as it is.
			java.sql.Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery("select * from " + tableName);
			ResultSetMetaData met = rs.getMetaData();
			int colcount = met.getColumnCount();

			for (int i = 1; i <= colcount; i++) {
				String colname = met.getColumnName(i);
				String label = met.getColumnLabel(i);
				// A non-blank label that differs from the column name replaces it, so a column
				// NAME labelled FULLNAME is listed as FULLNAME, and the key check then uses that
				// label.
				if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
					colname = label;
				}
				int coltype = met.getColumnType(i);

				DBColumn dbc = new DBColumn(colname, coltype);
				if (khat.get(colname) != null) {
					dbc.setKeyField(true);
				}
				flist.addElement(dbc);
			}
			rs.close();
			stmt.close();
		}
		if (flist.size() <= 0)
			System.out.println("Cannot extracting out data base schemas " + "...");
		return flist;
	}

	/**
	 * The URL, driver and table must be non-blank, while user and password may be empty. Each
	 * check that fails writes its own status message in the label's current colour and stops the
	 * query.
	 */
	public void queryButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		if (getURLEdit().getText().trim().equals("")) {
			getStatusEdit().setText("URL is undefined");
			return;
		}
		if (getDriverEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Driver is undefined");
			return;
		}
		if (getTableEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Table name is not specified");
			return;
		}
		try {
			Connection connection = getConnection();
			try {
				// fieldList is replaced even when process returns an empty list; only a null
				// result skips the display step.
				fieldList = process(connection, getTableEdit().getText());
			} finally {
				// The connection is closed whether process returns or throws; an exception then
				// reaches the outer catch and shows in red.
				connection.close();
			}
			if (fieldList != null)
				displayList(fieldList);
		} catch (Throwable ex) {
			ex.printStackTrace();
			errorStatus(ex.getMessage());
		}
	}

	/**
	 * Works like Generate but writes the selected fields to a path chosen in a save dialog,
	 * without changing the path field. This dialog has no file filter and no remembered start
	 * directory.
	 */
	public void saveMapFieldItem_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		JFileChooser dialog = new JFileChooser();
		int reply = dialog.showSaveDialog(this);
		if (reply == JFileChooser.CANCEL_OPTION) {
			return;
		}
		File filename = dialog.getSelectedFile();
		if (filename == null)
			return;
		try {
			if (generateSchema(filename.getAbsolutePath(), list1)) {
				String msg = "generate " + filename.getAbsolutePath() + " completed";
				getStatusEdit().setText(msg);
				JOptionPane.showMessageDialog(this, msg, "Message", JOptionPane.INFORMATION_MESSAGE);
			} else
				getStatusEdit().setText("No output generated.");
		} catch (Throwable ex) {
			ex.printStackTrace();
			errorStatus(ex.getMessage());
		}
	}

	public void schemaButton_ActionPerformed(ActionEvent actionEvent) {
	}

	public void selectButton_ActionPerformed(ActionEvent actionEvent) {
	}

	public void unselectButton_ActionPerformed(ActionEvent actionEvent) {
	}
}
