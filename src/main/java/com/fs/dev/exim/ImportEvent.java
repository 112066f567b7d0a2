/*
 * Event passed during an import that carries the job owner, the processed source, a row and column
 * position, data, headers, optional entries, and counter and round values. Row, column, counter
 * and round stay -1 when they are not supplied. Listeners can set a cancel flag and a throwable,
 * which are read back through isCancel and getThrowable.
 */
package com.fs.dev.exim;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class ImportEvent extends EventObject{
 private Object owner;
 private Object datas;
 private int row = -1;
 private int column = -1;
 private boolean cancel = false;
 private Throwable throwable = null;
 private List headers = null;
 private Map entries = null;

 private int round = -1;

 private int counter = -1;

 /***
  * owner 代表整个任务
  * source 代表处理源
  * round代表轮结束的次数,行
  */
 public ImportEvent(Object owner,Object source,int row,int column,Object datas,List headers) {
  // The short constructor passes null entries and -1 for both counter and round.
  this(owner,source,row,column,datas,headers,null,-1,-1);
 }

 public ImportEvent(Object owner,Object source,int row,int column,
                    Object datas,List headers,Map entries,int counter, int round) {
  super(source);
  this.row = row;
  this.column = column;
  this.datas = datas;
  this.owner = owner;
  this.headers = headers;
  this.entries = entries;
  this.counter = counter;
  this.round = round;
 }

 public int getColumn() {
  return column;
 }

 public int getCounter() {
   return this.counter;
 }

 public Object getDatas() {
  return datas;
 }

 public Map getEntries(){

   return this.entries;
 }

 public List getHeaders(){
   return this.headers;
 }

 public Object getOwner() {
  return owner;
 }

 /*
  * 返回正式的轮的次数.
  */
 public int getRound() {
   return round;
 }


 public int getRow() {
  return row;
 }

 public Throwable getThrowable() {
  return throwable;
 }

 public boolean isCancel() {
  return cancel;
 }

 /**
  * True whenever setThrowable was last given a non-null value.
  */
 public boolean isThrowable() {
  if (throwable != null) return true;
  return false;
 }

 public void setCancel(boolean cancel) {
  this.cancel = cancel;
 }

 public void setThrowable(Throwable throwable) {
  this.throwable = throwable;
 }

 public String toString() {

  // Owner, data, headers, entries, counter and round are left out of this text.
  return getClass().getName()+"{source="+getSource()+",col="+column + ",row="+row+
      ",cancel="+cancel+",throwable="+throwable+"}";
 }
}
