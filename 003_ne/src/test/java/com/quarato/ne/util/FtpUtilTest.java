/*
 * Runs FtpUtil against an embedded FtpServer whose home folder is shared by both tests and checked
 * directly on disk after each transfer. The first test uses the no-argument FtpUtil and depends on
 * call order. The working directory set by one call carries into the next, so the test resets it
 * to / before relative operations. The second test builds explicit connection settings to download
 * in passive and active mode and with several threads.
 */
package com.quarato.ne.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarato.ne.bean.FtpServerInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FtpUtil and FtpThread on Apache FtpServer at the address in system.properties. */
public class FtpUtilTest {

	/**
	 * The folder is static and is created and deleted by hand in the class hooks, because the
	 * server's home inside it must outlast each single test.
	 */
	private static TemporaryFolder tmp = new TemporaryFolder();
	private static FtpServer server;
	private static File home;

	@BeforeClass
	public static void startServer() throws Exception {
		tmp.create();
		home = tmp.newFolder("home");
		server = FtpTestServer.start(home.getPath());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		tmp.delete();
	}

	private static byte[] random(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	/**
	 * Server, port and credentials match those FtpTestServer was started with; mode and thread
	 * count vary per call, and all three timeouts are set to 5000.
	 */
	private static FtpServerInfo info(String mode, int threads) {
		PropertyUtil system = PropertyUtil.getInstance("system");
		FtpServerInfo info = new FtpServerInfo();
		info.setServer(system.getValue("system", "ftpServer"));
		info.setPort(Integer.parseInt(system.getValue("system", "ftpPort")));
		info.setUser(system.getValue("system", "ftpUser"));
		info.setPassword(system.getValue("system", "ftpPassword"));
		info.setMode(mode);
		info.setThreadNum(threads);
		info.setConnectTimeout(5000);
		info.setDataTimeout(5000);
		info.setSoTimeout(5000);
		return info;
	}

	@Test
	public void uploadsAndDownloadsWithSystemSettings() throws Exception {
		FtpUtil ftp = new FtpUtil();
		File local = tmp.newFolder("local");
		byte[] data = random(3000);
		File file = new File(local, "a.bin");
		Files.write(file.toPath(), data);
		new File(local, "tree/sub").mkdirs();
		Files.write(new File(local, "tree/t.txt").toPath(), "t".getBytes());
		Files.write(new File(local, "tree/sub/s.txt").toPath(), "s".getBytes());

		assertTrue(ftp.upload(file, "/"));
		// Each upload is verified by reading the server's home folder directly rather than through
		// FTP.
		assertArrayEquals(data, Files.readAllBytes(new File(home, "a.bin").toPath()));
		assertFalse(ftp.setWorkingDirectory("/no-such-dir"));
		assertTrue(ftp.setWorkingDirectory("/"));
		// Uploading a directory recreates its tree under the remote folder, including the nested
		// sub folder.
		assertTrue(ftp.upload(new File(local, "tree"), "/"));
		assertEquals("s", new String(Files.readAllBytes(new File(home, "tree/sub/s.txt").toPath())));

		// resume onto a shorter remote copy
		Files.write(new File(home, "resume.bin").toPath(), Arrays.copyOf(data, 1000));
		ftp.setWorkingDirectory("/");
		// The remote copy holds the first 1000 of the 3000 bytes, and the upload must complete it
		// so the whole array matches.
		assertTrue(ftp.upload(file.getPath(), "resume.bin"));
		assertArrayEquals(data, Files.readAllBytes(new File(home, "resume.bin").toPath()));

		// mkPath of a nested absolute path from another directory, then an upload into it
		ftp.setWorkingDirectory("/tree");
		// The folders x/y/z do not exist yet and must be created along the absolute path, whatever
		// the current /tree directory is.
		assertTrue(ftp.upload(file.getPath(), "/x/y/z/a.bin"));
		assertArrayEquals(data, Files.readAllBytes(new File(home, "x/y/z/a.bin").toPath()));

		Map<String, List<String>> files = new HashMap<String, List<String>>();
		// listFiles fills the map with one entry per remote folder, keyed by its path and listing
		// only files, so /tree holds t.txt but not sub.
		ftp.listFiles("/tree", files);
		assertEquals(Arrays.asList("t.txt"), files.get("/tree"));
		assertEquals(Arrays.asList("s.txt"), files.get("/tree/sub"));

		// a named file, then a whole directory
		ftp.setWorkingDirectory("/");
		File down = new File(tmp.getRoot(), "down");
		assertTrue(ftp.download("/", "a.bin", down.getPath(), "copy.bin"));
		assertArrayEquals(data, Files.readAllBytes(new File(down, "copy.bin").toPath()));
		ftp.setWorkingDirectory("/");
		// Empty remote and local file names mean the whole remote folder is copied into the local
		// path, whose non-ASCII name must come through intact.
		assertTrue(ftp.download("/tree", "", down.getPath() + "/树", ""));
		assertEquals("s", new String(Files.readAllBytes(new File(down, "树/sub/s.txt").toPath())));

		// resume onto a shorter local copy; a missing remote file answers false
		ftp.setWorkingDirectory("/");
		File partial = new File(down, "partial.bin");
		Files.write(partial.toPath(), Arrays.copyOf(data, 1234));
		// The local copy already has 1234 of the 3000 bytes, and the resumed download must
		// complete it exactly.
		assertTrue(ftp.download("/a.bin", partial.getPath()));
		assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
		// a local copy larger than the remote file is left as it is
		Files.write(partial.toPath(), Arrays.copyOf(data, 3500));
		assertFalse(ftp.download("/a.bin", partial.getPath()));
		assertEquals(3500, partial.length());
		assertFalse(ftp.download("/missing.bin", new File(down, "missing.bin").getPath()));
		ftp.disconnect();
	}

	@Test
	public void passiveActiveAndThreadedDownloads() throws Exception {
		// 3145729 bytes, an odd length, so the last byte shows whether any transfer drops the
		// tail.
		byte[] data = random(3 * 1024 * 1024 + 1);
		Files.write(new File(home, "big.bin").toPath(), data);
		for (String mode : new String[] { "passive", "active" }) {
			FtpUtil ftp = new FtpUtil(info(mode, 1));
			File local = new File(tmp.getRoot(), mode + ".bin");
			assertTrue(ftp.download("/big.bin", local.getPath()));
			assertArrayEquals(data, Files.readAllBytes(local.toPath()));
			// downloadThread writes to the same local file that download just completed, and the
			// result must still equal the source exactly.
			assertTrue(ftp.downloadThread("/big.bin", local.getPath()));
			assertArrayEquals(data, Files.readAllBytes(local.toPath()));
			assertTrue(ftp.mkdir("/" + mode));
			assertTrue(new File(home, mode).isDirectory());
			ftp.disconnect();
		}
		FtpUtil threaded = new FtpUtil(info("passive", 3));
		File local = new File(tmp.getRoot(), "threads.bin");
		// With three threads, the same file must come back complete into a new local file.
		assertTrue(threaded.downloadThread("/big.bin", local.getPath()));
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));
		threaded.disconnect();
	}
}
