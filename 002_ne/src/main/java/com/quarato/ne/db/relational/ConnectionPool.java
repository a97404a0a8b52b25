package com.quarato.ne.db.relational;

import com.quarato.ne.util.MessageUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 创建和管理一个JDBC数据库连接池.
 */

/*
 * 注意：DriverManager.getConnection(...)出错时只记录异常并返回null，PooledConnection.getConnection会返回null，查找可用连接时该连接被视为无效并移除。
 */
public class ConnectionPool {
	private String jdbcDriver = ""; // 数据库驱动
	private String dbUrl = ""; // 数据 URL
	private String dbUsername = ""; // 数据库用户名
	private String dbPassword = ""; // 数据库用户密码
	private int initialConnections = 1; // 连接池的初始大小
	private int incrementalConnections = 5;// 连接池自动增加的大小
	private int maxConnections = 20; // 连接池最大的大小
	private int maxAttempt = 5; // 最大的连接尝试次数
	private List<PooledConnection> connections = null; // 存放连接池中数据库连接的向量 , 初始时为null

	public ConnectionPool(String jdbcDriver, String dbUrl, String dbUsername,String dbPassword) {
		this.jdbcDriver = jdbcDriver;
		this.dbUrl = dbUrl;
		this.dbUsername = dbUsername;
		this.dbPassword = dbPassword;
		
		createPool();
	}

	/**
	 * 从连接池中获取一个可用的连接
	 * 
	 * @return 可用的连接，连接池不存在或多次尝试后仍无可用连接时返回null
	 */
	public synchronized PooledConnection getPoolConnection() {
		// connections stays null if driver loading in createPool failed, so every later call
		// returns null.
		if (connections == null) {
			return null; // 如果没有连接池，则返回null
		}
		PooledConnection conn = getFreeConnection(); // 获得一个可用的数据库连接
		// 如果当前没有可以使用的连接，并且更多的连接不能创建（如连接池大小受到限制）
		// 此时，等待一会再重试，最多尝试maxAttempt次。
		int attempt = 1;
		while (conn == null && attempt <= maxAttempt) {
			wait(250);
			conn = getFreeConnection(); // 重新再试
			attempt++;
		}
		return conn;
	}

	/**
	 * 关闭所有连接
	 */
	public synchronized void close() {
		if (connections == null) {
			return;// 连接池不存在，直接返回
		}
		for (PooledConnection temp : connections) {
			if (temp.isBusy()) {
				// Waits only once, then closes the connection even if it is still busy.
				wait(5000); // 连接仍在使用，等待5秒
			}
			closeConnection(temp.getConnection());
		}
		connections = null;
	}

	/**
	 * 释放连接. 在连接池中查找与conn相同的连接并将其标记为空闲.
	 */
	public void releaseConnection(Connection conn) {
		if (connections == null) {
			return; // 连接池不存在，直接返回
		}
		for (PooledConnection temp : connections) {
			if (conn == temp.getConnection()) {
				temp.setBusy(false);
				break;
			}
		}
	}

	// --------------------------------------------------------------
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

	// ------------------------------------------------------------------
	
	public class PooledConnection{
		private Connection conn = null;
		private volatile boolean busy;

		public PooledConnection(Connection connection){
			this.conn = connection;
		}

		public Connection getConnection(){
			return conn;
		}
		
		public boolean isBusy(){
			return busy;
		}

		private void setBusy(boolean isBusy){
			this.busy = isBusy;
		}
		
		/**
		 * Clears only the busy flag; the underlying JDBC connection stays open.
		 */
		public void close(){
			busy = false;
		}
	}

	/**
	 * 创建连接池
	 */
	private synchronized void createPool() {
		// 确保连接池没有创建
		// 如果连接池己经创建了，保存连接的向量 connections不会为空
		if (connections != null) {
			return; // 如果己经创建，则返回
		}
		// 实例化 JDBC 驱动器类
		Driver driver = null;
		try {
			driver = (Driver) (Class.forName(jdbcDriver).newInstance());
			DriverManager.registerDriver(driver); // 注册 JDBC 驱动程序

			// 创建保存连接的向量 , 初始时有 0 个元素
			connections = new CopyOnWriteArrayList<PooledConnection>();
			// 根据 initialConnections 中设置的值，创建连接。
			createConnections(this.initialConnections); // 创建初始的数据库连接
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
			MessageUtil.printExMessage(ex,null);
		} catch (SQLException ex) {
			MessageUtil.printExMessage(ex,null);
		}
	}

	/**
	 * 创建由 numConnections 指定数目的数据库连接 , 并把这些连接 加入到connections中去 .
	 * @param numConnections
	 *            要创建的数据库连接的数目
	 */
	private void createConnections(int numConnections) {
		// 循环创建指定数目的数据库连接
		for (int i = 0; i < numConnections; i++) {
			// 如果 maxConnections 为 0 或负数 , 表示连接数量没有限制 ,则可一直创建
			// 否则 , 仅当 connections 的大小小于 maxConnections 时才可创建
			if (maxConnections <= 0 || connections.size() < maxConnections) {
				// A null from createConnection is still added; the later isValid check treats it as
				// invalid and drops it.
				connections.add(new PooledConnection(createConnection()));
			} else {
				break; // 超过最大连接数量
			}
		}
	}

	/**
	 * 创建一个新的数据库连接并返回该对象
	 * @return 新的数据库连接
	 */
	private Connection createConnection() {
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(dbUrl, dbUsername, dbPassword); // 创建一个数据库连接
			// The limit is read only when the first connection is made, and can only lower
			// maxConnections.
			if (connections.size() == 0) {
				// 如果连接池中还没有连接,则取得此数据库的能支持的最大连接数
				DatabaseMetaData metaData = conn.getMetaData();
				int driverMaxConnections = metaData.getMaxConnections();
				// 如果从数据库查到的最大连接数比设定值小 , 则以数据库返回值作为最大值
				if (driverMaxConnections > 0 && maxConnections > driverMaxConnections) {
					maxConnections = driverMaxConnections;
				}
			}
		} catch (SQLException ex) {
			MessageUtil.printExMessage(ex,null);
		}
		
		return conn; // 返回创建的新的数据库连接
	}

	/**
	 * 通过调用 findFreeConnection() 函数返回一个可用的数据库连接 ， 如果当前没有可用的数据库连接，则创建一些连接后再查找，
	 * 仍没有可用的连接时返回 null。
	 * 
	 * @return 返回一个可用的数据库连接对象
	 */
	private PooledConnection getFreeConnection() {
		// 从连接池中获得可用的数据库连接
		PooledConnection conn = findFreeConnection();
		if (conn == null) {
			// 如果目前连接池中没有可用的连接 ,创建一些连接
			createConnections(this.incrementalConnections);
			// 重新从池中查找是否有可用连接
			conn = findFreeConnection();
			if (conn == null) {
				// 如果创建连接后仍获得不到可用的连接，则返回 null
				return null;
			}
		}
		return conn;
	}

	/**
	 * 查找连接池中所有的连接，查找一个可用的数据库连接， 如果没有可用的连接，返回 null
	 * 
	 * @return 返回一个可用的数据库连接对象
	 */
	private PooledConnection findFreeConnection() {
		for (int i = 0; i < connections.size(); i++) {
			PooledConnection pooledConn = connections.get(i);
			if (!pooledConn.isBusy()){
				Connection conn = pooledConn.getConnection();
				// Marked busy before validation, so another search cannot return the same
				// connection.
				pooledConn.setBusy(true);
				if(!isValid(conn)) {
					// Invalid connections are closed and dropped; i-- keeps the next element from
					// being skipped.
					closeConnection(conn);
					connections.remove(i);
					i--;
				} else {
					return pooledConn;
				}
			}
		}
		return null;
	}
	
	private boolean isValid(Connection conn) {
        try {
            return conn != null && conn.isValid(3);
        } catch (SQLException e) {
            return false;
        }
    }

	/**
	 * 用连接对象将其关闭
	 * 
	 * @param conn
	 *            要关闭的连接对象
	 */
	private void closeConnection(Connection conn) {
		try {
			// An entry whose connect failed holds null and has nothing to close.
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ex) {
			MessageUtil.printExMessage(ex, new Object[] { conn });
		}
	}

	/**
	 * 使程序等待给定的毫秒数
	 * 
	 * @param mSeconds
	 *            给定的毫秒数
	 */
	private void wait(int mSeconds) {
		try {
			Thread.sleep(mSeconds);
		} catch (InterruptedException ex) {
			MessageUtil.printExMessage(ex, new Object[] { mSeconds });
		}
	}
}
