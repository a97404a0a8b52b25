package com.quarato.ne.db.noSql.mongo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * It is used to manage all the connections to the MongoDB Storage. All the
 * precondition logic will be handle in this class.
 */
public class StorageFactory {
	
	/**
	 * Keys are lower-cased database names. Reads outside the synchronized block use a concurrent
	 * map.
	 */
	private static Map<String, BsonStorage> mongoDBStoragePool = new ConcurrentHashMap<String, BsonStorage>();

	/**
	 * 用于创建数据库连接，并放入池中备用
	 * @param conn 数据库连接字符串
	 * @param name 数据库名
	 * @return 对应数据库名的StorageInterface对象
	 */
	public static StorageInterface createStorage(String conn, String name) {
		// The lower-cased name is also passed to BsonStorage, so the database opened is the
		// lower-case one.
		String includedName = name.toLowerCase();
		if (!mongoDBStoragePool.containsKey(includedName)) {
			synchronized (mongoDBStoragePool) {
				// Check again before create a new one.
				if (!mongoDBStoragePool.containsKey(includedName)) {
					BsonStorage mongoStorage = new BsonStorage(conn, includedName);
					mongoDBStoragePool.put(includedName, mongoStorage);
				}
			}

		}
		return mongoDBStoragePool.get(includedName);
	}

	/**
	 * The storage is dropped from the pool before it is disconnected, so createStorage never hands
	 * out one being disconnected.
	 */
	public static void removeStorage(String name) {
		String includedName = name.toLowerCase();
		BsonStorage storage = mongoDBStoragePool.remove(includedName);
		if(storage != null){
			storage.disConnect();
		}
	}
}
