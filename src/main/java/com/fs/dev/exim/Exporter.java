/*
 * Builds a Swing window that reads a table's column list over JDBC and exports the chosen columns
 * to a delimited text file. The Query button connects using the driver, URL, user and password
 * fields. It fills the left list with column names and records each column's type in a name-keyed
 * table. The arrow buttons and drag and drop then move names between the left (nonselected) and
 * right (selected) lists. Execute validates the form, turns each selected name into a typed header
 * cell in the right list's order, and hands all settings to ExportUtility. Getters create the
 * components lazily, initialize wires them, and the connection fields are prefilled from global
 * variables when the window opens.
 */
package com.fs.dev.exim;

import com.fs.bean.util.GlobalVariable;

import java.awt.Dimension;
import java.awt.Point;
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

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

/**
 * Frame for exporting selected columns of a database table to a delimited text file.
 */
public class Exporter extends JFrame {
	/**
	 * Carries one column's name and its JDBC type code from java.sql.Types, as read by query.
	 * toString gives the bare name, so a DBColumn shown in a list displays as its name.
	 */
	public class DBColumn {
		private String columnName = "";
		private int columnType = 0;
		private boolean keyField = false;
		public DBColumn(String colname,int coltype) {
			super();
			setColumnName(colname);
			setColumnType(coltype);
		}
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}	
		public String getColumnName() {
			return columnName;
		}	
		public void setColumnType(int columnType) {
			this.columnType = columnType;
		}	
		public int getColumnType() {
			return columnType;
		}
		public void setKeyField(boolean keyField) {
			this.keyField = keyField;
		}
		public boolean isKeyField() {
			return keyField;
		}
		public String toString() {
			return columnName;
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
	private javax.swing.JLabel ivjJLabel7 = null;
	private javax.swing.JLabel ivjJLabel8 = null;
	private javax.swing.JLabel ivjJLabel9 = null;
	private javax.swing.JList ivjJList1 = null;
	private javax.swing.JList ivjJList2 = null;
	private javax.swing.JPanel ivjJPanel1 = null;
	private javax.swing.JPanel ivjJPanel2 = null;
	private javax.swing.JPanel ivjJPanel3 = null;
	private javax.swing.JPanel ivjJPanel4 = null;
	private javax.swing.JScrollPane ivjJScrollPane1 = null;
	private javax.swing.JScrollPane ivjJScrollPane2 = null;
	private javax.swing.JPasswordField ivjPasswordEdit = null;
	private javax.swing.JButton ivjQueryButton = null;
	private javax.swing.JButton ivjSelectAllButton = null;
	private javax.swing.JButton ivjSelectButton = null;
	private javax.swing.JLabel ivjStatusEdit = null;
	private javax.swing.JTextField ivjTableEdit = null;
	private javax.swing.JButton ivjUnselectAllButton = null;
	private javax.swing.JButton ivjUnselectButton = null;
	private javax.swing.JTextField ivjURLEdit = null;
	private javax.swing.JTextField ivjUserEdit = null;

	/**
	 * Routes each click by comparing the event source with each button getter. The getters build a
	 * button once and then return that same instance, so these identity checks match the buttons
	 * that initConnections registered. Each branch goes through a connEtoC wrapper, so a thrown
	 * error is printed instead of propagating out of actionPerformed.
	 */
	class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == Exporter.this.getQueryButton())
				connEtoC1(e);
			if (e.getSource() == Exporter.this.getSelectButton())
				connEtoC2(e);
			if (e.getSource() == Exporter.this.getUnselectButton())
				connEtoC3(e);
			if (e.getSource() == Exporter.this.getSelectAllButton())
				connEtoC4(e);
			if (e.getSource() == Exporter.this.getUnselectAllButton())
				connEtoC5(e);
			if (e.getSource() == Exporter.this.getBrowseButton())
				connEtoC6(e);
			if (e.getSource() == Exporter.this.getExecuteButton())
				connEtoC7(e);
		};
	};
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	/**
	 * Maps each column name to its DBColumn. query replaces it with a new table on every run, and
	 * executeButton looks up the selected names here to find their types.
	 */
	private Hashtable fhat = new Hashtable();
	/**
	 * Names of the columns not yet chosen, backing JList1. It stays null until the first
	 * successful query.
	 */
	private java.util.Vector list1 = null;
	/**
	 * Names of the chosen columns, backing JList2. queryButton resets it to null, and the select
	 * actions create it on first use.
	 */
	private java.util.Vector list2 = null;
	private javax.swing.JCheckBox ivjUnicodeBox = null;
	private javax.swing.JTextField ivjEncodingEdit = null;
	private javax.swing.JLabel ivjJLabel10 = null;
	private JCheckBox ivjTabCheckBox = null;
	private JCheckBox ivjPrintHeader = null;
	private WindowEventHandler windowHandler = new WindowEventHandler();
	/**
	 * One drop handler instance serves both lists and the file field, telling them apart by the
	 * component of the drop target context.
	 */
	private DragDropHandler dropHandler = new DragDropHandler();
	/**
	 * windowOpened fills the connection fields and windowClosing disposes the frame. Both first
	 * check that the event comes from this frame.
	 */
	class WindowEventHandler implements java.awt.event.WindowListener {
		public void windowActivated(java.awt.event.WindowEvent e) { };
		public void windowClosed(java.awt.event.WindowEvent e) { };
		public void windowClosing(java.awt.event.WindowEvent e) {
			if (e.getSource() == Exporter.this)
				connEtoW2(e);
		};
		public void windowDeactivated(java.awt.event.WindowEvent e) { };
		public void windowDeiconified(java.awt.event.WindowEvent e) { };
		public void windowIconified(java.awt.event.WindowEvent e) { };
		public void windowOpened(java.awt.event.WindowEvent e) {
			if (e.getSource() == Exporter.this)
				connEtoW1(e);
		};
	};
	/**
	 * Receives the drops registered on JList1, JList2 and the file field. A drop onto a list does
	 * not read the dragged data. Dropping on JList2 moves JList1's current selection to the right,
	 * and dropping on JList1 moves JList2's selection back. Only the file field reads the
	 * transfer.
	 */
	class DragDropHandler implements java.awt.dnd.DropTargetListener {
		public void dragEnter(DropTargetDragEvent dtde) { };
		public void dragExit(DropTargetEvent dte) { };
		public void dragOver(DropTargetDragEvent dtde) { };
		public void drop(DropTargetDropEvent e) {
			if (e.getDropTargetContext().getComponent() == getJList2())
				selectButton_ActionPerformed(null);
			else if (e.getDropTargetContext().getComponent() == getJList1())
				unselectButton_ActionPerformed(null);
			else if (e.getDropTargetContext().getComponent() == getFileEdit())
				fileDrop(e);
			// The drop is reported as complete and successful whichever branch ran, including when
			// the component matched none of the three.
			e.dropComplete(true);
		}
		public void dropActionChanged(DropTargetDragEvent dtde) { };
	};
	/**
	 * Wraps the values selected in a list for a drag. Building a new ArrayList from Arrays.asList
	 * copies the array's elements into an independent list.
	 */
	class ListTransferable implements Transferable{
	
		private DataFlavor[] flavors = { DataFlavor.javaFileListFlavor };
		private List fList;
	
		public ListTransferable(Object[] o){
			fList = new ArrayList(Arrays.asList(o));
		}
	
		/**
		 * Returns an array of flavors in which it can provide the data.
		 */
		public DataFlavor[] getTransferDataFlavors(){
			return flavors;
		}
	
		/**
		 * Returns whether the requested flavor is supported by this object.
		 */			
		public boolean isDataFlavorSupported(DataFlavor df){
			// Only the file-list flavor is advertised, so this returns true for that flavor alone,
			// even though getTransferData also serves the string flavor.
			return Arrays.asList(flavors).contains(df);
		}
	
		/**
		 * Returns the dragged values as a list for the file list flavor,
		 * or the string form of that list for the string flavor.
		 */
		public synchronized Object getTransferData(DataFlavor df) 
			throws UnsupportedFlavorException{
			// The string flavor yields the list's toString form, for example "[NAME, AGE]" for two
			// dragged names.
			if (df.equals(DataFlavor.javaFileListFlavor))
				return fList;
			else if (df.equals(DataFlavor.stringFlavor))
				return fList.toString();
			else throw new UnsupportedFlavorException(df);
		}
	}
	/**
	 * Starts a drag from one list carrying its selected values. When the drop ends, it may remove
	 * those values from a backing vector.
	 */
	class DragSourceHandler implements DragSourceListener, DragGestureListener {
		private JList fList;
		private Object[] draggedValues;
		
		public DragSourceHandler(JList list){
			fList = list;
		}	
		
		/**
		 * Implementation of the DragGestureListener interface method
		 */
		public void dragGestureRecognized(DragGestureEvent e){
			// The selection is captured at gesture time and kept in draggedValues, so dragDropEnd
			// works on exactly what was dragged even if the selection changes meanwhile.
			draggedValues = fList.getSelectedValues();
			Transferable listTransferable = new ListTransferable(draggedValues);				  				
			// A null cursor lets the drag source pick its default cursor for the action. Passing
			// this object makes it the listener for the end-of-drag callback.
			e.startDrag(null, listTransferable, this); 
		}
	
		/**
		 * Implemetation of the DragSourceListener interface methods
		 */
		public void dragEnter(DragSourceDragEvent e){}
	
		public void dragOver(DragSourceDragEvent e){}

		public void dragExit(DragSourceEvent e){}
	
		public void dropActionChanged(DragSourceDragEvent e){}

		public void dragDropEnd(DragSourceDropEvent e){
			// A canceled or rejected drop returns here and leaves both vectors untouched.
			if (!e.getDropSuccess()) return;
			int action = e.getDropAction() ;
			// Only a move removes values; a copy leaves the vectors as they are. Removal compares
			// the event source with each list and calls removeElement, which drops the first equal
			// element for each dragged value, then re-sets that list's data.
			if (action == DnDConstants.ACTION_MOVE){
				if (e.getSource() == getJList1()){
					if (list1 != null){
						for(int i = 0; i < draggedValues.length; i++){	
							list1.removeElement(draggedValues[i]);
						}
						getJList1().setListData(list1);
					}
				}
				else if (e.getSource() == getJList2()){
					if (list2 != null){
						for(int i = 0; i < draggedValues.length; i++){	
							list2.removeElement(draggedValues[i]);
						}
						getJList2().setListData(list2);
					}
				}
			}
		}
	}
	/**
	 * Both constructors run initialize, which builds the content pane, attaches the button and
	 * window listeners, and creates the drag recognizers.
	 */
	public Exporter() {
		super();
		initialize();
	}
	/**
	 * @param title java.lang.String
	 */
	public Exporter(String title) {
		super(title);
		initialize();
	}
	/**
	 * Lets the user pick the output path in a save dialog and writes its absolute path into the
	 * file field. A cancel leaves the field unchanged.
	 */
	public void browseButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		try {
			JFileChooser dialog = new JFileChooser("Save");
			int reply = dialog.showSaveDialog(this);
			// Only CANCEL_OPTION returns early. Any other reply falls through, where the null
			// check guards against having no selected file.
			if (reply == JFileChooser.CANCEL_OPTION)
				return;
			File filen = dialog.getSelectedFile();
			if (filen != null)
				getFileEdit().setText(filen.getAbsolutePath());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Error",JOptionPane.OK_OPTION);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Error",JOptionPane.OK_OPTION);
		}
	}
	/**
	 * Each connEtoC wrapper calls one button handler and passes any Throwable to handleException,
	 * which prints its stack trace. Errors that a handler catches itself never reach the wrapper.
	 */
	private void connEtoC1(java.awt.event.ActionEvent arg1) {
		try {
			this.queryButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	private void connEtoC2(java.awt.event.ActionEvent arg1) {
		try {
			this.selectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	private void connEtoC3(java.awt.event.ActionEvent arg1) {
		try {
			this.unselectButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	private void connEtoC4(java.awt.event.ActionEvent arg1) {
		try {
			this.selectAllButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	private void connEtoC5(java.awt.event.ActionEvent arg1) {
		try {
			this.unselectAllButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	private void connEtoC6(java.awt.event.ActionEvent arg1) {
		try {
			this.browseButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	private void connEtoC7(java.awt.event.ActionEvent arg1) {
		try {
			this.executeButton_ActionPerformed(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * Fills the connection fields from the global variables when the window opens.
	 */
	private void connEtoW1(java.awt.event.WindowEvent arg1) {
		// All four values are read and cast before any field is set. A non-String value therefore
		// throws at its cast and leaves every field as it was. A null value keeps that field's
		// current text.
		try {
			String user = (String)GlobalVariable.getVariable("USER");
			String password = (String)GlobalVariable.getVariable("PASSWORD");
			String url = (String)GlobalVariable.getVariable("URL");
			String driver = (String)GlobalVariable.getVariable("DRIVER");
			if (user != null) getUserEdit().setText(user);
			if (password != null) getPasswordEdit().setText(password);
			if (url != null) getURLEdit().setText(url);
			if (driver != null) getDriverEdit().setText(driver);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * Closing disposes the frame. When the frame is started from main, the extra listener added
	 * there also exits the JVM on the same event.
	 */
	private void connEtoW2(java.awt.event.WindowEvent arg1) {
		try {
			dispose();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * Checks, in order, that columns are selected, that a delimiter is given and that an output
	 * file is named, and stops with a warning at the first failure. It then configures an
	 * ExportUtility, adds one header cell per selected column and runs the export.
	 */
	public void executeButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		getStatusEdit().setText("");
		System.out.println("execute ...");
		if ((list2 == null) || (list2.size() <= 0)) {
			getStatusEdit().setText("Unspecified fields");
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		// A blank delimiter field passes this check when TAB is checked, because a tab character
		// replaces the field's text below.
		if ((getDelimitorEdit().getText().trim().equals("")) && (!getTabCheckBox().isSelected())) {
			getStatusEdit().setText("Delimiter is not specified");
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (getFileEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Input file is not specified");
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			ExportUtility exp = new ExportUtility();
			// The untrimmed text is used, so spaces around a delimiter such as " ; " are kept. The
			// trim applies only to the emptiness check above.
			String delim = getDelimitorEdit().getText();
			if (getTabCheckBox().isSelected())
				delim = "\t";
			exp.setDelimeter(delim);
			exp.setDriver(getDriverEdit().getText());
			exp.setFileName(getFileEdit().getText());
			exp.setUser(getUserEdit().getText());
			exp.setPassword(getPasswordEdit().getText());
			exp.setURL(getURLEdit().getText());
			exp.setTable(getTableEdit().getText());
			exp.setToUnicode(getUnicodeBox().isSelected());
			exp.setEncoding(getEncodingEdit().getText());
			exp.setPrintHeader(getPrintHeader().isSelected());
			// Header cells are added in list2 order, so the order of the selected list sets the
			// column order handed to the exporter. A name missing from fhat is skipped without a
			// message.
			int isz = list2.size();
			for (int i = 0 ; i < isz ; i++) {
				String item = (String)list2.elementAt(i);
				DBColumn dbc = (DBColumn)fhat.get(item);
				if (dbc != null) {
					// JDBC types are folded into five export kinds. Every numeric code becomes
					// DECIMAL. CHAR, VARCHAR and LONGVARCHAR become VARCHAR. DATE, TIME and
					// TIMESTAMP are kept, and any other code keeps the VARCHAR default. For
					// example, an INTEGER column goes out as DECIMAL and a BLOB column as VARCHAR.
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
						default :
							break;
					}
					// The field carries the column name, an empty string as its second argument,
					// and the folded type code; the cell wrapping it is added as a header.
					TbField f = new TbField(dbc.getColumnName(),"",type);
					TbCell c = new TbCell(f);
					exp.addHeader(c);
				}
			}
			exp.execute();
			// After execute returns, the status line shows getTotal after the text "Total = " and
			// repeats it in an information dialog.
			getStatusEdit().setText("Total = "+exp.getTotal());
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Message",JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception ex) {
			// Any exception from the export settings or the run is printed, shown in red in the
			// status line and repeated in an error dialog.
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Error",JOptionPane.OK_OPTION);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Error",JOptionPane.OK_OPTION);
		}
	}
	/**
	 * Puts the first dropped file into the file field.
	 */
	private void fileDrop(java.awt.dnd.DropTargetDropEvent e) {
		Transferable tr = e.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		// The drop is accepted before any data is read, as a drop target must do before calling
		// getTransferData.
		e.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);
		try {
			// Every flavor that is a Java file-list type is read. If several match, the last one
			// with a non-empty list wins. The field gets the first element's string form, which
			// for a File is its path.
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].isFlavorJavaFileListType()) {
					java.util.List list = (java.util.List)tr.getTransferData(flavors[i]);
					if ((list != null) && (list.size() > 0))
						 getFileEdit().setText(""+list.get(0));
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Return the BrowseButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getBrowseButton() {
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
	 * Loads the driver class by name so it can register with DriverManager, then opens a new
	 * connection from the URL, user and password fields. The caller owns the connection and must
	 * close it.
	 */
	protected Connection getConnection() throws Exception {
		Class.forName(getDriverEdit().getText());
		Connection conn = DriverManager.getConnection(getURLEdit().getText(),
													  getUserEdit().getText(),
													  getPasswordEdit().getText());
		return conn;
	}
	/**
	 * Return the DelimitorEdit property value.
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getDelimitorEdit() {
		// Like the other component getters, this creates the field on the first call with fixed
		// bounds for its null-layout panel and returns the same instance afterward. The delimiter
		// starts as a comma.
		if (ivjDelimitorEdit == null) {
			try {
				ivjDelimitorEdit = new javax.swing.JTextField();
				ivjDelimitorEdit.setName("DelimitorEdit");
				ivjDelimitorEdit.setSize(new Dimension(31, 23));
				ivjDelimitorEdit.setLocation(new Point(253, 95));
				ivjDelimitorEdit.setText(",");
			} catch (Exception e) {
			}
		}
		return ivjDelimitorEdit;
	}
	/**
	 * Return the DriverEdit property value.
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
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getEncodingEdit() {
		if (ivjEncodingEdit == null) {
			try {
				ivjEncodingEdit = new javax.swing.JTextField();
				ivjEncodingEdit.setName("EncodingEdit");
				ivjEncodingEdit.setBounds(435, 65, 104, 23);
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
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getFileEdit() {
		if (ivjFileEdit == null) {
			try {
				ivjFileEdit = new javax.swing.JTextField();
				ivjFileEdit.setName("FileEdit");
				// The file field gets its own drop target, so files dragged onto it are handled by
				// fileDrop.
				ivjFileEdit.setDropTarget(new DropTarget(ivjFileEdit,dropHandler));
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
	private javax.swing.JPanel getJFrameContentPane() {
		if (ivjJFrameContentPane == null) {
			try {
				ivjJFrameContentPane = new javax.swing.JPanel();
				ivjJFrameContentPane.setName("JFrameContentPane");
				// With a null layout, the three panels and the status label sit at fixed bounds
				// inside the 555 by 485 frame. Connection settings are at the top, the two lists
				// are below them, and the file row and status line are at the bottom.
				ivjJFrameContentPane.setLayout(null);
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
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel10() {
		if (ivjJLabel10 == null) {
			try {
				ivjJLabel10 = new javax.swing.JLabel();
				ivjJLabel10.setName("JLabel10");
				ivjJLabel10.setText("Encoding");
				ivjJLabel10.setBounds(375, 65, 52, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel10;
	}
	/**
	 * Return the JLabel2 property value.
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
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel5() {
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
	private javax.swing.JLabel getJLabel6() {
		if (ivjJLabel6 == null) {
			try {
				ivjJLabel6 = new javax.swing.JLabel();
				ivjJLabel6.setName("JLabel6");
				ivjJLabel6.setSize(new Dimension(56, 23));
				ivjJLabel6.setLocation(new Point(185, 95));
				ivjJLabel6.setText("Delimiter");
			} catch (Exception e) {
			}
		}
		return ivjJLabel6;
	}
	/**
	 * Return the JLabel7 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel7() {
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
	private javax.swing.JLabel getJLabel8() {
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
	private javax.swing.JLabel getJLabel9() {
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
	private javax.swing.JList getJList1() {
		if (ivjJList1 == null) {
			try {
				ivjJList1 = new javax.swing.JList();
				ivjJList1.setName("JList1");
				ivjJList1.setBounds(0, 0, 160, 120);
				getJList1().setAutoscrolls(true);
				// Registering dropHandler as this list's drop target means a drop here moves the
				// right list's selection back to this list.
				getJList1().setDropTarget(new DropTarget(getJList1(),dropHandler));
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
	private javax.swing.JList getJList2() {
		if (ivjJList2 == null) {
			try {
				ivjJList2 = new javax.swing.JList();
				ivjJList2.setName("JList2");
				ivjJList2.setBounds(0, 0, 160, 120);
				getJList2().setAutoscrolls(true);
				// A drop on this list moves the left list's current selection into it.
				getJList2().setDropTarget(new DropTarget(getJList2(),dropHandler));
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
	private javax.swing.JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new javax.swing.JPanel();
				ivjJPanel1.setName("JPanel1");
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
				getJPanel1().add(getPrintHeader(), getPrintHeader().getName());
				getJPanel1().add(getUnicodeBox(), getUnicodeBox().getName());
				getJPanel1().add(getTabCheckBox(), getTabCheckBox().getName());
				getJPanel1().add(getJLabel10(), getJLabel10().getName());
				getJPanel1().add(getEncodingEdit(), getEncodingEdit().getName());
				getJPanel1().add(getQueryButton(), getQueryButton().getName());
				getJPanel1().setBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
				ivjJPanel1.add(getConnectButton(), null);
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
	private javax.swing.JPanel getJPanel2() {
		if (ivjJPanel2 == null) {
			try {
				ivjJPanel2 = new javax.swing.JPanel();
				ivjJPanel2.setName("JPanel2");
				ivjJPanel2.setLayout(null);
				ivjJPanel2.setBounds(2, 138, 550, 288);
				getJPanel2().add(getJScrollPane1(), getJScrollPane1().getName());
				getJPanel2().add(getJScrollPane2(), getJScrollPane2().getName());
				getJPanel2().add(getJLabel7(), getJLabel7().getName());
				getJPanel2().add(getJLabel8(), getJLabel8().getName());
				getJPanel2().add(getSelectButton(), getSelectButton().getName());
				getJPanel2().add(getUnselectButton(), getUnselectButton().getName());
				getJPanel2().add(getSelectAllButton(), getSelectAllButton().getName());
				getJPanel2().add(getUnselectAllButton(), getUnselectAllButton().getName());
				getJPanel2().setBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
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
	private javax.swing.JPanel getJPanel3() {
		if (ivjJPanel3 == null) {
			try {
				ivjJPanel3 = new javax.swing.JPanel();
				ivjJPanel3.setName("JPanel3");
				// The file row fills the center and the Execute button sits on the east side.
				ivjJPanel3.setLayout(getJPanel3BorderLayout());
				ivjJPanel3.setBounds(2, 426, 550, 27);
				getJPanel3().add(getJPanel4(), "Center");
				getJPanel3().add(getExecuteButton(), "East");
				getJPanel3().setBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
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
	private java.awt.BorderLayout getJPanel3BorderLayout() {
		// A new BorderLayout is built on each call. The 25-pixel horizontal gap separates the file
		// row from the Execute button.
		java.awt.BorderLayout ivjJPanel3BorderLayout = null;
		try {
			ivjJPanel3BorderLayout = new java.awt.BorderLayout();
			ivjJPanel3BorderLayout.setHgap(25);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		};
		return ivjJPanel3BorderLayout;
	}
	/**
	 * Return the JPanel4 property value.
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
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new javax.swing.JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				ivjJScrollPane1.setBounds(10, 28, 210, 240);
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
	private javax.swing.JScrollPane getJScrollPane2() {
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
	 * @return javax.swing.JPasswordField
	 */
	private javax.swing.JPasswordField getPasswordEdit() {
		if (ivjPasswordEdit == null) {
			try {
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
	 * Return the PrintHeader property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getPrintHeader() {
		if (ivjPrintHeader == null) {
			try {
				ivjPrintHeader = new javax.swing.JCheckBox();
				ivjPrintHeader.setName("PrintHeader");
				ivjPrintHeader.setToolTipText("If need not to verify any error and try to import as it be");
				// Print Header starts checked, and its state is passed to setPrintHeader at
				// export.
				ivjPrintHeader.setSelected(true);
				ivjPrintHeader.setText("Print Header");
				ivjPrintHeader.setBounds(375, 5, 138, 23);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjPrintHeader;
	}
	/**
	 * Return the QueryButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getQueryButton() {
		if (ivjQueryButton == null) {
			try {
				ivjQueryButton = new javax.swing.JButton();
				ivjQueryButton.setName("QueryButton");
				ivjQueryButton.setSize(new Dimension(85, 23));
				ivjQueryButton.setLocation(new Point(455, 95));
				ivjQueryButton.setText("Query");
			} catch (Exception e) {
			}
		}
		return ivjQueryButton;
	}
	/**
	 * Return the SelectAllButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getSelectAllButton() {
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
	private javax.swing.JButton getSelectButton() {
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
	 * Return the StatusEdit property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getStatusEdit() {
		if (ivjStatusEdit == null) {
			try {
				ivjStatusEdit = new javax.swing.JLabel();
				ivjStatusEdit.setName("StatusEdit");
				ivjStatusEdit.setText("");
				ivjStatusEdit.setBounds(2, 458, 550, 23);
				// Warnings, errors and the export total all appear in this red label.
				ivjStatusEdit.setForeground(java.awt.SystemColor.red);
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
				ivjTabCheckBox = new JCheckBox();
				ivjTabCheckBox.setName("TabCheckBox");
				// When checked, this box makes the export use a tab character instead of the
				// delimiter field's text.
				ivjTabCheckBox.setText("TAB");
				ivjTabCheckBox.setBounds(294, 96, 49, 22);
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
	private javax.swing.JTextField getTableEdit() {
		if (ivjTableEdit == null) {
			try {
				ivjTableEdit = new javax.swing.JTextField();
				ivjTableEdit.setName("TableEdit");
				ivjTableEdit.setBounds(55, 95, 117, 23);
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
	private javax.swing.JCheckBox getUnicodeBox() {
		if (ivjUnicodeBox == null) {
			try {
				ivjUnicodeBox = new javax.swing.JCheckBox();
				ivjUnicodeBox.setName("UnicodeBox");
				ivjUnicodeBox.setToolTipText("If need convert to thai string ignore this option");
				// To Unicode starts checked, and its state is passed to setToUnicode together with
				// the encoding field's text.
				ivjUnicodeBox.setSelected(true);
				ivjUnicodeBox.setText("To Unicode");
				ivjUnicodeBox.setBounds(375, 35, 139, 22);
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
	private javax.swing.JButton getUnselectAllButton() {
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
	private javax.swing.JButton getUnselectButton() {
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
	 * Called whenever the part throws an exception.
	 * @param exception java.lang.Throwable
	 */
	private void handleException(java.lang.Throwable exception) {
		// Prints to System.out and otherwise swallows the error, so a getter that fails midway
		// leaves its component only as far built as it got.
		exception.printStackTrace(System.out);
	}
	/**
	 * Initialize the connections
	 */
	private void initConnections() throws java.lang.Exception {
		// Listeners can be attached here because the getters create the buttons on demand. All
		// seven buttons share the single ivjEventHandler.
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
	 * Initializes the class.
	 */
	private void initialize() {
		try {
			this.setState(java.awt.Frame.NORMAL);
			setResizable(false);
			setName("BFUE002J");
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(555, 485);
			setTitle("Export Utility");
			// Setting the content pane calls getJFrameContentPane, which in turn builds every
			// panel and component through their getters.
			setContentPane(getJFrameContentPane());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		};
		// The drag recognizers are set up outside the try, so they are registered even if an
		// earlier step threw. Each list gets its own DragSourceHandler, allowing copy or move.
		DragSource dragSource = DragSource.getDefaultDragSource() ;
		dragSource.createDefaultDragGestureRecognizer(getJList1(),
													  DnDConstants.ACTION_COPY_OR_MOVE,
													  new DragSourceHandler(getJList1()));
		dragSource.createDefaultDragGestureRecognizer(getJList2(),
													  DnDConstants.ACTION_COPY_OR_MOVE,
													  new DragSourceHandler(getJList2()));		
	}
	/**
	 * Starts the application.
	 * @param args An array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		try {
			/* Create the frame */
			Exporter aExporter = new Exporter();
			// This listener is added on top of the frame's own windowHandler, so closing the
			// standalone window both disposes the frame and exits.
			aExporter.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			java.awt.Insets insets = aExporter.getInsets();
			// Grows the frame by its border insets so that the fixed-bounds content fits inside
			// the window decorations.
			aExporter.setSize(aExporter.getWidth() + insets.left + insets.right, aExporter.getHeight() + insets.top + insets.bottom);
			aExporter.setVisible(true);
		} catch (java.lang.Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}
	/**
	 * Dispatches a drop the same way DragDropHandler.drop does for the two lists, without the
	 * file-field case, and reports completion.
	 */
	void mouseDrop(DropTargetDropEvent e) {
		if (e.getDropTargetContext().getComponent() == getJList2())
			selectButton_ActionPerformed(null);
		else if (e.getDropTargetContext().getComponent() == getJList1())
			unselectButton_ActionPerformed(null);
		e.dropComplete(true);
	}
	/**
	 * Reads the columns of the table, from the database metadata or else from a select on the table.
	 */
	protected java.util.Vector query(Connection connection) throws SQLException {
		// fhat is replaced before reading, so names from a previously queried table no longer
		// resolve at export.
		fhat = new Hashtable();
		java.util.Vector flist = new java.util.Vector();
		DatabaseMetaData dmet = connection.getMetaData();
		// Asks the metadata for columns in the connection's catalog, with an empty schema pattern,
		// the table field as the table pattern and an empty column pattern. A repeated column name
		// overwrites the earlier fhat entry, while both entries stay in flist.
		ResultSet crs = dmet.getColumns(connection.getCatalog(),"",getTableEdit().getText(),"");
		while (crs.next()) {
			String colname = crs.getString("COLUMN_NAME");
			int coltype = crs.getInt("DATA_TYPE");
			DBColumn dbc = new DBColumn(colname,coltype);
			flist.addElement(dbc);
			fhat.put(colname,dbc);
		}
		crs.close();
		// When the metadata returns no columns, the method runs "select * from" plus the table
		// text and takes names and types from the result set metadata instead.
		if (flist.size() <= 0) {
			String sql = "select * from "+getTableEdit().getText();
			System.out.println(sql);
			java.sql.Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData met = rs.getMetaData();
			int colcount = met.getColumnCount();
			// Result set columns are numbered from 1, so the loop runs from 1 up to and including
			// colcount.
			for (int i = 1 ; i <= colcount ; i++) {
				String colname = met.getColumnName(i);
				int coltype = met.getColumnType(i);
				DBColumn dbc = new DBColumn(colname,coltype);
				flist.addElement(dbc);
				fhat.put(colname,dbc);				
			}
			rs.close();
			stmt.close();
		}
		// If both approaches find nothing, an information dialog says so and an empty vector is
		// returned, which leaves JList1 empty.
		if (flist.size() <= 0) {
			String msg = "Cannot extracting out data base schemas ...";
			System.out.println(msg);
			getStatusEdit().setText(msg);
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Information",JOptionPane.INFORMATION_MESSAGE);
		}
		return flist;
	}
	/**
	 * Validates URL, driver and table in that order, stopping at the first blank one; user and
	 * password may be blank.
	 */
	public void queryButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		System.out.println("query click ...");
		if (getURLEdit().getText().trim().equals("")) {
			getStatusEdit().setText("URL is undefined");
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (getDriverEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Driver is undefined");
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (getTableEdit().getText().trim().equals("")) {
			getStatusEdit().setText("Table name is not specified");
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// Both lists are cleared before connecting, so a failed query leaves them empty
			// instead of showing the previous table.
			getJList1().setListData(new java.util.Vector());
			getJList2().setListData(new java.util.Vector());
			Connection connection = getConnection();
			System.out.println("connection is "+connection);
			java.util.Vector flist;
			try {
				flist = query(connection);
			} finally {
				// The finally block closes the connection whether query succeeds or throws.
				connection.close();
			}
			System.out.println(flist);
			// list2 is dropped and list1 is rebuilt from just the names, so the selected list
			// stays empty until the user moves names across.
			list2 = null;
			list1 = new java.util.Vector();
			int isz = flist.size();
			for (int i = 0 ; i < isz ; i++) {
				DBColumn dbc = (DBColumn)flist.elementAt(i);
				if (dbc != null)
					list1.addElement(dbc.getColumnName());
			}
			getJList1().setListData(list1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Error",JOptionPane.OK_OPTION);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			getStatusEdit().setText(ex.getMessage());
			JOptionPane.showMessageDialog(this,getStatusEdit().getText(),"Error",JOptionPane.OK_OPTION);
		}
	}
	/**
	 * Appends every nonselected name to the selected list in order, then empties the left list. It
	 * does nothing before the first query.
	 */
	public void selectAllButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		if (list1 == null) return;
		if (list2 == null)
			list2 = new java.util.Vector();
		int isz = list1.size();
		for (int i = 0 ; i < isz ; i++)
			list2.addElement(list1.elementAt(i));
		list1.removeAllElements();
		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}
	public void selectButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		if (list1 == null) return;
		if (list2 == null)
			list2 = new java.util.Vector();
		// The selected names are appended to list2 first and then removed from list1.
		Object[] items = getJList1().getSelectedValues();
		for (int i = 0 ; i < items.length ; i++)
			list2.addElement(items[i]);
		// Removing by index shifts the later elements, so each pass removes the first match and
		// restarts, and the loop ends after a pass finds nothing. With list1 [A,B,C] and selection
		// [A,C]: pass one removes A, giving [B,C]; pass two removes C, giving [B]; pass three
		// finds no match. Every occurrence of a selected name is removed.
		boolean found = false;
		do {
			found = false;
			int isz = list1.size();
			for (int i = 0 ; i < isz ; i++) {
				String item = (String)list1.elementAt(i);
				for (int j = 0 ; j < items.length ; j++) {
					String str = (String)items[j];
					if (item.equals(str)) {
						found = true;
						list1.removeElementAt(i);
						break;
					}
				}
				if (found) break;
			}
	
		} while (found);
		// The list data is set again after each change so both lists show the new contents.
		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}
	/**
	 * Moves every selected name back to the end of the left list, keeping their order, and empties
	 * list2. It does nothing unless both vectors exist.
	 */
	public void unselectAllButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		if (list1 == null) return;
		if (list2 == null) return;
		int isz = list2.size();
		for (int i = 0 ; i < isz ; i++)
			list1.addElement(list2.elementAt(i));
		list2.removeAllElements();
		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}
	/**
	 * Mirror of selectButton: the right list's selected names are appended to list1, then removed
	 * from list2 with the same restart-after-removal loop.
	 */
	public void unselectButton_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
		if (list2 == null) return;
		Object[] items = getJList2().getSelectedValues();
		for (int i = 0 ; i < items.length ; i++)
			list1.addElement(items[i]);
		boolean found = false;
		do {
			found = false;
			int isz = list2.size();
			for (int i = 0 ; i < isz ; i++) {
				String item = (String)list2.elementAt(i);
				for (int j = 0 ; j < items.length ; j++) {
					String str = (String)items[j];
					if (item.equals(str)) {
						found = true;
						list2.removeElementAt(i);
						break;
					}
				}
				if (found) break;
			}
	
		} while (found);
		getJList1().setListData(list1);
		getJList2().setListData(list2);
	}

	/**
	 * Created on first use by getConnectButton and added to the top panel.
	 */
	private javax.swing.JButton ConnectButton = null;

	/**
	 * This method initializes ConnectButton
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getConnectButton() {
		// Builds the Connect button once, at fixed bounds beside the table and delimiter fields,
		// and returns the same instance afterward.
		if (ConnectButton == null) {
			ConnectButton = new javax.swing.JButton();
			ConnectButton.setPreferredSize(new Dimension(68, 26));
			ConnectButton.setLocation(new Point(355, 95));
			ConnectButton.setSize(new Dimension(85, 23));
			ConnectButton.setText("Connect");
		}
		return ConnectButton;
	}
}
