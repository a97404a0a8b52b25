/*
 * Declares insert, update, delete and query operations on collections of one MongoDB database,
 * taking legacy driver BasicDBObject queries and returning DBObject or DBCursor results.
 */
package com.quarato.ne.db.noSql.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

public interface StorageInterface {
	/*
	 * 如果Collection not exist，则插入会隐式创建。
	 */
	public void insert(String collName, BasicDBObject doc);

	public void update(String collName, BasicDBObject query,BasicDBObject update);

	/**
	 * Updates when the query matches, otherwise inserts.
	 */
	public void insertOrUpdate(String collName, BasicDBObject query, BasicDBObject update);

	public void delete(String collName, BasicDBObject query);

	public DBObject findOne(String collName, BasicDBObject dbo);
	
	public DBCursor find(String collName, BasicDBObject dbo);
}
