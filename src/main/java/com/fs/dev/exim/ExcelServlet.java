/*
 * Serves a spreadsheet download for one request. The program id and a BeanSchema come from request
 * attributes set by an earlier component, and the program id and file name may also come from
 * request parameters. An ExcelWriter, taken from the request or created fresh, writes the bean's
 * elements to the response output stream once the download headers are set.
 */
package com.fs.dev.exim;

import com.fs.bean.gener.BeanSchema;
import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Excel servlet
 */
public class ExcelServlet extends HttpServlet
    implements Serializable,VersionInterface {

    public ExcelServlet() {
    }

    public String fetchVersion() {
        return ExcelServlet.class+"=$Revision$\n";
    }

    /**
     * servlet init
     * @param config ServletConfig
     * @throws ServletException
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        System.out.println("-----------------------------------------------------------------");
        System.out.println(this.getClass().getName()+" servlet initialize ...");
        System.out.println("------------------------------------------------------------------");

        System.out.println("init on "+config.getServletContext().getRealPath(""));

        // Logs every init parameter name and value at startup.
        Enumeration en = config.getInitParameterNames();
        while(en.hasMoreElements()) {
            String key = (String)en.nextElement();
            System.out.println(key+"="+config.getInitParameter(key));
        }
    }

    /**
     * handle HTTP request
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The attribute wins over the parameter of the same name.
        String pid = (String)request.getAttribute("progid");
        if(pid == null)
            pid = request.getParameter("progid");

        // The bean is read only from the request attribute, so a request without it gets the "No
        // contents found" reply.
        BeanSchema bean = (BeanSchema)request.getAttribute("bean");

        if(pid != null && bean != null) {
            ExcelWriter writer = (ExcelWriter)request.getAttribute("writer");

            // change file name
            String file = (String)request.getAttribute("file");
            if(file == null)
                file = request.getParameter("file");

            // The default name is the program id plus ".xls", e.g. progid "sales" downloads as
            // sales.xls.
            if(file == null)
                file = pid+".xls";

            // keep line breaks out of the response header
            file = file.replace("\r", "").replace("\n", "");

            try {
                if(writer == null)
                    writer = new ExcelWriter();
                // the writer picks the workbook format by this name: .xls is HSSF, as the type says
                if(writer.getFileName() == null) writer.setFileName(file);

                // Headers are set before the first write to the output stream, since they cannot
                // change once the body has started.
                response.setContentType("application/vnd.ms-excel");
                response.setHeader("Content-Disposition","attachment;filename="+file);
                response.setHeader("Cache-Control","max-age=0");

                writer.execute(response.getOutputStream(),pid, bean.iteratorElements());
            }
            catch(Exception ex) {
                ex.printStackTrace();
                // The error text goes to the same binary stream, after whatever the writer already
                // sent.
                response.getOutputStream().println(ex.getMessage());
            }

        }
        else {
            response.getWriter().println("No contents found");
        }
    }
}
