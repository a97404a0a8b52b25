/*
 * Tests the shared settings helpers. PropertyUtil looks up a key in a named properties file and
 * returns null for an unknown key or file. MessageUtil fills a bundle message with arguments, and
 * ConditionException builds its message the same way from a key and arguments. printExMessage
 * writes the stack location and each argument to stderr. LogUtil.initLog redirects both System.out
 * and System.err into the given log file.
 */
package com.quarato.ne.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarato.ne.log.LogUtil;
import com.quarato.ne.util.MessageUtil;
import com.quarato.ne.util.PropertyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PropertyUtil, MessageUtil and LogUtil with the 002_ne test settings (redirectFlag=true). */
public class SettingsTest {

	/**
	 * A new folder is created and deleted for each test, so the log file never leaks between runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void propertiesAndMessages() {
		assertEquals("true", PropertyUtil.getInstance("system").getValue("system", "tempFlag"));
		assertNull(PropertyUtil.getInstance("system").getValue("system", "noSuchKey"));
		// An unknown properties file yields null, not an exception.
		assertNull(PropertyUtil.getInstance("noSuchFile").getValue("noSuchFile", "tempFlag"));

		assertEquals("/data 有 3 个文件", MessageUtil.getMessage("test.message", new Object[] { "/data", 3 }));
		// A ConditionException built from a key and arguments produces the same text as
		// MessageUtil for that key.
		assertEquals("ConditionException message", "/d 有 1 个文件",
				new ConditionException(2, "test.message", new Object[] { "/d", 1 }).getMessage());

		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bytes, true));
		try {
			IllegalStateException ex = new IllegalStateException("x");
			// A single synthetic frame makes the printed location predictable:
			// class.method#file:line.
			ex.setStackTrace(new StackTraceElement[] { new StackTraceElement("a.B", "run", "B.java", 3) });
			MessageUtil.printExMessage(ex, new Object[] { "a", 7, null });
		} finally {
			System.setErr(err);
		}
		String printed = bytes.toString();
		assertTrue(printed, printed.contains("a.B.run#B.java:3"));
		// Arguments are numbered from 1 and typed by simple class name. A null argument prints
		// "type : null" with no value.
		assertTrue(printed, printed.contains(" param : 1, type : String, value : a param : 2, type : Integer, value : 7 param : 3, type : null"));
	}

	@Test
	public void initLogSendsSystemOutAndErrToTheLogFile() throws Exception {
		// initLog replaces both standard streams, so they are saved here and restored in finally
		// for later tests.
		PrintStream out = System.out;
		PrintStream err = System.err;
		File log = new File(tmp.getRoot(), "app.log");
		try {
			LogUtil.initLog(log.getPath());
			System.out.println("printed on out");
			System.err.println("printed on err");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// The file is read only after the streams are restored, and is decoded as UTF-8.
		String logged = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(logged, logged.contains("printed on out"));
		assertTrue(logged, logged.contains("printed on err"));
	}
}
