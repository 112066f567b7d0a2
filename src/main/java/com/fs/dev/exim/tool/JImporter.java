/*
 * Builds a Swing window for loading a delimited text file into a database table. The user enters
 * connection settings and a table name, and Query reads that table's columns into the left list
 * (fieldList). The user then moves chosen columns into the editable grid (data, shown through
 * AbstractTableModelHandler) with buttons or by dropping. Execute copies the form settings and the
 * grid rows into an ImportUtility, runs it, and reports the counts. The menu writes the grid rows
 * as an XML schema file and reads them back through ImportExportExpress, tracking the current file
 * and directory. Most components are built on first request by lazy getters and reused afterwards.
 */
package com.fs.dev.exim.tool;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.ImportExportExpress;
import com.fs.dev.exim.ImportUtility;
import com.fs.dev.exim.TbField;
import com.fs.dev.exim.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class JImporter extends JFrame {
	/**
	 * Columns chosen for the import, in grid row order. This same list object is handed to the
	 * table model, so code clears and refills it in place; assigning a new list here would leave
	 * the table showing the old one.
	 */
	private List<JDataField> data = new Vector<JDataField>();
	/**
	 * Built from data when the field is initialised, so getDataModel normally returns this
	 * instance rather than creating one.
	 */
	TableModel dataModel = new AbstractTableModelHandler(data);
	ImageIcon questionIcon = null;
	/**
	 * checkIcon and errorIcon are loaded in initialize; a missing image resource makes the load
	 * throw, the exception is swallowed, and the icon stays null.
	 */
	ImageIcon checkIcon = null;
	ImageIcon errorIcon = null;
	/**
	 * One filter instance is shared by the Open and Save As choosers.
	 */
	XMLFileFilter xmlfilter = new XMLFileFilter();
	/**
	 * Directory of the last file picked through Browse, Open or Save As, so the next chooser
	 * starts there; null lets JFileChooser use its own default.
	 */
	private java.io.File curdir = null;
	/**
	 * File the current mapping was last opened from or saved to. Save writes straight back to it;
	 * New resets it to null, which sends Save through the Save As dialog.
	 */
	private java.io.File curfile = null;

	/**
	 * Implements both the Swing chooser filter and java.io.FileFilter, and one accept(File)
	 * satisfies both interfaces. Directories are always accepted so the chooser can still navigate
	 * into folders.
	 */
	class XMLFileFilter extends FileFilter implements java.io.FileFilter {

		public boolean accept(java.io.File f) {
			if (f.isDirectory()) {
				return true;
			}
			String s = f.getName();
			// The dot must be neither the first nor the last character: "map.XML" gives i=3 and
			// ext "xml" and is accepted, while ".xml" (i=0) and "map." (nothing after the dot) are
			// rejected.
			int i = s.lastIndexOf('.');
			if ((i > 0) && (i < (s.length() - 1))) {
				String ext = s.substring(i + 1).toLowerCase();
				if (ext.equalsIgnoreCase("xml")) {
					return true;
				}
			}
			return false;
		}

		public String getDescription() {
			return "*.xml files";
		}
	}

	/**
	 * Wraps dragged list values so they travel as the Java file-list flavor. The array is copied
	 * into a new ArrayList, so later changes to the caller's array do not reach the transfer.
	 */
	class ListTransferable implements Transferable {
		private DataFlavor[] flavors = { DataFlavor.javaFileListFlavor, };

		private List fList;

		public ListTransferable(Object[] objects) {
			fList = new ArrayList(Arrays.asList(objects));
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return Arrays.asList(flavors).contains(flavor);
		}

		/**
		 * The file-list flavor returns the stored list itself and the string flavor returns the
		 * list's toString; any other flavor throws UnsupportedFlavorException.
		 */
		public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.equals(DataFlavor.javaFileListFlavor))
				return fList;

			else if (flavor.equals(DataFlavor.stringFlavor))
				return fList.toString();

			else
				throw new UnsupportedFlavorException(flavor);
		}
	}

	/**
	 * Drag source for a JList. It snapshots the selection when the drag starts and, after a drop
	 * that succeeded as a move, deletes those same values from fieldList.
	 */
	class DragSourceHandler implements DragSourceListener, DragGestureListener {

		private JList fList;
		private Object[] draggedValues;

		public DragSourceHandler(JList list) {
			fList = list;
		}

		public void dragGestureRecognized(DragGestureEvent event) {
			// Kept in a field so that dragDropEnd can later remove exactly the values that were
			// dragged, even if the selection has changed since.
			draggedValues = fList.getSelectedValues();

			Transferable transferable = new ListTransferable(draggedValues);

			event.startDrag(null, transferable, this);
		}

		public void dragEnter(DragSourceDragEvent event) {
		}

		public void dragOver(DragSourceDragEvent event) {
		}

		public void dragExit(DragSourceEvent event) {
		}

		public void dropActionChanged(DragSourceDragEvent event) {
		}

		public void dragDropEnd(DragSourceDropEvent event) {
			if (event.getDropSuccess()) {
				int action = event.getDropAction();
				// Removal happens only when the drop succeeded, its action was a move, the event
				// source compares equal to JList1, and fieldList exists; any other outcome leaves
				// the list untouched.
				if ((action == DnDConstants.ACTION_MOVE) && (event.getSource() == getJList1()) && (fieldList != null)) {
					for (int i = 0; i < draggedValues.length; i++)
						fieldList.removeElement(draggedValues[i]);

					// Hands the shortened vector to the list again so the list shows the removals.
					getJList1().setListData(fieldList);
				}
			}
		}
	}

	/**
	 * One drop listener instance is shared by several components, and it chooses an action by the
	 * component that received the drop. The drag enter, over and exit callbacks are deliberately
	 * empty, so only the final drop does any work.
	 */
	class DragDropHandler implements DropTargetListener {

		public void dragEnter(DropTargetDragEvent e) {
		}

		public void dragExit(DropTargetEvent e) {
		}

		public void dragOver(DropTargetDragEvent e) {
		}

		public void drop(DropTargetDropEvent e) {
			if (e.getDropTargetContext().getComponent() == getJList2()) {
				// A drop here behaves like the ">" button: it moves the items selected in JList1
				// into the grid.
				selectButton_ActionPerformed(null);
			} else if (e.getDropTargetContext().getComponent() == getJList1()) {
				// A drop here behaves like the "<" button: it moves the grid's selected row back
				// into JList1.
				unselectButton_ActionPerformed(null);
			} else if (e.getDropTargetContext().getComponent() == getFileEdit()) {
				fileDrop(e);
			}

			// The drop is reported complete and successful whichever branch ran, including when no
			// branch matched.
			e.dropComplete(true);
		}

		public void dropActionChanged(DropTargetDragEvent e) {
		}
	}

	/**
	 * Field initialisers run before the constructor body, so this handler already exists when
	 * initialize triggers getFileEdit and getJList1, which register it as their drop target.
	 */
	private DragDropHandler dropHandler = new DragDropHandler();

	/**
	 * A single listener is attached to all seven buttons. It matches the event source against each
	 * button getter and forwards to the matching connEtoC wrapper; only one test can match a given
	 * source.
	 */
	class IvjEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == JImporter.this.getQueryButton())
				connEtoC1(e);
			if (e.getSource() == JImporter.this.getSelectButton())
				connEtoC2(e);
			if (e.getSource() == JImporter.this.getUnselectButton())
				connEtoC3(e);
			if (e.getSource() == JImporter.this.getSelectAllButton())
				connEtoC4(e);
			if (e.getSource() == JImporter.this.getUnselectAllButton())
				connEtoC5(e);
			if (e.getSource() == JImporter.this.getBrowseButton())
				connEtoC6(e);
			if (e.getSource() == JImporter.this.getExecuteButton())
				connEtoC7(e);
		}
	}

	private javax.swing.JButton ivjBrowseButton = null;
	private javax.swing.JTextField ivjDelimitorEdit = null;
	private javax.swing.JTextField ivjDriverEdit = null;
	private javax.swing.JButton ivjExecuteButton = null;
	private javax.swing.JTextField ivjFileEdit = null;
	private javax.swing.JPanel ivjJFrameContentPane = null;
	private javax.swing.JLabel ivjJLabel1 = null;
	private javax.swing.JLabel ivjJLabel2 = null;
	private javax.swing.JLabel ivjJLabel3 = null;
	private javax.swing.JLabel ivjJLabel4 = null;
	private javax.swing.JLabel ivjJLabel5 = null;
	private javax.swing.JLabel ivjJLabel6 = null;
	private javax.swing.JLabel ivjJLabel9 = null;
	private javax.swing.JList ivjJList1 = null;
	private javax.swing.JList ivjJList2 = null;
	private javax.swing.JPanel ivjJPanel1 = null;
	private javax.swing.JPanel ivjJPanel2 = null;
	private javax.swing.JPanel ivjJPanel3 = null;
	private javax.swing.JPanel ivjJPanel4 = null;
	private javax.swing.JScrollPane ivjJScrollPane1 = null;
	private javax.swing.JTextField ivjPasswordEdit = null;
	private javax.swing.JButton ivjQueryButton = null;
	private javax.swing.JButton ivjSelectAllButton = null;
	private javax.swing.JButton ivjSelectButton = null;
	private javax.swing.JCheckBox ivjSkipError = null;
	private javax.swing.JLabel ivjStatusEdit = null;
	private javax.swing.JTextField ivjTableEdit = null;
	private javax.swing.JButton ivjUnselectAllButton = null;
	private javax.swing.JButton ivjUnselectButton = null;
	private javax.swing.JTextField ivjURLEdit = null;
	private javax.swing.JTextField ivjUserEdit = null;
	/**
	 * Registered on each button by initConnections.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	/**
	 * Columns returned by the last Query that have not been moved into the grid; it backs JList1.
	 * clearingFields creates it empty, and each successful Query replaces it with a new vector.
	 */
	private Vector<JDataField> fieldList = null;
	private javax.swing.JCheckBox ivjUnicodeBox = null;
	private JTextField ivjEncodingEdit = null;
	private JLabel ivjJLabel10 = null;
	private JCheckBox ivjTabCheckBox = null;
	private JLabel ivjJLabel11 = null;
	private JTextField ivjSkipEdit = null;
	private JPanel jTablePanel = null;
	private JPanel jPanelHeader = null;
	private JPanel jPanelWork = null;
	private JPanel jPanelFooter = null;
	private JPanel jPanelTextArea = null;
	private JLabel jLabelTextArea = null;
	private JScrollPane jPostTextScrollPane = null;
	private JTextArea PostTextArea = null;
	private JPanel JListPanel1 = null;
	private JPanel JListButtonPanel = null;
	private JPanel JTableEntryPanel = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JMenuBar MainMenuBar = null;
	private JMenu MainMenu = null;
	private JMenuItem ExitMenuItem = null;
	private JMenuItem SaveMenuItem = null;
	private JMenuItem SaveAsMenuItem = null;
	private JMenuItem OpenMenuItem = null;
	private JMenuItem NewMenuItem = null;

	/**
	 * Both constructors do all their building and wiring through initialize.
	 */
	public JImporter() {
		super();
		initialize();
	}

	public JImporter(String title) {
		super(title);
		initialize();
	}

	/**
	 * Lets the user pick the input text file. The chooser opens in curdir, and the chosen file's
	 * absolute path goes into the file field while its parent becomes the new curdir.
	 */
	public void browseButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		try {
			JFileChooser dialog = new JFileChooser();
			if (curdir != null) {
				dialog.setCurrentDirectory(curdir);
			}

			int reply = dialog.showOpenDialog(this);
			// Only Cancel returns early; an error reply falls through to getSelectedFile, and the
			// null check below then leaves the field unchanged.
			if (reply == JFileChooser.CANCEL_OPTION)
				return;

			File filename = dialog.getSelectedFile();
			if (filename != null) {
				curdir = filename.getParentFile();
				getFileEdit().setText(filename.getAbsolutePath());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		} catch (Throwable ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Each connEtoC wrapper runs one button handler and catches every Throwable, printing it
	 * through handleException so that no exception leaves the listener.
	 */
	private void connEtoC1(java.awt.event.ActionEvent arg1) {
		try {
			this.queryButton_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC2(java.awt.event.ActionEvent arg1) {
		try {
			this.selectButton_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC3(java.awt.event.ActionEvent arg1) {
		try {
			this.unselectButton_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC4(java.awt.event.ActionEvent arg1) {
		try {
			this.selectAllButton_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC5(java.awt.event.ActionEvent arg1) {
		try {
			this.unselectAllButton_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC6(java.awt.event.ActionEvent arg1) {
		try {
			this.browseButton_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC7(java.awt.event.ActionEvent arg1) {
		try {
			this.executeButton_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Checks the form, builds an ImportUtility from every setting field plus the grid rows, runs
	 * it, and shows total, success and error counts in the status label and in a dialog.
	 */
	public void executeButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		getStatusEdit().setText("");
		System.out.println("execute ...");

		// An empty grid is rejected with "Unspecified fields" before anything else is checked.
		if ((data != null) && (data.size() > 0)) {

			// A delimiter is required unless TAB is ticked; because the text is trimmed, a
			// delimiter of only spaces counts as missing.
			if (getDelimitorEdit().getText().trim().equals("") && !getTabCheckBox().isSelected()) {
				getStatusEdit().setText("Delimiter is not specified");
				JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (getFileEdit().getText().trim().equals("")) {
				getStatusEdit().setText("Input file is not specified");
				JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
				return;
			}

			try {
				ImportUtility imp = new ImportUtility();
				String delim = getDelimitorEdit().getText();
				// The tab is appended to whatever was typed: "," with TAB ticked becomes ",\t",
				// and an empty field with TAB ticked becomes "\t".
				if (getTabCheckBox().isSelected()) {
					delim += "\t";
				}
				imp.setDelimeter(delim);
				imp.setDriver(getDriverEdit().getText());
				imp.setFileName(getFileEdit().getText());
				imp.setUser(getUserEdit().getText());
				imp.setPassword(getPasswordEdit().getText());
				imp.setURL(getURLEdit().getText());
				imp.setTable(getTableEdit().getText());
				// The checkbox is inverted on the way in: ticking Skip Error turns error
				// verification off.
				imp.setVerifyError(!getSkipError().isSelected());
				imp.setToUnicode(getUnicodeBox().isSelected());
				imp.setEncoding(getEncodingEdit().getText());
				// Skip is passed on only when the field is non-blank and parses as an int. The
				// untrimmed text is parsed, so " 2" or "2a" fails, the exception is swallowed, and
				// setSkip is never called.
				if (!getSkipEdit().getText().trim().equals("")) {
					try {
						imp.setSkip(Integer.parseInt(getSkipEdit().getText()));
					} catch (Exception exc) {
					}
				}
				// Fields are added in grid order, and null entries are left out.
				for (JDataField dbc : data) {
					if (dbc != null) {
						imp.addField(dbc);
					}
				}

				imp.execute();
				// success !
				getStatusEdit().setText("Total = " + imp.getTotal() + ", Success = " + imp.getCounter() + ", Error = " + (imp.getTotal() - imp.getCounter()));
				JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Message", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception ex) {
				ex.printStackTrace();
				getStatusEdit().setText(ex.getMessage());
				JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
			} catch (Throwable ex) {
				ex.printStackTrace();
				getStatusEdit().setText(ex.getMessage());
				JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		} else {
			getStatusEdit().setText("Unspecified fields");
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Puts the first file of a dropped file list into the input file field.
	 */
	private void fileDrop(DropTargetDropEvent e) {
		Transferable tr = e.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		// The drop must be accepted before getTransferData may be called on a DropTargetDropEvent.
		e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

		try {
			// Every offered flavor is checked, and each file-list flavor sets the field from
			// element 0, so only the first dropped file is used. A file's string form is its path,
			// so "" + list.get(0) gives that path. Failures are only printed.
			for (int i = 0; i < flavors.length; i++) {
				// If a list is dropped
				if (flavors[i].isFlavorJavaFileListType()) {

					// Gets a list of files from a drop
					List list = (List) tr.getTransferData(flavors[i]);
					if ((list != null) && (list.size() > 0)) {
						// Process the data
						getFileEdit().setText("" + list.get(0));
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Return the BrowseButton property value.
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getBrowseButton() {
		// Lazy getter: the first call creates and configures the component, and later calls return
		// the same instance. The other getters follow the same pattern.
		if (ivjBrowseButton == null) {
			try {
				ivjBrowseButton = new javax.swing.JButton();
				ivjBrowseButton.setName("BrowseButton");
				ivjBrowseButton.setText("Browse");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjBrowseButton;
	}

	/**
	 * Loads the driver class named in the Driver field, which registers it with DriverManager,
	 * then connects with the URL, user and password fields. The caller owns the connection and
	 * must close it.
	 */
	protected Connection getConnection() throws Exception {
		Class.forName(getDriverEdit().getText());
		Connection conn = DriverManager.getConnection(getURLEdit().getText(), getUserEdit().getText(), getPasswordEdit().getText());
		return conn;
	}

	/**
	 * Return the DelimitorEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getDelimitorEdit() {
		if (ivjDelimitorEdit == null) {
			try {
				ivjDelimitorEdit = new javax.swing.JTextField();
				ivjDelimitorEdit.setName("DelimitorEdit");
				ivjDelimitorEdit.setBounds(new java.awt.Rectangle(85, 65, 40, 23));
				// Comma is the starting delimiter, and clearingFields restores it on every reset.
				ivjDelimitorEdit.setText(",");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjDelimitorEdit;
	}

	/**
	 * Return the DriverEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getDriverEdit() {
		if (ivjDriverEdit == null) {
			try {
				ivjDriverEdit = new javax.swing.JTextField();
				ivjDriverEdit.setName("DriverEdit");
				ivjDriverEdit.setBounds(55, 65, 300, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDriverEdit;
	}

	/**
	 * Return the EncodingEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getEncodingEdit() {
		if (ivjEncodingEdit == null) {
			try {
				ivjEncodingEdit = new javax.swing.JTextField();
				ivjEncodingEdit.setName("EncodingEdit");
				ivjEncodingEdit.setBounds(new java.awt.Rectangle(389, 65, 90, 23));
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjEncodingEdit;
	}

	/**
	 * Return the ExecuteButton property value.
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getExecuteButton() {
		if (ivjExecuteButton == null) {
			try {
				ivjExecuteButton = new javax.swing.JButton();
				ivjExecuteButton.setName("ExecuteButton");
				ivjExecuteButton.setText("Execute");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjExecuteButton;
	}

	/**
	 * Return the FileEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getFileEdit() {
		if (ivjFileEdit == null) {
			try {
				ivjFileEdit = new javax.swing.JTextField();
				ivjFileEdit.setName("FileEdit");
				// Dropping files onto this field goes through dropHandler, which sends them to
				// fileDrop.
				ivjFileEdit.setDropTarget(new DropTarget(ivjFileEdit, dropHandler));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFileEdit;
	}

	/**
	 * Return the JFrameContentPane property value.
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJFrameContentPane() {
		// Header (connection and table settings) in the north, list and grid work area in the
		// centre, file row and status in the south.
		if (ivjJFrameContentPane == null) {
			try {
				ivjJFrameContentPane = new javax.swing.JPanel();
				ivjJFrameContentPane.setName("JFrameContentPane");
				ivjJFrameContentPane.setLayout(new java.awt.BorderLayout());
				ivjJFrameContentPane.add(getJPanelHeader(), "North");
				ivjJFrameContentPane.add(getJPanelWork(), "Center");
				ivjJFrameContentPane.add(getJPanelFooter(), "South");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjJFrameContentPane;
	}

	/**
	 * Return the JLabel1 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel1() {
		if (ivjJLabel1 == null) {
			try {
				ivjJLabel1 = new javax.swing.JLabel();
				ivjJLabel1.setName("JLabel1");
				ivjJLabel1.setText("User");
				ivjJLabel1.setBounds(10, 5, 40, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel1;
	}

	/**
	 * Return the JLabel10 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel10() {
		if (ivjJLabel10 == null) {
			try {
				ivjJLabel10 = new javax.swing.JLabel();
				ivjJLabel10.setName("JLabel10");
				ivjJLabel10.setBounds(new java.awt.Rectangle(316, 65, 60, 22));
				ivjJLabel10.setText("Encoding");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjJLabel10;
	}

	/**
	 * Return the JLabel11 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel11() {
		if (ivjJLabel11 == null) {
			try {
				ivjJLabel11 = new javax.swing.JLabel();
				ivjJLabel11.setName("JLabel11");
				ivjJLabel11.setBounds(new java.awt.Rectangle(207, 65, 30, 23));
				ivjJLabel11.setText("Skip");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjJLabel11;
	}

	/**
	 * Return the JLabel2 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel2() {
		if (ivjJLabel2 == null) {
			try {
				ivjJLabel2 = new javax.swing.JLabel();
				ivjJLabel2.setName("JLabel2");
				ivjJLabel2.setText("Password");
				ivjJLabel2.setBounds(160, 5, 60, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel2;
	}

	/**
	 * Return the JLabel3 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel3() {
		if (ivjJLabel3 == null) {
			try {
				ivjJLabel3 = new javax.swing.JLabel();
				ivjJLabel3.setName("JLabel3");
				ivjJLabel3.setText("URL");
				ivjJLabel3.setBounds(10, 35, 40, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel3;
	}

	/**
	 * Return the JLabel4 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel4() {
		if (ivjJLabel4 == null) {
			try {
				ivjJLabel4 = new javax.swing.JLabel();
				ivjJLabel4.setName("JLabel4");
				ivjJLabel4.setText("Driver");
				ivjJLabel4.setBounds(10, 65, 40, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel4;
	}

	/**
	 * Return the JLabel5 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel5() {
		if (ivjJLabel5 == null) {
			try {
				ivjJLabel5 = new javax.swing.JLabel();
				ivjJLabel5.setName("JLabel5");
				ivjJLabel5.setBounds(new java.awt.Rectangle(10, 8, 50, 22));
				ivjJLabel5.setText("Table");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjJLabel5;
	}

	/**
	 * Return the JLabel6 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel6() {
		if (ivjJLabel6 == null) {
			try {
				ivjJLabel6 = new javax.swing.JLabel();
				ivjJLabel6.setName("JLabel6");
				ivjJLabel6.setBounds(new java.awt.Rectangle(10, 65, 65, 23));
				ivjJLabel6.setText("Delimiter");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjJLabel6;
	}

	/**
	 * Return the JLabel9 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel9() {
		if (ivjJLabel9 == null) {
			try {
				ivjJLabel9 = new javax.swing.JLabel();
				ivjJLabel9.setName("JLabel9");
				ivjJLabel9.setText(" Text File   ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel9;
	}

	/**
	 * Return the JList1 property value.
	 * 
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getJList1() {
		if (ivjJList1 == null) {
			try {
				ivjJList1 = new javax.swing.JList();
				ivjJList1.setName("JList1");
				ivjJList1.setBounds(0, 0, 160, 120);
				// The inner getJList1 calls return the instance already assigned above rather than
				// creating another one.
				getJList1().setAutoscrolls(true);
				// Drops onto the column list go to dropHandler, which sends them to
				// unselectButton_ActionPerformed.
				getJList1().setDropTarget(new DropTarget(getJList1(), dropHandler));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJList1;
	}

	/**
	 * Return the JList2 property value.
	 * 
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getJList2() {
		if (ivjJList2 == null) {
			try {
				ivjJList2 = new javax.swing.JList();
				ivjJList2.setName("JList2");
				ivjJList2.setBounds(0, 0, 160, 120);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJList2;
	}

	/**
	 * Return the JPanel1 property value.
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new javax.swing.JPanel();
				ivjJPanel1.setName("JPanel1");
				// Null layout, so the labels and fields sit exactly where their setBounds calls
				// place them.
				ivjJPanel1.setLayout(null);
				getJPanel1().add(getJLabel1(), getJLabel1().getName());
				getJPanel1().add(getJLabel2(), getJLabel2().getName());
				getJPanel1().add(getJLabel3(), getJLabel3().getName());
				getJPanel1().add(getJLabel4(), getJLabel4().getName());
				getJPanel1().add(getUserEdit(), getUserEdit().getName());
				getJPanel1().add(getPasswordEdit(), getPasswordEdit().getName());
				getJPanel1().add(getURLEdit(), getURLEdit().getName());
				getJPanel1().add(getDriverEdit(), getDriverEdit().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}

	/**
	 * Return the JPanel2 property value.
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel2() {
		if (ivjJPanel2 == null) {
			try {
				ivjJPanel2 = new javax.swing.JPanel();
				ivjJPanel2.setName("JPanel2");
				ivjJPanel2.setLayout(new java.awt.BorderLayout());
				ivjJPanel2.setPreferredSize(new java.awt.Dimension(780, 300));
				// The column list and its buttons sit on the left, and the grid takes the
				// remaining width.
				ivjJPanel2.add(getJListPanel1(), "West");
				ivjJPanel2.add(getJTableEntryPanel(), "Center");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel2;
	}

	/**
	 * Return the JPanel3 property value.
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel3() {
		if (ivjJPanel3 == null) {
			try {
				ivjJPanel3 = new javax.swing.JPanel();
				ivjJPanel3.setName("JPanel3");
				ivjJPanel3.setPreferredSize(new Dimension(550, 30));
				// The layout leaves a 25-pixel horizontal gap between the file row and the Execute
				// button.
				ivjJPanel3.setLayout(getJPanel3BorderLayout());
				getJPanel3().add(getJPanel4(), "Center");
				getJPanel3().add(getExecuteButton(), "East");
				getJPanel3().setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel3;
	}

	/**
	 * Return the JPanel3BorderLayout property value.
	 * 
	 * @return java.awt.BorderLayout
	 */
	private BorderLayout getJPanel3BorderLayout() {
		// A new layout is built on every call; its only caller is getJPanel3's first
		// initialisation.
		BorderLayout ivjJPanel3BorderLayout = null;
		try {
			/* Create part */
			ivjJPanel3BorderLayout = new BorderLayout();
			ivjJPanel3BorderLayout.setHgap(25);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		;
		return ivjJPanel3BorderLayout;
	}

	/**
	 * Return the JPanel4 property value.
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel4() {
		if (ivjJPanel4 == null) {
			try {
				ivjJPanel4 = new javax.swing.JPanel();
				ivjJPanel4.setName("JPanel4");
				ivjJPanel4.setLayout(new java.awt.BorderLayout());
				getJPanel4().add(getJLabel9(), "West");
				getJPanel4().add(getFileEdit(), "Center");
				getJPanel4().add(getBrowseButton(), "East");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel4;
	}

	/**
	 * Return the JScrollPane1 property value.
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new javax.swing.JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				getJScrollPane1().setViewportView(getJList1());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}

	/**
	 * Return the PasswordEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getPasswordEdit() {
		if (ivjPasswordEdit == null) {
			try {
				// Created as a JPasswordField so input is masked, but typed as JTextField. getText
				// still returns the typed characters as a String, which getConnection and Execute
				// pass on.
				ivjPasswordEdit = new javax.swing.JPasswordField();
				ivjPasswordEdit.setName("PasswordEdit");
				ivjPasswordEdit.setBounds(230, 5, 125, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjPasswordEdit;
	}

	/**
	 * Return the QueryButton property value.
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getQueryButton() {
		if (ivjQueryButton == null) {
			try {
				ivjQueryButton = new javax.swing.JButton();
				ivjQueryButton.setName("QueryButton");
				ivjQueryButton.setBounds(new java.awt.Rectangle(230, 9, 85, 23));
				ivjQueryButton.setText("Query");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjQueryButton;
	}

	/**
	 * Return the SelectAllButton property value.
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getSelectAllButton() {
		if (ivjSelectAllButton == null) {
			try {
				ivjSelectAllButton = new javax.swing.JButton();
				ivjSelectAllButton.setName("SelectAllButton");
				ivjSelectAllButton.setBounds(new java.awt.Rectangle(16, 95, 60, 25));
				ivjSelectAllButton.setText(">>");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjSelectAllButton;
	}

	/**
	 * Return the SelectButton property value.
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getSelectButton() {
		if (ivjSelectButton == null) {
			try {
				ivjSelectButton = new javax.swing.JButton();
				ivjSelectButton.setName("SelectButton");
				ivjSelectButton.setBounds(new java.awt.Rectangle(15, 15, 60, 25));
				ivjSelectButton.setText(">");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjSelectButton;
	}

	/**
	 * Return the SkipEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getSkipEdit() {
		if (ivjSkipEdit == null) {
			try {
				ivjSkipEdit = new javax.swing.JTextField();
				ivjSkipEdit.setName("SkipEdit");
				ivjSkipEdit.setBounds(new java.awt.Rectangle(254, 65, 42, 23));
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjSkipEdit;
	}

	/**
	 * Return the SkipError property value.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getSkipError() {
		if (ivjSkipError == null) {
			try {
				ivjSkipError = new javax.swing.JCheckBox();
				ivjSkipError.setName("SkipError");
				ivjSkipError.setToolTipText("If need not to verify any error and try to import as it be");
				ivjSkipError.setText("Skip Error");
				ivjSkipError.setBounds(new java.awt.Rectangle(135, 37, 82, 24));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjSkipError;
	}

	/**
	 * Return the StatusEdit property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getStatusEdit() {
		if (ivjStatusEdit == null) {
			try {
				ivjStatusEdit = new javax.swing.JLabel();
				ivjStatusEdit.setName("StatusEdit");
				ivjStatusEdit.setText("");
				ivjStatusEdit.setPreferredSize(new Dimension(550, 25));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjStatusEdit;
	}

	/**
	 * Return the TabCheckBox property value.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getTabCheckBox() {
		if (ivjTabCheckBox == null) {
			try {
				ivjTabCheckBox = new javax.swing.JCheckBox();
				ivjTabCheckBox.setName("TabCheckBox");
				ivjTabCheckBox.setBounds(new java.awt.Rectangle(135, 65, 49, 22));
				ivjTabCheckBox.setText("TAB");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjTabCheckBox;
	}

	/**
	 * Return the TableEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getTableEdit() {
		if (ivjTableEdit == null) {
			try {
				ivjTableEdit = new javax.swing.JTextField();
				ivjTableEdit.setName("TableEdit");
				ivjTableEdit.setBounds(new java.awt.Rectangle(67, 8, 155, 23));
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjTableEdit;
	}

	/**
	 * Return the UnicodeBox property value.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getUnicodeBox() {
		if (ivjUnicodeBox == null) {
			try {
				ivjUnicodeBox = new javax.swing.JCheckBox();
				ivjUnicodeBox.setName("UnicodeBox");
				ivjUnicodeBox.setToolTipText("If need convert to thai string ignore this option");
				ivjUnicodeBox.setBounds(new java.awt.Rectangle(10, 35, 95, 22));
				ivjUnicodeBox.setText("To Unicode");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjUnicodeBox;
	}

	/**
	 * Return the UnselectAllButton property value.
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getUnselectAllButton() {
		if (ivjUnselectAllButton == null) {
			try {
				ivjUnselectAllButton = new javax.swing.JButton();
				ivjUnselectAllButton.setName("UnselectAllButton");
				ivjUnselectAllButton.setBounds(new java.awt.Rectangle(15, 135, 60, 25));
				ivjUnselectAllButton.setText("<<");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjUnselectAllButton;
	}

	/**
	 * Return the UnselectButton property value.
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getUnselectButton() {
		if (ivjUnselectButton == null) {
			try {
				ivjUnselectButton = new javax.swing.JButton();
				ivjUnselectButton.setName("UnselectButton");
				ivjUnselectButton.setBounds(new java.awt.Rectangle(15, 55, 60, 25));
				ivjUnselectButton.setText("<");
			} catch (java.lang.Exception ivjExc) {
			}
		}
		return ivjUnselectButton;
	}

	/**
	 * Return the URLEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getURLEdit() {
		if (ivjURLEdit == null) {
			try {
				ivjURLEdit = new javax.swing.JTextField();
				ivjURLEdit.setName("URLEdit");
				ivjURLEdit.setBounds(55, 35, 300, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjURLEdit;
	}

	/**
	 * Return the UserEdit property value.
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getUserEdit() {
		if (ivjUserEdit == null) {
			try {
				ivjUserEdit = new javax.swing.JTextField();
				ivjUserEdit.setName("UserEdit");
				ivjUserEdit.setBounds(55, 5, 100, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUserEdit;
	}

	/**
	 * Prints exceptions raised while building and wiring the components.
	 * 
	 * @param exception
	 *            java.lang.Throwable
	 */
	private void handleException(java.lang.Throwable exception) {
		// Stack traces go to System.out, which main may have redirected to a log file.
		exception.printStackTrace(System.out);
	}

	/**
	 * Registers the action listener on the buttons.
	 */
	private void initConnections() throws java.lang.Exception {
		// Must run only once, because each call registers the shared handler again and every click
		// would then run its action once per registration.
		getQueryButton().addActionListener(ivjEventHandler);
		getSelectButton().addActionListener(ivjEventHandler);
		getUnselectButton().addActionListener(ivjEventHandler);
		getSelectAllButton().addActionListener(ivjEventHandler);
		getUnselectAllButton().addActionListener(ivjEventHandler);
		getBrowseButton().addActionListener(ivjEventHandler);
		getExecuteButton().addActionListener(ivjEventHandler);
	}

	/**
	 * Initialize the class.
	 */
	private void initialize() {
		// Setting the content pane builds the whole component tree through the getters, and only
		// then are listeners attached.
		try {
			setName("JImporter");
			// Closing the window does nothing by itself; main adds a listener that routes closing
			// through confirmClose.
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			setJMenuBar(getMainMenuBar());

			this.setSize(1100, 630);

			this.setTitle("Import Utility");
			setContentPane(getJFrameContentPane());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// These run outside the try, so they run even if building above failed; their getters
		// create any component that is still missing.
		clearingFields();
		readConfiguration();
		try {
			// Failures while loading the frame icon are swallowed, so the frame keeps its default
			// icon.
			Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/ATLDLG.jpg"));
			setIconImage(image);
		} catch (Exception exc) {
		}
		try {
			checkIcon = new ImageIcon(getClass().getResource("/images/ok.gif"));
		} catch (Exception exc) {
		}
		try {
			errorIcon = new ImageIcon(getClass().getResource("/images/ErrorIcon.gif"));
		} catch (Exception exc) {
		}
	}

	/**
	 * Pre-fills the four connection fields from GlobalVariable keys USER, PASSWORD, URL and
	 * DRIVER; a key that returns null leaves its field unchanged.
	 */
	public void readConfiguration() {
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

	}

	/**
	 * Resets the per-table inputs and empties both the column list and the grid, while keeping the
	 * connection fields.
	 */
	public void clearingFields() {
		getTableEdit().setText("");
		getSkipEdit().setText("");
		getDelimitorEdit().setText(",");
		getEncodingEdit().setText("");

		// fieldList is null on the first run; after that it is cleared in place.
		if (fieldList == null) {
			fieldList = new Vector<JDataField>();
		}
		fieldList.clear();
		getJList1().setListData(fieldList);
		// Cleared in place so the table model's reference to data stays valid.
		data.clear();

		getFileEdit().setText("");
		getStatusEdit().setText("");
		// Makes the table refresh after data was changed directly, since no model change events
		// are fired.
		getJTable().updateUI();

	}

	/**
	 * main entrypoint - starts the part when it is run as an application
	 * 
	 * @param args
	 *            java.lang.String[]
	 */
	public static void main(java.lang.String[] args) {
		// An optional first argument names a log file, and both standard output and standard error
		// are redirected to it.
		try {
			String filename = null;
			if (args.length > 0) {
				filename = args[0];
				PrintStream ps = new PrintStream(new FileOutputStream(filename));
				System.setOut(ps);
				System.setErr(ps);
			}
			System.out.println(new Version().fetchVersion());
			
			try {
				// If the system look and feel cannot be set, the error is logged and the default
				// look and feel remains.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception exc) {
				exc.printStackTrace();
				System.err.println("Error loading L&F: " + exc);
			}

			final JImporter aImporter = new JImporter();
			aImporter.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					aImporter.confirmClose();
				};
			});
			java.awt.Insets insets = aImporter.getInsets();
			// Grows the frame by its insets; for example, insets of 30 top and 8 on the other
			// sides turn 1100x630 into 1116x668.
			aImporter.setSize(aImporter.getWidth() + insets.left + insets.right, aImporter.getHeight() + insets.top + insets.bottom);
			aImporter.setVisible(true);
		} catch (java.lang.Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Builds one JDataField per column of the named table, numbered from 1 in column order. It
	 * asks DatabaseMetaData.getColumns first and falls back to the result metadata of a select
	 * query when that returns no rows.
	 */
	protected Vector<JDataField> query(Connection con) throws SQLException {
		Hashtable<String, JDataField> fhat = new Hashtable<String, JDataField>();
		Vector<JDataField> flist = new Vector<JDataField>();

		DatabaseMetaData dmet = con.getMetaData();
		int index = 0;
		ResultSet crs = dmet.getColumns(con.getCatalog(), "", getTableEdit().getText(), "");
		while (crs.next()) {
			String colname = crs.getString("COLUMN_NAME");
			int coltype = crs.getInt("DATA_TYPE");
			JDataField dbc = new JDataField(colname, "", coltype);
			// Sequence numbers follow metadata order; the third column returned gets seqno 3.
			index++;
			dbc.setSeqno(index);
			flist.addElement(dbc);
			fhat.put(colname, dbc);
		}
		crs.close();

		// The fallback reads only the column count, names and types from the query's metadata; no
		// rows are read.
		if (flist.size() <= 0) {
			String sql = "select * from " + getTableEdit().getText();
			System.out.println(sql);

			Statement stmt = con.createStatement();
			try {
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData met = rs.getMetaData();
			int colcount = met.getColumnCount();
			for (int i = 1; i <= colcount; i++) {
				String colname = met.getColumnName(i);
				int coltype = met.getColumnType(i);
				JDataField dbc = new JDataField(colname, "", coltype);
				dbc.setSeqno(i);
				flist.addElement(dbc);
				fhat.put(colname, dbc);
			}
			} finally {
				// Closing the statement in finally also closes the result set it produced, even
				// when reading the metadata throws.
				stmt.close();
			}
		}
		// When both lookups find nothing, the user is told but an empty vector is still returned
		// rather than an exception.
		if (flist.size() <= 0) {
			String msg = "Cannot extracting out data base schemas ...";
			System.out.println(msg);
			getStatusEdit().setText(msg);
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Information", JOptionPane.ERROR_MESSAGE);
		}
		return flist;
	}

	/**
	 * Checks URL, driver and table name in that order and stops at the first blank one. It then
	 * opens a connection, loads the table's columns into fieldList and shows them in JList1.
	 */
	public void queryButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		System.out.println("query click ...");

		if (getURLEdit().getText().trim().equals("")) {
			getStatusEdit().setText("URL is undefined");
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (getDriverEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Driver is undefined");
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (getTableEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Table name is not specified");
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			// The visible list is emptied before connecting, so a failure leaves the list blank
			// rather than showing the previous table's columns.
			getJList1().setListData(new Vector<JDataField>());
			Connection connection = this.getConnection();
			try {
				System.out.println("connection is " + connection);
				this.fieldList = this.query(connection);
			} finally {
				// The connection is closed in finally even when query throws.
				connection.close();
			}

			// The new column vector becomes fieldList and is shown. data is not touched, so rows
			// already in the grid stay there.
			getJList1().setListData(fieldList);
		} catch (Exception ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		} catch (Throwable ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(JImporter.this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Appends every remaining column after the existing grid rows, then empties fieldList in place
	 * so JList1 keeps the same vector.
	 */
	public void selectAllButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		if (fieldList == null) {
			return;
		}
		data.addAll(fieldList);
		fieldList.removeAllElements();
		getJList1().setListData(fieldList);
		getJTable().updateUI();
	}

	/**
	 * Appends the selected columns to the grid in list order and removes them from fieldList;
	 * removeAll matches elements by equals.
	 */
	public void selectButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		java.util.Vector<JDataField> list2 = new java.util.Vector<JDataField>();
		Object[] items = getJList1().getSelectedValues();
		for (int i = 0; i < items.length; i++) {
			JDataField db = (JDataField) items[i];
			if (db != null) {
				data.add(db);
				list2.add(db);
			}
		}
		fieldList.removeAll(list2);
		getJList1().setListData(fieldList);
		getJTable().updateUI();
	}

	/**
	 * Sends all grid rows back to the end of the column list, so order is not restored: list [C]
	 * with grid [A, B] becomes list [C, A, B] and an empty grid.
	 */
	public void unselectAllButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		fieldList.addAll(data);
		data.clear();
		getJList1().setListData(fieldList);
		getJTable().updateUI();
	}

	/**
	 * Moves only the grid's selected row back to the end of the column list; the table allows a
	 * single selection. With no row selected, getSelectedRow gives -1 and nothing happens.
	 */
	public void unselectButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		int currentRow = getJTable().getSelectedRow();
		if ((currentRow >= 0) && (currentRow < data.size())) {
			JDataField f = data.remove(currentRow);
			if (f != null) {
				fieldList.add(f);
			}
			getJList1().setListData(fieldList);
			getJTable().updateUI();
		}
	}

	/**
	 * This method initializes jTablePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJTablePanel() {
		// Null layout holding the table name, delimiter, skip, encoding and checkbox controls and
		// the Query button at fixed positions.
		if (jTablePanel == null) {
			jTablePanel = new JPanel();
			jTablePanel.setLayout(null);
			jTablePanel.setPreferredSize(new Dimension(105, 740));
			jTablePanel.add(getSkipError(), null);
			jTablePanel.add(getJLabel5(), null);
			jTablePanel.add(getTableEdit(), null);
			jTablePanel.add(getJLabel6(), null);
			jTablePanel.add(getDelimitorEdit(), null);
			jTablePanel.add(getTabCheckBox(), null);
			jTablePanel.add(getJLabel11(), null);
			jTablePanel.add(getSkipEdit(), null);
			jTablePanel.add(getJLabel10(), null);
			jTablePanel.add(getEncodingEdit(), null);
			jTablePanel.add(getQueryButton(), null);
			jTablePanel.add(getUnicodeBox(), null);
		}
		return jTablePanel;
	}

	/**
	 * This method initializes jPanelHeader
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelHeader() {
		// Connection fields along the top and the table settings panel filling the rest of the
		// header.
		if (jPanelHeader == null) {
			jPanelHeader = new JPanel();
			jPanelHeader.setLayout(new BorderLayout());
			jPanelHeader.setPreferredSize(new Dimension(735, 115));
			jPanelHeader.add(getJPanel1(), BorderLayout.NORTH);
			jPanelHeader.add(getJTablePanel(), BorderLayout.CENTER);
			jPanelHeader.add(getJTablePanel(), null);
			jPanelHeader.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return jPanelHeader;
	}

	/**
	 * This method initializes jPanelWork
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelWork() {
		if (jPanelWork == null) {
			jPanelWork = new JPanel();
			jPanelWork.setLayout(new BorderLayout());
			jPanelWork.setPreferredSize(new Dimension(260, 700));
			jPanelWork.add(getJPanel2(), BorderLayout.CENTER);
			// The post statement text area sits under the list and grid.
			jPanelWork.add(getJPanelTextArea(), BorderLayout.SOUTH);
			jPanelWork.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		}
		return jPanelWork;
	}

	/**
	 * This method initializes jPanelFooter
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelFooter() {
		if (jPanelFooter == null) {
			jPanelFooter = new JPanel();
			jPanelFooter.setLayout(new BorderLayout());
			jPanelFooter.setPreferredSize(new Dimension(530, 55));
			// The file row with Execute sits above the status label.
			jPanelFooter.add(getJPanel3(), BorderLayout.NORTH);
			jPanelFooter.add(getStatusEdit(), BorderLayout.SOUTH);

		}
		return jPanelFooter;
	}

	/**
	 * This method initializes jPanelTextArea
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelTextArea() {
		if (jPanelTextArea == null) {
			jLabelTextArea = new JLabel();
			jLabelTextArea.setText(" Post Statement");
			jLabelTextArea.setPreferredSize(new java.awt.Dimension(88, 20));
			jPanelTextArea = new JPanel();
			jPanelTextArea.setLayout(new BorderLayout());
			jPanelTextArea.setPreferredSize(new java.awt.Dimension(750, 100));
			jPanelTextArea.add(jLabelTextArea, java.awt.BorderLayout.NORTH);
			jPanelTextArea.add(getJPostTextScrollPane(), java.awt.BorderLayout.CENTER);
		}
		return jPanelTextArea;
	}

	/**
	 * This method initializes jPostTextScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJPostTextScrollPane() {
		if (jPostTextScrollPane == null) {
			jPostTextScrollPane = new JScrollPane();
			jPostTextScrollPane.setViewportView(getPostTextArea());
		}
		return jPostTextScrollPane;
	}

	/**
	 * This method initializes PostTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getPostTextArea() {
		if (PostTextArea == null) {
			PostTextArea = new JTextArea();
		}
		return PostTextArea;
	}

	/**
	 * This method initializes JListPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJListPanel1() {
		if (JListPanel1 == null) {
			JListPanel1 = new JPanel();
			JListPanel1.setLayout(new BorderLayout());
			JListPanel1.setPreferredSize(new Dimension(350, 280));
			JListPanel1.add(getJScrollPane1(), BorderLayout.CENTER);
			JListPanel1.add(getJListButtonPanel(), BorderLayout.EAST);
		}
		return JListPanel1;
	}

	/**
	 * This method initializes JListButtonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJListButtonPanel() {
		if (JListButtonPanel == null) {
			JListButtonPanel = new JPanel();
			JListButtonPanel.setLayout(null);
			JListButtonPanel.setPreferredSize(new java.awt.Dimension(90, 245));
			JListButtonPanel.add(getSelectButton(), null);
			JListButtonPanel.add(getUnselectButton(), null);
			JListButtonPanel.add(getSelectAllButton(), null);
			JListButtonPanel.add(getUnselectAllButton(), null);
		}
		return JListButtonPanel;
	}

	/**
	 * This method initializes JTableEntryPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJTableEntryPanel() {
		if (JTableEntryPanel == null) {
			JTableEntryPanel = new JPanel();
			JTableEntryPanel.setLayout(new BorderLayout());
			JTableEntryPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return JTableEntryPanel;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	private TableModel getDataModel() {
		// Rebuilds the model over data only if the field was cleared; normally the instance from
		// the field initialiser is returned.
		if (dataModel == null) {
			dataModel = new AbstractTableModelHandler(data);
		}
		return dataModel;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			// Columns keep their own widths and the scroll pane shows a horizontal bar instead of
			// squeezing ten columns.
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable.setCellSelectionEnabled(true);
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.setModel(getDataModel());
			jTable.setAutoscrolls(true);
			// Finds the row-number column by its empty header text; renaming names[0] would make
			// getColumn throw IllegalArgumentException.
			TableColumn firstColumn = jTable.getColumn("");
			firstColumn.setCellRenderer(new RowNumberRenderer());
			firstColumn.setPreferredWidth(35);
			jTable.setFocusable(true);

			Action tabOut = new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
				}
			};
			// the tab key moves the focus out of the table
			jTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TABOUT");
			jTable.getActionMap().put("TABOUT", tabOut);

			// Fixes the header height at 20 pixels.
			jTable.getTableHeader().setPreferredSize(new java.awt.Dimension(getJScrollPane().getWidth(), 20));

		}
		return jTable;
	}

	/**
	 * This method initializes MainMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getMainMenuBar() {
		if (MainMenuBar == null) {
			MainMenuBar = new JMenuBar();
			MainMenuBar.add(getMainMenu());
		}
		return MainMenuBar;
	}

	/**
	 * This method initializes MainMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getMainMenu() {
		// New, Open, Save, Save As and Exit, grouped by separators.
		if (MainMenu == null) {
			MainMenu = new JMenu();
			MainMenu.setText("Menu");
			MainMenu.add(getNewMenuItem());
			MainMenu.add(getOpenMenuItem());
			MainMenu.add(new JSeparator());
			MainMenu.add(getSaveMenuItem());
			MainMenu.add(getSaveAsMenuItem());
			MainMenu.add(new JSeparator());
			MainMenu.add(getExitMenuItem());
		}
		return MainMenu;
	}

	/**
	 * This method initializes ExitMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getExitMenuItem() {
		if (ExitMenuItem == null) {
			ExitMenuItem = new JMenuItem();
			ExitMenuItem.setText("Exit");
			ExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Exit from the menu asks for the same confirmation as closing the window.
					confirmClose();
				}
			});
		}
		return ExitMenuItem;
	}

	/**
	 * This method initializes SaveMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSaveMenuItem() {
		if (SaveMenuItem == null) {
			SaveMenuItem = new JMenuItem();
			SaveMenuItem.setText("Save");
			SaveMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JImporter.this.saving();
				}
			});
		}
		return SaveMenuItem;
	}

	/**
	 * This method initializes SaveAsMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSaveAsMenuItem() {
		if (SaveAsMenuItem == null) {
			SaveAsMenuItem = new JMenuItem();
			SaveAsMenuItem.setText("Save As");
			SaveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JImporter.this.savingAs();
				}
			});
		}
		return SaveAsMenuItem;
	}

	/**
	 * Replaces the grid rows with the fields read from an XML schema file. The anonymous subclass
	 * makes the reader create JDataField objects, which the cast below depends on.
	 */
	public void readFrom(File file) throws Exception {
		ImportExportExpress im = new ImportExportExpress() {
			public TbField createField() {
				return new JDataField();
			}
		};
		im.readSchema(file);
		// data is cleared only after readSchema returns, so a read that throws leaves the grid as
		// it was.
		data.clear();
		java.util.Vector vec = im.getSchemas();
		if (vec != null) {
			int isz = vec.size();
			for (int i = 0; i < isz; i++) {
				JDataField f = (JDataField) vec.elementAt(i);
				data.add(f);
			}
		}
		getJTable().updateUI();
	}

	/**
	 * Empties the form and grid, resets the title, and forgets the current file.
	 */
	public void newContent() {
		clearingFields();

		setTitle("Import Utility");
		curfile = null;
	}

	/**
	 * Does nothing for a null path, a directory or a missing file. Otherwise it clears everything
	 * before reading; if reading throws, the form stays cleared and curfile stays null.
	 */
	public void open(File file) {
		if ((file != null) && file.isFile() && file.exists()) {
			curdir = file.getParentFile();
			newContent();
			try {
				this.readFrom(file);
				setTitle("Import Utility - " + file.getName());
				curfile = file;
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Message", JOptionPane.ERROR_MESSAGE, null);
			}
		}
	}

	/**
	 * Saves to curfile, asking first if that file exists; only a No answer stops the save. With no
	 * current file it hands over to savingAs.
	 */
	public void saving() {
		File file = curfile;
		if ((curfile != null) && file.exists()) {
			int reply = JOptionPane.showConfirmDialog(this, "Over write '" + file.getAbsolutePath() + "?", "Confirm Save", JOptionPane.YES_NO_OPTION);
			if (reply == JOptionPane.NO_OPTION) {
				return;
			}
		}

		if (file != null) {
			try {
				// saveAs returns false when the grid is empty, in which case nothing is written,
				// the title and curfile stay as they were, and no message is shown.
				if (this.saveAs(file)) {
					setTitle("Import Utility - " + file.getName());
					curfile = file;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Message", JOptionPane.ERROR_MESSAGE, null);
			}
		} else {
			savingAs();
		}
	}

	/**
	 * Asks for a target file, asks before overwriting one that exists, and on success makes it the
	 * current file. The XML filter only limits what is listed, so a typed name such as "map" is
	 * saved as "map" with no extension added.
	 */
	public void savingAs() {
		JFileChooser dialog = new JFileChooser();
		dialog.setDialogTitle("Save As");
		dialog.setFileFilter(xmlfilter);
		if (curdir != null) {
			dialog.setCurrentDirectory(curdir);
		}
		int reply = dialog.showSaveDialog(this);
		if (reply == JFileChooser.CANCEL_OPTION)
			return;

		File file = dialog.getSelectedFile();
		if (file != null) {
			curdir = file.getParentFile();
			try {
				if (file.exists()) {
					reply = JOptionPane.showConfirmDialog(this, "Over write '" + file.getAbsolutePath() + "?", "Confirm Save", JOptionPane.YES_NO_OPTION);
					// Anything other than Yes, including closing the dialog, cancels here.
					if (reply != JOptionPane.YES_OPTION) {
						return;
					}
				}

				if (this.saveAs(file)) {
					setTitle("Import Utility - " + file.getName());
					curfile = file;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Shows an Open chooser limited to XML files and passes the chosen file to open, which ignores
	 * a null selection.
	 */
	private void openFile() {
		JFileChooser dialog = new JFileChooser();
		dialog.setDialogTitle("Open");
		dialog.setFileFilter(xmlfilter);
		if (curdir != null) {
			dialog.setCurrentDirectory(curdir);
		}

		int reply = dialog.showOpenDialog(this);
		if (reply == JFileChooser.CANCEL_OPTION)
			return;

		this.open(dialog.getSelectedFile());
	}

	/**
	 * This method initializes OpenMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getOpenMenuItem() {
		if (OpenMenuItem == null) {
			OpenMenuItem = new JMenuItem();
			OpenMenuItem.setText("Open");
			OpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					openFile();
				}
			});
		}
		return OpenMenuItem;
	}

	/**
	 * This method initializes NewMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getNewMenuItem() {
		if (NewMenuItem == null) {
			NewMenuItem = new JMenuItem();
			NewMenuItem.setText("New");
			NewMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					newContent();
				}
			});
		}
		return NewMenuItem;
	}

	private void confirmClose() {
		// Yes ends the whole JVM with status 0; any other answer keeps the window open.
		int reply = JOptionPane.showConfirmDialog(this, "Do you want to exit?", "Exit", JOptionPane.YES_NO_OPTION);
		if (reply == JOptionPane.YES_OPTION) {
			System.exit(0);
		}
	}

	/**
	 * Writes the grid rows as an XML document: a declaration, a schema element, then each non-null
	 * field's toXML output. The index passed counts only non-null fields, so rows [A, null, B] are
	 * written with indexes 1 and 2. With no rows it returns false and does not open the file;
	 * otherwise an existing file is overwritten.
	 */
	public boolean saveAs(java.io.File outfile) throws Exception {
		if (outfile == null) {
			throw new Exception("Output file is not definded");
		}
		if ((data != null) && (data.size() > 0)) {
			System.out.println("saving file as : " + outfile.getAbsolutePath());
			int index = 0;
			String LF = System.getProperty("line.separator");
			FileWriter fout = new FileWriter(outfile);
			fout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LF);
			fout.write("<schema>" + LF);
			for (TbField f : data) {
				if (f != null) {
					index++;
					fout.write(f.toXML(index, 1));
				}
			}
			fout.write("</schema>" + LF);
			fout.close();
			return true;
		}
		return false;
	}

	/**
	 * Table model that reads and writes JDataField rows directly in the shared list. Column 0
	 * shows row numbers, and columns 1 to 9 map to the field getters and setters by position in
	 * names.
	 */
	private static class AbstractTableModelHandler extends AbstractTableModel {
		final String[] names = new String[] { "", "Field Name", "SEQ NO.", "Format", "Value", "Start Index", "End Index", "Line No.", "Header No.", "Default Value" };
		private java.util.List<JDataField> datalist = null;

		public AbstractTableModelHandler(java.util.List<JDataField> datalist) {
			this.datalist = datalist;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Class getColumnClass(int c) {
			// The column class comes from row 0's value. In an empty grid, column 0 yields "1" and
			// the others yield null, so every column reports String.
			Object object = getValueAt(0, c);
			if (object != null) {
				return object.getClass();
			}
			return String.class;
		}

		public int getColumnCount() {
			return names.length;
		}

		public String getColumnName(int column) {
			return names[column];
		}

		public int getRowCount() {
			return datalist.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				// Row numbers are 1-based strings built from the row index, so row 0 shows "1".
				return "" + (rowIndex + 1);
			} else if ((rowIndex >= 0) && (rowIndex < datalist.size())) {
				JDataField db = (JDataField) datalist.get(rowIndex);
				if (db != null) {
					switch (columnIndex) {
					case 1:
						return db.getFieldName();
					case 2:
						return db.getSeqno();
					case 3:
						return db.getFormat();
					case 4:
						return db.getValue();
					case 5:
						return db.getStartIndex();
					case 6:
						return db.getEndIndex();
					case 7:
						return db.getLine();
					case 8:
						return db.getHeader();
					case 9:
						return db.getDefaultValue();
					default:
						break;
					}
				}
			}
			return null;
		}

		public boolean isCellEditable(int row, int col) {
			// The row-number and field-name columns are read-only; every other column can be
			// edited.
			if (col == 0) {
				return false;
			} else if (col == 1) {
				return false;
			}
			return true;
		}

		@SuppressWarnings({ "unchecked", "deprecation" })
		public void setValueAt(Object aValue, int row, int column) {
			// A null edit is ignored and the row is left as it was.
			if (aValue == null) {
				return;
			}

			if ((row >= 0) && (row < datalist.size())) {
				JDataField db = datalist.get(row);
				if (db != null) {
					switch (column) {
					case 2:
						if (aValue instanceof Integer) {
							db.setSeqno((Integer) aValue);
						} else {
							// Sequence, line and header numbers go through Double, so "3.0"
							// becomes 3 and "3.7" is cut down to 3.
							db.setSeqno(Double.valueOf(aValue.toString()).intValue());
						}
						break;
					case 3:
						db.setFormat(aValue.toString());
						break;
					case 4:
						db.setValue(aValue.toString());
						break;
					case 5:
						if (aValue instanceof Integer) {
							db.setStartIndex((Integer) aValue);
						} else {
							// Start and end indexes use parseInt, so "3.0" throws
							// NumberFormatException here and the value is not stored.
							db.setStartIndex(Integer.parseInt(aValue.toString()));
						}
						break;
					case 6:
						if (aValue instanceof Integer) {
							db.setEndIndex((Integer) aValue);
						} else {
							db.setEndIndex(Integer.parseInt(aValue.toString()));
						}
						break;
					case 7:
						if (aValue instanceof Integer) {
							db.setLine((Integer) aValue);
						} else {
							db.setLine(Double.valueOf(aValue.toString()).intValue());
						}
						break;
					case 8:
						if (aValue instanceof Integer) {
							db.setHeader((Integer) aValue);
						} else {
							db.setHeader(Double.valueOf(aValue.toString()).intValue());
						}
						break;
					case 9:
						db.setDefaultValue(aValue.toString());
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@SuppressWarnings("serial")
	private static class RowNumberRenderer extends DefaultTableCellRenderer {
		/**
		 * Draws the row-number column in the header's colours and font, centred, in bold for the
		 * selected row.
		 */
		public RowNumberRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
				}
			}
			if (isSelected) {
				// Bold is derived from the header font set just above, and that font is set again
				// on each call, so a previous bold render does not carry over.
				setFont(getFont().deriveFont(Font.BOLD));
			}
			setText((value == null) ? "" : value.toString());
			return this;
		}
	}

}
