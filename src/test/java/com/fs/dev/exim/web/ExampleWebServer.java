package com.fs.dev.exim.web;

import com.fs.bean.ExecuteBean;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.exim.ExcelWriter;
import com.fs.dev.exim.PDFWriter;
import com.fs.dev.exim.WriterConcrete;
import com.fs.dev.exim.aps.ImportManager;
import com.fs.dev.exim.util.Configuration;
import com.fs.dev.exim.util.ImportElement;
import com.jspsmart.upload.SmartUpload;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.sql.Types;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.util.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application of src/main/webapp (ExcelServlet at /exim/excel, PDFServlet at
 * /exim/pdf) in Jetty on 127.0.0.1, together with the part a host application plays, under
 * /exim/host:
 * <ul>
 * <li>GET customers.xls or customers.pdf [?minamt=n]: queries the customers into a BeanSchema
 * (TheTransportor, action collect), sets progid, bean and a writer with the columns, and forwards
 * to ExcelServlet or PDFServlet;</li>
 * <li>POST text.pdf with a text body: forwards the text as inputstream, with a PDFWriter, to
 * PDFServlet;</li>
 * <li>POST upload (multipart): runs the import IMP_UPLOAD of the upload configuration with the
 * posted file(s) through ImportManager.upload and execute, and answers with its output.</li>
 * </ul>
 * Run from the project's root: ExampleWebServer [port [table [upload-config]]], by default 20090,
 * CUSTOMER and examples/upload_import_config.xml. Stop it with Ctrl+C.
 */
public class ExampleWebServer {

	public static final String HOST = "127.0.0.1";
	/** The import program of the upload configuration that the upload page runs. */
	public static final String UPLOAD_PROGRAM = "IMP_UPLOAD";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 20090;
		String table = args.length > 1 ? args[1] : "CUSTOMER";
		String config = args.length > 2 ? args[2] : "examples/upload_import_config.xml";
		Server server = start(port, table, config);
		System.out.println("serving http://" + HOST + ":" + port + "/exim/ (Ctrl+C stops)");
		server.join();
	}

	/**
	 * Starts the server on port (0: any free one); the rows come from table, the uploads are
	 * imported by the program IMP_UPLOAD of uploadConfig.
	 */
	public static Server start(int port, String table, String uploadConfig) throws Exception {
		Server server = new Server(new InetSocketAddress(HOST, port));
		WebAppContext context = new WebAppContext("src/main/webapp", "/exim");
		context.addServlet(new ServletHolder(new CustomerPage(table)), "/host/*");
		context.addServlet(new ServletHolder(new UploadPage(uploadConfig)), "/host/upload");
		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * The host's page that prepares the request of the download servlets.
	 */
	static class CustomerPage extends HttpServlet {
		private final String table;

		CustomerPage(String table) {
			this.table = table;
		}

		protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			String page = request.getPathInfo();
			try {
				if ("/text.pdf".equals(page) && "POST".equals(request.getMethod())) {
					request.setAttribute("inputstream", new ByteArrayInputStream(IOUtils.toByteArray(request.getInputStream())));
					request.setAttribute("writer", new PDFWriter());
					request.setAttribute("file", "text.pdf");
					request.getRequestDispatcher("/pdf").forward(request, response);
					return;
				}
				boolean excel = "/customers.xls".equals(page);
				if (!excel && !"/customers.pdf".equals(page)) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				String minamt = request.getParameter("minamt");
				ExecuteBean bean = new ExecuteBean();
				KnSQL sql = bean.getKnSQL();
				sql.append("select ID, NAME, AMOUNT, BIRTH from " + table + " where AMOUNT >= ?minamt order by ID");
				sql.setParameter("minamt", new BigDecimal(minamt == null ? "0" : minamt));
				GlobalBean global = new GlobalBean();
				global.setFsSection("MAIN");
				global.setFsAction("collect");
				TheTransportor.transport(global, bean);

				WriterConcrete writer = excel ? new ExcelWriter() : new PDFWriter();
				writer.addHeader("ID", "Id", Types.DECIMAL);
				writer.addHeader("NAME", "Name", Types.VARCHAR);
				writer.addHeader("AMOUNT", "Amount", Types.DECIMAL);
				writer.addHeader("BIRTH", "Birth", Types.DATE);
				request.setAttribute("progid", "customer");
				request.setAttribute("bean", bean);
				request.setAttribute("writer", writer);
				request.getRequestDispatcher(excel ? "/excel" : "/pdf").forward(request, response);
			}
			catch (ServletException | IOException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new ServletException(ex);
			}
		}
	}

	/**
	 * The host's page that imports the posted file(s): the file fields go to the items with
	 * upload="true" in order, check boxes fsItem0, fsItem1... pick the items when there are
	 * several, and the other form fields fill the statements' parameters.
	 */
	static class UploadPage extends HttpServlet {
		private final String config;

		UploadPage(String config) {
			this.config = config;
		}

		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			try {
				SmartUpload uploader = new SmartUpload();
				uploader.initialize(getServletConfig(), request, response);
				uploader.upload();
				Configuration configuration = new Configuration();
				configuration.load(config);
				ImportElement ime = configuration.getImportElement(UPLOAD_PROGRAM);
				ime.observe(uploader);
				ime.obtain(uploader);
				ImportManager manager = new ImportManager();
				manager.setImportElement(ime);
				manager.setPath(configuration.getPath());
				manager.setOutpath(configuration.getOutpath());
				if (configuration.getOutpath() != null) new File(configuration.getOutpath()).mkdirs();
				manager.upload(uploader);
				manager.execute();
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().println(manager.getOutput());
			}
			catch (Exception ex) {
				ex.printStackTrace();
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().println("Import failed : " + ex);
			}
		}
	}
}
