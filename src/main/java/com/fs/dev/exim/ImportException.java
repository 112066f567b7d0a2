package com.fs.dev.exim;

/**
 * An exception raised while importing, carrying the column where it occurred.
 */
public class ImportException extends Exception {
  private int column = -1;
  /**
   * The column is whatever the caller passes; the -1 initializer is always replaced.
   */
  public ImportException(String s,int column) {
    super(s);
    this.column = column;
  }

  public int getColumn(){
    return this.column;
  }

}
