/*
 * Replaces the maker's com.fs.dev.exec.FileSftp, which no registry serves. Written from its callers
 * (plug.FTPExportObserverable, plug.FTPImportObserverable); the SFTP work is done by JSch
 * (com.github.mwiede:jsch, package com.jcraft.jsch).
 */
package com.fs.dev.exec;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Sends and fetches one file over SFTP with a user name and password.
 * The host may carry a port as "host:port"; without one port 22 is used.
 */
public class FileSftp {
	private static final int DEFAULT_PORT = 22;
	private static final int TIMEOUT = 30000;

	private String host;
	private int port = DEFAULT_PORT;

	public FileSftp(String host) {
		super();
		String h = host == null ? "" : host.trim();
		int i = h.lastIndexOf(':');
		if (i > 0 && h.indexOf(':') == i) {
			this.port = Integer.parseInt(h.substring(i + 1).trim());
			h = h.substring(0, i).trim();
		}
		this.host = h;
	}

	/**
	 * Kept from the FTP transfer type. SFTP always moves the bytes unchanged, so both modes copy
	 * the file as it is and the flag is not kept.
	 */
	public void setBinary(boolean binary) {
	}

	/**
	 * Uploads localFile into remoteDir under remoteName. A blank remoteDir means the login directory.
	 */
	public void doPut(String localFile, String user, String password, String remoteDir, String remoteName) throws Exception {
		Session session = openSession(user, password);
		try {
			ChannelSftp sftp = openChannel(session);
			try {
				if (remoteDir != null && remoteDir.trim().length() > 0) {
					sftp.cd(remoteDir.trim());
				}
				sftp.put(localFile, remoteName);
			} finally {
				sftp.disconnect();
			}
		} finally {
			session.disconnect();
		}
	}

	/**
	 * Downloads remoteFile (relative to the login directory unless absolute) to localFile.
	 */
	public void ftpFile(String remoteFile, String user, String password, String localFile) throws Exception {
		Session session = openSession(user, password);
		try {
			ChannelSftp sftp = openChannel(session);
			try {
				sftp.get(remoteFile, localFile);
			} finally {
				sftp.disconnect();
			}
		} finally {
			session.disconnect();
		}
	}

	private Session openSession(String user, String password) throws Exception {
		JSch jsch = new JSch();
		Session session = jsch.getSession(user, host, port);
		session.setPassword(password);
		// no known_hosts is kept for these transfer hosts: the host key is accepted as offered
		session.setConfig("StrictHostKeyChecking", "no");
		session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
		session.connect(TIMEOUT);
		return session;
	}

	private ChannelSftp openChannel(Session session) throws Exception {
		ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect(TIMEOUT);
		return sftp;
	}

}
