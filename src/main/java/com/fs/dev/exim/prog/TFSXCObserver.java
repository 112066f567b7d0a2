/*
 * After an export finishes, runs one SQL statement on the export connection with the item's
 * parameters. finishExport takes the statement text from the global variable TFSXC_OBSERVER, or a
 * default procedure call when that is blank. It passes the text with the item's statement
 * parameters to execute. execute binds each parameter by name, converting text values according to
 * the declared type, and runs the statement as an update. startExport only logs.
 */
package com.fs.dev.exim.prog;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.aps.ExportObserverInterface;
import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.ParamElement;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

public class TFSXCObserver implements ExportObserverInterface
{
    /**
     * Created on the first call that has parameters and kept for later calls; used only to parse
     * text values.
     */
    private BeanUtility util = null;

    /**
     * Execute statement and setting parameters.
     * @param connection Connection.
     * @param sql program sql statements
     * @param params list of parameters
     * @return number of affected rows
     * @throws Exception ex
     */
    public int execute(Connection connection, KnSQL sql, Vector params) throws Exception
    {
        // When sql is null, returns 0 without touching the connection. A null params list still
        // runs the statement with no bindings.
        if (sql != null)
        {
            if (params != null)
            {
                if (util == null)
                {
                    util = new BeanUtility();
                }

                int isz = params.size();

                for (int i = 0; i < isz; i++)
                {
                    ParamElement param = (ParamElement)params.elementAt(i);

                    // Null entries are skipped, and type names match ignoring case. An unknown or
                    // null type binds the value as is. For a known type, a String is parsed and a
                    // value already of the matching Java type passes through. Anything else,
                    // including a null value, throws, and the statement is not run.
                    if (param != null)
                    {
                        if ("decimal".equalsIgnoreCase(param.getType()))
                        {
                            if (param.getValue() instanceof String)
                            {
                                sql.setParameter(param.getName(),
                                                 util.parseBigDecimal((String)param.getValue()));
                            }
                            else if (param.getValue() instanceof BigDecimal)
                            {
                                sql.setParameter(param.getName(), param.getValue());
                            }
                            else
                            {
                                throw new Exception("Parameter(" + param.getName() + ") is invalid type(" +
                                                    param.getType() + ")");
                            }
                        }
                        else if ("integer".equalsIgnoreCase(param.getType()))
                        {
                            // Integer parameters given as text are parsed with parseBigDecimal,
                            // the same as decimal ones, so "12" binds a BigDecimal. Only a value
                            // that is already a BigInteger binds as itself.
                            if (param.getValue() instanceof String)
                            {
                                sql.setParameter(param.getName(),
                                                 util.parseBigDecimal((String)param.getValue()));
                            }
                            else if (param.getValue() instanceof BigInteger)
                            {
                                sql.setParameter(param.getName(), param.getValue());
                            }
                            else
                            {
                                throw new Exception("Parameter(" + param.getName() + ") is invalid type(" +
                                                    param.getType() + ")");
                            }
                        }
                        else if ("date".equalsIgnoreCase(param.getType()))
                        {
                            // Date here is java.sql.Date, per the imports, so a java.util.Date
                            // that is not a java.sql.Date throws.
                            if (param.getValue() instanceof String)
                            {
                                sql.setParameter(param.getName(),
                                                 util.parseSQLDate((String)param.getValue()));
                            }
                            else if (param.getValue() instanceof Date)
                            {
                                sql.setParameter(param.getName(), param.getValue());
                            }
                            else
                            {
                                throw new Exception("Parameter(" + param.getName() + ") is invalid type(" +
                                                    param.getType() + ")");
                            }
                        }
                        else if ("time".equalsIgnoreCase(param.getType()))
                        {
                            if (param.getValue() instanceof String)
                            {
                                // Time.valueOf expects hh:mm:ss text such as "09:30:00" and throws
                                // IllegalArgumentException for other text.
                                sql.setParameter(param.getName(), Time.valueOf((String)param.getValue()));
                            }
                            else if (param.getValue() instanceof Time)
                            {
                                sql.setParameter(param.getName(), param.getValue());
                            }
                            else
                            {
                                throw new Exception("Parameter(" + param.getName() + ") is invalid type(" +
                                                    param.getType() + ")");
                            }
                        }
                        else if ("timestamp".equalsIgnoreCase(param.getType()))
                        {
                            if (param.getValue() instanceof String)
                            {
                                sql.setParameter(param.getName(),
                                                 util.parseTimestamp((String)param.getValue()));
                            }
                            else if (param.getValue() instanceof Timestamp)
                            {
                                sql.setParameter(param.getName(), param.getValue());
                            }
                            else
                            {
                                throw new Exception("Parameter(" + param.getName() + ") is invalid type(" +
                                                    param.getType() + ")");
                            }
                        }
                        else
                        {
                            sql.setParameter(param.getName(), param.getValue());
                        }
                    }
                }
            }

            return sql.executeUpdate(connection);
        }

        // nothing were processed
        return 0;
    }

    /**
     * @param connection Connection.
     * @param element program(ExportElement)
     * @param item item
     */
    public void finishExport(Connection connection, ExportElement element, ItemElement item)
    {
        System.out.println(this + " finish export ...");
 
        // get parameters of item
        Vector params = item.statement.params();

        System.out.println(this + " : " + params);

        // A non-blank TFSXC_OBSERVER global replaces the built-in statement. The default text
        // refers to the parameters ?amcode and ?effdate.
        String str = (String)GlobalVariable.getVariable("TFSXC_OBSERVER");

        if (str == null || str.trim().equals(""))
        {
            str = "execute procedure genFUNDATS(?amcode,?effdate)";
        }

        KnSQL sql = new KnSQL();

        sql.append(str);
        try
        {
            // Any failure, including a parameter type error thrown by execute, is printed and
            // swallowed, so the export still completes normally.
            execute(connection, sql, params);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * @param connection Connection.
     * @param element program
     * @param item item
     */
    public void startExport(Connection connection, ExportElement element, ItemElement item)
    {
        System.out.println(this + " start export ...");
    }
}
