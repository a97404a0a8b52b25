/*
 * Checks the file, archive, XML, tile key, input and host utilities of this package with plain
 * JUnit assertions, each test working in its own TemporaryFolder. Small helpers build repeatable
 * random data and tar.gz archives in memory. This lets the archive readers be fed exact entries,
 * including a directory, an empty file and a path that climbs out of the target folder. The tests
 * are independent, and none relies on files left by another.
 */
package com.quarato.ne.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** ZipUtil, FileUtil, XMLUtil, QuadKeyUtil, InputCheckUtil and AddressUtil. */
public class FilesAndTextTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] random(int size) {
		byte[] data = new byte[size];
		// Seeded by size, so the same length always gives the same bytes.
		new Random(size).nextBytes(data);
		return data;
	}

	/**
	 * Takes alternating name and data arguments, so the count must be even; null data writes an
	 * entry with no size and no content, which is how the directory entry is made.
	 */
	private static byte[] tarGz(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (TarOutputStream tar = new TarOutputStream(new GZIPOutputStream(bytes))) {
			for (int i = 0; i < entries.length; i += 2) {
				TarEntry entry = new TarEntry((String) entries[i]);
				byte[] data = (byte[]) entries[i + 1];
				if (data != null) {
					// The tar header records the size, so it is set before putNextEntry writes
					// that header.
					entry.setSize(data.length);
				}
				tar.putNextEntry(entry);
				if (data != null) {
					tar.write(data);
				}
				tar.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void archives() throws Exception {
		byte[] big = random(5000);
		byte[] archive = tarGz("dir/", null, "dir/big.bin", big, "empty.txt", new byte[0]);

		// The in-memory form is expected to skip the directory entry, leaving 2 entries, and to
		// key files by upper-cased path, so dir/big.bin is looked up as DIR/BIG.BIN.
		Map<String, byte[]> map = ZipUtil.unTarGz(archive);
		assertEquals(2, map.size());
		assertArrayEquals(big, map.get("DIR/BIG.BIN"));
		assertEquals(0, map.get("EMPTY.TXT").length);

		String out = tmp.getRoot() + "/untar";
		// Extracting to disk keeps the original case and creates both the dir folder and the empty
		// file.
		assertTrue(ZipUtil.unTarGz(archive, out));
		assertArrayEquals(big, Files.readAllBytes(new File(out, "dir/big.bin").toPath()));
		assertTrue(new File(out, "empty.txt").isFile());

		byte[] gz = ZipUtil.gzip(big);
		assertArrayEquals(big, ZipUtil.unGzip(gz));

		String zip = tmp.getRoot() + "/out.zip";
		// Zipping the untar folder puts its name into the entry paths, which is why the unzipped
		// file sits under unzip/untar/dir.
		assertTrue(ZipUtil.zip(out, zip));
		assertTrue(ZipUtil.unZip(zip, tmp.getRoot() + "/unzip"));
		assertArrayEquals(big, Files.readAllBytes(new File(tmp.getRoot(), "unzip/untar/dir/big.bin").toPath()));

		// entries that would land outside the output folder are refused
		assertFalse(ZipUtil.unTarGz(tarGz("../evil-tar.txt", "x".getBytes()), tmp.getRoot() + "/t2"));
		// Each refusal is checked two ways: the call returns false, and no file appears in the
		// parent of the output folder.
		assertFalse(new File(tmp.getRoot(), "evil-tar.txt").exists());
		String evilZip = tmp.getRoot() + "/evil.zip";
		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(evilZip))) {
			zout.putNextEntry(new ZipEntry("../evil-zip.txt"));
			zout.write('x');
			zout.closeEntry();
		}
		assertFalse(ZipUtil.unZip(evilZip, tmp.getRoot() + "/z2"));
		assertFalse(new File(tmp.getRoot(), "evil-zip.txt").exists());
	}

	@Test
	public void files() throws Exception {
		String root = tmp.getRoot().getPath();
		String a = root + "/d/a.txt";
		assertTrue(FileUtil.createFile(a));
		// A second create of an existing file returns false rather than overwriting it.
		assertFalse(FileUtil.createFile(a));
		// a bare name is made in the working directory
		String bare = "create-" + System.nanoTime() + ".tmp";
		assertTrue(FileUtil.createFile(bare));
		assertTrue(new File(bare).delete());
		// write appends, so after writing one\n and then two the file holds one\ntwo; readFile
		// ends each line with \r\n, giving one\r\ntwo\r\n.
		assertTrue(FileUtil.write("one\n", a));
		assertTrue(FileUtil.write("two", a));
		assertEquals("one\r\ntwo\r\n", FileUtil.readFile(a));
		assertTrue(FileUtil.copy(a, root + "/d/b.txt"));
		assertArrayEquals("one\ntwo".getBytes(), FileUtil.getBytesFromFile(root + "/d/b.txt"));

		assertTrue(FileUtil.createDir(root + "/d/sub"));
		assertFalse(FileUtil.createDir(root + "/d/sub"));
		// getFileFromBytes is expected to write into the sub folder just made; the list form
		// concatenates its arrays in order, ab then cd.
		FileUtil.getFileFromBytes("xy".getBytes(), root + "/d/sub/c.bin");
		FileUtil.getFileFromBytes(Arrays.asList("ab".getBytes(), "cd".getBytes()), root + "/d/e.bin");
		assertArrayEquals("abcd".getBytes(), FileUtil.getBytesFromFile(root + "/d/e.bin"));
		assertNull(FileUtil.getBytesFromFile(root + "/missing"));

		// getFiles walks subfolders and returns absolute paths, so a.txt, b.txt, e.bin and
		// sub/c.bin make 4; getSubFolders lists only the direct folder sub.
		List<String> files = Arrays.asList(FileUtil.getFiles(root + "/d"));
		assertEquals(4, files.size());
		assertTrue(files.contains(new File(root + "/d/sub/c.bin").getAbsolutePath()));
		assertArrayEquals(new String[] { new File(root + "/d/sub").getAbsolutePath() }, FileUtil.getSubFolders(root + "/d"));

		byte[] big = random(25000);
		Files.write(new File(root, "big.bin").toPath(), big);
		// A 25000-byte file is expected to come back as 3 chunks, and writing them back must
		// reproduce it byte for byte.
		List<Byte[]> chunks = FileUtil.getBigFileToContent(root + "/big.bin");
		assertEquals(3, chunks.size());
		FileUtil.putBigContentToFile(chunks, root + "/big2.bin");
		assertArrayEquals(big, FileUtil.getBytesFromFile(root + "/big2.bin"));
		assertNull(FileUtil.getBigFileToContent(root + "/missing"));

		// Deleting twice shows both return values: true when something was removed, false when
		// nothing was there.
		assertTrue(FileUtil.deleteFile(root + "/d/e.bin"));
		assertFalse(FileUtil.deleteFile(root + "/d/e.bin"));
		assertTrue(FileUtil.deletePath(root + "/big.bin"));
		// deleteFolder removes d together with its contents, after which deletePath on it reports
		// false.
		assertTrue(FileUtil.deleteFolder(root + "/d"));
		assertFalse(FileUtil.fileExists(root + "/d"));
		assertFalse(FileUtil.deletePath(root + "/d"));
	}

	@Test
	public void xml() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m><id>GF1</id><b>1</b><b>2</b></m>";
		// getXMLNodeValue takes an XPath and gives the first match's text, getXMLNodesValue gives
		// all matches in document order, and a path with no match yields an empty string.
		Document doc = XMLUtil.readXMLString(xml);
		assertEquals("GF1", XMLUtil.getXMLNodeValue(doc, "/m/id"));
		assertEquals(Arrays.asList("1", "2"), XMLUtil.getXMLNodesValue(doc, "/m/b"));
		assertEquals("", XMLUtil.getXMLNodeValue(doc, "/m/missing"));
		// bytes are read in the encoding the XML declares
		byte[] gbk = "<?xml version=\"1.0\" encoding=\"GBK\"?><m><id>北京</id></m>".getBytes("GBK");
		// The byte[] overload must honour the declared GBK encoding, so the two characters decode
		// correctly rather than as UTF-8.
		assertEquals("北京", XMLUtil.getXMLNodeValue(XMLUtil.readXMLFile(gbk), "/m/id"));
		File file = tmp.newFile("m.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		assertEquals("GF1", XMLUtil.getXMLNodeValue(XMLUtil.readXMLFile(file.getPath()), "/m/id"));
		assertEquals("GF1", XMLUtil.getXMLNodeValue(XMLUtil.readXMLFile(xml.getBytes()), "/m/id"));
		// getXMLContent ends each line it reads with \r\n, so the one-line file gains a trailing
		// \r\n.
		assertEquals(xml + "\r\n", XMLUtil.getXMLContent(file.getPath()));
		// Malformed input gives null rather than throwing.
		assertNull(XMLUtil.readXMLString("<m>"));

		File secret = tmp.newFile("secret.txt");
		Files.write(secret.toPath(), "SECRET".getBytes());
		// The document declares an external entity pointing at a local file; the parsed value must
		// not contain that file's text, so the entity is not resolved into the result.
		Document xxe = XMLUtil.readXMLString("<!DOCTYPE m [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]><m><id>&e;</id></m>");
		assertFalse(XMLUtil.getXMLNodeValue(xxe, "/m/id").contains("SECRET"));
	}

	@Test
	public void quadKeys() {
		// Each quadkey digit is the x bit plus twice the y bit, read from the top bit down: 432 =
		// 110110000 and 190 = 010111110 give the digits 1,3,0,3,3,2,2,2,0.
		assertEquals("130332220", QuadKeyUtil.xy2QuadKey(432, 190, 9));
		// Changing the last digit from 0 to 2 sets only the lowest y bit, so x comes back as 432
		// and y as 191.
		String[] xy = QuadKeyUtil.quadKey2xy("130332222");
		assertEquals("432", xy[0]);
		assertEquals("191", xy[1]);
		// A round trip at level 4 must return the original tile numbers as strings.
		String[] back = QuadKeyUtil.quadKey2xy(QuadKeyUtil.xy2QuadKey(5, 9, 4));
		assertEquals("5", back[0]);
		assertEquals("9", back[1]);
	}

	@Test
	public void inputChecks() throws Exception {
		// isEmpty trims whitespace first, while isBlank below is true only for the empty string,
		// so a single space counts as empty but not as blank.
		assertTrue(InputCheckUtil.isEmpty(" \t "));
		assertFalse(InputCheckUtil.isEmpty("a"));
		assertTrue(InputCheckUtil.isDigit("123"));
		assertFalse(InputCheckUtil.isDigit("12a"));
		assertTrue(InputCheckUtil.isCharectorDigit("ab12"));
		assertFalse(InputCheckUtil.isCharectorDigit("ab-12"));
		assertTrue(InputCheckUtil.checkLength("abc", 3));
		assertFalse(InputCheckUtil.checkLength("abcd", 3));
		assertTrue(InputCheckUtil.checkDateFormat("20110228"));
		// 2011 is not a leap year, so 29 February is rejected in both the eight-digit and split
		// forms; an empty month is rejected as well.
		assertFalse(InputCheckUtil.checkDateFormat("20110229"));
		assertTrue(InputCheckUtil.checkDateFormat("2011", "02", "28"));
		assertFalse(InputCheckUtil.checkDateFormat("2011", "02", "29"));
		assertFalse(InputCheckUtil.checkDateFormat("2011", "", "28"));
		assertEquals("a b", InputCheckUtil.trimSpace(" a b \t"));
		assertTrue(InputCheckUtil.isBlank(""));
		assertFalse(InputCheckUtil.isBlank(" "));

		// The host address and name must match what InetAddress reports for the local host.
		assertEquals(InetAddress.getLocalHost().getHostAddress(), AddressUtil.getHostIp());
		assertEquals(InetAddress.getLocalHost().getHostName(), AddressUtil.getHostName());
	}
}
