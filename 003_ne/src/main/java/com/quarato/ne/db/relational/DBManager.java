/*
 * Reads JDBC settings, builds one static ConnectionPool from them, and passes gets, releases and
 * shutdown through to it. Settings come from the system properties and are replaced as a group
 * when the project properties define a driver.
 */
package com.quarato.ne.db.relational;

import com.quarato.ne.util.PropertyUtil;

import java.sql.Connection;

public class DBManager {

	private static ConnectionPool connectionPool;
	private static DBManager instance;

	public DBManager() {
		// Only the first construction builds the pool; later instances return early and share the
		// static one.
		if (instance != null) {
			return;
		}
		PropertyUtil propertyUtil = PropertyUtil.getInstance("system");
		String driver = propertyUtil.getValue("system", "dbDriver");
		String url = propertyUtil.getValue("system", "dbUrl");
		String usr = propertyUtil.getValue("system", "dbUserName");
		String pwd = propertyUtil.getValue("system", "dbPass");
		propertyUtil = PropertyUtil.getInstance("project");
		// 如果project配置中有数据库设置，则覆盖system中的设置
		if (propertyUtil.getValue("project", "dbDriver") != null) {
			driver = propertyUtil.getValue("project", "dbDriver");
			url = propertyUtil.getValue("project", "dbUrl");
			usr = propertyUtil.getValue("project", "dbUserName");
			pwd = propertyUtil.getValue("project", "dbPass");
		}
		connectionPool = new ConnectionPool(driver, url, usr, pwd);
		instance = this;
	}

	public Connection getConnection() {
		Connection conn = null;
		ConnectionPool.PooledConnection pooledConn = connectionPool.getPoolConnection();
		// Null means the pool was never built or no free connection turned up after the retries,
		// and the caller then receives null.
		if (pooledConn == null) {
			System.err.print("connection pool is null. ");
		} else {
			conn = pooledConn.getConnection();
		}
		return conn;
	}

	public void releaseConnection(Connection conn) {
		connectionPool.releaseConnection(conn);
	}

	public void closeConnectionPool() {
		connectionPool.close();
	}

}
