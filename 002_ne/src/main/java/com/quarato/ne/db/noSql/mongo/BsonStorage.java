/*
 * Wraps one named MongoDB database with collection-level reads and writes, fetching the DB from
 * the driver manager built in the constructor on every call. Updates and reads first check that
 * the collection exists and otherwise do nothing or return null, whereas insert creates it by
 * writing. Existence is tested by counting find results, so insertOrUpdate, delete and the getters
 * query twice: once to count and once to act.
 */
package com.quarato.ne.db.noSql.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class BsonStorage implements StorageInterface {
	private BsonDiverManager mongoDriver;
	private String storageName;
	

	public BsonStorage(String conn, String name) {
		storageName = name;
		mongoDriver = new BsonDiverManager(conn, storageName);
	}

	public String getStorageName() {
		return storageName;
	}

	public void disConnect(){
		mongoDriver.disConnect();
	}
	
	@Override
	public void insert(String collName, BasicDBObject doc) {
		DB db = mongoDriver.getDB();
		DBCollection coll = db.getCollection(collName);
		coll.insert(doc);
	}

	@Override
	public void update(String collName, BasicDBObject query, BasicDBObject update) {
		DB db = mongoDriver.getDB();
		if (db.collectionExists(collName)) {
			DBCollection coll = db.getCollection(collName);
			// With the legacy driver's two-argument update, only the first matching document is
			// changed and nothing is upserted.
			coll.update(query, update);
		}
	}

	@Override
	public void insertOrUpdate(String collName, BasicDBObject query, BasicDBObject update){
		if(findIsExist(collName, query)){
			update(collName, query, update);
		}else{
			// When nothing matches, the update document itself is stored as the new document.
			insert(collName, update);
		}
	}
	
	@Override
	public void delete(String collName, BasicDBObject query) {
		DB db = mongoDriver.getDB();
		// Checking for matches first also skips remove on a missing collection, where find returns
		// null.
		if (findIsExist(collName,query)) {
			DBCollection coll = db.getCollection(collName);
			coll.remove(query);
		}
	}

	@Override
	public DBObject findOne(String collName, BasicDBObject dbo) {
		DB db = mongoDriver.getDB();
		DBObject dbc = null;
		if (db.collectionExists(collName)) {
			DBCollection coll = db.getCollection(collName);
			dbc = coll.findOne(dbo);
		}
		return dbc;
	}
	
	@Override
	public DBCursor find(String collName, BasicDBObject dbo) {
		DB db = mongoDriver.getDB();
		DBCursor dbc = null;
		if (db.collectionExists(collName)) {
			DBCollection coll = db.getCollection(collName);
			dbc = coll.find(dbo);
		}
		return dbc;
	}
	
	public byte[] getImg(String collName, BasicDBObject query,String arg){
		// An empty array when nothing matches; a matched document lacking the field gives null.
		byte[] result = new byte[0];
		if(findIsExist(collName, query)){
			DBObject dbo = findOne(collName, query);
			if(dbo != null){
				result = (byte[])dbo.get(arg);
			}
		}
		return result;
	}

	public String getInfo(String collName, BasicDBObject query,String arg){
		// Stays null when the collection is absent or no document matches.
		String result = null;
		if(findIsExist(collName, query)){
			DBObject dbo = findOne(collName, query);
			if(dbo != null){
				result = dbo.get(arg).toString();
			}
		}
		return result;
	}

	public Map<String,String> getInfo(String collName, BasicDBObject query){
		Map<String,String> result = new HashMap<String,String>();
		if(findIsExist(collName, query)){
			DBCursor cur = find(collName, query);
			if(cur != null){
				List<DBObject> s= cur.toArray();
				int i = s.size();
				// 取最后一条记录，二进制字段替换为空字符串后再解析为JSON
				String input = s.get(i - 1).toString().replaceAll("<Binary Data>", "\"\"");
				JSONObject jsonObject = JSONObject.fromObject(input);
				Iterator<String> keys = jsonObject.keys();
				if(keys != null){
					while (keys.hasNext()) {
						String key = keys.next();
						// Each value is stored in its string form, so a nested document comes back
						// as JSON text.
						result.put(key, jsonObject.get(key).toString());
					}
				}
			}
		}
		return result;
	}
	
	private boolean findIsExist(String collName, BasicDBObject dbo){
		if(findCount(collName,dbo) > 0){
			return true;
		}
		return false;
	}

	private int findCount(String collName, BasicDBObject dbo){
		DBCursor dbc = find(collName, dbo);
		if(dbc != null){
			// Zero when the collection is absent, since find then returns null.
			return dbc.size();
		}
		return 0;
	}
}
