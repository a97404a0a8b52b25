/*
 * Exercises S3Operator end to end against an S3Proxy server that is started once for the class in
 * a separate JVM and stopped after both tests. startServer launches the jar and polls the port
 * until it accepts connections, so every test runs only after the proxy is listening. Each test
 * creates its own bucket, round-trips data through files, byte arrays and chunk lists, checks the
 * listings, and deletes the bucket at the end. The TemporaryFolder rule gives each test fresh
 * local files for uploads and downloads.
 */
package com.quarato.ne.s3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** S3Operator on S3Proxy (in-memory store) at s3address with accessKey / secretKey from system.properties. */
public class S3OperatorTest {

	/**
	 * Handle of the proxy's JVM, set in startServer and needed by stopServer to end it.
	 */
	private static Process proxy;

	/** S3Proxy's own main with src/test/resources/s3proxy.properties, in its own JVM. */
	@BeforeClass
	public static void startServer() throws Exception {
		proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DLOG_LEVEL=warn", "-jar", "target/s3proxy/s3proxy.jar",
				"--properties", "target/test-classes/s3proxy.properties").inheritIO().start();
		// Polls up to 600 times with a 100 ms sleep between tries, so the proxy gets about 60
		// seconds; the first successful connect returns, and a refused one is swallowed and
		// retried.
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket("127.0.0.1", 8081)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("S3Proxy did not start");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// destroy followed by waitFor makes sure the child JVM has exited before the test class
		// finishes.
		proxy.destroy();
		proxy.waitFor();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] random(int size) {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable: the same size always yields the same
		// data, so a failing run can be reproduced.
		new Random(size).nextBytes(data);
		return data;
	}

	private static List<String> names(List<?> infos) {
		List<String> names = new ArrayList<String>();
		for (Object info : infos) {
			// Anything that is not a BucketInfo is cast to ObjectInfo, so a list of any other type
			// fails with ClassCastException.
			names.add(info instanceof BucketInfo ? ((BucketInfo) info).getNameString() : ((ObjectInfo) info).getNameString());
		}
		return names;
	}

	@Test
	public void objects() throws Exception {
		S3Operator.createBucket("objects");
		assertTrue(names(S3Operator.listBuckets()).contains("objects"));

		// over 5 MiB: two parts from one stream, into the existing bucket
		byte[] big = random(6 * 1024 * 1024 + 7);
		File file = tmp.newFile("big.bin");
		Files.write(file.toPath(), big);
		// The read-back is checked four ways (file download, metadata length, getFileSize and
		// whole-array read), each against the 6291463 bytes written.
		S3Operator.putFileToObject("objects", "big.bin", file.getPath());
		File back = new File(tmp.getRoot(), "back.bin");
		S3Operator.getObjectToFile("objects", "big.bin", back.getPath());
		assertArrayEquals(big, Files.readAllBytes(back.toPath()));
		assertEquals(big.length, S3Operator.getObjectMetadata("objects", "big.bin").getContentLength());
		assertEquals(big.length, S3Operator.getFileSize("objects", "big.bin"));
		assertArrayEquals(big, S3Operator.getObjectToContent("objects", "big.bin"));

		S3Operator.putContentToObject("objects", "small", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, S3Operator.getObjectToContent("objects", "small"));

		// parts of 5 MiB and a shorter last one
		byte[] part1 = random(5 * 1024 * 1024);
		byte[] part2 = random(1000);
		S3Operator.putContentToObject("objects", "parts", Arrays.asList(part1, part2));
		// getBigObjectToContent returns boxed Byte[] chunks whose sizes need not match the
		// uploaded parts, so only the summed length, 5242880 + 1000 = 5243880, is compared.
		List<Byte[]> chunks = S3Operator.getBigObjectToContent("objects", "parts");
		int total = 0;
		for (Byte[] chunk : chunks) {
			total += chunk.length;
		}
		assertEquals(part1.length + part2.length, total);
		// the reader's small chunks go back up joined into parts of 5 MiB
		S3Operator.putBigContentToObject("objects", "boxed", chunks);
		byte[] joined = S3Operator.getObjectToContent("objects", "boxed");
		assertArrayEquals(S3Operator.getObjectToContent("objects", "parts"), joined);
		// Checking the final byte shows that the short tail part was neither dropped nor padded
		// when the chunks were rejoined.
		assertEquals(part2[999], joined[joined.length - 1]);

		// The listing is expected in key order, so the four names come back sorted rather than in
		// upload order.
		assertEquals(Arrays.asList("big.bin", "boxed", "parts", "small"), names(S3Operator.listObject("objects")));
		S3Operator.deleteObject("objects", "small");
		assertFalse(names(S3Operator.listObject("objects")).contains("small"));

		// a bucket that still holds objects
		S3Operator.deleteBucket("objects");
		// deleteBucket is expected to remove the bucket even though big.bin, boxed and parts are
		// still in it.
		assertFalse(names(S3Operator.listBuckets()).contains("objects"));
	}

	@Test
	public void directories() throws Exception {
		File dir = tmp.newFolder("up");
		new File(dir, "sub/deeper").mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(dir, "sub/deeper/b.txt").toPath(), "b".getBytes());
		// an empty file, such as a Hadoop output folder's _SUCCESS marker
		new File(dir, "_SUCCESS").createNewFile();
		// The bucket dirs is not created first, so putDirToBucket is expected to make it; keys are
		// paths relative to the uploaded folder, with forward slashes.
		S3Operator.putDirToBucket(dir.getPath(), "dirs");
		assertEquals(Arrays.asList("_SUCCESS", "a.txt", "sub/deeper/b.txt"), names(S3Operator.listObject("dirs")));

		// A key with a parent segment is stored as it is; the check after getBucketToDir asserts
		// that it is not written above the download folder.
		S3Operator.putContentToObject("dirs", "../outside.txt", "x".getBytes());
		assertTrue(names(S3Operator.listObject("dirs")).contains("../outside.txt"));
		File down = new File(tmp.getRoot(), "down");
		S3Operator.getBucketToDir("dirs", down.getPath());
		assertEquals("b", new String(Files.readAllBytes(new File(down, "sub/deeper/b.txt").toPath())));
		assertEquals("a", new String(Files.readAllBytes(new File(down, "a.txt").toPath())));
		// The zero-length _SUCCESS object must still come down as an existing empty file.
		assertEquals(0, Files.readAllBytes(new File(down, "_SUCCESS").toPath()).length);
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
		S3Operator.deleteBucket("dirs");
	}
}
