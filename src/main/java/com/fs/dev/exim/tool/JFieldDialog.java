package com.fs.dev.exim.tool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for one schema field of JMapper: name, type and sequence, with OK/Cancel buttons, built
 * the way JDatatypeDialog builds its components. JMapper sets its title.
 */
public class JFieldDialog extends JDialog
{
 private JPanel ivjButtonPanel = null;
 private JButton ivjCancelButton = null;
 private JPanel ivjDataPanel = null;
 private JTextField ivjFieldName = null;
 private JComboBox ivjFieldType = null;
 private JTextField ivjFieldSeqno = null;
 private JPanel ivjJDialogContentPane = null;
 private JButton ivjOKButton = null;

 IvjEventHandler ivjEventHandler = new IvjEventHandler();

/**
 * Both buttons close the dialog.
 */
class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == JFieldDialog.this.getOKButton() || e.getSource() == JFieldDialog.this.getCancelButton())
				dispose();
		};
	};

 public JFieldDialog(Frame owner)
 {
  super(owner);
  initialize();
 }

private JPanel getButtonPanel()
{
 if (ivjButtonPanel==null)
 {
  ivjButtonPanel = new JPanel();
  ivjButtonPanel.setName("ButtonPanel");
  ivjButtonPanel.setLayout(new FlowLayout());
  ivjButtonPanel.add(getOKButton(), getOKButton().getName());
  ivjButtonPanel.add(getCancelButton(), getCancelButton().getName());
 }
 return ivjButtonPanel;
}

private JButton getCancelButton()
{
 if (ivjCancelButton==null)
 {
  ivjCancelButton = new JButton();
  ivjCancelButton.setName("CancelButton");
  ivjCancelButton.setText("Cancel");
 }
 return ivjCancelButton;
}

private JPanel getDataPanel()
{
 if (ivjDataPanel==null)
 {
  ivjDataPanel = new JPanel();
  ivjDataPanel.setName("DataPanel");
  // With a null layout every child is placed by its own setBounds values.
  ivjDataPanel.setLayout(null);
  ivjDataPanel.add(createLabel("Field Name : ", 15));
  ivjDataPanel.add(getFieldName(), getFieldName().getName());
  ivjDataPanel.add(createLabel("Field Type : ", 55));
  ivjDataPanel.add(getFieldType(), getFieldType().getName());
  ivjDataPanel.add(createLabel("Sequence : ", 95));
  ivjDataPanel.add(getFieldSeqno(), getFieldSeqno().getName());
 }
 return ivjDataPanel;
}

private JLabel createLabel(String text, int y)
{
 JLabel label = new JLabel(text);
 label.setBounds(10, y, 83, 14);
 label.setHorizontalAlignment(4);
 return label;
}

private JTextField getFieldName()
{
 if (ivjFieldName==null)
 {
  ivjFieldName = new JTextField();
  ivjFieldName.setName("FieldName");
  ivjFieldName.setBounds(100, 11, 155, 23);
 }
 return ivjFieldName;
}

private JTextField getFieldSeqno()
{
 if (ivjFieldSeqno==null)
 {
  ivjFieldSeqno = new JTextField();
  ivjFieldSeqno.setName("FieldSeqno");
  ivjFieldSeqno.setBounds(100, 91, 155, 23);
 }
 return ivjFieldSeqno;
}

/**
 * The type names of JDatatypeDialog, which JMapper.parseDatatype maps to java.sql.Types.
 */
private JComboBox getFieldType()
{
 if (ivjFieldType==null)
 {
  ivjFieldType = new JComboBox(new String[] {"String","Integer","Double","Decimal","Date","Time","Datetime","Text","Float","Long","Blob","Clob","Boolean","Timestamp"});
  ivjFieldType.setName("FieldType");
  ivjFieldType.setBounds(100, 51, 155, 23);
 }
 return ivjFieldType;
}

private JPanel getJDialogContentPane()
{
 if (ivjJDialogContentPane==null)
 {
  ivjJDialogContentPane = new JPanel();
  ivjJDialogContentPane.setName("JDialogContentPane");
  ivjJDialogContentPane.setLayout(new BorderLayout());
  ivjJDialogContentPane.add(getDataPanel(), "Center");
  ivjJDialogContentPane.add(getButtonPanel(), "South");
 }
 return ivjJDialogContentPane;
}

private JButton getOKButton()
{
 if (ivjOKButton==null)
 {
  ivjOKButton = new JButton();
  ivjOKButton.setName("OKButton");
  ivjOKButton.setText("OK");
 }
 return ivjOKButton;
}

 private void initialize()
 {
  setName("JFieldDialog");
  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setModal(true);
  setSize(270, 200);
  setTitle("Field Dialog");
  setContentPane(getJDialogContentPane());
  getOKButton().addActionListener(ivjEventHandler);
  getCancelButton().addActionListener(ivjEventHandler);
 }
}
