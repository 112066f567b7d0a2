/*
 * Replaces the maker's com.fs.dev.mail.MailContent, which no registry serves. Written from its
 * caller (prog.FetchMailObserverable): one mail found by MailReader and its saved attachments.
 */
package com.fs.dev.mail;

import java.util.Arrays;

/**
 * One mail taken by MailReader: its subject and the paths of its saved attachments (the bare
 * attachment names when saving is off).
 */
public class MailContent {
	private String subject;
	private String[] attachs;

	MailContent(String subject, String[] attachs) {
		super();
		this.subject = subject;
		this.attachs = attachs == null ? new String[0] : attachs;
	}

	public boolean isEmptyAttachment() {
		return attachs.length == 0;
	}

	public String[] getAttachs() {
		return attachs.clone();
	}

	public String toString() {
		return "MailContent[subject=" + subject + ", attachs=" + Arrays.toString(attachs) + "]";
	}

}
