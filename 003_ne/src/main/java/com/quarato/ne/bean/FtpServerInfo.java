/*
 * Mutable settings for one FTP server connection: host, port, credentials, control encoding, a
 * mode string, a thread count and three timeouts. Without a setter call the port is 21, the
 * encoding UTF-8, the mode "active" and the thread count 1. The timeouts are ints that stay 0
 * unless set. The setters do no checking, so any value, including a negative port, is kept as
 * given.
 */
package com.quarato.ne.bean;

public class FtpServerInfo {
	private String server;
	/**
	 * 21 is the standard FTP control port.
	 */
	private int port = 21;
	private String user;
	private String password;
	private String encoding = "UTF-8";
	/**
	 * The mode is free text, and nothing here restricts it to "active" or any other value.
	 */
	private String mode = "active";
	private int threadNum = 1;
	/**
	 * All three timeouts default to 0, and no unit is fixed by this class.
	 */
	private int connectTimeout;
	private int dataTimeout;
	private int soTimeout;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getDataTimeout() {
		return dataTimeout;
	}

	public void setDataTimeout(int dataTimeout) {
		this.dataTimeout = dataTimeout;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
}
