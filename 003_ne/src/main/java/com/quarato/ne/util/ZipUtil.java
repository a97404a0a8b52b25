/*
 * Packs and unpacks archive data with the JDK zip and gzip streams and the Apache Ant tar reader:
 * gzipped tar bytes are unpacked either into an in-memory map or onto disk, raw bytes are gzipped
 * or ungzipped in memory, and a folder is zipped or a zip file extracted on disk. Both on-disk
 * extractors pass every entry through checkEntryPath before writing it, so an entry resolving
 * outside the output folder aborts the run. Failures are reported through MessageUtil or a stack
 * trace and surface as false, null or a partially filled map rather than as exceptions.
 */
package com.quarato.ne.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

public class ZipUtil {

	/**
	 * Returns each regular file of the gzipped tar keyed by its upper-cased name; names differing
	 * only in case collide and the later entry replaces the earlier one. On an IOException the
	 * entries read so far are still returned.
	 */
	public static Map<String, byte[]> unTarGz(byte[] input) {
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		TarInputStream in = null;
		try {
			in = new TarInputStream(new GZIPInputStream(new BufferedInputStream(
					new ByteArrayInputStream(input))), 2048);

			TarEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {
				// 遍历每一个文件
				if (entry.isDirectory()) {
					// 是目录
					continue;
				} else {
					// 是文件
					List<byte[]> fileData = new ArrayList<byte[]>();
					// Every read fills a fresh 2048-byte buffer that is kept whole in fileData;
					// only the running total byteRead records how much is real data.
					byte[] buffer = new byte[2048];
					int byteRead = 0;
					int byteReadPerOP = in.read(buffer);
					while (byteReadPerOP > 0) {
						fileData.add(buffer);
						byteRead = byteRead + byteReadPerOP;
						buffer = new byte[2048];
						byteReadPerOP = in.read(buffer);
					}
					// Reassembly assumes chunk i starts at i*2048 and the last chunk holds the
					// remainder: for 5000 bytes there are three buffers, copied as 2048, 2048 and
					// 5000-4096=904 bytes.
					byte[] resultArray = new byte[byteRead];
					for (int i = 0; i < fileData.size(); i++) {
						if (i == fileData.size() - 1) {
							System.arraycopy(fileData.get(i), 0, resultArray,
									i * 2048, byteRead
											- i * 2048);
						} else {
							System.arraycopy(fileData.get(i), 0, resultArray, i
									* 2048,
									2048);
						}
					}
					result.put(entry.getName().toUpperCase(), resultArray);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				MessageUtil.printExMessage(ex, null);
			}
		}
		return result;
	}

	/**
	 * Extracts the archive under outputDir and returns false if anything failed. A failure while
	 * writing one file is logged and the loop moves on, but a rejected entry path or a read error
	 * ends the whole extraction.
	 */
	public static boolean unTarGz(byte[] input, String outputDir) {
		boolean result = true;
		TarInputStream in = null;
		try {
			in = new TarInputStream(new GZIPInputStream(new BufferedInputStream(
					new ByteArrayInputStream(input))), 2048);

			FileUtil.createDir(outputDir);
			TarEntry entry = null;
			byte[] buffer = new byte[2048];
			while ((entry = in.getNextEntry()) != null) {
				// 遍历每一个文件
				checkEntryPath(outputDir + "/", outputDir + "/" + entry.getName());
				if (entry.isDirectory()) {
					// 是目录
					FileUtil.createDir(outputDir + "/" + entry.getName());
				} else {
					// 是文件
					File tmpFile = new File(outputDir + "/" + entry.getName());
					// Tar entries may list a file before its parent directory, so the parent is
					// created here as well.
					FileUtil.createDir(tmpFile.getParent() + "/");
					OutputStream out = null;
					try {
						out = new FileOutputStream(tmpFile);
						int length = 0;
						while ((length = in.read(buffer)) != -1) {
							out.write(buffer, 0, length);
						}
					} catch (IOException ex) {
						result = false;
						MessageUtil.printExMessage(ex, new Object[] { outputDir });
					} finally {
						if (out != null) {
							out.close();
						}
					}
				}
			}
		} catch (IOException ex) {
			result = false;
			MessageUtil.printExMessage(ex, new Object[] { input, outputDir });
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				result = false;
				MessageUtil.printExMessage(ex, new Object[] { outputDir });
			}
		}
		return result;
	}

	/**
	 * Returns the gzip-compressed bytes, or null if compression threw.
	 */
	public static byte[] gzip(byte[] unzipData) {
		byte[] result = null;
		GZIPOutputStream out = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = new ByteArrayInputStream(unzipData);
		try {
			out = new GZIPOutputStream(baos);
			byte[] buffer = new byte[2048];
			int length = 0;
			while ((length = bais.read(buffer, 0, 2048)) != -1) {
				out.write(buffer, 0, length);
			}
			// finish() writes the gzip trailer; without it toByteArray would return a stream that
			// cannot be fully decompressed.
			out.finish();
			out.flush();
			baos.flush();
			result = baos.toByteArray();
		} catch (IOException ex) {
			MessageUtil.printExMessage(ex, null);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (baos != null) {
					baos.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException ex) {
				MessageUtil.printExMessage(ex, null);
			}
		}
		return result;
	}

	/**
	 * Returns the decompressed bytes, or null when the input is not valid gzip data or reading
	 * fails.
	 */
	public static byte[] unGzip(byte[] zipData) {
		byte[] result = null;
		GZIPInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new GZIPInputStream(new BufferedInputStream(
					new ByteArrayInputStream(zipData)));
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int length = 0;
			while ((length = in.read(buffer, 0, 2048)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
			result = out.toByteArray();
		} catch (IOException ex) {
			MessageUtil.printExMessage(ex, null);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				MessageUtil.printExMessage(ex, null);
			}
		}
		return result;
	}

	/**
	 * Entry names start with the folder's own name, so zipping "/data/logs" yields entries like
	 * "logs/a.txt". The boolean from the recursive helper is not consulted; only exceptions thrown
	 * here make the result false.
	 */
	public static boolean zip(String inputFolderPath, String outputZipPath) {
		boolean result = true;
		ZipOutputStream zipout = null;
		File inputFile = new File(inputFolderPath);
		try {
			zipout = new ZipOutputStream(new FileOutputStream(outputZipPath));
			// Bytes go through bos into zipout, landing in whichever entry zipout opened last.
			BufferedOutputStream bos = new BufferedOutputStream(zipout);
			zip(zipout, inputFile, inputFile.getName(), bos);
			bos.close();
			zipout.close();
		} catch (FileNotFoundException ex) {
			result = false;
			MessageUtil.printExMessage(ex, new Object[] { inputFolderPath, outputZipPath });
		} catch (IOException ex) {
			result = false;
			MessageUtil.printExMessage(ex, new Object[] { inputFolderPath, outputZipPath });
		}
		return result;
	}

	/**
	 * Extracts every entry under outputFolderPath; the first IOException, including a rejected
	 * entry path, stops extraction and returns false with earlier entries left on disk.
	 */
	public static boolean unZip(String inputZipPath, String outputFolderPath) {
		boolean result = true;
		try {
			File outFile = new File(outputFolderPath);
			outFile.mkdirs();
			// The absolute path is both the prefix of every target and the base checkEntryPath
			// compares against.
			String outFilePath = outFile.getAbsolutePath();
			ZipFile zipFile = new ZipFile(inputZipPath);
			Enumeration<?> zipEntry = zipFile.entries();
			while (zipEntry.hasMoreElements()) {
				ZipEntry zip = (ZipEntry) zipEntry.nextElement();
				String szName = zip.getName();
				String filePath = outFilePath + File.separator + szName;
				checkEntryPath(outFilePath, filePath);
			    if (zip.isDirectory()) {
			    	//获取部件路径字符串
			    	File folder = new File(filePath);
			    	folder.mkdirs();
			    } else {
				    InputStream is = zipFile.getInputStream(zip);
				    BufferedInputStream bis = new BufferedInputStream(is);
				    // Keeps the entry's directory part including the trailing slash: "a/b/c.txt"
				    // gives "a/b/", while "c.txt" gives "" so the folder is the output folder
				    // itself.
				    String szPath = szName.substring(0, szName.lastIndexOf("/") + 1);
				    //获取部件的文件夹路径
				    File folder = new File(outFilePath + File.separator + szPath);
				    folder.mkdirs();
				    FileOutputStream fos = new FileOutputStream(filePath);
				    BufferedOutputStream bos = new BufferedOutputStream(fos);
				    int byteread = -1;
				    while ((byteread = bis.read()) != -1) {
				    	bos.write(byteread);
				    }
				    //关闭流
				    bos.close();
				    fos.close();
			    }
			}
			//释放zip文件资源
			zipFile.close();

		} catch (IOException ex) {
			result = false;
			MessageUtil.printExMessage(ex, new Object[] { inputZipPath, outputFolderPath });
		}
		return result;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole name
	 * elements, so "/out2/f" is not accepted as inside "/out".
	 */
	private static void checkEntryPath(String baseDir, String entryPath) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(entryPath).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Archive entry is outside of the target directory: " + entryPath);
		}
	}

	/**
	 * Walks the tree depth-first, naming each entry base plus "/" plus the child name.
	 */
	private static boolean zip(ZipOutputStream zipout, File inputFile, String base,
			BufferedOutputStream bos) {
		boolean result = true;
		try {
			if (inputFile.isDirectory()) {
				File[] inputFileList = inputFile.listFiles();
				// 空文件夹
				if (inputFileList.length == 0) {
					// An empty directory would otherwise leave no trace in the archive, so it gets
					// an explicit entry ending in "/".
					zipout.putNextEntry(new ZipEntry(base + "/"));
				}
				// 递归处理子文件
				for (int i = 0; i < inputFileList.length; i++) {
					zip(zipout, inputFileList[i], base + "/" + inputFileList[i].getName(),
							bos);
				}
			} else {
				FileInputStream inputStream = null;
				BufferedInputStream bis = null;
				int b = -1;
				zipout.putNextEntry(new ZipEntry(base));
				inputStream = new FileInputStream(inputFile);
				bis = new BufferedInputStream(inputStream);
				while ((b = bis.read()) != -1) {
					bos.write(b);
					// Flushing after every byte pushes buffered data into the current entry before
					// the next putNextEntry starts another one.
					bos.flush();
				}
				inputStream.close();
				bis.close();
			}
		} catch (IOException ex) {
			// Errors are logged and reported only through the return value, so one unreadable file
			// does not stop its siblings from being zipped.
			result = false;
			MessageUtil.printExMessage(ex, new Object[] { zipout, inputFile, base, bos });
		}
		return result;
	}

}
