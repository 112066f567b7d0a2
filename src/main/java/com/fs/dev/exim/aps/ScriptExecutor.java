package com.fs.dev.exim.aps;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.util.ImportExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.sql.Connection;
import java.util.EventObject;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

/**
 *
 * this is the util to run JEXL scripts for the import / export elements
 * 
 */
public class ScriptExecutor {

    /**
     * the scripts see these variables
     * - connection : the connection to the database
     * - handler : the handler
     * - element : the import / export object
     * - item : the item
     * - parameter : the handler parameter
     * - event : the event
     * - out : System.out
     * - global : the GlobalVariable class
     * @param handler
     * @param conn
     * @param ele
     * @param item
     * @param scripts
     * @param event
     * @throws Exception
     */

    public static void executeScripts(ImportExportHandler handler,
            Connection conn, ImportExportElement ele,
            ItemElement item, String scripts, EventObject event) throws Exception {

        // Null, empty or whitespace-only scripts do nothing, so no engine is built and handler is
        // never read in that case.
        if (scripts == null || scripts.trim().length() <= 0) return;

        // A new engine and script are built on every call, and nothing is kept between calls.
        JexlEngine jexl = new JexlBuilder().create();
        JexlScript s = jexl.createScript(scripts);

        JexlContext jc = new MapContext();
        jc.set("connection", conn);
        jc.set("handler", handler);
        jc.set("element", ele);
        jc.set("item", item);
        // handler must not be null here, because its parameter is read before the script runs.
        jc.set("parameter", handler.getParameter());
        jc.set("event", event);
        jc.set("out", System.out);
        // The GlobalVariable class object is bound, not an instance of it.
        jc.set("global", GlobalVariable.class);

        // execute the script
        s.execute(jc);


    }

    /**
     * for the test of scripts
     * @param args
     */

    public static void main(String[] args) {

        try {

            String scripts = "{ out.println(\"hi\"); }";

            // The first argument, if given, replaces the default script. Only handler and out are
            // bound in this test run.
            if (args.length > 0)
                scripts = args[0];

            JexlEngine jexl = new JexlBuilder().create();
            JexlScript s = jexl.createScript(scripts);

            JexlContext jc = new MapContext();
            // A ScriptExecutor is bound as handler so a test script can call its hello method.
            jc.set("handler", new ScriptExecutor());
            jc.set("out", System.out);
            // execute the script

            s.execute(jc);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * For testing only
     * @param name
     */

    public void hello(String name) {
        System.out.println("hello new world : " + name);
    }

}
