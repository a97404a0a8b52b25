/*
 * Checks exception interception on TargetInterface calls through three proxies: cglib from
 * ProxyFactory (built two ways) and a JDK dynamic proxy. The JDK proxy wraps a Target with
 * DynamicProxyInvocationHandler and InterceptorImpl. At level 1 the proxy calls Target's
 * underscore-prefixed method with the same arguments and returns null. At level 2 it only writes a
 * report to stderr and returns null. Byte-array and BytesWritable arguments are written to files
 * whose paths appear in the report. A level-0 ConditionException or an ApplicationException ends
 * the JVM with status 1, so that case runs in a forked JVM that executes Target.main.
 */
package com.quarato.ne.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarato.ne.exception.cglib.ProxyFactory;
import com.quarato.ne.exception.proxy.DynamicProxyInvocationHandler;
import com.quarato.ne.exception.proxy.InterceptorImpl;
import com.quarato.ne.hadoop.io.BytesWritable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Exception interception through cglib (ProxyFactory) and the JDK proxy (InterceptorImpl). */
public class InterceptionTest {

	/**
	 * Package-visible so Target.main, run in a forked JVM, can build the same JDK proxy there.
	 */
	static TargetInterface jdkProxy() {
		return (TargetInterface) Proxy.newProxyInstance(Target.class.getClassLoader(), new Class<?>[] { TargetInterface.class },
				new DynamicProxyInvocationHandler(new Target(), new InterceptorImpl()));
	}

	/**
	 * All three proxy kinds are returned so each test makes the same assertions against every
	 * interception path. The second cglib variant passes an explicit empty constructor signature
	 * and empty arguments.
	 */
	private static List<TargetInterface> proxies() {
		List<TargetInterface> proxies = new ArrayList<TargetInterface>();
		proxies.add((TargetInterface) ProxyFactory.getProxyObj(Target.class.getName()));
		proxies.add((TargetInterface) ProxyFactory.getProxyObj(Target.class.getName(), new Class<?>[0], new Object[0]));
		proxies.add(jdkProxy());
		return proxies;
	}

	/**
	 * Swaps System.err for an autoflushing in-memory buffer and runs the call. The finally block
	 * restores the real stream even if the call throws, so a failure cannot leave stderr captured
	 * for the rest of the run.
	 */
	private static String stderrOf(Runnable call) {
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bytes, true));
		try {
			call.run();
		} finally {
			System.setErr(err);
		}
		return bytes.toString();
	}

	@Test
	public void conditionsCallTheFallbackOrOnlyReport() throws Exception {
		for (TargetInterface proxy : proxies()) {
			assertEquals("ok a", proxy.ok("a"));

			// fallback is static and shared by every Target instance, so it is reset before
			// checking that the level-1 call set it.
			Target.fallback = null;
			assertNull(proxy.condition(1, "b"));
			assertEquals("condition 1 b", Target.fallback);
			assertNull(proxy.hadoop(1, "c"));
			assertEquals("hadoop 1 c", Target.fallback);

			// The level-2 calls must return null, leave fallback unset, and only print a report.
			Target.fallback = null;
			String[] result = new String[2];
			// Runnable cannot throw checked exceptions, so they are rethrown unchecked and still
			// fail the test.
			String report = stderrOf(() -> {
				try {
					result[0] = proxy.condition(2, "d");
					result[1] = proxy.hadoop(2, "e");
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			});
			assertNull(result[0]);
			assertNull(result[1]);
			assertNull(Target.fallback);
			assertTrue(report, report.contains("Runtime Error"));
			// Parameters are numbered from 1, and each entry gives the simple type name and the
			// value.
			assertTrue(report, report.contains("param : 2,  type : String, value : d"));
			assertTrue(report, report.contains("cause by : com.quarato.ne.exception.HadoopConditionException"));
		}
	}

	@Test
	public void binaryArgumentsAreWrittenUnderLocalTempPath() throws Exception {
		for (TargetInterface proxy : proxies()) {
			BytesWritable writable = new BytesWritable();
			// Only 2 bytes are set, so the file written for this argument must contain exactly {
			// 4, 5 }.
			writable.set(new byte[] { 4, 5 }, 0, 2);
			String report = stderrOf(() -> {
				try {
					proxy.data(2, new byte[] { 1, 2, 3 }, writable);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			});
			assertTrue(report, report.contains("param : 1,  type : Integer, value : 2"));
			// The byte-array type may print as "byte[]" or "[B". Group 2 captures the written
			// file's path under target/intercept-temp.
			Matcher files = Pattern.compile("type : (byte\\[\\]|\\[B|BytesWritable), value : (target/intercept-temp/[0-9a-f-]+)").matcher(report);
			assertTrue(report, files.find());
			// The files are found in argument order: the byte array first, then the BytesWritable.
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(files.group(2)).toPath()));
			assertTrue(report, files.find());
			assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(new File(files.group(2)).toPath()));
		}
	}

	/**
	 * Runs Target.main in a new JVM on the same classpath, asserts its exit status, and returns
	 * its combined output. --add-opens opens java.lang to classpath code for reflective access.
	 */
	private static String runForked(int exit, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("--add-opens");
		command.add("java.base/java.lang=ALL-UNNAMED");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(Target.class.getName());
		for (String arg : args) {
			command.add(arg);
		}
		// Merging stderr into stdout puts the report and "still running" in one stream. Reading it
		// to the end before waitFor keeps a full pipe from stalling the child.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, exit, process.waitFor());
		return output;
	}

	@Test
	public void levelZeroAndApplicationExceptionEndTheProcess() throws Exception {
		for (String kind : new String[] { "cglib", "jdk" }) {
			// a fatal end reports failure: status 1
			String out = runForked(1, kind, "condition", "0");
			assertTrue(out, out.contains("Runtime Error"));
			assertFalse(out, out.contains("still running"));
			out = runForked(1, kind, "application");
			assertTrue(out, out.contains("Code Logic Error"));
			assertFalse(out, out.contains("still running"));
			// At level 2 the call returns, main carries on, and the process exits normally with
			// status 0.
			assertTrue(runForked(0, kind, "condition", "2").contains("still running"));
		}
	}
}
