/*
 * Modal Swing dialog for choosing a field's data type and sequence number, reporting MROK or
 * MRCANCEL. showDialog sets the label, sequence and title, resets the result to cancel and calls
 * show(). show() places the dialog, disables the recorded parent window and blocks while the
 * dialog is modal. OK and Cancel store the result and call takeDispose, which re-enables that
 * window and disposes the dialog, so showDialog then returns the stored code. Components are built
 * lazily by getters that cache them in fields.
 */
package com.fs.dev.exim.tool;

import com.fs.interfaces.VersionInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JDatatypeDialog extends JDialog implements VersionInterface
{
 /**
  * Result codes; MRUNKNOWN is set only by clear().
  */
 public final static int MRUNKNOWN=0;
 public final static int MROK=3;
 public final static int MRCANCEL=4;

 /**
  * Placements accepted by setPosition; DESIGN, like any unlisted value, leaves the location
  * unchanged.
  */
 public final static int DESIGN=0;
 public final static int LEFT=1;
 public final static int CENTER=2;
 public final static int RIGHT=3;
 public final static int TOP_LEFT=4;
 public final static int TOP_CENTER=5;
 public final static int TOP_RIGHT=6;
 public final static int BOTTOM_LEFT=7;
 public final static int BOTTOM_CENTER=8;
 public final static int BOTTOM_RIGHT=9;

 /**
  * showDialog resets it to MRCANCEL, so a dialog closed through its window frame reports cancel.
  */
 private int Result=MRCANCEL;
 /**
  * Applied by every show(), so the dialog is centred unless setPosition or clear changes it.
  */
 private int Position=CENTER;
 /**
  * Window whose enabled state show() and takeDispose() toggle. It is set only by getFrame and the
  * getWindows overloads, not by the constructors, so it stays null until one of them runs.
  */
 private Object frame=null;

 private JPanel ivjButtonPanel = null;
 private JButton ivjCancelButton = null;
 private JPanel ivjDataPanel = null;
 private JLabel ivjFieldLabel = null;
 private JComboBox ivjFieldType = null;
 private JPanel ivjJDialogContentPane = null;
 private JLabel ivjJLabel1 = null;
 private JLabel ivjJLabel2 = null;
 private JLabel ivjJLabel3 = null;
 private JTextField ivjFieldSeqno = null;
 private JButton ivjOKButton = null;

 /**
  * One handler serves both buttons and dispatches on the event source.
  */
 IvjEventHandler ivjEventHandler = new IvjEventHandler();

class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == JDatatypeDialog.this.getOKButton())
				connEtoC1(e);
			if (e.getSource() == JDatatypeDialog.this.getCancelButton())
				connEtoC2(e);
		};
	};


 /**
  * Every constructor calls initialize() after super, so contents and listeners are attached
  * whatever the owner type.
  */
 public JDatatypeDialog()
 {
  super();
  initialize();
 }

 public JDatatypeDialog(Dialog owner)
 {
  super(owner);
  initialize();
 }
 public JDatatypeDialog(Dialog owner, String title)
 {
  super(owner, title);
  initialize();
 }
 public JDatatypeDialog(Dialog owner, String title, boolean modal)
 {
  super(owner, title, modal);
  initialize();
 }
 public JDatatypeDialog(Dialog owner, boolean modal)
 {
  super(owner, modal);
  initialize();
 }

 public JDatatypeDialog(Frame owner)
 {
  super(owner);
  initialize();
 }
 public JDatatypeDialog(Frame owner, String title)
 {
  super(owner, title);
  initialize();
 }
 public JDatatypeDialog(Frame owner, String title, boolean modal)
 {
  super(owner, title, modal);
  initialize();
 }
 public JDatatypeDialog(Frame owner, boolean modal)
 {
  super(owner, modal);
  initialize();
 }
 
 public void cancelButton_ActionPerformed(java.awt.event.ActionEvent actionEvent)
 {
  setResult(this.MRCANCEL);
  takeDispose();
 }
 /**
  * Resets only the result and position; the chosen type, label and sequence text are kept.
  */
 public void clear()
 {
  Result=this.MRUNKNOWN;
  Position=this.CENTER;
 }
 /**
  * Wrapper that catches any Throwable from the handler and prints it, so it does not propagate
  * into the event dispatch thread.
  */
 private void connEtoC1(java.awt.event.ActionEvent arg1)
 {
  try
  {
    oKButton_ActionPerformed(arg1);
  }
  catch (java.lang.Throwable ivjExc)
  {
   handleException(ivjExc);
  };
 }
 private void connEtoC2(java.awt.event.ActionEvent arg1)
 {
  try
  {
    cancelButton_ActionPerformed(arg1);
  }
  catch (java.lang.Throwable ivjExc)
  {
   handleException(ivjExc);
  };
 }

 private void takeDispose()
 {
  // Re-enables the parent disabled in show(). OK, Cancel and the window frame's close reach this.
  getParentWindow().setEnabled(true);
  dispose();
 }

 public String fetchVersion()
 {
  // Builds the class's toString text followed by the revision marker and a newline.
  return JDatatypeDialog.class+"=$"+"Revision: 1.0 $\n";
 }

static void getBuilderData()
{
}

private JPanel getButtonPanel()
{
 // Each lazy getter builds its component once and caches it in the field, so later calls return
 // the same instance.
 if (ivjButtonPanel==null)
 {
  try
  {
   ivjButtonPanel = new JPanel();
   ivjButtonPanel.setName("ButtonPanel");
   ivjButtonPanel.setLayout(new FlowLayout());
   // The field is already assigned, so calling getButtonPanel() here returns it instead of
   // recursing.
   getButtonPanel().add(getOKButton(), getOKButton().getName());
   getButtonPanel().add(getCancelButton(), getCancelButton().getName());
  }
  catch(java.lang.Throwable ivjExc)
  {
   handleException(ivjExc);
  }
 }
 return ivjButtonPanel;
}

private JButton getCancelButton()
{
 if(ivjCancelButton == null)
  {
   try
   {
    ivjCancelButton = new JButton();
    ivjCancelButton.setName("CancelButton");
    ivjCancelButton.setText("Cancel");
   }
   catch(java.lang.Throwable ivjExc)
   {
    handleException(ivjExc);
   }
  }
 return ivjCancelButton;
}

private JPanel getDataPanel()
{
 if (ivjDataPanel==null)
 {
  try
  {
   ivjDataPanel = new JPanel();
   ivjDataPanel.setName("DataPanel");
   // Null layout, so each child is placed by the setBounds call in its own getter.
   ivjDataPanel.setLayout(null);
   getDataPanel().add(getJLabel1(), getJLabel1().getName());
   getDataPanel().add(getFieldLabel(), getFieldLabel().getName());
   getDataPanel().add(getJLabel2(), getJLabel2().getName());
   getDataPanel().add(getFieldType(), getFieldType().getName());
   getDataPanel().add(getJLabel3(), getJLabel3().getName());
   getDataPanel().add(getFieldSeqno(), getFieldSeqno().getName());
  }
  catch(java.lang.Throwable ivjExc)
  {
   handleException(ivjExc);
  }
 }
 return ivjDataPanel;
}

public String getDatatype()
{
  // The cast holds because only String items are ever added.
  return (String)getFieldType().getSelectedItem();
}

/**
 * Parses the trimmed text, e.g. " 12 " gives 12. Blank or non-numeric text such as "abc" gives -9.
 * The if guards the whole try statement.
 */
public int getSequence()
{
  if (getFieldSeqno().getText().trim().length()>0)
  try
  {
   return Integer.parseInt(getFieldSeqno().getText().trim());
  }
  catch(Exception e)
  {}
  return -9;
}
public void setSequence(String seqno)
{
  // A null sequence clears the field.
  getFieldSeqno().setText(seqno==null?"":seqno);
}


public JLabel getFieldLabel()
{
 if (ivjFieldLabel==null)
 {
  try
  {
   ivjFieldLabel = new JLabel();
   ivjFieldLabel.setName("FieldLabel");
   ivjFieldLabel.setText("");
   ivjFieldLabel.setBounds(100, 15, 155, 14);
  }
  catch (java.lang.Throwable ivjExc)
  {
   handleException(ivjExc);
  }
 }
 return ivjFieldLabel;
}


public JTextField getFieldSeqno()
{
 if (ivjFieldSeqno==null)
 {
  try
  {
   ivjFieldSeqno = new JTextField();
   ivjFieldSeqno.setName("FieldSeqno");
   ivjFieldSeqno.setBounds(100, 90, 155, 23);
  }
  catch (java.lang.Throwable ivjExc)
  {
   handleException(ivjExc);
  }
 }
 return ivjFieldSeqno;
}

public JComboBox getFieldType()
{
 if (ivjFieldType==null)
 {
  try
  {
   // The dialog's whole set of type names. setDatatype must pass one of these exactly (case
   // included), since a non-editable JComboBox ignores values not in its list and keeps the
   // current selection.
   ivjFieldType = new JComboBox();
   ivjFieldType.setName("FieldType");
   ivjFieldType.setBounds(100, 50, 155, 23);
   ivjFieldType.addItem("String");
   ivjFieldType.addItem("Integer");
   ivjFieldType.addItem("Double");
   ivjFieldType.addItem("Decimal");
   ivjFieldType.addItem("Date");
   ivjFieldType.addItem("Time");
   ivjFieldType.addItem("Datetime");
   ivjFieldType.addItem("Text");
   ivjFieldType.addItem("Float");
   ivjFieldType.addItem("Bytes");
   ivjFieldType.addItem("Long");
   ivjFieldType.addItem("Float");
   ivjFieldType.addItem("Blob");
   ivjFieldType.addItem("Clob");
   ivjFieldType.addItem("Boolean");
   ivjFieldType.addItem("Timestamp");

   ivjFieldType.setSelectedIndex(0);
  }
  catch (java.lang.Throwable ivjExc)
  {
   handleException(ivjExc);
  }
 }
 return ivjFieldType;
}

protected Frame getFrame(Object object)
{
 // Side effect: the recorded parent window is overwritten at each step of the walk. It ends as the
 // found Frame, or null when none is found.
 setObject(object);

 // walk up the component tree until a Frame is found
 while (getObject()!=null && !(getObject() instanceof Frame))
 setObject( ((Component)getObject()).getParent() );
 if (getObject()!=null)
 return (Frame)getObject();
 else
 return new Frame();
}

private JPanel getJDialogContentPane() {
	if (ivjJDialogContentPane == null) {
		try {
			ivjJDialogContentPane = new JPanel();
			ivjJDialogContentPane.setName("JDialogContentPane");
			ivjJDialogContentPane.setLayout(new BorderLayout());
			getJDialogContentPane().add(getDataPanel(), "Center");
			getJDialogContentPane().add(getButtonPanel(), "South");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJDialogContentPane;
}
private JLabel getJLabel1() {
	if (ivjJLabel1 == null) {
		try {
			ivjJLabel1 = new JLabel();
			ivjJLabel1.setName("JLabel1");
			ivjJLabel1.setText("Field Name : ");
			ivjJLabel1.setBounds(10, 15, 83, 14);
			ivjJLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJLabel1;
}
private JLabel getJLabel2() {
	if (ivjJLabel2 == null) {
		try {
			ivjJLabel2 = new JLabel();
			ivjJLabel2.setName("JLabel2");
			ivjJLabel2.setText("Field Type : ");
			ivjJLabel2.setBounds(10, 55, 83, 14);
			ivjJLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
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
			ivjJLabel3.setText("Sequence : ");
			ivjJLabel3.setBounds(10, 95, 83, 14);
			ivjJLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJLabel3;
}

private  Object getObject() {
	return frame;
}
private JButton getOKButton() {
	if (ivjOKButton == null) {
		try {
			ivjOKButton = new JButton();
			ivjOKButton.setName("OKButton");
			ivjOKButton.setText("OK");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOKButton;
}
 /**
  * Returns the position.
  * @return int
  */
 public int getPosition() {
  return Position;
 }
 /**
  * Returns the result.
  * @return int
  */
 private int getResult() {
  return Result;
 }

	protected Window getParentWindow()
	{
		// Casts the recorded object. With nothing recorded, a new unshown Window is created on
		// each call, so the disable in show() and the enable in takeDispose() then act on two
		// different throwaway windows.
		if (getObject() != null) return (Window) getObject();
		else return new Window(new Frame());
	}

 /**
  * Records the given dialog as the parent window and returns it; null records nothing usable and
  * returns a new unshown Window.
  */
 protected Window getWindows(Dialog dialog)
 {
  setObject(dialog);
  if (getObject()!=null) return (Window)getObject();
  else return new Window(new Frame());
 }

 /**
  * Same as the Dialog overload, recording a Frame instead.
  */
 protected Window getWindows(Frame frame)
 {
  setObject(frame);
  if (getObject()!=null) return (Window)getObject();
  else return new Window(new Frame());
 }

 /**
 * Called whenever the part throws an exception.
 * @param exception Throwable
 */
 private void handleException(Throwable exception) {
	exception.printStackTrace(System.out);
 }

/**
 * Both buttons share ivjEventHandler; the window listener sends a close from the window frame
 * through takeDispose().
 */
private void initConnections() throws Exception {
	getOKButton().addActionListener(ivjEventHandler);
	getCancelButton().addActionListener(ivjEventHandler);
	addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosing(java.awt.event.WindowEvent e) { takeDispose(); };
	});
};
 private void initialize() {
	try {
		setName("JDatatypeDialog");
		// Closing through the window frame goes through takeDispose() (see initConnections), which
		// re-enables the parent; the result stays as showDialog set it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setSize(270, 200);
		setTitle("Data Type Dialog");
		setContentPane(getJDialogContentPane());
		initConnections();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}

 /**
  * main entrypoint - starts the part when it is run as an application
  * @param args java.lang.String[]
  */
 public static void main(String args[])
 {
 try {
  JDatatypeDialog aJDatatypeDialog;
  // Test harness built with no owner, so no parent window is recorded.
  aJDatatypeDialog = new JDatatypeDialog();
  aJDatatypeDialog.setModal(true);
  // Added after the constructor's listener, so on close takeDispose runs first and this listener
  // then exits the JVM.
  aJDatatypeDialog.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) { System.exit(0); };
  });
  // The dialog is modal, so show() blocks here until it is closed.
  aJDatatypeDialog.show();
  java.awt.Insets insets = aJDatatypeDialog.getInsets();
  aJDatatypeDialog.setSize(aJDatatypeDialog.getWidth() + insets.left + insets.right, aJDatatypeDialog.getHeight() + insets.top + insets.bottom);
  aJDatatypeDialog.setVisible(true);
 } catch (Throwable exception) {
  System.err.println("Exception occurred in main() of javax.swing.JDialog");
  exception.printStackTrace(System.out);
 }
}

 public void oKButton_ActionPerformed(java.awt.event.ActionEvent actionEvent)
 {
  // Stored before disposing, so showDialog reads MROK once show() returns.
  setResult(MROK);
  takeDispose();
 }
	/**
	 * Set the field for selected dataType.
	 * @param dataType java.lang.String
	 */
 public void setDatatype(String dataType)
 {
  if (dataType==null) return;
  // "bigdecimal" in any case maps to "Decimal"; any other value must match a list item exactly to
  // change the selection.
  getFieldType().setSelectedItem(dataType.equalsIgnoreCase("bigdecimal")?"Decimal":dataType);
 }
 private void setObject(Object object)
 {
  frame = object;
 }
 /**
  * Sets the position.
  * @param pos The position to set
  */
 public void setPosition(int pos)
 {
  Position=pos;
  Dimension dn=Toolkit.getDefaultToolkit().getScreenSize();
  switch (pos)
  {
   case	LEFT:
    setLocation(0,(dn.height-getSize().height)/2);
   break;
   case	CENTER:
    setLocation((dn.width-getSize().width)/2,(dn.height-getSize().height)/2);
   break;
   case	RIGHT:
    setLocation(dn.width-getSize().width,(dn.height-getSize().height)/2);
   break;
   case	TOP_LEFT:
    setLocation(0,0);
   break;
   case	TOP_CENTER:
    setLocation((dn.width-getSize().width)/2,0);
   break;
   case	TOP_RIGHT:
    setLocation(dn.width-getSize().width,0);
   break;
   case	BOTTOM_LEFT:
    setLocation(0,dn.height-getSize().height);
   break;
   case	BOTTOM_CENTER:
    setLocation((dn.width-getSize().width)/2,dn.height-getSize().height);
   break;
   case	BOTTOM_RIGHT:
    setLocation(dn.width-getSize().width,dn.height-getSize().height);
   break;
   default:
  }
 }
 private void setResult(int result)
 {
  Result = result;
 }

 public void show()
 {
  // Re-placing on each show picks up any size change since the last call. The parent is disabled
  // before super.show(), because for a modal dialog that call blocks until dispose.
  this.setPosition(this.getPosition());
  getParentWindow().setEnabled(false);
  super.show();
 }

 public int showDialog()
 {
  return showDialog(null,null);
 }

 public int showDialog(String label, String value)
 {
  return showDialog(label,value,getTitle());
 }

 /**
  * A null label or value keeps the text already shown.
  */
 public int showDialog(String label, String value,String title)
 {
  setTitle(title);
  if (label!=null) getFieldLabel().setText(label);
  if (value!=null) setSequence(value);
  setResult(MRCANCEL);
  // Forced modal so show() blocks until OK, Cancel or a close disposes the dialog, letting
  // getResult read the final code.
  setModal(true);
  show();
  return getResult();
 }
}
