/*
 * Static helpers that copy files and byte data between the local disk, memory and HDFS, and that
 * test, create, list and delete HDFS paths. The static block points fs.defaultFS at the hdfsAddr
 * property. Every helper except main first calls initFileSystem, so the thread-local holds the
 * cached FileSystem for that configuration before use. Methods taking hdfsPath prefix hdfsAddr
 * themselves, while the byte-array and chunk-list methods pass their path to Path unchanged.
 * IOExceptions are caught and printed rather than thrown, and the method returns false, null or
 * whatever it had gathered so far.
 */
package com.quarato.ne.hdfs;

import com.quarato.ne.util.MessageUtil;
import com.quarato.ne.util.PropertyUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;

/**
 * HDFS operator
 *
 */

public class HdfsOperator {
	
	private static Configuration conf = new Configuration();
	
	private static String hdfsName = "fs.defaultFS";
	
	private static String hdfsAddr = PropertyUtil.getInstance("system").getValue("system", "hdfsAddr");

	/**
	 * Each calling thread keeps the FileSystem; every public method sets it again from Hadoop's
	 * cache, so the calls share one instance instead of opening a new one each time.
	 */
	private static ThreadLocal<FileSystem> hdfs = new ThreadLocal<FileSystem>();
	
	static {
		conf.set(hdfsName, hdfsAddr);
	}

	/**
	 * On failure this only reports the error; the thread keeps whatever FileSystem it held before,
	 * or none.
	 */
	private static void initFileSystem() {
		 try {
			hdfs.set(FileSystem.get(conf));
		} catch (IOException ex) {
			MessageUtil.printExMessage(ex, null);
		}
	}

	/**
	 * Copies a local file, or each direct child of a local directory, into HDFS under hdfsAddr +
	 * hdfsPath. It returns false if any copy failed. For example, localPath /tmp/1 holding a and
	 * b, with hdfsPath /1, gives /1/a and /1/b.
	 */
	public static boolean putFileToHdfs(String localPath, String hdfsPath) {
		initFileSystem();
		boolean result = true;
		Path inPath = new Path(localPath);
		Path outPath = new Path(hdfsAddr + hdfsPath);
		File inputFile = new File(localPath);
		if (inputFile.isDirectory()) {
			File[] files = inputFile.listFiles();
			// Each direct child is copied, with its subtree, under outPath by its own name; one failed
			// child sets result to false but the loop goes on.
			for (File file : files) {
				inPath = new Path(file.getPath());
				try {
					hdfs.get().copyFromLocalFile(inPath, new Path(outPath, file.getName()));
				} catch (IOException ex) {
					result = false;
					Object[] params = {localPath, hdfsPath};
					MessageUtil.printExMessage(ex, params);
				}
			}
		} else {
			try {
				hdfs.get().copyFromLocalFile(inPath, outPath);
			} catch (IOException ex) {
				result = false;
				Object[] params = {localPath, hdfsPath};
				MessageUtil.printExMessage(ex, params);
			}
		}
		
		return result;
	}

	/**
	 * Writes data to path/fileName in 1024-byte steps, creating the file. The path is not prefixed
	 * with hdfsAddr, so it resolves against fs.defaultFS or its own scheme.
	 */
	public static boolean putFileToHdfs(String path, String fileName,
			byte[] data) {
		initFileSystem();
		FSDataOutputStream fsOut = null;
		ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(data);
		try {
			fsOut = hdfs.get().create(new Path(path + "/" + fileName));
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = byteArrayIn.read(buffer, 0, 1024)) != -1) {
				fsOut.write(buffer, 0, length);
			}

			fsOut.flush();
			return true;
		} catch (IOException ex) {
			Object[] params = {path, fileName};
			MessageUtil.printExMessage(ex, params);
			return false;
		} finally {
			// Runs on success and on failure alike. A close error is only reported, so the value
			// already returned by the try or catch still stands.
			try {
				if (fsOut != null) {
					fsOut.close();
				}
				if (byteArrayIn != null) {
					byteArrayIn.close();
				}
			} catch (IOException ex) {
				Object[] params = {path, fileName};
				MessageUtil.printExMessage(ex, params);
			}
		}
	}

	/**
	 * Copies every file under hdfsAddr + hdfsPath into localPath, walking subdirectories. Files
	 * from subdirectories also land directly in localPath. It returns false if listing fails or if
	 * any file copy at this level fails.
	 */
	public static boolean getFileFromHdfs(String hdfsPath, String localPath) {
		initFileSystem();
		boolean result = true;
		Path inPath = new Path(hdfsAddr + hdfsPath);
		FileStatus[] files = null;
		try {
			files = hdfs.get().listStatus(inPath);
		} catch (FileNotFoundException ex) {
			result = false;
			Object[] params = {hdfsPath, localPath};
			MessageUtil.printExMessage(ex, params);
			return result;
		} catch (IOException ex) {
			result = false;
			Object[] params = {hdfsPath, localPath};
			MessageUtil.printExMessage(ex, params);
			return result;
		}
		
		for (FileStatus file : files) {
			if (file.isDirectory()) {
				// The recursive call prefixes hdfsAddr, so it takes the child's path without scheme
				// and authority; its result is not merged into this result.
				getFileFromHdfs(file.getPath().toUri().getPath(), localPath);
			} else {
				try {
					InputStream fdis = hdfs.get().open(new Path(file.getPath().toString()));
					// localPath is joined by plain concatenation, so it needs a trailing
					// separator: /tmp/out/ plus a.txt gives /tmp/out/a.txt.
					File newFile = new File(localPath + file.getPath().getName());
					if (!newFile.exists()) {
						newFile.createNewFile();
					}
					// The true flag makes copyBytes close both the HDFS stream and the local
					// stream when it finishes.
					IOUtils.copyBytes(fdis, new FileOutputStream(newFile), 2048, true);
				} catch (IOException ex) {
					result = false;
					Object[] params = {hdfsPath, localPath};
					MessageUtil.printExMessage(ex, params);
				}
			}
		}

		return result;
	}

	/**
	 * Reads a whole file, with its path used as given, into one array sized by available(). It
	 * returns null if opening the file fails.
	 */
	public static byte[] getFileFromHdfs(String hdfsPath) {
		initFileSystem();
		byte[] result = null;
		FSDataInputStream fdis = null;
		try {
			fdis = hdfs.get().open(new Path(hdfsPath));
			result = new byte[fdis.available()];
			int length = 0;
			int hasRead = 0;
			byte[] buffer = new byte[1024];
			while ((length = fdis.read(buffer, 0, 1024)) != -1) {
				// hasRead advances by each read's length, so chunks are placed back to back in
				// result.
				System.arraycopy(buffer, 0, result, hasRead, length);
				hasRead += length;
			}
		} catch (IllegalArgumentException ex) {
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		} catch (IOException ex) {
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		} finally {
			try {
				if (fdis != null) {
					fdis.close();
				}
			} catch (IOException ex) {
				Object[] params = {hdfsPath};
				MessageUtil.printExMessage(ex, params);
			}
		}
		return result;
	}

	/**
	 * Creates the directory along with any missing parents; a path that already exists counts as
	 * success.
	 */
	public static boolean makeDirOnHdfs(String hdfsPath) {
		initFileSystem();
		boolean result = true;
		try {
			if (!fileExists(hdfsPath)) {
				Path path = new Path(hdfsAddr + hdfsPath);
				hdfs.get().mkdirs(path);
			}
		} catch (IllegalArgumentException ex) {
			result = false;
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		} catch (IOException ex) {
			result = false;
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		}
		return result;
	}

	/**
	 * A check that fails with an IOException is read as the path not existing.
	 */
	public static boolean fileExists(String hdfsPath) {
		initFileSystem();
		Path path = new Path(hdfsAddr + hdfsPath);
		try {
			return hdfs.get().exists(path);
		} catch (IOException ex) {
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
			return false;
		}
	}

	/**
	 * Deletes recursively, so directories go with their contents; a path that is already absent
	 * counts as success.
	 */
	public static boolean deleteFromHdfs(String hdfsPath) {
		initFileSystem();
		boolean result = true;
		if (fileExists(hdfsPath)) {
			Path path = new Path(hdfsAddr + hdfsPath);
			try {
				hdfs.get().delete(path, true);
			} catch (IOException ex) {
				result = false;
				Object[] params = {hdfsPath};
				MessageUtil.printExMessage(ex, params);
			}
		}

		return result;
	}

	/**
	 * For a directory, returns only its children's names, not full paths. For anything else,
	 * including a missing path, returns a one-element list holding hdfsPath itself.
	 */
	public static List<String> listHdfsFile(String hdfsPath) {
		initFileSystem();
		List<String> resultList = new ArrayList<String>();
		if (!isDir(hdfsPath)) {
			resultList.add(hdfsPath);
			return resultList;
		}

		Path path = new Path(hdfsAddr + hdfsPath);
		FileStatus[] fileStatus = null;
		try {
			fileStatus = hdfs.get().listStatus(path);
		} catch (FileNotFoundException ex) {
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		} catch (IOException ex) {
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		}
		String fileName;
		for (FileStatus temp : fileStatus) {
			fileName = temp.getPath().getName();
			resultList.add(fileName);
		}

		return resultList;
	}
	
	/**
	 * Returns false for plain files, for missing paths and for checks that fail.
	 */
	public static boolean isDir(String hdfspath) {
		initFileSystem();
		Path path = new Path(hdfsAddr + hdfspath);
		try {
			return hdfs.get().isDirectory(path);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the file, with its path used as given, as a list of boxed chunks holding one read
	 * each. Each chunk has at most 10240 bytes and may be shorter before the end. On error, the
	 * chunks read so far are returned.
	 */
	public static List<Byte[]> getBigFileFromHdfs(String hdfsPath) {
		initFileSystem();
		List<Byte[]> result = new ArrayList<Byte[]>();
		FSDataInputStream fdis = null;
		try {
			fdis = hdfs.get().open(new Path(hdfsPath));
			int length = 0;
			byte[] buffer = new byte[10240];
			while ((length = fdis.read(buffer, 0, 10240)) != -1) {
				Byte[] temp = new Byte[length];
				for (int i = 0; i != length; i++) {
					temp[i] = buffer[i];
				}
				result.add(temp);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		} catch (IOException ex) {
			ex.printStackTrace();
			Object[] params = {hdfsPath};
			MessageUtil.printExMessage(ex, params);
		} finally {
			try {
				if (fdis != null) {
					fdis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				Object[] params = {hdfsPath};
				MessageUtil.printExMessage(ex, params);
			}
		}
		return result;
	}

	/**
	 * Writes the chunks in order to path/fileName, with the path used as given. Each chunk is
	 * unboxed into the shared buffer, so it must hold at most 10240 bytes, as chunks from
	 * getBigFileFromHdfs do.
	 */
	public static boolean putBigFileToHdfs(String path, String fileName,
			List<Byte[]> datas) {
		initFileSystem();
		FSDataOutputStream fsOut = null;
		try {
			fsOut = hdfs.get().create(new Path(path + "/" + fileName));
			byte[] buffer = new byte[10240];
			for (Byte[] data : datas) {
				for (int i = 0; i != data.length; i++) {
					buffer[i] = data[i];
				}
				fsOut.write(buffer, 0, data.length);
			}

			fsOut.flush();
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			Object[] params = {path, fileName};
			MessageUtil.printExMessage(ex, params);
			return false;
		} finally {
			try {
				if (fsOut != null) {
					fsOut.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				Object[] params = {path, fileName};
				MessageUtil.printExMessage(ex, params);
			}
		}
	}
	
	/**
	 * Uploads local /tmp/1 to /1 under hdfsAddr.
	 */
	public static void main(String[] args) {
		putFileToHdfs("/tmp/1", "/1");
	}

}
