package com.fs.dev.exim.tool;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog of JMapper for one schema field; JMapper creates it and sets its title.
 */
public class JFieldDialog extends JDialog
{
 public JFieldDialog(Frame owner)
 {
  super(owner, true);
 }
}
