/*
 * Runs a CouchbaseMock for the whole class and uses it to test the single-client
 * CouchBaseOperator. The test checks that each bucket's client is cached, that keys differing only
 * in case reach the same JSON or byte document, that insertOrUpdate overwrites, and that an
 * unknown key gives null. It then closes the client, opens it again, and checks that the stored
 * data survived.
 */
package com.quarato.ne.db.noSql.couch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.couchbase.client.CouchbaseClient;
import com.couchbase.mock.CouchbaseMock;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The older single-client CouchBaseOperator of 002_ne on CouchbaseMock at 127.0.0.1:8091. */
public class CouchBaseOperatorTest {

	private static CouchbaseMock mock;

	@BeforeClass
	public static void startServer() throws Exception {
		mock = new CouchbaseMock("127.0.0.1", 8091, 1, 0, 64, "default:", 0);
		mock.start();
		// Blocks until the mock accepts connections, so the first getClient call does not race its
		// startup.
		mock.waitForStartup();
	}

	@AfterClass
	public static void stopServer() {
		mock.stop();
	}

	@Test
	public void singleClient() {
		CouchBaseOperator operator = new CouchBaseOperator("127.0.0.1");
		CouchbaseClient client = operator.getClient("default");
		// A second request for the same bucket returns the cached instance, not a new connection.
		assertSame(client, operator.getClient("default"));

		assertTrue(operator.set(client, "Doc", JSONObject.fromObject("{\"a\":1}")));
		// The value was stored under "Doc" and is read back under "doc", which shows the keys are
		// matched without regard to case.
		assertEquals(1, operator.getJsonByKey(client, "doc").getInt("a"));
		operator.insertOrUpdate(client, "doc", JSONObject.fromObject("{\"a\":2}"));
		assertEquals(2, operator.getJsonByKey(client, "DOC").getInt("a"));
		assertTrue(operator.set(client, "Bin", new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 1, 2 }, operator.getBytesByKey(client, "bin"));
		operator.insertOrUpdate(client, "bin", new byte[] { 3 });
		assertArrayEquals(new byte[] { 3 }, operator.getBytesByKey(client, "BIN"));
		// An absent key yields null rather than an exception.
		assertNull(operator.getJsonByKey(client, "missing"));

		// After closing, getClient has to open a new client. Data stays in the mock, so the last
		// value written, { 3 }, is still readable.
		operator.closeClient(client, "default");
		CouchbaseClient again = operator.getClient("default");
		assertArrayEquals(new byte[] { 3 }, operator.getBytesByKey(again, "bin"));
		operator.closeClient(again, "default");
	}
}
