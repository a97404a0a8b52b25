/*
 * Starts an in-memory MongoDB-compatible server and runs one BsonStorage through its whole
 * lifecycle. StorageFactory creates the storage, and its name is the lowercased database name. The
 * test then covers insert, find, update, reading one field or all fields as strings, reading a
 * binary field, insertOrUpdate as insert-or-replace, and delete. It also checks what a missing
 * collection returns. Finally it removes the storage from the factory under a differently cased
 * name and creates a new instance that still sees the data held by the server.
 */
package com.quarato.ne.db.noSql.mongo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.mongodb.BasicDBObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** StorageFactory and BsonStorage on mongo-java-server (memory backend) at 127.0.0.1:27117. */
public class BsonStorageTest {

	/**
	 * Must match the port passed to bind below, or the storage connects to nothing.
	 */
	private static final String CONN = "127.0.0.1:27117";
	private static MongoServer server;

	@BeforeClass
	public static void startServer() {
		// The memory backend keeps documents only until shutdownNow. That is why the data still
		// exists after the storage is removed from the factory.
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 27117);
	}

	@AfterClass
	public static void stopServer() {
		server.shutdownNow();
	}

	@Test
	public void storageOperations() {
		BsonStorage storage = (BsonStorage) StorageFactory.createStorage(CONN, "TestDB");
		// "TestDB" is reported as "testdb", so names are lowercased.
		assertEquals("testdb", storage.getStorageName());

		storage.insert("items", new BasicDBObject("name", "a").append("count", 1).append("img", new byte[] { 1, 2, 3 }));
		assertEquals(1, storage.findOne("items", new BasicDBObject("name", "a")).get("count"));
		storage.update("items", new BasicDBObject("name", "a"), new BasicDBObject("$set", new BasicDBObject("count", 2)));
		// getInfo returns the field's value as text, so the integer 2 comes back as "2".
		assertEquals("2", storage.getInfo("items", new BasicDBObject("name", "a"), "count"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, storage.getImg("items", new BasicDBObject("name", "a"), "img"));

		// insertOrUpdate: an existing document is updated, a new one inserted
		storage.insertOrUpdate("items", new BasicDBObject("name", "a"), new BasicDBObject("name", "a").append("count", 3).append("img", new byte[] { 7 }));
		// No document has name "b", so this call inserts a new one. The call above replaced the
		// existing "a".
		storage.insertOrUpdate("items", new BasicDBObject("name", "b"), new BasicDBObject("name", "b").append("count", 9));
		// Two documents, "a" and "b", exist: the upsert of "a" did not add a copy.
		assertEquals(2, storage.find("items", new BasicDBObject()).count());
		Map<String, String> info = storage.getInfo("items", new BasicDBObject("name", "a"));
		assertEquals("3", info.get("count"));
		// In the all-fields map a binary value is rendered as an empty string, not as bytes.
		assertEquals("", info.get("img"));

		storage.delete("items", new BasicDBObject("name", "b"));
		assertNull(storage.findOne("items", new BasicDBObject("name", "b")));
		// For a document that does not exist, getImg returns an empty array, not null.
		assertEquals(0, storage.getImg("items", new BasicDBObject("name", "b"), "img").length);

		// update of a missing collection does nothing
		storage.update("none", new BasicDBObject("name", "a"), new BasicDBObject("name", "z"));
		assertNull(storage.findOne("none", new BasicDBObject()));
		// For a collection that does not exist, both findOne and find return null. find does not
		// return an empty cursor.
		assertNull(storage.find("none", new BasicDBObject()));

		// Removal by "TESTDB" still drops the cached "testdb" entry, so the next createStorage
		// builds a new instance (assertNotSame).
		StorageFactory.removeStorage("TESTDB");
		BsonStorage again = (BsonStorage) StorageFactory.createStorage(CONN, "testdb");
		assertNotSame(storage, again);
		assertEquals("3", again.getInfo("items", new BasicDBObject("name", "a"), "count"));
		StorageFactory.removeStorage("testdb");
	}
}
