/*
 * Servlet that sends a PDF as a download in one of two modes. When a program id and a BeanSchema
 * are present, a PDFWriter builds the document from the bean's elements. Otherwise, a writer and
 * an input stream taken from request attributes are rendered. In both modes the file name is taken
 * from the "file" attribute, then the request parameter, then a default.
 */
package com.fs.dev.exim;

import com.fs.bean.gener.BeanSchema;
import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFServlet extends HttpServlet implements Serializable, VersionInterface {
	/**
	 * Returns the class name followed by a revision marker and a newline.
	 */
	public String fetchVersion() {
		StringBuffer v = new StringBuffer();
		v.append(PDFServlet.class + "=$Revision$\n");
		return v.toString();
	}

	// constructor
	public PDFServlet() {
		super();
	}

	// servlet method
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// debug base information
		System.out.println("-----------------------------------------------------------------");
		System.out.println(this.getClass().getName() + " servlet initialize ...");
		System.out.println("------------------------------------------------------------------");
		System.out.println("init on " + config.getServletContext().getRealPath(""));

		// this is init parameter from servlet configuration
		Enumeration en = config.getInitParameterNames();
		String key = null;

		while (en.hasMoreElements() == true) {
			key = (String) en.nextElement();
			System.out.println(key + "=" + config.getInitParameter(key));
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A request attribute takes precedence over the query parameter.
		String pid = (String) request.getAttribute("progid");

		if (pid == null)
			pid = request.getParameter("progid");

		BeanSchema bean = (BeanSchema) request.getAttribute("bean");

		// Both the program id and the bean are needed for this mode.
		if (!(pid == null || bean == null)) {
			PDFWriter writer = (PDFWriter) request.getAttribute("writer");
			String file = (String) request.getAttribute("file");

			if (file == null)
				file = request.getParameter("file");

			// For example, progid "RPT01" with no file name gives "RPT01.pdf".
			if (file == null)
				file = pid + ".pdf";

			// strip line breaks so the file name cannot inject headers
			file = file.replaceAll("[\\r\\n]", "");

			try {
				if (writer == null)
					writer = new PDFWriter();

				// Headers are set before the output stream is obtained and written.
				response.setContentType("application/pdf");
				response.setHeader("Content-Disposition", "attachment;filename=" + file);
				response.setHeader("Cache-Control", "max-age=0"); // bypass cache
				writer.execute(response.getOutputStream(), pid, bean.iteratorElements());

			} catch (Exception ex) {
				ex.printStackTrace();
				// On failure, the message goes into the same stream after any bytes already
				// written, still under the PDF content type.
				response.getOutputStream().println(ex.getMessage());
			}

		} else { // from stream
			// Here neither the writer nor the stream gets a default; both must be request
			// attributes.
			InputStream input = (InputStream) request.getAttribute("inputstream");
			PDFWriter writer = (PDFWriter) request.getAttribute("writer");

			if (!(writer == null || input == null)) {
				String file = (String) request.getAttribute("file");

				if (file == null)
					file = request.getParameter("file");

				if (file == null)
					file = "unknown.pdf";

				// strip line breaks so the file name cannot inject headers
				file = file.replaceAll("[\\r\\n]", "");

				try {
					response.setContentType("application/pdf");
					response.setHeader("Content-Disposition", "attachment;filename=" + file);
					response.setHeader("Cache-Control", "max-age=0"); // bypass cache
					writer.render(input, response.getOutputStream());
				} catch (Exception ex) {
					ex.printStackTrace();
					response.getOutputStream().println(ex.getMessage());
				}
			} else {
				response.getWriter().println("No contents found");
			}
		}
	}
}
