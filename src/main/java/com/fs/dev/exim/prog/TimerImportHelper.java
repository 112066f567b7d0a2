/*
 * Fills in the blank card columns of imported rows from the last row that carried a card id. The
 * id and name are kept in fields across calls, so rows must arrive in file order. A row whose
 * column 0 holds a non-blank id is cancelled after its id and fourth raw field are stored. Later
 * rows get that id in column 0 and that name in column 3.
 */
package com.fs.dev.exim.prog;

import com.fs.dev.exim.ImportConcrete;
import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.util.ItemElement;

import java.util.HashMap;
import java.util.Map;

public class TimerImportHelper implements ImportListener 
{
 private String cardid;
 private String cardname=null;

 public void notifyImport(ImportEvent event)
 {
   ImportConcrete ime=(ImportConcrete)event.getOwner();
   String[] fields=(String[])event.getDatas();

   ItemElement item=(ItemElement)ime.getProperties().get("ItemElement");
   Map prop=item.getProperties();
   if (prop==null) prop=new HashMap();
   TbData data=(TbData)event.getSource();
   
   if (data==null) return;
   
   if (event.getColumn()==0)
   {
    String id=data.getValue()==null?"":data.getValue().toString();
    if (id.trim().length()>0)
    {
      cardid=id;
      // The name comes from the raw fields of the id row, because that row is cancelled before its
      // column 3 is reached.
      cardname=fields[3];
      event.setCancel(true);

      return;
    }
    else 
    {
      data.setValue(cardid);
    }
   }
   else if (event.getColumn()==3)
   {
     data.setValue(cardname);
   }
  // While the stored id contains this text, every following row is cancelled as well.
  if (cardid!=null && cardid.indexOf("Number of Card")>=0) event.setCancel(true);
 }
}
