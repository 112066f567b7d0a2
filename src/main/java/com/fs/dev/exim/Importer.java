/*
 * Builds a Swing frame that loads rows from a delimited text file into a database table through
 * ImportUtility. The user fills in the connection fields, which are prefilled from GlobalVariable
 * when the window opens, and a table name. Query then opens a JDBC connection, reads that table's
 * columns into fhat and shows their names in the left list. Names are moved to the right list with
 * the arrow buttons or by drag and drop, and the right list's order becomes the field order passed
 * to the importer. Execute needs that right list to be non-empty; it copies every setting into a
 * new ImportUtility, maps each chosen column's JDBC type to a generic type, runs the import and
 * reports totals in the red status label.
 */
package com.fs.dev.exim;

import com.fs.bean.util.GlobalVariable;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Frame that imports a delimited text file into a database table.
 */
public class Importer extends JFrame {
	/**
	 * Pairs a column name with its java.sql.Types code as read by query. toString returns only the
	 * name, so a DBColumn placed in a list displays as that name. The key flag starts false and is
	 * only carried along with the other two values.
	 */
	public class DBColumn {
		private String columnName = "";
		/**
		 * Holds a java.sql.Types constant. executeButton folds it into DECIMAL, VARCHAR, DATE,
		 * TIME or TIMESTAMP before handing it to the importer.
		 */
		private int columnType= 0;
		private boolean keyField = false;

		public DBColumn(String name,int type) {
			super();
		
			setColumnName(name);
			setColumnType(type);
		}
		/**
		 * Set the columnName to a new value.
		 * @param newValue java.lang.String
		 */
		public void setColumnName(String newValue) {
			columnName = newValue;
		}
		/**
		 * @return java.lang.String
		 */
		public String getColumnName() {
			return columnName;
		}
		/**
		 * @param newValue int
		 */
		public void setColumnType(int newValue) {
			columnType = newValue;
		}
		/**
		 * @return int
		 */
		public int getColumnType() {
			return columnType;
		}
		/**
		 * @param newValue boolean
		 */
		public void setKeyField(boolean newValue) {
			keyField = newValue;
		}
		/**
		 * @return boolean
		 */
		public boolean isKeyField() {
			return keyField;
		}
		/**
		 * @return java.lang.String
		 */
		public String toString() {
			// Returning just the name lets a JList or a print of the query result show the column
			// without a custom renderer.
			return columnName;
		}
	}
	/**
	 * Each Swing part below is created lazily by its getter and stays null until that first call.
	 * Always reach these fields through their getters.
	 */
	private JButton ivjBrowseButton = null;
	private JTextField ivjDelimitorEdit = null;
	private JTextField ivjDriverEdit = null;
	private JButton ivjExecuteButton = null;
	private JTextField ivjFileEdit = null;
	private JPanel ivjJFrameContentPane = null;
	private JLabel ivjJLabel1 = null;
	private JLabel ivjJLabel2 = null;
	private JLabel ivjJLabel3 = null;
	private JLabel ivjJLabel4 = null;
	private JLabel ivjJLabel5 = null;
	private JLabel ivjJLabel6 = null;
	private JLabel ivjJLabel7 = null;
	private JLabel ivjJLabel8 = null;
	private JLabel ivjJLabel9 = null;
	private JList ivjJList1 = null;
	private JList ivjJList2 = null;
	private JPanel ivjJPanel1 = null;
	private JPanel ivjJPanel2 = null;
	private JPanel ivjJPanel3 = null;
	private JPanel ivjJPanel4 = null;
	private JScrollPane ivjJScrollPane1 = null;
	private JScrollPane ivjJScrollPane2 = null;
	private JTextField ivjPasswordEdit = null;
	private JButton ivjQueryButton = null;
	private JButton ivjSelectAllButton = null;
	private JButton ivjSelectButton = null;
	private JCheckBox ivjSkipError = null;
	private JLabel ivjStatusEdit = null;
	private JTextField ivjTableEdit = null;
	private JButton ivjUnselectAllButton = null;
	private JButton ivjUnselectButton = null;
	private JTextField ivjURLEdit = null;
	private JTextField ivjUserEdit = null;
	/**
	 * A single listener shared by all seven buttons. initConnections registers it, and
	 * actionPerformed picks the action by comparing the event source with each button.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	/**
	 * Maps each column name to its DBColumn. Every query call replaces it, and executeButton reads
	 * it to find the type of each selected name. Names that are not keys here are left out of the
	 * import.
	 */
	private Hashtable fhat = new Hashtable();
	/**
	 * Backing vector of the left, not-yet-selected list. It stays null until the first successful
	 * Query, and the select handlers return early while it is null.
	 */
	private java.util.Vector list1 = null;
	/**
	 * Backing vector of the right, selected list, whose order is the field order given to the
	 * importer. Query resets it to null, and the select handlers create it on demand.
	 */
	private java.util.Vector list2 = null;
	private JCheckBox ivjUnicodeBox = null;
	private JTextField ivjEncodingEdit = null;
	private JLabel ivjJLabel10 = null;
	private JCheckBox ivjTabCheckBox = null;

	/**
	 * Routes each button press to its connEtoC wrapper. The getters return the same instance after
	 * their first call, so comparing the source by identity picks exactly one branch.
	 */
	class IvjEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == Importer.this.getQueryButton())
				connEtoC1(e);
			if (e.getSource() == Importer.this.getSelectButton())
				connEtoC2(e);
			if (e.getSource() == Importer.this.getUnselectButton())
				connEtoC3(e);
			if (e.getSource() == Importer.this.getSelectAllButton())
				connEtoC4(e);
			if (e.getSource() == Importer.this.getUnselectAllButton())
				connEtoC5(e);
			if (e.getSource() == Importer.this.getBrowseButton())
				connEtoC6(e);
			if (e.getSource() == Importer.this.getExecuteButton())
				connEtoC7(e);
		}
	};
	private JLabel ivjJLabel11 = null;
	private javax.swing.JTextField ivjSkipEdit = null;

	/**
	 * Only two window events do anything: opening prefills the connection fields, and closing
	 * disposes the frame. All other window events are ignored.
	 */
	class WindowEventHandler implements WindowListener {
		public void windowActivated(WindowEvent e) {
		}
		public void windowClosed(WindowEvent e) {
		}
		public void windowClosing(WindowEvent e) {
			if (e.getSource() == Importer.this)
				connEtoW2(e);
		}
		public void windowDeactivated(WindowEvent e) {
		}
		public void windowDeiconified(WindowEvent e) {
		}
		public void windowIconified(WindowEvent e) {
		}
		public void windowOpened(WindowEvent e) {
			if (e.getSource() == Importer.this)
				connEtoW1(e);
		}
	};
	/**
	 * Registered on this frame by initConnections. main adds a second, separate close listener for
	 * standalone runs.
	 */
	private WindowEventHandler windowHandler = new WindowEventHandler();
	/**
	 * One drop listener is installed on JList1, JList2 and FileEdit. Its drop method decides what
	 * to do from which of those three received the drop.
	 */
	private DragDropHandler dropHandler = new DragDropHandler();
	/**
	 * Folder of the last file chosen in the Browse dialog, so the next dialog opens there. It is
	 * null until a file has been picked.
	 */
	private File curdir = null;

	class DragDropHandler implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent e) {
		}
		public void dragExit(DropTargetEvent e) {
		}
		public void dragOver(DropTargetDragEvent e) {
		}
		/**
		 * The action depends only on the receiving component. A drop on the right list moves the
		 * left list's current selection over, a drop on the left list moves the right list's
		 * selection back, and a drop on the file field reads the dropped file list. Only the file
		 * field reads the transferred data itself.
		 */
		public void drop(DropTargetDropEvent e) {
			if (e.getDropTargetContext().getComponent() == Importer.this.getJList2())
				Importer.this.selectButton_ActionPerformed(null);
			else if (e.getDropTargetContext().getComponent() == Importer.this.getJList1())
				Importer.this.unselectButton_ActionPerformed(null);
			else if (e.getDropTargetContext().getComponent() == Importer.this.getFileEdit())
				Importer.this.fileDrop(e);
			// Every drop is reported as completed here, including drops onto a component that
			// matched none of the three branches.
			e.dropComplete(true);
		}
		public void dropActionChanged(DropTargetDragEvent e) {
		}
	};
	/**
	 * Transferable carrying the values dragged out of a list.
	 */
	class ListTransferable implements Transferable {
		/**
		 * Only the file-list flavor is advertised, so a target that checks flavors sees the
		 * dragged values as a list. getTransferData also answers the string flavor, even though it
		 * is not listed here.
		 */
		private DataFlavor[] flavors = new DataFlavor[] { DataFlavor.javaFileListFlavor };
		private List fList;

		public ListTransferable(Object[] objs) {
			// Copies the dragged values into a new list when the drag starts. Later changes to the
			// array passed in are not seen by the transferable.
			fList = new ArrayList(Arrays.asList(objs));
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return Arrays.asList(flavors).contains(flavor);
		}

		public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.equals(DataFlavor.javaFileListFlavor)) {
				return fList;
			} else if (flavor.equals(DataFlavor.stringFlavor)) {
				// Returns the list's toString form. For example, two dragged names NAME and CODE
				// give the text [NAME, CODE].
				return fList.toString();
			}
			throw new UnsupportedFlavorException(flavor);
		}
	}
	/**
	 * One instance per JList, created in initialize. It starts a drag carrying the list's current
	 * selection. After a successful move it removes those values from the backing vector that
	 * matches the event source.
	 */
	class DragSourceHandler implements DragSourceListener, DragGestureListener {
		private JList fList;
		private Object[] draggedValues;
		public DragSourceHandler(JList list) {
			fList = list;
		}
		public void dragGestureRecognized(DragGestureEvent event) {
			// Kept in a field so that dragDropEnd can remove the same values once the drop has
			// finished.
			draggedValues = fList.getSelectedValues();
			Transferable transferable = new ListTransferable(draggedValues);
			// Passing a null cursor lets the drag source use its default cursor handling for the
			// current action.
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
			// Failed drops and copy drops change nothing. Only a drop that succeeded with the move
			// action removes values.
			if (event.getDropSuccess()) {
				int action = event.getDropAction();
				if (action == DnDConstants.ACTION_MOVE) {
					if (event.getSource() == Importer.this.getJList1()) {
						if (list1 != null) {
							// removeElement removes the first equal element and does nothing when
							// the value is already gone, for example when the drop handler has
							// already moved it.
							for (int i = 0; i < draggedValues.length; i++)
								list1.removeElement(draggedValues[i]);
							// Setting the data again makes the JList show the changed vector.
							Importer.this.getJList1().setListData(list1);
						}
					} else if (event.getSource() == Importer.this.getJList2()) {
						if (list2 != null) {
							for (int i = 0; i < draggedValues.length; i++)
								list2.removeElement(draggedValues[i]);
							Importer.this.getJList2().setListData(list2);
						}
					}
				}
			}
		}
	}

	public Importer() {
		super();
		// All layout, listeners and drag support are set up in initialize, so both constructors
		// build the same frame.
		initialize();
	}
	/**
	 * @param title java.lang.String
	 */
	public Importer(java.lang.String title) {
		super(title);
		// initialize later calls setTitle with Import Utility, which replaces the title passed to
		// this constructor.
		initialize();
	}

	public void browseButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		try {
			// Opens a file chooser in the last used folder and copies the chosen file's absolute
			// path into the file field.
			JFileChooser dialog = new JFileChooser();
			if (curdir != null)
				dialog.setCurrentDirectory(curdir);
			int reply = dialog.showOpenDialog(this);
			// Only cancel returns here. For any other reply the selected file is read and
			// null-checked, so an error reply that has no selection changes nothing.
			if (reply == JFileChooser.CANCEL_OPTION) {
				return;
			}

			File filename = dialog.getSelectedFile();
			if (filename != null) {
				// Remembering the parent folder lets the next Browse start in the same place.
				curdir = filename.getParentFile();
				getFileEdit().setText(filename.getAbsolutePath());
			}
		} catch (Exception ex) {
			// Errors are shown both in the status label and in a dialog. The Throwable branch does
			// the same for errors that are not Exceptions.
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		} catch (Throwable ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * connEtoC1:  (QueryButton.action.actionPerformed(java.awt.event.ActionEvent) --> Importer.queryButton_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
	 * @param arg1 java.awt.event.ActionEvent
	 */
	private void connEtoC1(java.awt.event.ActionEvent arg1) {
		try {
			// Each connEtoC wrapper calls one button handler and passes anything it throws to
			// handleException. A failure is therefore printed and never reaches the Swing event
			// thread.
			queryButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoC2:  (SelectButton.action.actionPerformed(java.awt.event.ActionEvent) --> Importer.selectButton_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
	 * @param arg1 java.awt.event.ActionEvent
	 */
	private void connEtoC2(java.awt.event.ActionEvent arg1) {
		try {
			selectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoC3:  (UnselectButton.action.actionPerformed(java.awt.event.ActionEvent) --> Importer.unselectButton_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
	 * @param arg1 java.awt.event.ActionEvent
	 */
	private void connEtoC3(java.awt.event.ActionEvent arg1) {
		try {
			unselectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoC4:  (SelectAllButton.action.actionPerformed(java.awt.event.ActionEvent) --> Importer.selectAllButton_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
	 * @param arg1 java.awt.event.ActionEvent
	 */
	private void connEtoC4(java.awt.event.ActionEvent arg1) {
		try {
			selectAllButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoC5:  (UnselectAllButton.action.actionPerformed(java.awt.event.ActionEvent) --> Importer.unselectAllButton_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
	 * @param arg1 java.awt.event.ActionEvent
	 */
	private void connEtoC5(java.awt.event.ActionEvent arg1) {
		try {
			unselectAllButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoC6:  (BrowseButton.action.actionPerformed(java.awt.event.ActionEvent) --> Importer.browseButton_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
	 * @param arg1 java.awt.event.ActionEvent
	 */
	private void connEtoC6(java.awt.event.ActionEvent arg1) {
		try {
			browseButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoC7:  (ExecuteButton.action.actionPerformed(java.awt.event.ActionEvent) --> Importer.executeButton_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
	 * @param arg1 java.awt.event.ActionEvent
	 */
	private void connEtoC7(java.awt.event.ActionEvent arg1) {
		try {
			executeButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoW1:  (Importer.window.windowOpened(java.awt.event.WindowEvent) --> Importer.connEtoW1(Ljava.awt.event.WindowEvent;)V)
	 * @param arg1 java.awt.event.WindowEvent
	 */
	private void connEtoW1(java.awt.event.WindowEvent arg1) {
		try {
			// Prefill the connection fields from the global settings
			String user = (String) GlobalVariable.getVariable("USER");
			String password = (String) GlobalVariable.getVariable("PASSWORD");
			String url = (String) GlobalVariable.getVariable("URL");
			String driver = (String) GlobalVariable.getVariable("DRIVER");
			// Only non-null values overwrite a field, so a missing setting leaves that field as it
			// was. A value stored under one of these keys that is not a String throws
			// ClassCastException at its cast, which handleException prints.
			if (user != null)
				getUserEdit().setText(user);
			if (password != null)
				getPasswordEdit().setText(password);
			if (url != null)
				getURLEdit().setText(url);
			if (driver != null)
				getDriverEdit().setText(driver);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoW2:  (Importer.window.windowClosing(java.awt.event.WindowEvent) --> Importer.connEtoW2(Ljava.awt.event.WindowEvent;)V)
	 * @param arg1 java.awt.event.WindowEvent
	 */
	private void connEtoW2(java.awt.event.WindowEvent arg1) {
		try {
			// Disposes only this frame. When the program runs through main, the extra listener
			// added there also exits the JVM.
			dispose();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	public void executeButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		// Checks run in this order: the selected list must be non-empty, then a delimiter or TAB
		// must be given, then an input file. Each failure sets the status label, shows a dialog
		// and returns before any database work.
		getStatusEdit().setText("");
		System.out.println("execute ...");

		if (list2 != null && list2.size() > 0) {
			// The delimiter is trimmed only for this check. A delimiter made only of spaces
			// therefore counts as empty unless TAB is ticked.
			if (getDelimitorEdit().getText().trim().equals("") && !getTabCheckBox().isSelected()) {
				getStatusEdit().setText("Delimiter is not specified");
				JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (getFileEdit().getText().trim().equals("")) {
				getStatusEdit().setText("Input file is not specified");
				JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				ImportUtility imp = new ImportUtility();
				String delim = getDelimitorEdit().getText();
				// TAB appends a tab after any typed delimiter. A comma with TAB ticked passes
				// comma followed by tab, and an empty field with TAB ticked passes just the tab.
				if (getTabCheckBox().isSelected())
					delim += "\t";
				imp.setDelimeter(delim);
				imp.setDriver(this.getDriverEdit().getText());
				imp.setFileName(this.getFileEdit().getText());
				imp.setUser(this.getUserEdit().getText());
				imp.setPassword(this.getPasswordEdit().getText());
				imp.setURL(this.getURLEdit().getText());
				imp.setTable(this.getTableEdit().getText());
				// Skip Error is inverted here: ticked, which is its default, turns verification
				// off.
				imp.setVerifyError(!this.getSkipError().isSelected());
				imp.setToUnicode(getUnicodeBox().isSelected());
				imp.setEncoding(getEncodingEdit().getText());

				// A skip value that is not a whole number, such as 2.5 or abc, is ignored. setSkip
				// is then not called at all, so the importer keeps its own default.
				if (!this.getSkipEdit().getText().trim().equals("")) {
					try {
						imp.setSkip(Integer.parseInt(this.getSkipEdit().getText()));
					} catch (Exception ex) {
					}
				}
				// Fields are added in list2 order, which is the order the user built in the right
				// list. A name that is not found in fhat is left out without notice.
				int isz = list2.size();
				for (int i = 0; i < isz; i++) {
					String item = (String) list2.elementAt(i);
					DBColumn dbc = (DBColumn) fhat.get(item);
					if (dbc != null) {
						// Any type code not listed below, for example a binary or boolean column,
						// keeps VARCHAR. For example, a SMALLINT column maps to DECIMAL, while a
						// CHAR column maps to VARCHAR.
						int type = Types.VARCHAR;
						switch (dbc.getColumnType()) {
							case Types.TINYINT :
							case Types.BIGINT :
							case Types.NUMERIC :
							case Types.DECIMAL :
							case Types.INTEGER :
							case Types.SMALLINT :
							case Types.FLOAT :
							case Types.REAL :
							case Types.DOUBLE :
								type = Types.DECIMAL;
								break;
							case Types.LONGVARCHAR :
							case Types.CHAR :
							case Types.VARCHAR :
								type = Types.VARCHAR;
								break;
							case Types.DATE :
								type = Types.DATE;
								break;
							case Types.TIME :
								type = Types.TIME;
								break;
							case Types.TIMESTAMP :
								type = Types.TIMESTAMP;
								break;
						}
						imp.addField(dbc.getColumnName(), type);
					}
				}
				imp.execute();

				// Error is derived rather than counted: with Total 10 and Success 8 the label
				// reads Error = 2.
				getStatusEdit().setText(
					"Total = " + imp.getTotal() + ", Success = " + imp.getCounter() + ", Error = " + (imp.getTotal() - imp.getCounter()));
				JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Message", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception ex) {
				ex.printStackTrace();
				getStatusEdit().setText(ex.getMessage());
				JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
			} catch (Throwable ex) {
				ex.printStackTrace();
				getStatusEdit().setText(ex.getMessage());
				JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Returning here means the Unspecified fields warning below is reached only when list2
			// is null or empty.
			return;
		}

		getStatusEdit().setText("Unspecified fields");
		JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Puts the first dropped file into the file field.
	 * @param e java.awt.dnd.DropTargetDropEvent
	 */
	private void fileDrop(DropTargetDropEvent e) {
		// Accepts the drop before reading the data, then scans every flavor the source offers. For
		// each file-list flavor, the first element goes into the file field, so if the source
		// offers several such flavors the last one read wins.
		Transferable tr = e.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		try {
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].isFlavorJavaFileListType()) {
					List list = (List) tr.getTransferData(flavors[i]);
					if (list != null && list.size() > 0) {
						// The empty-string concatenation uses the element's toString, which for a
						// File gives its path.
						getFileEdit().setText("" + list.get(0));
					}
				}
			}
		} catch (Exception ex) {
			// Failures while reading are only printed. The drop handler still reports the drop as
			// completed.
			ex.printStackTrace();
		}
	}
	/**
	 * Return the BrowseButton property value.
	 * @return javax.swing.JButton
	 */
	private JButton getBrowseButton() {
		// Like every getter below, this builds the component on its first call and returns the
		// same instance afterwards. No bounds are set because JPanel4 places the button with a
		// BorderLayout.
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
	 * @return java.sql.Connection
	 */
	protected Connection getConnection() throws Exception {
		// Loads the class named in the Driver field and then asks DriverManager for a connection
		// with the URL, user and password fields. Each call opens a new connection, and the caller
		// must close it, as queryButton does in its finally block.
		Class.forName(getDriverEdit().getText());
		Connection conn =
			DriverManager.getConnection(getURLEdit().getText(), getUserEdit().getText(), getPasswordEdit().getText());
		return conn;
	}
	/**
	 * Return the DelimitorEdit property value.
	 * @return javax.swing.JTextField
	 */
	private JTextField getDelimitorEdit() {
		if (ivjDelimitorEdit == null) {
			try {
				ivjDelimitorEdit = new javax.swing.JTextField();
				ivjDelimitorEdit.setName("DelimitorEdit");
				// A comma is the default delimiter. If the field is cleared, TAB must be ticked
				// before Execute will run.
				ivjDelimitorEdit.setText(",");
				ivjDelimitorEdit.setBounds(230, 95, 40, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDelimitorEdit;
	}
	/**
	 * Return the DriverEdit property value.
	 * @return javax.swing.JTextField
	 */
	private JTextField getDriverEdit() {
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
	 * @return javax.swing.JTextField
	 */
	private JTextField getEncodingEdit() {
		if (ivjEncodingEdit == null) {
			try {
				ivjEncodingEdit = new javax.swing.JTextField();
				ivjEncodingEdit.setName("EncodingEdit");
				ivjEncodingEdit.setBounds(430, 65, 90, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjEncodingEdit;
	}
	/**
	 * Return the ExecuteButton property value.
	 * @return javax.swing.JButton
	 */
	private JButton getExecuteButton() {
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
	 * @return javax.swing.JTextField
	 */
	private JTextField getFileEdit() {
		if (ivjFileEdit == null) {
			try {
				ivjFileEdit = new javax.swing.JTextField();
				ivjFileEdit.setName("FileEdit");
				// Making the file field a drop target lets a file dropped from outside the frame
				// fill in its path through fileDrop.
				ivjFileEdit.setDropTarget(new DropTarget(ivjFileEdit, dropHandler));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFileEdit;
	}
	/**
	 * Return the JFrameContentPane property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getJFrameContentPane() {
		if (ivjJFrameContentPane == null) {
			try {
				ivjJFrameContentPane = new javax.swing.JPanel();
				ivjJFrameContentPane.setName("JFrameContentPane");
				// A null layout places the three panels and the status label at the fixed bounds
				// each of them sets for itself.
				ivjJFrameContentPane.setLayout(null);
				// The inner getter call returns the field assigned just above, so it does not
				// create the pane again.
				getJFrameContentPane().add(getJPanel1(), getJPanel1().getName());
				getJFrameContentPane().add(getJPanel2(), getJPanel2().getName());
				getJFrameContentPane().add(getJPanel3(), getJPanel3().getName());
				getJFrameContentPane().add(getStatusEdit(), getStatusEdit().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJFrameContentPane;
	}
	/**
	 * Return the JLabel1 property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel1() {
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
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel10() {
		if (ivjJLabel10 == null) {
			try {
				ivjJLabel10 = new javax.swing.JLabel();
				ivjJLabel10.setName("JLabel10");
				ivjJLabel10.setText("Encoding");
				ivjJLabel10.setBounds(367, 65, 52, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel10;
	}
	/**
	 * Return the JLabel11 property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel11() {
		if (ivjJLabel11 == null) {
			try {
				ivjJLabel11 = new javax.swing.JLabel();
				ivjJLabel11.setName("JLabel11");
				ivjJLabel11.setText("Skip");
				ivjJLabel11.setBounds(335, 95, 30, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel11;
	}
	/**
	 * Return the JLabel2 property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel2() {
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
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel3() {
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
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel4() {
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
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel5() {
		if (ivjJLabel5 == null) {
			try {
				ivjJLabel5 = new javax.swing.JLabel();
				ivjJLabel5.setName("JLabel5");
				ivjJLabel5.setText("Table");
				ivjJLabel5.setBounds(10, 95, 40, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel5;
	}
	/**
	 * Return the JLabel6 property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel6() {
		if (ivjJLabel6 == null) {
			try {
				ivjJLabel6 = new javax.swing.JLabel();
				ivjJLabel6.setName("JLabel6");
				ivjJLabel6.setText("Delimiter");
				ivjJLabel6.setBounds(160, 95, 65, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel6;
	}
	/**
	 * Return the JLabel7 property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel7() {
		if (ivjJLabel7 == null) {
			try {
				ivjJLabel7 = new javax.swing.JLabel();
				ivjJLabel7.setName("JLabel7");
				ivjJLabel7.setText("Nonselect");
				ivjJLabel7.setBounds(10, 5, 100, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel7;
	}
	/**
	 * Return the JLabel8 property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel8() {
		if (ivjJLabel8 == null) {
			try {
				ivjJLabel8 = new javax.swing.JLabel();
				ivjJLabel8.setName("JLabel8");
				ivjJLabel8.setText("Selected");
				ivjJLabel8.setBounds(320, 5, 100, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel8;
	}
	/**
	 * Return the JLabel9 property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel9() {
		if (ivjJLabel9 == null) {
			try {
				ivjJLabel9 = new javax.swing.JLabel();
				ivjJLabel9.setName("JLabel9");
				ivjJLabel9.setText("Text File   ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel9;
	}
	/**
	 * Return the JList1 property value.
	 * @return javax.swing.JList
	 */
	private JList getJList1() {
		if (ivjJList1 == null) {
			try {
				ivjJList1 = new javax.swing.JList();
				ivjJList1.setName("JList1");
				ivjJList1.setBounds(0, 0, 160, 120);
				// getJList1 returns the instance just stored here, so these nested calls do not
				// create a second list.
				getJList1().setAutoscrolls(true);
				// Drops on the left list move the right list's selection back through dropHandler.
				getJList1().setDropTarget(new DropTarget(getJList1(), dropHandler));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJList1;
	}
	/**
	 * Return the JList2 property value.
	 * @return javax.swing.JList
	 */
	private JList getJList2() {
		if (ivjJList2 == null) {
			try {
				ivjJList2 = new javax.swing.JList();
				ivjJList2.setName("JList2");
				ivjJList2.setBounds(0, 0, 160, 120);
				getJList2().setAutoscrolls(true);
				// Drops on the right list move the left list's selection over through dropHandler.
				getJList2().setDropTarget(new DropTarget(getJList2(), dropHandler));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJList2;
	}
	/**
	 * Return the JPanel1 property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new javax.swing.JPanel();
				ivjJPanel1.setName("JPanel1");
				// Top panel with the connection fields, table name, delimiter, skip count, the
				// three option boxes and the Query button, all at absolute positions.
				ivjJPanel1.setLayout(null);
				ivjJPanel1.setBounds(2, 1, 550, 137);
				getJPanel1().add(getJLabel1(), getJLabel1().getName());
				getJPanel1().add(getJLabel2(), getJLabel2().getName());
				getJPanel1().add(getJLabel3(), getJLabel3().getName());
				getJPanel1().add(getJLabel4(), getJLabel4().getName());
				getJPanel1().add(getUserEdit(), getUserEdit().getName());
				getJPanel1().add(getPasswordEdit(), getPasswordEdit().getName());
				getJPanel1().add(getURLEdit(), getURLEdit().getName());
				getJPanel1().add(getDriverEdit(), getDriverEdit().getName());
				getJPanel1().add(getJLabel5(), getJLabel5().getName());
				getJPanel1().add(getJLabel6(), getJLabel6().getName());
				getJPanel1().add(getTableEdit(), getTableEdit().getName());
				getJPanel1().add(getDelimitorEdit(), getDelimitorEdit().getName());
				getJPanel1().add(getSkipError(), getSkipError().getName());
				getJPanel1().add(getUnicodeBox(), getUnicodeBox().getName());
				getJPanel1().add(getTabCheckBox(), getTabCheckBox().getName());
				getJPanel1().add(getJLabel10(), getJLabel10().getName());
				getJPanel1().add(getEncodingEdit(), getEncodingEdit().getName());
				getJPanel1().add(getQueryButton(), getQueryButton().getName());
				getJPanel1().add(getJLabel11(), getJLabel11().getName());
				getJPanel1().add(getSkipEdit(), getSkipEdit().getName());
				getJPanel1().setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}
	/**
	 * Return the JPanel2 property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (ivjJPanel2 == null) {
			try {
				ivjJPanel2 = new javax.swing.JPanel();
				ivjJPanel2.setName("JPanel2");
				ivjJPanel2.setLayout(null);
				// Middle panel holding the two lists with their headings and the four arrow
				// buttons stacked between them.
				ivjJPanel2.setBounds(2, 138, 550, 288);
				getJPanel2().add(getJScrollPane1(), getJScrollPane1().getName());
				getJPanel2().add(getJScrollPane2(), getJScrollPane2().getName());
				getJPanel2().add(getJLabel7(), getJLabel7().getName());
				getJPanel2().add(getJLabel8(), getJLabel8().getName());
				getJPanel2().add(getSelectButton(), getSelectButton().getName());
				getJPanel2().add(getUnselectButton(), getUnselectButton().getName());
				getJPanel2().add(getSelectAllButton(), getSelectAllButton().getName());
				getJPanel2().add(getUnselectAllButton(), getUnselectAllButton().getName());
				getJPanel2().setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel2;
	}
	/**
	 * Return the JPanel3 property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (ivjJPanel3 == null) {
			try {
				ivjJPanel3 = new javax.swing.JPanel();
				ivjJPanel3.setName("JPanel3");
				// The file row fills the center and Execute sits at the east edge, with a 25 pixel
				// gap between them.
				ivjJPanel3.setLayout(getJPanel3BorderLayout());
				ivjJPanel3.setBounds(2, 426, 550, 27);
				getJPanel3().add(getJPanel4(), "Center");
				getJPanel3().add(getExecuteButton(), "East");
				getJPanel3().setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel3;
	}
	/**
	 * Return the JPanel3BorderLayout property value.
	 * @return java.awt.BorderLayout
	 */
	private BorderLayout getJPanel3BorderLayout() {
		// Creates a new layout on each call. Its only caller is getJPanel3, which calls it once.
		java.awt.BorderLayout ivjJPanel3BorderLayout = null;
		try {
			ivjJPanel3BorderLayout = new java.awt.BorderLayout();
			ivjJPanel3BorderLayout.setHgap(25);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		;
		return ivjJPanel3BorderLayout;
	}
	/**
	 * Return the JPanel4 property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel4() {
		if (ivjJPanel4 == null) {
			try {
				ivjJPanel4 = new javax.swing.JPanel();
				ivjJPanel4.setName("JPanel4");
				// Label, file field and Browse button share one row. The field takes whatever
				// width the other two leave.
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
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new javax.swing.JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				ivjJScrollPane1.setBounds(10, 28, 210, 240);
				// The left list scrolls inside this pane. The bounds set on the list itself are
				// replaced once the viewport lays it out.
				getJScrollPane1().setViewportView(getJList1());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}
	/**
	 * Return the JScrollPane2 property value.
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane2() {
		if (ivjJScrollPane2 == null) {
			try {
				ivjJScrollPane2 = new javax.swing.JScrollPane();
				ivjJScrollPane2.setName("JScrollPane2");
				ivjJScrollPane2.setBounds(320, 28, 210, 240);
				getJScrollPane2().setViewportView(getJList2());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane2;
	}
	/**
	 * Return the PasswordEdit property value.
	 * @return javax.swing.JTextField
	 */
	private JTextField getPasswordEdit() {
		if (ivjPasswordEdit == null) {
			try {
				// Created as a JPasswordField so typing is masked, but stored and read as a
				// JTextField through getText.
				ivjPasswordEdit = new JPasswordField();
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
	 * @return javax.swing.JButton
	 */
	private JButton getQueryButton() {
		if (ivjQueryButton == null) {
			try {
				ivjQueryButton = new javax.swing.JButton();
				ivjQueryButton.setName("QueryButton");
				ivjQueryButton.setText("Query");
				ivjQueryButton.setBounds(435, 95, 85, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjQueryButton;
	}
	/**
	 * Return the SelectAllButton property value.
	 * @return javax.swing.JButton
	 */
	private JButton getSelectAllButton() {
		if (ivjSelectAllButton == null) {
			try {
				ivjSelectAllButton = new javax.swing.JButton();
				ivjSelectAllButton.setName("SelectAllButton");
				ivjSelectAllButton.setText(">>");
				ivjSelectAllButton.setBounds(235, 140, 60, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjSelectAllButton;
	}
	/**
	 * Return the SelectButton property value.
	 * @return javax.swing.JButton
	 */
	private JButton getSelectButton() {
		if (ivjSelectButton == null) {
			try {
				ivjSelectButton = new javax.swing.JButton();
				ivjSelectButton.setName("SelectButton");
				ivjSelectButton.setText(">");
				ivjSelectButton.setBounds(235, 60, 60, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjSelectButton;
	}
	/**
	 * Return the SkipEdit property value.
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getSkipEdit() {
		if (ivjSkipEdit == null) {
			try {
				ivjSkipEdit = new javax.swing.JTextField();
				ivjSkipEdit.setName("SkipEdit");
				ivjSkipEdit.setBounds(370, 95, 42, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjSkipEdit;
	}
	/**
	 * Return the SkipError property value.
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSkipError() {
		if (ivjSkipError == null) {
			try {
				ivjSkipError = new javax.swing.JCheckBox();
				ivjSkipError.setName("SkipError");
				ivjSkipError.setToolTipText("If need not to verify any error and try to import as it be");
				ivjSkipError.setText("Skip Error");
				ivjSkipError.setBounds(380, 5, 90, 23);
				// Selected by default, which executeButton turns into verification off for the
				// importer.
				ivjSkipError.setSelected(true);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjSkipError;
	}
	/**
	 * Return the StatusEdit property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getStatusEdit() {
		if (ivjStatusEdit == null) {
			try {
				ivjStatusEdit = new javax.swing.JLabel();
				ivjStatusEdit.setName("StatusEdit");
				ivjStatusEdit.setText("");
				ivjStatusEdit.setBounds(2, 458, 550, 23);
				// Red text is used for every status message, warnings, errors and totals alike.
				ivjStatusEdit.setForeground(SystemColor.red);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjStatusEdit;
	}
	/**
	 * Return the TabCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getTabCheckBox() {
		if (ivjTabCheckBox == null) {
			try {
				ivjTabCheckBox = new javax.swing.JCheckBox();
				ivjTabCheckBox.setName("TabCheckBox");
				ivjTabCheckBox.setText("TAB");
				// When ticked, executeButton appends a tab to the delimiter and also accepts an
				// empty delimiter field.
				ivjTabCheckBox.setBounds(280, 96, 49, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjTabCheckBox;
	}
	/**
	 * Return the TableEdit property value.
	 * @return javax.swing.JTextField
	 */
	private JTextField getTableEdit() {
		if (ivjTableEdit == null) {
			try {
				ivjTableEdit = new javax.swing.JTextField();
				ivjTableEdit.setName("TableEdit");
				ivjTableEdit.setBounds(55, 95, 100, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjTableEdit;
	}
	/**
	 * Return the UnicodeBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getUnicodeBox() {
		if (ivjUnicodeBox == null) {
			try {
				ivjUnicodeBox = new javax.swing.JCheckBox();
				ivjUnicodeBox.setName("UnicodeBox");
				ivjUnicodeBox.setToolTipText("If need convert to thai string ignore this option");
				ivjUnicodeBox.setText("To Unicode");
				// Passed as the importer's toUnicode flag in executeButton. The Encoding field is
				// passed right after it, whatever this box's state.
				ivjUnicodeBox.setBounds(380, 35, 97, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUnicodeBox;
	}
	/**
	 * Return the UnselectAllButton property value.
	 * @return javax.swing.JButton
	 */
	private JButton getUnselectAllButton() {
		if (ivjUnselectAllButton == null) {
			try {
				ivjUnselectAllButton = new javax.swing.JButton();
				ivjUnselectAllButton.setName("UnselectAllButton");
				ivjUnselectAllButton.setText("<<");
				ivjUnselectAllButton.setBounds(235, 180, 60, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUnselectAllButton;
	}
	/**
	 * Return the UnselectButton property value.
	 * @return javax.swing.JButton
	 */
	private JButton getUnselectButton() {
		if (ivjUnselectButton == null) {
			try {
				ivjUnselectButton = new javax.swing.JButton();
				ivjUnselectButton.setName("UnselectButton");
				ivjUnselectButton.setText("<");
				ivjUnselectButton.setBounds(235, 100, 60, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUnselectButton;
	}
	/**
	 * Return the URLEdit property value.
	 * @return javax.swing.JTextField
	 */
	private JTextField getURLEdit() {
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
	 * @return javax.swing.JTextField
	 */
	private JTextField getUserEdit() {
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
	 * Exceptions from the generated handlers are printed.
	 */
	private void handleException(java.lang.Throwable exception) {
		// Prints to standard output only, so the user sees nothing. Handlers that need a dialog
		// catch their own errors before they reach this method.
		exception.printStackTrace(System.out);
	}
	/**
	 * Initializes connections
	 * @exception java.lang.Exception The exception description.
	 */
	private void initConnections() throws java.lang.Exception {
		// The window listener goes on the frame itself. The shared action listener goes on each of
		// the seven buttons, matching the seven branches in IvjEventHandler.
		this.addWindowListener(windowHandler);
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
		try {
			// The fixed size and the disabled resizing keep the absolute bounds of the panels
			// valid.
			setState(JFrame.NORMAL);
			setResizable(false);
			setName("BFUE002J");
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setSize(555, 485);
			setTitle("Import Utility");
			// setContentPane builds the whole component tree through the getters, so the buttons
			// exist before initConnections adds listeners.
			setContentPane(getJFrameContentPane());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// The drag recognizers are set up outside the try, so they are still installed if building
		// the frame threw. Each list gets its own handler, so a drag carries only that list's
		// selection.
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(getJList1(), DnDConstants.ACTION_COPY_OR_MOVE, new DragSourceHandler(getJList1()));
		dragSource.createDefaultDragGestureRecognizer(getJList2(), DnDConstants.ACTION_COPY_OR_MOVE, new DragSourceHandler(getJList2()));
	}
	/**
	 * Starts the application.
	 * @param args An array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		try {
			Importer aImporter = new Importer();
			// On a standalone run, closing the window exits the JVM. When the frame is opened from
			// other code, only the dispose handler runs.
			aImporter.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			// Grow the frame by its insets so the content keeps its full size
			Insets insets = aImporter.getInsets();
			// For example, with insets of 20 at the top and 4 on the other sides, 555 by 485
			// becomes 563 by 509.
			aImporter.setSize(aImporter.getWidth() + insets.left + insets.right, aImporter.getHeight() + insets.top + insets.bottom);
			aImporter.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}
	/**
	 * Reads the column list of the table, from the metadata or else from a query.
	 */
	protected java.util.Vector query(Connection connection) throws SQLException {
		// fhat is replaced first, so lookups from a previous table are gone even if this call
		// fails part way.
		fhat = new Hashtable();
		java.util.Vector flist = new java.util.Vector();

		DatabaseMetaData dmet = connection.getMetaData();
		// Asks the metadata for the columns of the table named in the field, in the connection's
		// current catalog, with empty strings as the schema and column patterns.
		ResultSet crs = dmet.getColumns(connection.getCatalog(), "", getTableEdit().getText(), "");
		// Rows are kept in metadata order. If the same column name appears more than once, flist
		// keeps every row while fhat keeps only the last one.
		while (crs.next()) {
			String colname = crs.getString("COLUMN_NAME");
			int coltype = crs.getInt("DATA_TYPE");
			DBColumn dbc = new DBColumn(colname, coltype);
			flist.addElement(dbc);
			fhat.put(colname, dbc);
		}
		crs.close();

		// If the metadata returned no rows, this falls back to selecting from the whole table.
		// Column names and types are then read from the result's metadata.
		if (flist.size() <= 0) {
			String sql = "select * from " + getTableEdit().getText();
			System.out.println(sql);

			java.sql.Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData met = rs.getMetaData();
			int colcount = met.getColumnCount();
			// ResultSetMetaData numbers columns from 1, so the loop runs from 1 through colcount
			// inclusive.
			for (int i = 1; i <= colcount; i++) {
				String colname = met.getColumnName(i);
				int coltype = met.getColumnType(i);
				DBColumn dbc = new DBColumn(colname, coltype);
				flist.addElement(dbc);
				fhat.put(colname, dbc);
			}
			rs.close();
			stmt.close();
		}
		// When neither source gives any columns, the user is told, but an empty vector is still
		// returned, which leaves the left list empty.
		if (flist.size() <= 0) {
			String msg = "Cannot extracting out data base schemas ...";
			System.out.println(msg);
			getStatusEdit().setText(msg);
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Information", JOptionPane.ERROR_MESSAGE);
		}

		return flist;
	}

	public void queryButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		System.out.println("query click ...");

		// Checks URL, then driver, then table name, each trimmed. The user and password fields are
		// not checked.
		if (getURLEdit().getText().trim().equals("")) {
			getStatusEdit().setText("URL is undefined");
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (getDriverEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Driver is undefined");
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (getTableEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Table name is not specified");
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			// The displayed lists are emptied before connecting. list1 and list2 themselves are
			// replaced only after the query succeeds.
			getJList1().setListData(new java.util.Vector());
			getJList2().setListData(new java.util.Vector());
			Connection connection = getConnection();
			System.out.println("connection is " + connection);

			java.util.Vector flist;
			// The connection is closed in finally, whether query returns or throws.
			try {
				flist = query(connection);
			} finally {
				connection.close();
			}
			System.out.println(flist);

			// list2 is reset to null, so columns chosen for an earlier table are dropped. Every
			// column name starts in the left list, in query order.
			list2 = null;
			list1 = new java.util.Vector();
			int isz = flist.size();
			for (int i = 0; i < isz; i++) {
				DBColumn dbc = (DBColumn) flist.elementAt(i);
				if (dbc != null) {
					list1.addElement(dbc.getColumnName());
				}
			}
			getJList1().setListData(list1);
		} catch (Exception ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		} catch (Throwable ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this, getStatusEdit().getText(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void selectAllButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		// Does nothing before the first Query. Appends all left names to the end of the right list
		// in their current order, then empties the left list.
		if (list1 == null)
			return;
		if (list2 == null)
			list2 = new java.util.Vector();

		int isz = list1.size();
		for (int i = 0; i < isz; i++) {
			list2.addElement(list1.elementAt(i));
		}
		list1.removeAllElements();

		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}

	public void selectButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		// Appends the left list's highlighted names to the end of list2 in selection order. With
		// nothing highlighted, items is empty and nothing moves.
		if (list1 == null)
			return;
		if (list2 == null)
			list2 = new java.util.Vector();
		Object[] items = getJList1().getSelectedValues();
		for (int i = 0; i < items.length; i++) {
			list2.addElement(items[i]);
		}

		// Remove the moved items from list1 one at a time, restarting the scan after each removal
		boolean found = false;
		// Example: with list1 [A, B, C] and items [A, C], the first pass removes A at index 0,
		// leaving [B, C]. The second pass skips B and removes C, leaving [B]. The third pass finds
		// nothing and the loop ends. Any duplicate of a moved name is removed as well.
		do {
			found = false;
			int isz = list1.size();
			for (int i = 0; i < isz; i++) {
				// The cast holds because queryButton fills list1 only with column name strings,
				// and the move handlers only add names taken from the lists.
				String item = (String) list1.elementAt(i);
				for (int j = 0; j < items.length; j++) {
					String str = (String) items[j];
					if (item.equals(str)) {
						found = true;
						list1.removeElementAt(i);
						break;
					}
				}
				if (found)
					break;
			}
		} while (found);

		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}

	public void unselectAllButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		// Needs both lists. Moved names go to the end of list1, not back to their earlier places,
		// so moving names back and forth changes the left list's order.
		if (list1 == null)
			return;
		if (list2 == null)
			return;

		int isz = list2.size();
		for (int i = 0; i < isz; i++) {
			list1.addElement(list2.elementAt(i));
		}
		list2.removeAllElements();

		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}

	public void unselectButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		// Only list2 is checked: list2 is created only by the select handlers after list1 exists,
		// and Query sets list2 to null before it assigns list1.
		if (list2 == null)
			return;

		Object[] items = getJList2().getSelectedValues();
		for (int i = 0; i < items.length; i++) {
			list1.addElement(items[i]);
		}

		// Remove the moved items from list2 one at a time, restarting the scan after each removal
		boolean found = false;
		// Uses the same restart-after-each-removal scan as selectButton, run over list2, so a name
		// appears in one list only after the move.
		do {
			found = false;
			int isz = list2.size();
			for (int i = 0; i < isz; i++) {
				String item = (String) list2.elementAt(i);
				for (int j = 0; j < items.length; j++) {
					String str = (String) items[j];
					if (item.equals(str)) {
						found = true;
						list2.removeElementAt(i);
						break;
					}
				}
				if (found)
					break;
			}
		} while (found);

		// Both lists are set again so that each JList shows its changed vector.
		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}
}
