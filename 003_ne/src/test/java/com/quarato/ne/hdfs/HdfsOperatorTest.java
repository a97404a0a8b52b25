/*
 * Runs HdfsOperator's static methods against a one-datanode MiniDFSCluster that is started once
 * for the class and shut down after it. One test uploads a local directory and a file, writes
 * bytes, then lists, checks and downloads them. It then deletes them and checks what each call
 * answers on the now missing path. The other test reads a 100000-byte file as chunks and writes
 * the chunks back as a copy.
 */
package com.quarato.ne.hdfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarato.ne.util.PropertyUtil;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HdfsOperator on a MiniDFSCluster listening where hdfsAddr points. */
public class HdfsOperatorTest {

	private static MiniDFSCluster cluster;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startCluster() throws Exception {
		Configuration conf = new Configuration();
		// The cluster keeps its data under target/minidfs.
		conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, new File("target/minidfs").getAbsolutePath());
		URI hdfsAddr = URI.create(PropertyUtil.getInstance("system").getValue("system", "hdfsAddr"));
		cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).nameNodePort(hdfsAddr.getPort()).build();
		cluster.waitActive();
	}

	@AfterClass
	public static void stopCluster() {
		cluster.shutdown();
	}

	private static byte[] random(int size) {
		byte[] data = new byte[size];
		// Seeding with the size gives the same bytes for the same size on every run.
		new Random(size).nextBytes(data);
		return data;
	}

	@Test
	public void filesAndDirectories() throws Exception {
		File local = tmp.newFolder("local");
		Files.write(new File(local, "a.txt").toPath(), "a".getBytes());
		new File(local, "sub").mkdirs();
		Files.write(new File(local, "sub/b.txt").toPath(), "b".getBytes());
		File single = tmp.newFile("single.txt");
		Files.write(single.toPath(), "single".getBytes());

		assertTrue(HdfsOperator.makeDirOnHdfs("/up"));
		// A second call on an existing directory still returns true.
		assertTrue(HdfsOperator.makeDirOnHdfs("/up"));
		// Uploading a directory into the existing /up puts its children, a.txt and sub, directly
		// under /up.
		assertTrue(HdfsOperator.putFileToHdfs(local.getPath(), "/up"));
		assertTrue(HdfsOperator.putFileToHdfs(single.getPath(), "/single.txt"));
		// a directory to a target that does not exist yet keeps every child
		assertTrue(HdfsOperator.putFileToHdfs(local.getPath(), "/new"));
		assertTrue(HdfsOperator.fileExists("/new/a.txt"));
		assertTrue(HdfsOperator.fileExists("/new/sub/b.txt"));
		assertTrue(HdfsOperator.putFileToHdfs("/up", "c.bin", new byte[] { 1, 2, 3 }));

		List<String> names = HdfsOperator.listHdfsFile("/up");
		// The listing is sorted because its order is not relied on; the names come back bare,
		// without /up.
		Collections.sort(names);
		assertEquals(Arrays.asList("a.txt", "c.bin", "sub"), names);
		assertTrue(HdfsOperator.isDir("/up/sub"));
		assertFalse(HdfsOperator.isDir("/single.txt"));
		assertTrue(HdfsOperator.fileExists("/up/sub/b.txt"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, HdfsOperator.getFileFromHdfs("/up/c.bin"));
		assertArrayEquals("single".getBytes(), HdfsOperator.getFileFromHdfs("/single.txt"));

		// a directory with a subdirectory comes down into localPath
		File down = tmp.newFolder("down");
		// b.txt from /up/sub is read directly under down, not under down/sub; the local path is
		// passed with a trailing slash.
		assertTrue(HdfsOperator.getFileFromHdfs("/up", down.getPath() + "/"));
		assertEquals("a", new String(Files.readAllBytes(new File(down, "a.txt").toPath())));
		assertEquals("b", new String(Files.readAllBytes(new File(down, "b.txt").toPath())));

		assertTrue(HdfsOperator.deleteFromHdfs("/up"));
		assertFalse(HdfsOperator.fileExists("/up"));
		// a missing path
		assertTrue(HdfsOperator.deleteFromHdfs("/up"));
		// On the missing path, delete still returns true, isDir false, listing returns the path
		// itself, a read null and a download false.
		assertFalse(HdfsOperator.isDir("/up"));
		assertEquals(Arrays.asList("/up"), HdfsOperator.listHdfsFile("/up"));
		assertNull(HdfsOperator.getFileFromHdfs("/up/c.bin"));
		assertFalse(HdfsOperator.getFileFromHdfs("/up", down.getPath() + "/"));
	}

	@Test
	public void bigFileInChunks() throws Exception {
		byte[] big = random(100000);
		assertTrue(HdfsOperator.putFileToHdfs("/big", "orig.bin", big));
		// At least 10 chunks from 100000 bytes means the chunks average 10000 bytes or fewer.
		List<Byte[]> chunks = HdfsOperator.getBigFileFromHdfs("/big/orig.bin");
		assertTrue(chunks.size() >= 10);
		// Writing the chunks back in order rebuilds the file byte for byte.
		assertTrue(HdfsOperator.putBigFileToHdfs("/big", "copy.bin", chunks));
		assertArrayEquals(big, HdfsOperator.getFileFromHdfs("/big/copy.bin"));
	}
}
