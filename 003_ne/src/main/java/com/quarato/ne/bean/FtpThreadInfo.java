/*
 * Groups a commons-net FTPClient with a local path, a remote path, and two long values, index and
 * step. The setters store references, so the FTPClient held here is the same object as the
 * caller's, not a copy.
 */
package com.quarato.ne.bean;

import org.apache.commons.net.ftp.FTPClient;

public class FtpThreadInfo {
	private FTPClient ftp;
	private String local;
	private String remote;
	/**
	 * index and step are longs, so they can exceed the int range. Both are 0 until set.
	 */
	private long index;
	private long step;

	public FTPClient getFtp() {
		return ftp;
	}

	public void setFtp(FTPClient ftp) {
		this.ftp = ftp;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getRemote() {
		return remote;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public long getStep() {
		return step;
	}

	public void setStep(long step) {
		this.step = step;
	}
}
