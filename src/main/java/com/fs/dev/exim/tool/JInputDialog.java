package com.fs.dev.exim.tool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for typing one value: a label, a text field and OK/Cancel buttons, built the way
 * JDatatypeDialog builds its components. JMapper sets its title and label.
 */
public class JInputDialog extends JDialog
{
 private JPanel ivjButtonPanel = null;
 private JButton ivjCancelButton = null;
 private JPanel ivjDataPanel = null;
 private JLabel ivjInputLabel = null;
 private JTextField ivjInputEdit = null;
 private JPanel ivjJDialogContentPane = null;
 private JButton ivjOKButton = null;

 IvjEventHandler ivjEventHandler = new IvjEventHandler();

/**
 * Both buttons close the dialog.
 */
class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == JInputDialog.this.getOKButton() || e.getSource() == JInputDialog.this.getCancelButton())
				dispose();
		};
	};

 public JInputDialog(Frame owner)
 {
  super(owner);
  initialize();
 }

 /**
  * The text shown in front of the input field.
  */
 public void setLabel(String label)
 {
  getInputLabel().setText(label==null?"":label+" : ");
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
  ivjDataPanel.add(getInputLabel(), getInputLabel().getName());
  ivjDataPanel.add(getInputEdit(), getInputEdit().getName());
 }
 return ivjDataPanel;
}

private JTextField getInputEdit()
{
 if (ivjInputEdit==null)
 {
  ivjInputEdit = new JTextField();
  ivjInputEdit.setName("InputEdit");
  ivjInputEdit.setBounds(120, 20, 155, 23);
 }
 return ivjInputEdit;
}

private JLabel getInputLabel()
{
 if (ivjInputLabel==null)
 {
  ivjInputLabel = new JLabel();
  ivjInputLabel.setName("InputLabel");
  ivjInputLabel.setText("");
  ivjInputLabel.setBounds(10, 24, 105, 14);
  ivjInputLabel.setHorizontalAlignment(4);
 }
 return ivjInputLabel;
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
  setName("JInputDialog");
  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setModal(true);
  setSize(300, 130);
  setTitle("Input Dialog");
  setContentPane(getJDialogContentPane());
  getOKButton().addActionListener(ivjEventHandler);
  getCancelButton().addActionListener(ivjEventHandler);
 }
}
