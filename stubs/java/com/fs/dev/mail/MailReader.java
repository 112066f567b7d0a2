/*
 * Replaces the maker's com.fs.dev.mail.MailReader, which no registry serves. Written from its
 * caller (prog.FetchMailObserverable); the mail work is done by JavaMail (javax.mail) over POP3 or
 * IMAP (pop3s / imaps for SSL).
 */
package com.fs.dev.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

/**
 * Reads a mailbox and saves the attachments of the mails whose subject matches.
 * <p>
 * Settings come from obtain(Map), later maps overriding earlier ones key by key:
 * <ul>
 * <li>MAIL_PROTOCOL: pop3 (default), pop3s, imap or imaps</li>
 * <li>MAIL_HOST (required), MAIL_PORT (default: the protocol's port)</li>
 * <li>MAIL_USER, MAIL_PASSWORD</li>
 * <li>MAIL_FOLDER: default INBOX</li>
 * <li>MAIL_SUBJECT: subject filter; blank takes every mail</li>
 * <li>MAIL_SAVE_PATH: directory for the attachments, default java.io.tmpdir</li>
 * </ul>
 * Filters are matched against the whole text, case ignored, where '*' stands for any characters and
 * '?' for one.
 */
public class MailReader {
	private static final String TIMEOUT = "30000";

	private boolean breakAtFound = false;
	private boolean saveAttatments = false;
	private boolean trashing = false;
	private Map<String, String> config = new LinkedHashMap<String, String>();
	private List<MailContent> mails = new ArrayList<MailContent>();
	private String foundSubject;

	public MailReader() {
		super();
	}

	/**
	 * Stops at the first mail whose subject matches.
	 */
	public void setBreakAtFound(boolean breakAtFound) {
		this.breakAtFound = breakAtFound;
	}

	/**
	 * Saves the attachments of the matched mails to MAIL_SAVE_PATH.
	 */
	public void setSaveAttatments(boolean saveAttatments) {
		this.saveAttatments = saveAttatments;
	}

	/**
	 * Deletes the matched mails from the mailbox, so they are not taken twice.
	 */
	public void setTrashing(boolean trashing) {
		this.trashing = trashing;
	}

	/**
	 * Merges the settings of map over those already obtained. A null map changes nothing.
	 */
	public void obtain(Map map) {
		if (map == null) return;
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getKey() != null && e.getValue() != null) {
				config.put(e.getKey().toString(), e.getValue().toString());
			}
		}
	}

	/**
	 * Connects, takes the matching mails (saving and deleting them as set) and disconnects.
	 */
	public void fetch() throws Exception {
		mails = new ArrayList<MailContent>();
		foundSubject = null;
		String protocol = getConfig("MAIL_PROTOCOL", "pop3").toLowerCase();
		String host = getConfig("MAIL_HOST", null);
		if (host == null) throw new IllegalArgumentException("MAIL_HOST is not set");
		String port = getConfig("MAIL_PORT", null);
		String filter = getConfig("MAIL_SUBJECT", null);
		File saveDir = new File(getConfig("MAIL_SAVE_PATH", System.getProperty("java.io.tmpdir")));

		Properties props = new Properties();
		props.setProperty("mail." + protocol + ".connectiontimeout", TIMEOUT);
		props.setProperty("mail." + protocol + ".timeout", TIMEOUT);
		Session session = Session.getInstance(props);
		Store store = session.getStore(protocol);
		store.connect(host, port == null ? -1 : Integer.parseInt(port), getConfig("MAIL_USER", null), getConfig("MAIL_PASSWORD", null));
		try {
			Folder folder = store.getFolder(getConfig("MAIL_FOLDER", "INBOX"));
			folder.open(trashing ? Folder.READ_WRITE : Folder.READ_ONLY);
			try {
				Message[] messages = folder.getMessages();
				for (int i = 0; i < messages.length; i++) {
					Message msg = messages[i];
					String subject = msg.getSubject();
					if (filter != null && !matches(filter, subject)) continue;
					List<String> attachs = new ArrayList<String>();
					if (saveAttatments && !saveDir.isDirectory() && !saveDir.mkdirs()) {
						throw new java.io.IOException("cannot create " + saveDir);
					}
					collectAttachments(msg, saveDir, attachs);
					mails.add(new MailContent(subject, attachs.toArray(new String[attachs.size()])));
					if (foundSubject == null) foundSubject = subject;
					if (trashing) msg.setFlag(Flags.Flag.DELETED, true);
					if (breakAtFound) break;
				}
			} finally {
				folder.close(trashing);
			}
		} finally {
			store.close();
		}
	}

	public List getMails() {
		return mails;
	}

	/**
	 * The configured subject filter, or the subject of the first mail taken when none is set.
	 */
	public String getSubject() {
		String filter = getConfig("MAIL_SUBJECT", null);
		return filter != null ? filter : foundSubject;
	}

	/**
	 * The attachments of all mails taken whose file names match fileNameFilter; every attachment
	 * when the filter is blank.
	 */
	public String[] getAttachments(String fileNameFilter) {
		boolean all = fileNameFilter == null || fileNameFilter.trim().length() <= 0;
		List<String> result = new ArrayList<String>();
		for (MailContent mc : mails) {
			String[] attachs = mc.getAttachs();
			for (int i = 0; i < attachs.length; i++) {
				if (all || matches(fileNameFilter.trim(), new File(attachs[i]).getName())) {
					result.add(attachs[i]);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private void collectAttachments(Part part, File saveDir, List<String> attachs) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				collectAttachments(mp.getBodyPart(i), saveDir, attachs);
			}
			return;
		}
		String name = part.getFileName();
		if (name == null && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) return;
		name = name == null ? "" : MimeUtility.decodeText(name);
		// only the last name of a path is kept, so an attachment cannot land outside saveDir
		name = name.replace('\\', '/');
		name = name.substring(name.lastIndexOf('/') + 1).trim();
		if (name.length() <= 0 || name.equals(".") || name.equals("..")) name = "attachment";
		if (!saveAttatments) {
			attachs.add(name);
			return;
		}
		File f = new File(saveDir, name);
		InputStream in = part.getInputStream();
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		attachs.add(f.getAbsolutePath());
	}

	private String getConfig(String key, String def) {
		String value = config.get(key);
		if (value == null || value.trim().length() <= 0) return def;
		return value.trim();
	}

	private static boolean matches(String filter, String text) {
		if (text == null) text = "";
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (int i = 0; i < filter.length(); i++) {
			char c = filter.charAt(i);
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(text.trim()).matches();
	}

}
