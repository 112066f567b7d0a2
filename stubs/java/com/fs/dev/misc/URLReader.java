/*
 * Replaces the maker's com.fs.dev.misc.URLReader, which no registry serves. Written from its caller
 * (prog.ContentGrabberObserverable); the transfer is done by the JDK's URLConnection /
 * HttpURLConnection, through an HTTP proxy when one is set.
 */
package com.fs.dev.misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Downloads the body of a URL into a local file.
 */
public class URLReader {
	private static final int DEFAULT_PROXY_PORT = 80;
	private static final int TIMEOUT = 30000;

	private String fileName;
	private String proxyHost;
	private int proxyPort = DEFAULT_PROXY_PORT;
	private String proxyUser;
	private String proxyPassword;

	public URLReader() {
		super();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	/**
	 * Gets the URL and writes its body to the file name. An HTTP status other than 2xx throws, and a
	 * failed download leaves no partial file behind.
	 */
	public void download(String url) throws Exception {
		if (fileName == null || fileName.trim().length() <= 0) {
			throw new IOException("no file name to download " + url + " to");
		}
		URL u = new URL(url);
		URLConnection conn;
		if (proxyHost != null && proxyHost.trim().length() > 0) {
			conn = u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.trim(), proxyPort)));
			if (proxyUser != null && proxyUser.length() > 0) {
				String pwd = proxyPassword == null ? "" : proxyPassword;
				String token = Base64.getEncoder().encodeToString((proxyUser + ":" + pwd).getBytes(StandardCharsets.UTF_8));
				conn.setRequestProperty("Proxy-Authorization", "Basic " + token);
			}
		} else {
			conn = u.openConnection();
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection http = (HttpURLConnection) conn;
			int code = http.getResponseCode();
			if (code < 200 || code >= 300) {
				http.disconnect();
				throw new IOException("HTTP " + code + " " + http.getResponseMessage() + " from " + url);
			}
		}
		File f = new File(fileName);
		boolean done = false;
		InputStream in = conn.getInputStream();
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
			done = true;
		} finally {
			in.close();
			if (!done) f.delete();
		}
	}

}
