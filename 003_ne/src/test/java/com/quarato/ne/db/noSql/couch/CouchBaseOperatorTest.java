/*
 * Runs CouchBaseOperator against an in-process CouchbaseMock that is started once for the class
 * and stopped after it. The one test writes and reads JSON and byte values both through a client
 * pool and through a single client. It checks that key case does not matter, that a missing key
 * reads as null, and that after closeClient a fresh pool still sees the earlier data.
 */
package com.quarato.ne.db.noSql.couch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.couchbase.client.CouchbaseClient;
import com.couchbase.mock.CouchbaseMock;

import java.util.List;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CouchBaseOperator on CouchbaseMock at 127.0.0.1:8091, bucket "default". */
public class CouchBaseOperatorTest {

	private static CouchbaseMock mock;

	@BeforeClass
	public static void startServer() throws Exception {
		mock = new CouchbaseMock("127.0.0.1", 8091, 1, 0, 64, "default:", 0);
		mock.start();
		// Blocks until the mock is up, so the first client does not try to connect too early.
		mock.waitForStartup();
	}

	@AfterClass
	public static void stopServer() {
		mock.stop();
	}

	/**
	 * The test fails after 60 seconds instead of hanging when a client cannot reach the mock.
	 */
	@Test(timeout = 60000)
	public void poolAndSingleClient() {
		CouchBaseOperator operator = new CouchBaseOperator("127.0.0.1");
		List<CouchBaseOperator.CBClient> pool = operator.getClientPool("default");
		JSONObject json = JSONObject.fromObject("{\"name\":\"a\",\"n\":1}");

		assertTrue(operator.set(pool, "Doc1", json));
		// The key is written as Doc1 and read as doc1: keys match whatever their case, and the
		// JSON comes back equal.
		assertEquals(json, operator.getJsonByKey(pool, "doc1"));
		// insertOrUpdate on an existing key, in yet another case, replaces the stored value.
		operator.insertOrUpdate(pool, "DOC1", JSONObject.fromObject("{\"name\":\"b\"}"));
		assertEquals("b", operator.getJsonByKey(pool, "Doc1").getString("name"));
		assertTrue(operator.set(pool, "Bytes1", new byte[] { 1, 2 }));
		operator.insertOrUpdate(pool, "bytes2", new byte[] { 3 });
		assertArrayEquals(new byte[] { 1, 2 }, operator.getBytesByKey(pool, "bytes1"));
		assertArrayEquals(new byte[] { 3 }, operator.getBytesByKey(pool, "BYTES2"));
		// A missing key reads as null for both JSON and bytes.
		assertNull(operator.getJsonByKey(pool, "missing"));
		assertNull(operator.getBytesByKey(pool, "missing"));
		// a value of the other kind fails the read but leaves the pool's one client free
		try {
			// Reading a JSON value as bytes throws ClassCastException; reading bytes as JSON
			// throws JSONException.
			operator.getBytesByKey(pool, "doc1");
			fail();
		} catch (ClassCastException expected) {
		}
		try {
			operator.getJsonByKey(pool, "bytes1");
			fail();
		} catch (JSONException expected) {
		}

		CouchbaseClient client = operator.getClient("default");
		assertTrue(operator.set(client, "Single", JSONObject.fromObject("{\"s\":1}")));
		operator.insertOrUpdate(client, "single2", JSONObject.fromObject("{\"s\":2}"));
		assertTrue(operator.set(client, "SingleBytes", new byte[] { 9 }));
		operator.insertOrUpdate(client, "singleBytes2", new byte[] { 8 });
		// Values written through the single client are read back through the pool, since both use
		// bucket default.
		assertEquals(2, operator.getJsonByKey(pool, "SINGLE2").getInt("s"));
		assertArrayEquals(new byte[] { 8 }, operator.getBytesByKey(pool, "singlebytes2"));
		assertEquals(1, operator.getJsonByKey(pool, "single").getInt("s"));

		operator.closeClient(pool, "default");
		List<CouchBaseOperator.CBClient> newPool = operator.getClientPool("default");
		// After closeClient, getClientPool returns a different list, and data written earlier can
		// still be read through it.
		assertNotSame(pool, newPool);
		assertArrayEquals(new byte[] { 9 }, operator.getBytesByKey(newPool, "singlebytes"));
		operator.closeClient(newPool, "default");
		// The single client from getClient is shut down here; closeClient was only given the pool.
		client.shutdown();
	}
}
