/*
 * Replaces the third party's com.jspsmart.upload.SmartUpload (jspSmartUpload, not served by any
 * registry). Written from its callers in com.fs.dev.exim (ImportManager.upload,
 * ImportExportElement.observe, StatementElement.obtain); the multipart parsing is done by
 * commons-fileupload.
 */
package com.jspsmart.upload;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A page calls initialize(..) and upload(), then hands the uploader to the import code, which
 * reads the form fields through getRequest() and the file fields through getFiles().
 */
public class SmartUpload {
	private HttpServletRequest request = null;
	private Files files = new Files();
	private Request formRequest = new Request();

	public SmartUpload() {
	}
	public void initialize(ServletConfig config,HttpServletRequest request,HttpServletResponse response) {
		this.request = request;
	}
	/**
	 * Parses the multipart request. Every file field becomes a File in form order, also the
	 * ones sent empty (blank name, size 0); every other field goes to getRequest(), decoded with
	 * the request's character encoding, UTF-8 when it has none.
	 */
	public void upload() throws Exception {
		if(request == null) {
			throw new IllegalStateException("SmartUpload is not initialized");
		}
		if(!ServletFileUpload.isMultipartContent(request)) {
			throw new IllegalArgumentException("Request is not multipart/form-data");
		}
		String encoding = request.getCharacterEncoding();
		if(encoding == null) encoding = "UTF-8";
		ServletFileUpload parser = new ServletFileUpload(new DiskFileItemFactory());
		parser.setHeaderEncoding(encoding);
		List<FileItem> items = parser.parseRequest(request);
		files = new Files();
		formRequest = new Request();
		for(FileItem item : items) {
			if(item.isFormField()) {
				formRequest.putParameter(item.getFieldName(), item.getString(encoding));
			} else {
				files.addFile(new File(item));
			}
		}
	}
	public Files getFiles() {
		return files;
	}
	public Request getRequest() {
		return formRequest;
	}
}
