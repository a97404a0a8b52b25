/*
 * Runs parameterized SQL over a JDBC connection taken from DBManager and turns result rows into
 * maps keyed by upper-case column name, or into beans filled through their one-argument set
 * methods. Each query or update first calls getPreparedStatement, which builds a new DBManager,
 * stores it and its connection in the instance fields, and binds the parameters by their runtime
 * type. It returns null when no connection is obtained. The executing method then runs the
 * statement and converts rows through convert and format. Its finally block closes the result set
 * and statement and hands the connection back to the stored DBManager. SQL errors are reported
 * through MessageUtil and yield an empty map, an empty list or 0 instead of an exception.
 */
package com.quarato.ne.dao;

import com.quarato.ne.db.relational.DBManager;
import com.quarato.ne.util.MessageUtil;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conn and dbManager fields are set by getPreparedStatement and read again by the finally
 * block of the same call, which releases that connection.
 */
public class BaseDao {
	/** 数据库连接 */
	private Connection conn = null;

	/** 关系型数据库接口 */
	private DBManager dbManager = null;

	/**
	 * 执行SQL查询.
	 * 
	 * @param sql
	 *            String
	 * @param params
	 *            List
	 * @return Map
	 */
	protected Map<String, Object> executeSearch(String sql, List<Object> params) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		ResultSet rs = null;

		PreparedStatement prepareStatement = this.getPreparedStatement(sql,
				params);

		try {
			// Without a connection or statement the result is the empty map.
			if (prepareStatement == null) {
				return retMap;
			}
			rs = prepareStatement.executeQuery();
			// Only the first row is converted and any further rows are ignored; with no row the
			// map stays empty.
			if (rs.next()) {
				retMap = this.convert(rs);
			}
		} catch (SQLException ex) {
			Object[] args = { sql, params };
			MessageUtil.printExMessage(ex, args);
		} finally {
			// This block also runs after the early return above, so releaseConnection is called
			// even when no statement was prepared.
			release(rs, prepareStatement);
			// 释放conn
			dbManager.releaseConnection(conn);
		}
		return retMap;
	}
	
	/**
	 * 执行SQL查询.
	 * 
	 * @param sql
	 *            String
	 * @param params
	 *            List
	 * @return Object
	 */
	protected Object executeSearch(String sql, List<Object> params,
			Class<?> dataSetClass) {
		Object returnObj = null;
		Map<String, Object> map = this.executeSearch(sql, params);

		// With no row the map is empty, so getObjByMap returns a new instance on which no setter
		// was called, not null; null comes only when reflection fails before the instance exists.
		returnObj = this.getObjByMap(dataSetClass, map);

		return returnObj;
	}

	/**
	 * 执行SQL查询.
	 * 
	 * @param sql
	 *            String
	 * @param params
	 *            List
	 * @return List
	 */
	protected List<Map<String, Object>> executeListSearch(String sql,
			List<Object> params) {
		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();

		ResultSet rs = null;

		PreparedStatement prepareStatement = this.getPreparedStatement(sql,
				params);

		try {
			if (prepareStatement == null) {
				return resList;
			}
			rs = prepareStatement.executeQuery();
			// Each row becomes its own map, added in result-set order; the return inside try still
			// passes through the finally block.
			while (rs.next()) {
				Map<String, Object> retMap = this.convert(rs);
				resList.add(retMap);
			}
			return resList;
		} catch (SQLException ex) {
			Object[] args = { sql, params };
			MessageUtil.printExMessage(ex, args);
		} finally {
			release(rs, prepareStatement);
			// 释放conn
			dbManager.releaseConnection(conn);
		}
		return resList;
	}

	/**
	 * 执行SQL查询.
	 * 
	 * @param sql
	 *            String
	 * @param params
	 *            List
	 * @return List
	 */
	protected List<?> executeListSearch(String sql, List<Object> params,
			Class<?> dataSetClass) {
		List<Map<String, Object>> list = this.executeListSearch(sql, params);
		List<Object> rtnList = new ArrayList<Object>();

		for (Map<String, Object> map : list) {
			Object returnObj = this.getObjByMap(dataSetClass, map);
			// getObjByMap returns null when instantiation fails, and isInstance(null) is false, so
			// such rows are dropped rather than added as nulls.
			if (dataSetClass.isInstance(returnObj)) {
				rtnList.add(returnObj);
			}
		}
		return rtnList;
	}

	/**
	 * 执行SQLInsertUpdate文.
	 * 
	 * @param sql
	 *            String
	 * @param params
	 *            List
	 * @return int
	 */
	protected int executeUpdate(String sql, List<Object> params) {
		int res = 0;

		PreparedStatement prepareStatement = this.getPreparedStatement(sql,
				params);

		try {
			if (prepareStatement == null) {
				return res;
			}
			// The result is the driver's affected-row count; 0 is also returned when no connection
			// is available or the statement fails.
			res = prepareStatement.executeUpdate();
		} catch (SQLException ex) {
			Object[] args = { sql, params };
			MessageUtil.printExMessage(ex, args);
		} finally {
			// An update has no ResultSet, so only the statement is closed here.
			this.releaseStatement(prepareStatement);
			// 释放conn
			dbManager.releaseConnection(conn);
		}
		return res;
	}

	/**
	 * 关闭连接池.
	 * 
	 */
	protected void closeConnectionPool() {
		dbManager.closeConnectionPool();
	}

	/**
	 * Each call replaces dbManager and conn with a fresh manager and connection, which the
	 * caller's finally block releases; the returned statement belongs to the caller, who must
	 * close it.
	 */
	private PreparedStatement getPreparedStatement(String sql,
			List<Object> params) {
		// 构建DBManager对象
		dbManager = new DBManager();

		// 获取connection对象
		conn = dbManager.getConnection();
		if (conn == null) {
			return null;
		}

		PreparedStatement pstm = null;
		try {
			pstm = conn.prepareStatement(sql);

			// Parameters bind to placeholders 1 to n in list order, so params must be non-null and
			// hold exactly one value per question mark.
			for (int i = 0; i < params.size(); i++) {
				Object para = params.get(i);

				// 参数标号
				int index = i + 1;

				if (para == null) {
					// A null is bound with SQL type CHAR whatever the column's declared type.
					pstm.setNull(index, java.sql.Types.CHAR);
				} else if (para instanceof String) {
					pstm.setString(index, (String) para);
				} else if (para instanceof Integer) {
					pstm.setInt(index, (Integer) para);
				} else if (para instanceof Long) {
					pstm.setLong(index, (Long) para);
				} else if (para instanceof Short) {
					pstm.setShort(index, (Short) para);
				} else if (para instanceof Float) {
					pstm.setFloat(index, (Float) para);
				} else if (para instanceof Double) {
					pstm.setDouble(index, (Double) para);
				} else if (para instanceof Boolean) {
					pstm.setBoolean(index, (Boolean) para);
				} else if (para instanceof java.sql.Date) {
					pstm.setDate(index, (java.sql.Date) para);
				} else if (para instanceof java.sql.Timestamp) {
					pstm.setTimestamp(index, (java.sql.Timestamp) para);
				} else if (para instanceof java.sql.Time) {
					pstm.setTime(index, (java.sql.Time) para);
				} else if (para instanceof java.util.Date) {
					// Checked after its subclasses Timestamp and Time, which keep their time.
					pstm.setDate(index,
							new java.sql.Date(((java.util.Date) para).getTime()));
				} else if (para instanceof java.sql.Blob) {
					pstm.setBlob(index, (java.sql.Blob) para);
				} else if (para instanceof java.sql.Clob) {
					pstm.setClob(index, (java.sql.Clob) para);
				} else if (para instanceof byte[]) {
					pstm.setBytes(index, (byte[]) para);
				} else {
					// Any other type, for example BigDecimal, is left to the driver's setObject
					// mapping.
					pstm.setObject(index, para);
				}

			}
		} catch (SQLException ex) {
			Object[] args = { sql, params };
			MessageUtil.printExMessage(ex, args);
			// If binding fails after prepareStatement succeeded, the closed statement is still
			// returned, so the caller's execute raises an SQLException that it reports; if
			// prepareStatement itself failed, null is returned.
			this.releaseStatement(pstm);
		}

		return pstm;
	}

	/**
	 * 获取PreparedStatement对象
	 * 
	 * @param sql
	 * @return
	 */
	private PreparedStatement getPreparedStatement(String sql) {
		// 构建DBManager对象
		dbManager = new DBManager();

		// 获取connection对象
		conn = dbManager.getConnection();
		if (conn == null) {
			return null;
		}

		PreparedStatement pstm = null;
		try {
			// This form binds nothing, so every placeholder is left for the caller to set.
			pstm = conn.prepareStatement(sql);
		} catch (SQLException ex) {
			Object[] args = { sql };
			MessageUtil.printExMessage(ex, args);
			this.releaseStatement(pstm);
		}
		return pstm;
	}

	/**
	 * 内存释放
	 * 
	 * @param rs
	 *            ResultSet
	 * @param pstm
	 *            PreparedStatement
	 */
	private void release(ResultSet rs, Statement pstm) {
		// 内存释放
		this.releaseResultSet(rs);
		// The result set is closed before the statement that produced it.
		this.releaseStatement(pstm);
	}

	/**
	 * 将ResultSet对象转码成Map
	 * 
	 * @param rs
	 *            ResultSet
	 * @return Map
	 */
	private Map<String, Object> convert(ResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		// Keys are upper-cased so that getObjByMap, which upper-cases setter suffixes, matches
		// columns whatever case the database reports; two columns with the same name collapse to
		// the later one.
		Map<String, Object> retMap = new HashMap<String, Object>();

		// 取得记录的列数
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			// 取得第i列的名字
			String columnName = rsmd.getColumnName(i);
			// 将列名转换成大写字母
			columnName = columnName.toUpperCase();

			// 根据列序号取得值
			Object obj = rs.getObject(i);
			// 适应化转换
			Object objRet = this.format(obj);
			// 添加到Map中
			retMap.put(columnName, objRet);
		}

		return retMap;
	}

	/**
	 * 适应化转换
	 * 
	 * @param obj
	 *            Object
	 * @return Object
	 */
	private Object format(Object obj) throws SQLException {
		Object resObj = null;

		if (obj != null) {
			try {
				DateFormat df = null;
				if (obj instanceof String) {
					// Strings are trimmed, so a CHAR(10) value 'ab' padded to 'ab        ' comes
					// back as 'ab'.
					resObj = ((String) obj).trim();
				} else if (obj instanceof java.sql.Date) {
					// Formatting and re-parsing to the millisecond yields a java.util.Date with the
					// same time. On ParseException the value becomes null.
					df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					resObj = df.parse(df.format((java.sql.Date) obj));
				} else if (obj instanceof java.sql.Timestamp) {
					df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					resObj = df.parse(df.format((java.sql.Timestamp) obj));
				} else if (obj instanceof java.sql.Time) {
					df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					resObj = df.parse(df.format((java.sql.Time) obj));
				} else if (obj instanceof BigDecimal) {
					// BigDecimal is passed on as its string form, so 12.50 becomes "12.50";
					// formatParams parses that string again for int or double setters.
					resObj = ((BigDecimal) obj).toString();
				}else if (obj instanceof java.sql.Blob) {
					java.sql.Blob blob = (java.sql.Blob) obj;
					// The whole blob is read into a byte array, starting at position 1 because
					// JDBC counts blob bytes from 1.
					resObj = blob.getBytes(1, (int)blob.length());
				} else {
					// Other types, such as Integer or Long, pass through unchanged.
					resObj = obj;
				}
			} catch (ParseException ex) {
				Object[] args = { obj };
				MessageUtil.printExMessage(ex, args);
			}
		}

		return resObj;
	}

	/**
	 * 将Map转换成Bean
	 * 
	 * @param dataSetClass
	 *            Class
	 * @param map
	 *            Map
	 * @return Object
	 */
	private Object getObjByMap(Class<?> dataSetClass, Map<String, Object> map) {
		Object returnObj = null;
		String columnName = "";
		try {
			// 取得该类的所有的Methods对象
			Method[] methods = dataSetClass.getMethods();

			List<Object> resultList = new ArrayList<Object>();
			for (int i = 0; i < methods.length; i++) {
				// Setter方法的信息获取
				String name = methods[i].getName();
				// A setter is any method whose name starts with "set" and that takes exactly one
				// parameter; the upper-cased suffix is the column key, so setJob_id looks for
				// JOB_ID.
				if (name.startsWith("set")) {
					Class[] type = methods[i].getParameterTypes();
					// 判断是否是Setter方法
					if (type.length == 1) {
						resultList.add(methods[i]);
					}
				}
			}
			// 构建对象
			returnObj = dataSetClass.newInstance();
			for (int i = 0; i < resultList.size(); i++) {
				Method method = (Method) resultList.get(i);
				String name = method.getName();
				columnName = name.substring(3).toUpperCase();

				// 调用Setter方法为属性赋值
				if (map.containsKey(columnName)) {
					// Setters with no matching column are skipped, so those properties keep the
					// values the constructor gave them.
					Object[] paramValues = this.formatParams(method, map
							.get(columnName));

					method.invoke(returnObj, paramValues);
				}
			}
		} catch (Exception ex) {
			// Any reflection or conversion failure stops the filling; the object built so far is
			// returned, or null if it was never created, and columnName names the column being set
			// when it failed.
			Object[] args = { dataSetClass, columnName };
			MessageUtil.printExMessage(ex, args);
		}
		return returnObj;
	}

	/**
	 * 按Setter方法的参数类型转换值
	 * 
	 * @param method
	 *            Method
	 * @param obj
	 *            Object
	 * @return Object[]
	 */
	private Object[] formatParams(Method method, Object obj) {
		// 取得属性的类型
		Class[] typeClses = method.getParameterTypes();
		// Only the first parameter type is read, which fits the one-parameter filter in
		// getObjByMap.
		Class typeCls = typeClses[0];

		Object[] objs = new Object[1];
		// Primitive int and double setters get a boxed value parsed from the value's string form,
		// and 0 for a null column because null cannot be unboxed; for example, an Integer 42
		// becomes the string "42" and then Integer 42.
		if (typeCls.getName().equals("int")) {
			// int型
			Integer value = null;
			if (obj != null) {
				value = new Integer(obj.toString());
			} else {
				value = new Integer(0);
			}
			objs[0] = value;
		} else if (typeCls.getName().equals("double")) {
			// double型
			Double value = null;
			if (obj != null) {
				value = new Double(obj.toString());
			} else {
				value = new Double(0);
			}
			objs[0] = value;
		} else {
			// 其他类型原样传入
			objs[0] = obj;
		}

		return objs;
	}

	/**
	 * 释放ResultSet
	 * 
	 * @param rs
	 *            ResultSet
	 */
	private void releaseResultSet(ResultSet rs) {
		// Close failures are reported rather than thrown, so a release inside a finally block
		// cannot replace the result the caller is about to return.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException ex) {
			Object[] args = { rs };
			MessageUtil.printExMessage(ex, args);
		}
	}

	/**
	 * 释放Statement
	 * 
	 * @param pstm
	 *            Statement
	 */
	private void releaseStatement(Statement pstm) {
		try {
			if (pstm != null) {
				pstm.close();
				pstm = null;
			}
		} catch (SQLException ex) {
			Object[] args = { pstm };
			MessageUtil.printExMessage(ex, args);
		}
	}
}
