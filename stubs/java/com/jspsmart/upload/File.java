/*
 * Replaces the third party's com.jspsmart.upload.File (jspSmartUpload). Written from its
 * caller ImportManager.upload (getFileName, getFieldName, getSize, saveAs); backed by a
 * commons-fileupload FileItem.
 */
package com.jspsmart.upload;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.fileupload.FileItem;

/**
 * One uploaded file field.
 */
public class File {
	private FileItem item;

	File(FileItem item) {
		this.item = item;
	}
	/**
	 * The name of the file on the sender's machine without its folder, "" when the field was
	 * sent empty.
	 */
	public String getFileName() {
		String name = item.getName();
		if(name == null) return "";
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return index >= 0 ? name.substring(index + 1) : name;
	}
	public String getFieldName() {
		return item.getFieldName();
	}
	public long getSize() {
		return item.getSize();
	}
	/**
	 * Writes the content to the given file path, replacing an existing file.
	 */
	public void saveAs(String destination) throws Exception {
		Path target = Paths.get(destination);
		InputStream in = item.getInputStream();
		try {
			java.nio.file.Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}
