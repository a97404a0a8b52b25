/*
 * Opens a MongoDB client from an ip:port string and binds one named database, which getDB exposes
 * until disConnect ends the database request and then closes the client.
 */
package com.quarato.ne.db.noSql.mongo;

import com.mongodb.DB;
import com.mongodb.Mongo;
import com.quarato.ne.util.MessageUtil;

import java.net.UnknownHostException;

public class BsonDiverManager{
	
	private Mongo mongo;
	private DB db;
	private String connString;
	private String dbName;
	
	public BsonDiverManager(String conn,String input){
		connString = conn;
		dbName = input;
		openMongoDB();
	}
	
	public DB getDB(){
		return db;
	}
	
	public void disConnect(){
		disConnectDB();
		disConnectMongo();
	}
	
	private void openMongoDB(){
		// Closes any client left open before creating a new one.
		disConnectMongo();
		
		try{
			// 连接字符串格式为 ip:port
			String[] arr = connString.split(":");
			String ip = arr[0];
			int port = Integer.valueOf(arr[1]);
			mongo = new Mongo(ip, port);
		}
		catch (UnknownHostException ex){
			MessageUtil.printExMessage(ex,null);
		}
		
		// A null or empty name selects no database, so getDB then returns null.
		if((dbName != null) && (!dbName.isEmpty())){
			db = mongo.getDB(dbName);
		}
	}

	private void disConnectMongo(){
		if(mongo != null){
			mongo.close();
			mongo = null;
		}
	}
	
	private void disConnectDB(){
		if(db != null){
			db.requestDone();
			db = null;
		}
	}
}
