/*
 * Reads driver, URL, user and password from the system properties and builds one static
 * ConnectionPool, through which JDBC connections are handed out, given back and finally closed.
 */
package com.quarato.ne.db.relational;

import com.quarato.ne.util.PropertyUtil;

import java.sql.Connection;

public class DBManager {
	private static ConnectionPool connectionPool; // 连接池
	private static DBManager instance;

	/**
	 * 构造方法
	 */
	public DBManager() {
		// Only the first instance builds the pool; later constructors return at once and share the
		// same static pool.
		if (instance != null) {
			return;
		}
		
		PropertyUtil propertyUtil = PropertyUtil.getInstance("system");
		String dbDriver = propertyUtil.getValue("system", "dbDriver");
		String dbUrl = propertyUtil.getValue("system", "dbUrl");
		String dbUserName = propertyUtil.getValue("system", "dbUserName");
		String dbPass = propertyUtil.getValue("system", "dbPass");
		
		connectionPool = new ConnectionPool(dbDriver, dbUrl, dbUserName, dbPass);
		instance = this;
	}

	/**
	 * 获得连接对象
	 * 
	 * @return 一个连接对象
	 */
	public Connection getConnection() {
		Connection conn = connectionPool.getPoolConnection().getConnection();
		return conn;
	}

	/**
	 * 将连接对象放入连接池中
	 * 
	 * @param conn
	 *            要放入的连接对象
	 */
	public void releaseConnection(Connection conn) {
		// Only marks the matching pooled entry free; the connection stays open for the next
		// caller.
		connectionPool.releaseConnection(conn);
	}

	/**
	 * 关闭连接池
	 */
	public void closeConnectionPool() {
		connectionPool.close();
	}
}
