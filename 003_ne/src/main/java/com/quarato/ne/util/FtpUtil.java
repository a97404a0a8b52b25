/*
 * Wraps an Apache Commons Net FTPClient to upload files and directory trees, download single files
 * or whole remote folders, create remote paths and list remote trees. The server address,
 * credentials, encoding and mode sit in static fields that every constructor overwrites, so all
 * instances share the settings of the latest construction. A constructor connects either the
 * single client ftp or, for a threadNum other than 1, appends clients to a shared static pool. The
 * public methods then act on ftp and reconnect it when isConnected reports false. Resumed
 * transfers send a REST offset taken from the bytes already present on the other side. Transfer
 * methods catch IOException, log it and return false rather than throwing.
 */
package com.quarato.ne.util;

import com.quarato.ne.bean.FtpServerInfo;
import com.quarato.ne.bean.FtpThreadInfo;
import com.quarato.ne.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FtpUtil {
	private static Logger log = LogUtil.initLog("/tmp/ftplog");
	/**
	 * The single client the public methods work on; connect replaces it with a new FTPClient
	 * object on each call.
	 */
	private FTPClient ftp;
	/**
	 * Static list shared by all instances; connectPool appends to it and downloadThread takes
	 * entries by thread index starting at 0.
	 */
	private static List<FTPClient> ftps = new ArrayList<FTPClient>();
	// ip
	private static String ftpServer;
	// port
	private static int ftpPort;
	// user
	private static String ftpUser;
	// password
	private static String ftpPassword;
	// encoding
	private static String encoding = System.getProperty("file.encoding");
	// mode
	private static String mode = "active";
	
	/**
	 * Set only by the FtpServerInfo constructor, and static, so a later no-argument construction
	 * keeps whatever an earlier instance stored here; connect applies timeouts, the command echo
	 * and the buffer size only while it is non-null.
	 */
	private static FtpServerInfo ftpServerInfo = null;

	/**
	 * 构造函数，从 system 配置读取服务器信息
	 */
	public FtpUtil() {
		// Reads the settings from the system property group; encoding and mode keep their current
		// static values, which start as the JVM file.encoding and "active".
		PropertyUtil propertyUtil = PropertyUtil.getInstance("system");
		ftpServer = propertyUtil.getValue("system", "ftpServer");
		// Integer.parseInt throws NumberFormatException on a non-numeric ftpPort value, before any
		// connection is tried.
		ftpPort = Integer.parseInt(propertyUtil.getValue("system", "ftpPort"));
		ftpUser = propertyUtil.getValue("system", "ftpUser");
		ftpPassword = propertyUtil.getValue("system", "ftpPassword");

		// This constructor always connects the single client and never fills the pool.
		this.connect();

	}

	/**
	 * 构造函数
	 * 
	 * @param ftpServerInfo
	 *            服务器信息
	 */
	public FtpUtil(FtpServerInfo ftpServerInfo) {
		// Writing the static fields changes the server for every existing instance the next time
		// connect runs for it.
		FtpUtil.ftpServer = ftpServerInfo.getServer();
		
		FtpUtil.ftpPort = ftpServerInfo.getPort();
		FtpUtil.ftpUser = ftpServerInfo.getUser();
		FtpUtil.ftpPassword = ftpServerInfo.getPassword();
		// connect calls setControlEncoding with this value and mode.equals on the next one, so a
		// null mode makes connect throw NullPointerException.
		FtpUtil.encoding = ftpServerInfo.getEncoding();
		FtpUtil.mode = ftpServerInfo.getMode();

		// Stored before connecting, because connect reads it for the timeouts and connectPool for
		// the number of clients.
		FtpUtil.ftpServerInfo = ftpServerInfo;
		// With threadNum 1 only ftp is set; with any other value only the pool is filled and ftp
		// stays null until downloadThread connects it, so the other instance methods need
		// threadNum 1.
		if (ftpServerInfo.getThreadNum() == 1)
			this.connect();
		else
			this.connectPool();
	}

	/**
	 * 连接FTP
	 */
	private void connect() {
		ftp = new FTPClient();
		try {
			// connect ftp server
			ftp.connect(ftpServer, ftpPort);
			// login ftp server
			ftp.login(ftpUser, ftpPassword);
			// 以二进制方式传输
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			// check reply
			int reply = ftp.getReplyCode();
			// The reply checked is that of the last command sent, the TYPE from setFileType, since
			// the boolean from login is not kept; on failure the client is only disconnected and
			// nothing is returned to the caller.
			if (!FTPReply.isPositiveCompletion(reply)) {
				// close
				ftp.disconnect();
			}
		} catch (SocketException ex) {
			// After either catch, ftp is still a non-null client and the configuration below still
			// runs, so a failed connect shows up later as isConnected being false.
			log.error("ftp://" + ftpServer + ":" + ftpPort
					+ "connect exception : SocketException");
		} catch (IOException ex) {
			log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
					+ "/******) read/write : IOException");
		}
		// Runs whether or not the connection succeeded.
		ftp.setControlEncoding(encoding);

		// Active Mode OR Passive Mode
		// Active Mode
		if (mode.equals("active")) {
			ftp.enterLocalActiveMode();
		}
		// Passive Mode
		else if (mode.equals("passive")) {
			ftp.enterLocalPassiveMode();
		}

		// With the no-argument constructor this is non-null only if an FtpServerInfo construction
		// happened earlier in the JVM.
		if (ftpServerInfo != null) {
			// 超时时间
			ftp.setConnectTimeout(ftpServerInfo.getConnectTimeout());
			ftp.setDataTimeout(ftpServerInfo.getDataTimeout());
			try {
				ftp.setSoTimeout(ftpServerInfo.getSoTimeout());
			} catch (SocketException e) {
				log.error("ftp://" + ftpServer + ":" + ftpPort
						+ "connect exception : SocketException");
			}
			// Echoes every FTP command and reply to standard output.
			ftp.addProtocolCommandListener(new PrintCommandListener(
					new PrintWriter(System.out)));
			// 设置缓冲区的大小
			ftp.setBufferSize(512 * 1024);
		}
	}

	/**
	 * 连接FTP（每个线程一个连接）
	 */
	private void connectPool() {
		// Opens threadNum separate control connections with the same login, type, encoding, mode
		// and timeouts as connect, but with no command echo or buffer size. Each client is
		// appended even when its connection failed.
		for (int i = 0; i < ftpServerInfo.getThreadNum(); i++) {
			FTPClient ftp = new FTPClient();
			try {
				// connect ftp server
				ftp.connect(ftpServer, ftpPort);
				// login ftp server
				ftp.login(ftpUser, ftpPassword);
				// 以二进制方式传输
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				// check reply
				int reply = ftp.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
					// close
					ftp.disconnect();
				}
			} catch (SocketException ex) {
				log.error("ftp://" + ftpServer + ":" + ftpPort
						+ "connect exception : SocketException");
			} catch (IOException ex) {
				log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
						+ "/******) read/write : IOException");
			}
			ftp.setControlEncoding(encoding);

			// Active Mode OR Passive Mode
			// Active Mode
			if (mode.equals("active")) {
				ftp.enterLocalActiveMode();
			}
			// Passive Mode
			else if (mode.equals("passive")) {
				ftp.enterLocalPassiveMode();
			}

			// Always true here, because the loop bound has already read ftpServerInfo.
			if (ftpServerInfo != null) {
				// 超时时间
				ftp.setConnectTimeout(ftpServerInfo.getConnectTimeout());
				ftp.setDataTimeout(ftpServerInfo.getDataTimeout());
				try {
					ftp.setSoTimeout(ftpServerInfo.getSoTimeout());
				} catch (SocketException e) {
					log.error("ftp://" + ftpServer + ":" + ftpPort
							+ "connect exception : SocketException");
				}
			}
			ftps.add(ftp);
		}
	}

	/**
	 * Reconnects first when the client is down; the result is the server's answer to CWD, or false
	 * on IOException.
	 */
	public boolean setWorkingDirectory(String path) {
		// False when the directory cannot be entered.
		boolean result = true;

		if (!ftp.isConnected()) {
			this.connect();
		}

		try {
			result = ftp.changeWorkingDirectory(path);
		} catch (IOException ex) {
			log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
					+ "/******) read/write : IOException");
			result = false;
		}

		return result;
	}

	/**
	 * Does nothing when the client is not connected; an IOException during disconnect is only
	 * logged.
	 */
	public void disconnect() {
		if (ftp.isConnected()) {
			try {
				ftp.disconnect();
			} catch (IOException ex) {
				log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
						+ "/******) read/write : IOException");
			}
		}
	}

	/**
	 * Passes false for mkdirFlag, so remotePath is not created; if it cannot be entered, the
	 * upload goes to whatever directory the client is in.
	 */
	public boolean upload(File file, String remotePath) {
		return uploadFile(file, remotePath, false);
	}

	/**
	 * Recursive upload: enters remotePath, and for a directory creates and enters a remote folder
	 * of the same name before storing each entry.
	 */
	private boolean uploadFile(File file, String remotePath, boolean mkdirFlag) {
		boolean result = true;
		try {
			if (mkdirFlag) {
				ftp.makeDirectory(remotePath);
			}
			ftp.changeWorkingDirectory(remotePath);

			if (!ftp.isConnected())
				this.connect();

			if (file.isDirectory()) {
				// Each char of the ISO-8859-1 string stands for one byte of the name in
				// sun.jnu.encoding, the JVM file-name charset. The result of makeDirectory is
				// ignored, so an existing remote folder is simply entered.
				ftp.makeDirectory(new String(file.getName().getBytes(
						System.getProperty("sun.jnu.encoding")), "iso-8859-1"));
				ftp.changeWorkingDirectory(new String(file.getName().getBytes(
						System.getProperty("sun.jnu.encoding")), "iso-8859-1"));

				// file.list returns null when the directory cannot be read, and files.length then
				// throws NullPointerException.
				String[] files = file.list();
				for (int i = 0; i < files.length; i++) {
					File uploadFolder = new File(file.getPath() + "/"
							+ files[i]);
					if (uploadFolder.isDirectory()) {
						// The recursive call ends inside the subfolder it created, so one
						// changeToParentDirectory brings the client back here for the next entry;
						// its boolean result is not folded into result.
						uploadFile(uploadFolder, remotePath + "/"
								+ file.getName(), false);
						ftp.changeToParentDirectory();
					} else {
						File uploadFile = new File(file.getPath() + "/"
								+ files[i]);
						FileInputStream input = new FileInputStream(uploadFile);
						// Once a store fails, later files in this folder are skipped but still
						// opened and closed. For example, with files a, b and c where b fails, c
						// is not sent and false is returned.
						if (result) {
							result = ftp.storeFile(new String(uploadFile
									.getName().getBytes(
											System.getProperty("sun.jnu.encoding")),
									"iso-8859-1"), input);
						}
						input.close();
					}
				}
			} else {
				// A single file is stored under its own name in the directory just entered.
				File uploadFile = new File(file.getPath());
				FileInputStream input = new FileInputStream(uploadFile);
				result = ftp.storeFile(new String(uploadFile.getName()
						.getBytes(System.getProperty("sun.jnu.encoding")),
						"iso-8859-1"), input);
				input.close();
			}
		} catch (IOException ex) {
			log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
					+ "/******) read/write : IOException");
			result = false;
		}
		return result;
	}

	/**
	 * 上传文件
	 * 
	 * @param local
	 *            本地文件
	 * @param remote
	 *            远程文件（远程文件路径+文件名称）
	 */
	public boolean upload(String local, String remote) {
		boolean result = true;
		// 仅文件名
		String remoteFileName = remote;
		// 远程文件存在路径，则创建文件夹
		if (remote.contains("/")) {
			// For remote "a/b/c.txt" the name becomes "c.txt" and mkPath creates and enters a/b,
			// so the listing and store below work relative to that folder.
			remoteFileName = remote.substring(remote.lastIndexOf("/") + 1);
			if (!mkPath(remote)) {
				return false;
			}
		}
		try {
			if (!ftp.isConnected()) {
				this.connect();
			}
			// Listing the bare name finds a remote file of that name in the current folder;
			// exactly one entry is treated as a partial upload to resume.
			FTPFile[] files = ftp.listFiles(new String(remoteFileName
					.getBytes(System.getProperty("sun.jnu.encoding")),
					"iso-8859-1"));
			if (files.length == 1) {
				// 获取预上传文件大小
				long remoteSize = files[0].getSize();
				// 获取本地文件
				File localFile = new File(local);
				long localSize = localFile.length();
				// Both cases are only logged, and the append below still runs from remoteSize. For
				// example, remote 150 bytes and local 100 seeks past the end, reads nothing,
				// appends zero bytes, and returns the server's final reply.
				if (remoteSize == localSize) {
					log.info("server(" + remote + ") exists local(" + local
							+ ")");
				} else if (remoteSize > localSize) {
					log.info("the size of server(" + remote
							+ ") is bigger than local(" + local + ")");
				}

				result = uploadFile(remoteFileName, localFile, remoteSize);
			} else {
				// No match, or several entries, uploads the whole file from offset 0.
				result = uploadFile(remoteFileName, new File(local), 0);
			}
		} catch (IOException e) {
			log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
					+ "/******) read/write : IOException");
			result = false;
		}
		return result;
	}

	private boolean uploadFile(String remoteFile, File localFile, long remoteSize) {
		boolean result = true;
		try {
			// 文件大小
			long step = Math.max(localFile.length() / 100, 1);
			long process = 0;
			long localreadbytes = 0L;
			RandomAccessFile raf = new RandomAccessFile(localFile, "r");
			// The REST offset is sent with the APPE below and then cleared, so it applies to this
			// transfer only.
			ftp.setRestartOffset(remoteSize);
			// appendFileStream returns null when the server does not open the transfer. The write
			// below then throws NullPointerException, which this method does not catch.
			OutputStream out = ftp
					.appendFileStream(new String(remoteFile.getBytes(System.getProperty("sun.jnu.encoding")), "iso-8859-1"));
			// 判断续传
			if (remoteSize > 0) {
				process = remoteSize / step;
				// Skipping the bytes the server already holds keeps the appended data aligned. For
				// example, 4 096 remote bytes sends from local byte 4 096 onward.
				raf.seek(remoteSize);
				localreadbytes = remoteSize;
			}
			byte[] bytes = new byte[1024];
			int c;
			while ((c = raf.read(bytes)) != -1) {
				out.write(bytes, 0, c);
				localreadbytes += c;
				if (localreadbytes / step != process) {
					process = localreadbytes / step;
				}
			}
			// The data stream must be closed before completePendingCommand, which reads the
			// server's final reply for the transfer.
			out.flush();
			raf.close();
			out.close();
			result = ftp.completePendingCommand();
		} catch (IOException e) {
			log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
					+ "/******) read/write : IOException");
			result = false;
		}

		return result;
	}

	/**
	 * 下载目录
	 * 
	 * @param remotePath
	 * @param remoteFileName
	 * @param localPath
	 * @param localFileName
	 * @return 下载是否成功
	 */
	public boolean download(String remotePath, String remoteFileName,
			String localPath, String localFileName) {
		if (!ftp.isConnected())
			this.connect();

		boolean result = true;

		try {
			// The remote names are re-encoded from UTF-8, while other methods use
			// sun.jnu.encoding; the local names stay as given.
			remotePath = new String(remotePath.getBytes("utf-8"),
					"iso-8859-1");
			remoteFileName = new String(remoteFileName.getBytes("utf-8"),
					"iso-8859-1");

			// The result is ignored, so when remotePath cannot be entered, the listing below is of
			// the current directory.
			ftp.changeWorkingDirectory(remotePath);
			FTPFile[] ftpFileList = ftp.listFiles();
			// Directory not exists
			File localFolder = new File(localPath);
			if (!localFolder.exists()) {
				FileUtil.createDir(localPath);
			}
			// download the named file
			if (!InputCheckUtil.isEmpty(remoteFileName)) {
				for (FTPFile ftpFile : ftpFileList) {
					// The match needs the listed name to equal the UTF-8 bytes of remoteFileName
					// read as ISO-8859-1; when no entry matches, nothing is written and true is
					// returned.
					if (ftpFile.getName().equals(remoteFileName)) {
						File localFile = null;
						if (InputCheckUtil.isEmpty(localFileName)) {
							localFile = new File(localPath + "/"
									+ ftpFile.getName());
						} else {
							localFile = new File(localPath + "/"
									+ localFileName);
							System.out.println(localFile);
						}

						if (!ftp.isConnected())
							this.connect();

						OutputStream out = new FileOutputStream(localFile);
						// The boolean from retrieveFile is ignored, so a refused transfer still
						// leaves result true.
						ftp.retrieveFile(ftpFile.getName(), out);
						out.close();
					}
				}
			}
			// 下载所有文件和目录
			else {
				for (FTPFile ftpFile : ftpFileList) {
					// Skips ".", ".." and names containing separators, so each local file stays
					// directly under localPath.
					if (!isPlainName(ftpFile.getName())) {
						continue;
					}
					if (ftpFile.isDirectory()) {
						// The recursive call enters the child by its relative name, so one
						// changeToParentDirectory returns here; the child's result is not folded
						// into result.
						download(ftpFile.getName(), "", localPath + "/"
								+ ftpFile.getName(), "");
						ftp.changeToParentDirectory();
					} else {
						File localFile = new File(localPath + "/"
								+ ftpFile.getName());
						OutputStream out = new FileOutputStream(localFile);
						// This branch encodes the name through sun.jnu.encoding, while the
						// named-file branch passes the listed name unchanged.
						ftp.retrieveFile(new String(ftpFile.getName().getBytes(
								System.getProperty("sun.jnu.encoding")),
								"iso-8859-1"), out);
						out.close();
					}
				}
			}

		} catch (IOException ex) {
			log.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
					+ "/******) read/write : IOException");
			result = false;
		}

		return result;

	}

	/**
	 * 判断列表中的名称是否为单级文件名（不含路径分隔符，且不是 . 或 ..）
	 */
	private static boolean isPlainName(String name) {
		// "a.txt" passes; "", ".", "..", "x/y" and "x\y" fail; File.separatorChar adds the
		// platform's own separator.
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}

	/**
	 * 下载文件
	 * 
	 * @param remote
	 *            远程文件
	 * @param local
	 *            本地文件
	 * @return 下载是否成功
	 */
	public boolean download(String remote, String local) {
		boolean result = true;
		try {
			if (!ftp.isConnected())
				this.connect();

			FTPFile[] files = ftp.listFiles(new String(remote.getBytes("utf-8"), "iso-8859-1"));
			// Only a single listing entry counts as an existing file; a path that lists several
			// entries is reported as missing.
			if (files.length == 1) {
				// 获取预下载文件数据量
				long remoteSize = files[0].getSize();
				// 获取本地文件
				File localFile = new File(local);
				if (localFile.exists()) {
					// 获取本地文件大小
					long localSize = localFile.length();
					// A local file that is the same size or larger has nothing left to fetch: true
					// when it is complete, false when it is larger.
					if (localSize >= remoteSize) {
						log.info("the size of local(" + local
								+ ") is bigger than server(" + remote + ")");
						return localSize == remoteSize;
					}
					// 开始下载
					FileOutputStream out = new FileOutputStream(localFile, true);
					// The server starts at the local length and the stream appends. For example,
					// 600 of 1 000 bytes held locally fetches the remaining 400.
					ftp.setRestartOffset(localSize);
					InputStream in = ftp.retrieveFileStream(new String(remote
							.getBytes("utf-8"), "iso-8859-1"));
					byte[] bytes = new byte[1024];
					// process counts whole percent done: 1 000 remote bytes gives step 10, so 600
					// local bytes start process at 60.
					long step = Math.max(remoteSize / 100, 1);
					long process = localSize / step;
					int c;
					while ((c = in.read(bytes)) != -1) {
						out.write(bytes, 0, c);
						localSize += c;
						long nowProcess = localSize / step;
						if (nowProcess > process) {
							process = nowProcess;
							if (process == 100
									&& files.length == localSize)
								break;
						}
					}
					in.close();
					out.close();
					// Both streams are closed before this call reads the server's final transfer
					// reply.
					result = ftp.completePendingCommand();
				} else {
					// No local file: fetches from offset 0 into a new file.
					OutputStream out = new FileOutputStream(localFile);
					InputStream in = ftp.retrieveFileStream(new String(remote
							.getBytes("utf-8"), "iso-8859-1"));
					byte[] bytes = new byte[1024];
					long step = Math.max(remoteSize / 100, 1);
					long process = 0;
					long localSize = 0L;
					int c;
					while ((c = in.read(bytes)) != -1) {
						out.write(bytes, 0, c);
						localSize += c;
						long nowProcess = localSize / step;
						if (nowProcess > process) {
							process = nowProcess;
							if (process == 100
									&& files.length == localSize)
								break;
						}
					}
					in.close();
					out.close();
					result = ftp.completePendingCommand();
				}
			} else {
				log.info("server(" + remote + ") is not exists");
				result = false;
			}
		} catch (IOException e) {
			log
					.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
							+ "/******) read/write : IOException");
			result = false;
		}
		return result;
	}

	/**
	 * 下载文件
	 * 
	 * @param remote
	 *            远程文件
	 * @param local
	 *            本地文件
	 * @return 下载是否成功
	 */
	public boolean downloadThread(String remote, String local) {
		boolean result = true;
		try {
			// With threadNum above 1 the constructor fills only the pool, so ftp is made here.
			if (ftp == null || !ftp.isConnected())
				this.connect();

			FTPFile[] files = ftp.listFiles(new String(remote.getBytes("utf-8"), "iso-8859-1"));
			if (files.length == 1) {
				// 获取预下载文件数据量
				long remoteSize = files[0].getSize();
				// 获取本地文件
				File localFile = new File(local);
				if (localFile.exists()) {
					// An existing local file is always deleted, so this path never resumes.
					localFile.delete();
				}
				// Rounded up: with 1 003 bytes and 4 threads, step is 251, so the last thread's
				// shorter part ends at the end of the file.
				long step = (remoteSize + ftpServerInfo.getThreadNum() - 1) / ftpServerInfo.getThreadNum();
				
				for (int i = 0; i < ftpServerInfo.getThreadNum(); i ++) {
					FtpThreadInfo ftpThreadInfo = new FtpThreadInfo();
					// With threadNum 1 the constructor connects only ftp and fills no pool.
					ftpThreadInfo.setFtp(ftpServerInfo.getThreadNum() == 1 ? ftp : ftps.get(i));
					ftpThreadInfo.setLocal(local);
					ftpThreadInfo.setRemote(remote);
					ftpThreadInfo.setIndex(i);
					ftpThreadInfo.setStep(step);
					// Every part gets the same remote and local paths, plus its own index and the
					// shared part size step.
					FtpThread ftpThread = new FtpThread(ftpThreadInfo);
					Thread inputThread = new Thread(ftpThread);
					// Thread.run executes the FtpThread on the calling thread, so the parts run
					// one after another. The returned result does not depend on their outcome.
					inputThread.run();
				}
			} else {
				log.info("server(" + remote + ") is not exists");
				result = false;
			}
		} catch (IOException e) {
			log
					.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
							+ "/******) read/write : IOException");
			result = false;
		}
		return result;
	}

	public boolean mkdir(String pathname) {
		try {
			// Sends one MKD relative to the current directory and returns whether the server
			// accepted it.
			return ftp.makeDirectory(pathname);
		} catch (IOException e) {
			log
					.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
							+ "/******) read/write : IOException");
			return false;
		}
	}

	public boolean mkPath(String path) {
		boolean result = true;
		try {
			// Keeps everything up to and including the last slash: "/a/b/c.txt" gives "/a/b/".
			String directory = path.substring(0, path.lastIndexOf("/") + 1);
			// When the whole folder can be entered at once, nothing is created; either way the
			// client ends inside it.
			if (!directory.equals("/")
					&& !ftp.changeWorkingDirectory(new String(directory
							.getBytes(System.getProperty("sun.jnu.encoding")),
							"iso-8859-1"))) {
				int start = 0;
				int end = 0;
				if (directory.startsWith("/")) {
					// An absolute path is made from the root, wherever the client stands.
					ftp.changeWorkingDirectory("/");
					start = 1;
				} else {
					start = 0;
				}
				// For "/a/b/": start 1 and end 2 give "a", start 3 and end 4 give "b", then start
				// 5 and end -1 stop the loop.
				end = directory.indexOf("/", start);
				while (true) {
					String subDirectory = new String(path.substring(start, end)
							.getBytes(System.getProperty("sun.jnu.encoding")),
							"iso-8859-1");
					// Each level is entered if present, otherwise created and entered. A refused
					// MKD returns false and leaves the client at the last level reached.
					if (!ftp.changeWorkingDirectory(subDirectory)) {
						if (ftp.makeDirectory(subDirectory))
							ftp.changeWorkingDirectory(subDirectory);
						else
							return false;
					}
					start = end + 1;
					end = directory.indexOf("/", start);
					// stop when no further directory level remains
					if (end <= start)
						break;
				}
			}
		} catch (IOException e) {
			log
					.error("ftp://" + ftpServer + ":" + ftpPort + "(" + ftpUser
							+ "/******) read/write : IOException");
			result = false;
		}
		return result;
	}

	/**
	 * Recursive: maps each visited folder, keyed by its re-encoded path, to the names of its plain
	 * files. Subfolders are put before their parent.
	 */
	public void listFiles(String path, Map<String, List<String>> files) {
		try {
			path = new String(path.getBytes(System.getProperty("sun.jnu.encoding")), "iso-8859-1");
			ftp.changeWorkingDirectory(path);
			List<String> temp = new ArrayList<String>();
			FTPFile[] ftpFiles = ftp.listFiles();
			for (FTPFile x : ftpFiles) {
				if (x.isDirectory()) {
					listFiles(path + "/" + x.getName(), files);
				} else {
					temp.add(x.getName());
				}
			}
			// A folder with no files still gets an empty list; an IOException leaves that folder's
			// key out.
			files.put(path, temp);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void test() {
		try {
			// Prints the server's STAT reply for the root path.
			System.out.println(ftp.getStatus("/"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Connects with the system settings, lists a fixed remote folder, and downloads each file
	 * whose name contains both fixed substrings.
	 */
	public static void main(String[] args) {
		FtpUtil ftp = new FtpUtil();
		String aString = "/GFDATA/ZY3";
		Map<String, List<String>> files = new HashMap<String, List<String>>();
		ftp.listFiles(aString, files);
		// The lookup uses the unconverted path, which equals the stored key because the
		// re-encoding leaves ASCII text unchanged.
		for (String x : files.get("/GFDATA/ZY3")) {
			if (x.indexOf("871107") != -1 && x.indexOf("20131220") != -1) {
				ftp.download("/GFDATA/ZY3/" + x, "/home/ftpuser/ZY3/" + x);
				System.out.println(x);
			}
		}
	}
}
