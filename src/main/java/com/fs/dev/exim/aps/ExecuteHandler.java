/*
 * Runs per-row SQL work for an import as an ExecuteListener. notifyExecute receives the row's
 * PreparedStatement, the owning ImportExpress and the row data. Configuration comes from the
 * ItemElement stored in the importer's properties under "ItemElement". On a BEFORE event,
 * foreign-key lookup queries fill chosen parameters of the row statement. Then the item's before
 * or after statement is cloned, filled from the row by matching parameter names to schema field
 * names, and executed on the importer's connection.
 */
package com.fs.dev.exim.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.exim.ExecuteEvent;
import com.fs.dev.exim.ExecuteListener;
import com.fs.dev.exim.ImportExpress;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.TbField;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.ParamElement;
import com.fs.dev.exim.util.Parameter;
import com.fs.dev.exim.util.StatementElement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.dom4j.Element;

public class ExecuteHandler implements ExecuteListener{

    /**
     * close resultSet
     * @param rs resultset
     */
    public void close(ResultSet rs)
    {
        // Closes the statement that produced the result set first, then the set itself; every
        // error is swallowed.
        if(rs==null)return;
        try
        {
            Statement stm = rs.getStatement();
            if(stm!=null)stm.close();
        }
        catch (Throwable e)
        {
            // If getting or closing the statement fails, the set is still closed and the method
            // returns.
            try{
                rs.close();
                return;
            }catch(Throwable t){
                return;
            }
        }
        try
        {
            rs.close();
        }
        catch (Throwable t)
        {}
    }

    /**
     * excute executeUpdate
     * @param event ExecuteEvent
     */
    public void notifyExecute(ExecuteEvent event) {
        PreparedStatement pSQL       = (PreparedStatement)event.getSource();
        ImportExpress     ime        = (ImportExpress)event.getOwner();
        Vector            schemas    = ime.getSchemas();
        Map               mapfields  = null;
        String[]          strfields  = null;
        Element           efield     = null;

        // Row data arrives as a Map of TbData keyed "column0", "column1" and so on, as a dom4j
        // Element, or as a String array. Any other type fails the String[] cast.
        Object obj= event.getDatas();
        if(obj instanceof Map)
          mapfields = (Map) event.getDatas();
        else if(obj instanceof Element)
          efield = (Element)event.getDatas();
        else
          strfields = (String[])event.getDatas();

        ItemElement item = (ItemElement) ime.getProperties().get("ItemElement");
        Map         prop = item==null?null:item.getProperties();

        // Without an ItemElement the event is ignored.
        if (item != null)
        {
            try
            {
              //해당 참조 테이블에서 해당하는 값을 검색하여 set을 해준다.
              if(event.getType()==ExecuteEvent.BEFORE)
              {
                  // FOREIGNKEY_COLUMNS lists JDBC parameter positions of the row statement, comma
                  // separated, for example "2,5". Each position has its lookup query under a
                  // matching key, here FOREIGNKEY_SQL_2 and FOREIGNKEY_SQL_5.
                  String foreigns = prop==null?null:(String)prop.get("FOREIGNKEY_COLUMNS");
                  if(foreigns!=null){
                      StringTokenizer token = new StringTokenizer(foreigns,",");
                      while(token.hasMoreElements())
                      {
                        String colstr = token.nextToken();
                        // A non-numeric entry throws here, outside the inner try. The outer catch
                        // then ends all work for this event, including the before statement.
                        int    col    = Integer.parseInt(colstr);
                        String sql    = (String)prop.get("FOREIGNKEY_SQL_"+colstr);
                        if(sql==null||sql.trim().length()<=0)continue;

                        //do sql jobs
                        try{
                            KnSQL knsql = new KnSQL(this);
                            knsql.append(sql);
                            String[] params = knsql.getParameterNames();
                            if(params!=null&&params.length>0)
                            {
                                //set parameter to sql;
                                for(int i=0,isz=params.length;i<isz;i++)
                                {
                                    if(schemas!=null){
                                        // Each named parameter of the lookup query takes the value
                                        // of the first schema field with the same name; a name
                                        // with no match stays unset.
                                        for(int k=0,ksz=schemas.size();k<ksz;k++){
                                            TbField f = (TbField) schemas.elementAt(k);
                                            if(f==null)continue;
                                            if(!f.getFieldName().equals(params[i])){continue;}

                                            //data fill up
                                            Object pobject=null;
                                            if(mapfields!=null)
                                            {
                                                TbData data = (TbData) mapfields.get("column" + k); //TbData
                                                // A positive seqno overrides the schema position: a
                                                // field at index 4 with seqno 2 reads "column1"
                                                // instead of "column4".
                                                if (f.getSeqno() > 0) {
                                                    int index = f.getSeqno() - 1;
                                                    data = (TbData) mapfields.get("column" + index); //TbData
                                                }
                                                if(data!=null)pobject = data.getValue();
                                            }else if(efield!=null){
                                                // For XML rows the value is the text selected by the
                                                // field's label, or by its field name when the label
                                                // is null.
                                                pobject = efield.valueOf((f.getLabel()!=null?f.getLabel():f.getFieldName()));
                                            }else if(strfields!=null&&strfields.length>k){
                                                // String rows are read by schema position; if the
                                                // array is shorter, the value stays null.
                                                pobject = strfields[k];
                                            }
                                            knsql.setParameter(params[i],pobject);
                                            break;
                                        }
                                    }
                                }
                            }

                            //do extractable datas
                            Connection conn = ime.getConnection();
                            ResultSet rs = knsql.executeQuery(conn);
                            try{
                            // Only the first column of the first result row is used. A null value
                            // or an empty result leaves that parameter of the row statement
                            // untouched.
                            if(rs.next())
                            {
                                String key = rs.getString(1);
                                if(key!=null){pSQL.setString(col,key);}
                            }
                            }finally{
                            this.close(rs);
                            }

                        }catch(Exception ex){
                            // A failed lookup is printed, and the remaining foreign-key columns
                            // are still processed.
                            ex.printStackTrace();
                        }
                      }
                  }
              }

              // BEFORE runs item.before and AFTER runs item.after; any other event type runs
              // neither.
              StatementElement stm =null;
              if(event.getType()==ExecuteEvent.BEFORE){
                  stm = item.before;
              }else if(event.getType()==ExecuteEvent.AFTER){
                  stm = item.after;
              }
              if(stm!=null)
              {
                  // Values are set on a clone rather than on the statement held by the item.
                  stm = (StatementElement)stm.clone();
                  Vector fs_params = stm.params();
                  if(fs_params!=null&&fs_params.size()>0){
                      Parameter p = new Parameter();
                      //set parameter to sql;
                      for (int i = 0, isz = fs_params.size(); i < isz; i++) {
                          ParamElement fs_pe =(ParamElement)fs_params.elementAt(i);

                          if(schemas!=null){
                              for(int k=0,ksz=schemas.size();k<ksz;k++){
                                  TbField f = (TbField) schemas.elementAt(k);
                                  if(f==null)continue;
                                  if(!f.getFieldName().equals(fs_pe.getName())){continue;}

                                  //data fill up
                                  Object pobject=null;
                                  // Same value lookup as for the foreign keys, seqno override
                                  // included, but only Map and String array rows are read here.
                                  if(mapfields!=null)
                                  {
                                      TbData data = (TbData) mapfields.get("column" + k); //TbData
                                      if (f.getSeqno() > 0) {
                                          int index = f.getSeqno() - 1;
                                          data = (TbData) mapfields.get("column" + index); //TbData
                                      }
                                      if(data!=null)pobject = data.getValue();
                                  }else if(strfields!=null&&strfields.length>k){
                                      pobject = strfields[k];
                                  }
                                  p.setParameter(fs_pe.getName(), pobject);
                                  break;
                              }
                          }
                      }
                      // Applies the collected name-to-value pairs to the cloned statement before
                      // it runs.
                      stm.obtain(p);
                  }
                  // Runs even when the statement declares no parameters.
                  stm.executeUpdate(ime.getConnection());
              }
            }
            catch (Exception ex)
            {
                // Errors inside this block are printed and not rethrown to the caller.
                ex.printStackTrace();
            }
        }

    }
}
