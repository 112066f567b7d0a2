/*
 * Replaces the maker's com.fs.dev.exec.Unzip. Written from its caller ImportManager.upload
 * (Unzip.unzip(archive, folder)); built on java.util.zip.
 */
package com.fs.dev.exec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class Unzip {
	/**
	 * Extracts every entry of the zip archive under folder, keeping the entries' sub-folders and
	 * replacing existing files. An entry that would land outside folder is refused. A file that
	 * is not a zip archive (a RAR, for example) gives an IOException.
	 */
	public static void unzip(String archive, String folder) throws Exception {
		File dest = new File(folder == null || folder.trim().length() == 0 ? "." : folder).getCanonicalFile();
		ZipFile zip;
		try {
			zip = new ZipFile(archive);
		} catch(ZipException ex) {
			throw new IOException("Not a zip archive : " + archive + " (" + ex.getMessage() + ")", ex);
		}
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName()).getCanonicalFile();
				if(!target.toPath().startsWith(dest.toPath())) {
					throw new IOException("Zip entry outside of target folder : " + entry.getName());
				}
				if(entry.isDirectory()) {
					if(!target.isDirectory() && !target.mkdirs()) {
						throw new IOException("Cannot create folder : " + target);
					}
					continue;
				}
				File parent = target.getParentFile();
				if(parent != null && !parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("Cannot create folder : " + parent);
				}
				InputStream in = zip.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while((len = in.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
