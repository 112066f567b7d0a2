package com.fs.dev.exim.tool;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Dialog of JMapper for typing one value; JMapper creates it and sets its title and label.
 */
public class JInputDialog extends JDialog
{
 private JLabel inputLabel = new JLabel();

 public JInputDialog(Frame owner)
 {
  super(owner, true);
  getContentPane().add(inputLabel);
 }

 /**
  * The text shown in front of the input field.
  */
 public void setLabel(String label)
 {
  inputLabel.setText(label==null?"":label+" : ");
 }
}
