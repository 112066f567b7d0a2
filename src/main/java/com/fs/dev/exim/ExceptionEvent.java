/*
 * Describes a failure while handling data: besides the source it carries an owner, the data being
 * processed, the JDBC Statement involved, a row number and the Throwable, all fixed at
 * construction.
 */
package com.fs.dev.exim;

import java.sql.Statement;
import java.util.EventObject;

public class ExceptionEvent extends EventObject {

   private Object owner;
   private Object datas;
   private Statement executor;
   /**
    * The constructor always overwrites this -1 with its row argument.
    */
   private int row = -1;
   private Throwable throwable;


   public ExceptionEvent(Object source,Object owner,Object datas,Statement executor,
                         int row,Throwable throwable) {
      super(source);
      this.owner = owner;
      this.datas = datas;
      this.executor = executor;
      this.row = row;
      this.throwable = throwable;
   }

   public Object getDatas() {
      return datas;
   }

   public Statement getExecutor() {
      return executor;
   }

   public Object getOwner() {
      return owner;
   }

   public int getRow() {
      return row;
   }

   public Throwable getThrowable() {
      return throwable;
   }
}
