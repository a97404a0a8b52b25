/*
 * A JDBC pool with fixed credentials that loads the driver once, opens an initial set of
 * connections, and hands them out by marking each entry busy. When none is free, it grows by a
 * batch up to a cap, which the first connection may lower to the database's own limit. A
 * connection is checked for validity when it is taken, and invalid ones are closed and removed.
 * getPoolConnection retries with short sleeps while holding the pool lock, and releaseConnection
 * frees an entry by matching the exact Connection object.
 */
package com.quarato.ne.db.relational;

import com.quarato.ne.util.MessageUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionPool {
	// 数据库驱动名称
	private String jdbcDriver = "";
	// 数据库连接URL
	private String dbUrl = "";
	// 数据库用户名
	private String dbUsername = "";
	// 数据库密码
	private String dbPassword = "";
	// 初始化连接数
	private int initialConnections = 1;
	// 在连接池可以自动扩展的情况下, 新创建的连接数
	private int incrementalConnections = 5;
	// 连接池中允许的最大连接数
	private int maxConnections = 20;
	/**
	 * getPoolConnection tries once, then up to this many more times with a 250 ms sleep before
	 * each retry, so a caller may wait about 1.25 s before getting null.
	 */
	private int maxAttempt = 5;// 获取连接尝试数
	// 连接池
	private List<PooledConnection> connections = null;

	public ConnectionPool(String jdbcDriver, String dbUrl,
			String dbUsername, String dbPassword) {
		this.jdbcDriver = jdbcDriver;
		this.dbUrl = dbUrl;
		this.dbUsername = dbUsername;
		this.dbPassword = dbPassword;
		// Built eagerly; a driver failure is only logged and leaves connections null, so
		// getPoolConnection then returns null.
		this.createPool();
	}

	/**
	 * 获取连接池中的新连接 如果连接池中没有可用连接, 返回null.
	 */
	public synchronized PooledConnection getPoolConnection() {
		// 如果连接池不存在, 返回null
		if (connections == null) {
			return null;
		}
		PooledConnection conn = getFreeConnection();
		int attempt = 1;
		while (conn == null && attempt <= maxAttempt) {
			// The sleep keeps the pool's monitor, so other getters are held off, but the
			// unsynchronized releaseConnection can still free an entry meanwhile.
			wait(250);
			conn = getFreeConnection();
			attempt ++;
		}
		return conn;
	}

	/**
	 * 关闭所有连接
	 */
	public synchronized void close() {
		// 确认连接池存在
		if (connections == null) {
			return;
		}
		for (PooledConnection temp : connections) {
			// 目前使用的连接等待连接释放
			if (temp.isBusy()) {
				// Waits once for 5 seconds, then closes the connection whether or not it was
				// released.
				wait(5000);
			}
			// 关闭连接
			closeConnection(temp.getConnection());
		}
		connections = null;
	}

	/**
	 * 返回连接到连接池中
	 */
	public void releaseConnection(Connection conn) {
		// 确认连接池存在
		if (connections == null) {
			return;
		}
		for (PooledConnection temp : connections) {
			// Identity comparison: only the exact object handed out matches, and an unknown
			// connection is ignored.
			if (conn == temp.getConnection()) {
				// 将指定连接重新置为可用
				temp.setBusy(false);
				break;
			}
		}
	}

	public int getInitialConnections() {
		return initialConnections;
	}

	public void setInitialConnections(int initialConnections) {
		this.initialConnections = initialConnections;
	}

	public int getIncrementalConnections() {
		return incrementalConnections;
	}

	public void setIncrementalConnections(int incrementalConnections) {
		this.incrementalConnections = incrementalConnections;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	/**
	 * 连接池中实际可用的连接
	 */
	public class PooledConnection {
		// 数据库连接
		private Connection conn = null;
		// 标记该连接是否被使用
		private volatile boolean busy;

		/**
		 * 初始化连接
		 */
		public PooledConnection(Connection connection) {
			this.conn = connection;
		}

		/**
		 * 获取connection对象
		 */
		public Connection getConnection() {
			return conn;
		}

		/**
		 * 返回是否繁忙状态
		 */
		public boolean isBusy() {
			return busy;
		}

		/**
		 * 设置是否被使用
		 */
		private void setBusy(boolean busy) {
			this.busy = busy;
		}

		/**
		 * 关闭
		 */
		public void close() {
			busy = false;
		}
	}

	/**
	 * 创建连接池
	 */
	private synchronized void createPool() {
		if (connections != null) {
			return;
		}
		
		Driver driver = null;
		try {
			driver = (Driver) Class.forName(jdbcDriver).newInstance();
			if (driver == null) {
				System.err.print("db driver is null : " + jdbcDriver);
			}
			DriverManager.registerDriver(driver);
			connections = new CopyOnWriteArrayList<PooledConnection>();
			createConnections(initialConnections);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
			MessageUtil.printExMessage(ex, null);
		} catch (SQLException ex) {
			MessageUtil.printExMessage(ex, null);
		} 
	}

	/**
	 * 初始化，往池中创建一定数量的连接
	 */
	private void createConnections(int connNum) {
		for (int i = 0; i < connNum; i++) {
			// A cap of zero or less means no limit; otherwise the batch stops adding at the cap,
			// e.g. 18 entries, cap 20, increment 5 adds only 2.
			if (maxConnections <= 0 || connections.size() < maxConnections) {
				connections.add(new PooledConnection(createConnection()));
			}
		}
	}

	/**
	 * 创建一个新连接
	 */
	private Connection createConnection() {
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(dbUrl, dbUsername, dbPassword);
			if (conn == null) {
				System.err.print("db connection is failed : " + dbUrl + "(" + dbUsername + ")");
			}
			// 如果这是第一次创建数据库连接，即检查数据库，获得此数据库允许支持的最大客户连接数目
			if (connections.size() == 0) {
				DatabaseMetaData metaData = conn.getMetaData();
				int driverMaxConnections = metaData.getMaxConnections();
				// 数据库返回的driverMaxConnections若为0, 表示此数据库没有最大连接限制,
				// 或数据库的最大连接限制不知道. driverMaxConnections为0根据maxConnections.
				if (driverMaxConnections > 0 && maxConnections > driverMaxConnections) {
					maxConnections = driverMaxConnections;
				}
			}
		} catch (SQLException ex) {
			MessageUtil.printExMessage(ex, null);
		}
		return conn;
	}

	/**
	 * 返回一个可用的连接，否则是创建一些新的连接后再查找
	 */
	private PooledConnection getFreeConnection() {
		// 从连接池中获得一个可用的连接
		PooledConnection conn = findFreeConnection();
		// Growth happens only when every entry is busy or has just been removed as invalid.
		if (conn == null) {
			// 如果目前连接池中没有可用的连接
			// 创建一些连接
			createConnections(incrementalConnections);
			// 重新从池中查找是否有可用连接
			conn = findFreeConnection();
		}
		return conn;
	}

	/**
	 * 查找连接池中所有的连接，查找一个可用的连接， 如果没有可用的连接，返回null
	 */
	private PooledConnection findFreeConnection() {
		PooledConnection pooledConn = null;
		Connection conn = null;
		for (int i = 0; i < connections.size(); i++) {
			pooledConn = connections.get(i);
			if (!pooledConn.isBusy()) {
				// 获得了可用的连接
				conn = pooledConn.getConnection();
				// 将其标记为忙并退出循环
				pooledConn.setBusy(true);
				// The entry is marked busy before it is tested, so an invalid connection is never
				// handed out while it is removed. Removed connections are closed.
				if (isValid(conn)) {
					return pooledConn;
				}
				// 如果此连接经测试是无效的
				// 从连接池中删除连接
				closeConnection(conn);
				connections.remove(i);
				// Steps back so the loop rechecks the entry that shifted into this slot.
				i--;
			}
		}
		return null;
	}

	/**
	 * 检查一个数据库连接是否可用
	 */
	private boolean isValid(Connection conn) {
		try {
			// Gives the driver up to 3 seconds for its check.
			return conn != null && conn.isValid(3);
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * 关闭连接
	 */
	private void closeConnection(Connection conn) {
		try {
			// An entry whose connect failed holds null and has nothing to close.
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ex) {
			Object[] params = { conn };
			MessageUtil.printExMessage(ex, params);
		}
	}

	/**
	 * 延时
	 */
	private void wait(int mSeconds) {
		try {
			// Sleeps rather than waiting on a monitor, so any lock the caller holds stays held; an
			// interrupt is logged and ends the sleep early.
			Thread.sleep(mSeconds);
		} catch (InterruptedException ex) {
			Object[] params = { mSeconds };
			MessageUtil.printExMessage(ex, params);
		}
	}

}
