/*
 * Replaces the third party's com.jspsmart.upload.Files (jspSmartUpload). Written from its
 * caller ImportManager.upload (getFile(int)).
 */
package com.jspsmart.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploaded file fields in form order.
 */
public class Files {
	private List<File> files = new ArrayList<File>();

	Files() {
	}
	void addFile(File file) {
		files.add(file);
	}
	public File getFile(int index) {
		if(index < 0 || index >= files.size()) {
			throw new IllegalArgumentException("File index out of range : " + index);
		}
		return files.get(index);
	}
}
