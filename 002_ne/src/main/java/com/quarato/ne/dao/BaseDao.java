/*
 * Runs parameterized SQL through JDBC and turns result rows into maps keyed by upper-case column
 * name, or into objects filled through their one-argument setters. Each entry point first calls
 * getPreparedStatement, which creates a new DBManager, stores its connection in conn and binds the
 * parameters; the query or update then runs, and the finally block closes the result set and
 * statement and hands conn back to that DBManager. Because conn and dbManager are instance fields
 * rewritten on every call, calls on one instance must not overlap. SQL errors go to
 * MessageUtil.printExMessage, and the caller gets an empty map, a list or zero instead of an
 * exception.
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

public class BaseDao {
    private Connection conn = null;
    private DBManager dbManager = null;

    /**
     * Returns the first row only, because the loop breaks after one convert; further rows are
     * ignored, and an empty result leaves the new empty map.
     */
    protected Map<String, Object> executeSearch(String sql, List<Object> params) {
        Map<String, Object> retMap = new HashMap<String, Object>();
        ResultSet rs = null;

        PreparedStatement prepareStatement = this.getPreparedStatement(sql, params);

        try {
            if (prepareStatement == null) {
                return retMap;
            }
            rs = prepareStatement.executeQuery();

            while (rs.next()) {
                retMap = this.convert(rs);
                break;
            }
        } catch (SQLException ex) {
            Object[] args = { sql, params };
            MessageUtil.printExMessage(ex, args);
        } finally {
            this.release(rs, prepareStatement);
            // The statement and result set are closed before the connection goes back to the
            // DBManager that was created in getPreparedStatement.
            this.dbManager.releaseConnection(this.conn);
        }

        return retMap;
    }

    /**
     * Maps the first row onto a new instance of dataSetClass; with no row the map is empty, so the
     * object comes back with no setter called, or null if it could not be created.
     */
    protected Object executeSearch(String sql, List<Object> params, Class<?> dataSetClass) {
        Object returnObj = null;

        Map<String, Object> map = this.executeSearch(sql, params);
        returnObj = this.getObjByMap(dataSetClass, map);

        return returnObj;
    }

    /**
     * Collects every row as its own map in result order; after a SQL error, the rows read so far
     * are still returned by the final return.
     */
    protected List<Map<String, Object>> executeListSearch(String sql, List<Object> params) {
        List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
        ResultSet rs = null;

        PreparedStatement prepareStatement = this.getPreparedStatement(sql, params);

        try {
            if (prepareStatement == null) {
                return resList;
            }
            rs = prepareStatement.executeQuery();

            while (rs.next()) {
                Map<String, Object> retMap = this.convert(rs);
                resList.add(retMap);
            }

            return resList;
        } catch (SQLException ex) {
            Object[] args = { sql, params };
            MessageUtil.printExMessage(ex, args);
        } finally {
            this.release(rs, prepareStatement);
            this.dbManager.releaseConnection(this.conn);
        }

        return resList;
    }

    /**
     * A null from getObjByMap, when the class could not be instantiated, fails isInstance and is
     * dropped, so the list can be shorter than the row count.
     */
    protected List<?> executeListSearch(String sql, List<Object> params, Class<?> dataSetClass) {
        List<Map<String, Object>> list = this.executeListSearch(sql, params);
        List<Object> rtnList = new ArrayList<Object>();

        for (Map<String, Object> map : list) {
            Object returnObj = this.getObjByMap(dataSetClass, map);
            if (dataSetClass.isInstance(returnObj)) {
                rtnList.add(returnObj);
            }
        }

        return rtnList;
    }

    /**
     * Returns the affected row count, or 0 when no connection was obtained or the statement
     * failed; there is no result set, so only the statement is closed.
     */
    protected int executeUpdate(String sql, List<Object> params) {
        int res = 0;

        PreparedStatement prepareStatement = this.getPreparedStatement(sql, params);

        try {
            if (prepareStatement == null) {
                return res;
            }
            res = prepareStatement.executeUpdate();
        } catch (SQLException ex) {
            Object[] args = { sql, params };
            MessageUtil.printExMessage(ex, args);
        } finally {
            this.releaseStatement(prepareStatement);
            this.dbManager.releaseConnection(this.conn);
        }

        return res;
    }

    /**
     * Acts on the DBManager from the latest query or update; before any such call the field is
     * still null.
     */
    protected void closeConnectionPool() {
        dbManager.closeConnectionPool();
    }

    /**
     * Each call makes a new DBManager and keeps its connection in conn for the public methods to
     * release; null means no connection. Parameters bind in list order to placeholders 1..n, e.g.
     * ["a", 5] gives setString(1, "a") and setInt(2, 5).
     */
    private PreparedStatement getPreparedStatement(String sql, List<Object> params) {

        this.dbManager = new DBManager();
        this.conn = this.dbManager.getConnection();
        if (this.conn == null) {
            return null;
        }
        PreparedStatement pstm = null;

        try {
            pstm = this.conn.prepareStatement(sql);

            // params must not be null; an empty list binds nothing.
            for (int i = 0; i < params.size(); i++) {
                Object para = params.get(i);
                int index = i + 1;

                // A null value is bound as SQL NULL with type CHAR, whatever the column's real
                // type.
                if (para == null) {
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
                } else if (para instanceof Timestamp) {
                    pstm.setTimestamp(index, (Timestamp) para);
                } else if (para instanceof Time) {
                    pstm.setTime(index, (Time) para);
                } else if (para instanceof Blob) {
                    pstm.setBlob(index, (Blob) para);
                } else if (para instanceof Clob) {
                    pstm.setClob(index, (Clob) para);
                } else {
                    // Any other type, such as BigDecimal or a plain java.util.Date, goes to
                    // setObject, and the driver chooses the mapping.
                    pstm.setObject(index, para);
                }
            }

            return pstm;
        } catch (SQLException ex) {
            Object[] args = { sql, params };
            MessageUtil.printExMessage(ex, args);
            // If prepareStatement failed, pstm is null and the callers return early; if binding
            // failed, the closed statement is returned and the caller's execute call throws
            // SQLException into its own catch.
            this.releaseStatement(pstm);
        }

        return pstm;
    }

    /**
     * Uses the same connection setup as the binding variant, for SQL without placeholders.
     */
    private PreparedStatement getPreparedStatement(String sql) {

        this.dbManager = new DBManager();
        this.conn = this.dbManager.getConnection();
        if (this.conn == null) {
            return null;
        }
        PreparedStatement pstm = null;

        try {
            pstm = this.conn.prepareStatement(sql);
        } catch (SQLException ex) {
            Object[] args = { sql };
            MessageUtil.printExMessage(ex, args);
            this.releaseStatement(pstm);
        }

        return pstm;
    }

    /**
     * Closes the result set before its statement.
     */
    private void release(ResultSet rs, Statement pstm) {
        this.releaseResultSet(rs);
        this.releaseStatement(pstm);
    }

    /**
     * Upper-cased keys let getObjByMap match setter names, e.g. column user_id becomes USER_ID; if
     * two columns share a name, the later one wins.
     */
    private Map<String, Object> convert(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();

        Map<String, Object> retMap = new HashMap<String, Object>();

        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String columnName = rsmd.getColumnName(i);
            columnName = columnName.toUpperCase();

            Object obj = rs.getObject(i);
            Object objRet = format(obj);

            retMap.put(columnName, objRet);
        }

        return retMap;
    }

    /**
     * Normalizes JDBC values: strings are trimmed, BigDecimal becomes text, a Blob becomes a byte
     * array, and other types pass through; null stays null, as does a date whose reparse fails.
     */
    private Object format(Object obj) throws SQLException {
        Object resObj = null;
        if (obj != null) {
            try {
                DateFormat df = null;
                if (obj instanceof String) {
                    resObj = ((String) obj).trim();
                } else if (obj instanceof java.sql.Date) {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    // Formatting and parsing to the millisecond turns the SQL type into a plain
                    // java.util.Date with the same time.
                    resObj = df.parse(df.format((java.sql.Date) obj));
                } else if (obj instanceof Timestamp) {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    resObj = df.parse(df.format((Timestamp) obj));
                } else if (obj instanceof Time) {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    resObj = df.parse(df.format((Time) obj));
                } else if (obj instanceof BigDecimal) {
                    // Decimal columns leave here as text, which formatParams parses again for
                    // numeric setters; e.g. 12.50 becomes "12.50".
                    resObj = ((BigDecimal) obj).toString();
                } else if (obj instanceof Blob) {
                    // The whole Blob is read from position 1, the first byte in JDBC; the length
                    // is cast to int, so it must fit in an int.
                    Blob blob = (Blob) obj;

                    // blob转binary
                    resObj = blob.getBytes(1, (int) blob.length());
                } else {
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
     * Collects the public one-argument methods whose names start with set, creates the object,
     * then calls each setter whose name minus "set", upper-cased, is a map key. For example,
     * setUserId looks up USERID, so a column named USER_ID does not match it.
     */
    private Object getObjByMap(Class<?> dataSetClass, Map<String, Object> map) {
        Object returnObj = null;

        Method[] methods;
        try {
            methods = dataSetClass.getMethods();
            List<Object> resultList = new ArrayList<Object>();

            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].getName();
                if (name.startsWith("set")) {
                    Class[] type = methods[i].getParameterTypes();
                    if (type.length == 1) {
                        resultList.add(methods[i]);
                    }
                }
            }

            // The class needs an accessible no-argument constructor; otherwise the exception is
            // logged and null is returned.
            returnObj = dataSetClass.newInstance();

            for (int i = 0; i < resultList.size(); i++) {
                Method method = (Method) resultList.get(i);
                String name = method.getName();
                String columnName = name.substring(3).toUpperCase();

                if (map.containsKey(columnName)) {
                    Object[] paramValues = formatParams(method, map.get(columnName));
                    method.invoke(returnObj, paramValues);
                }
            }
            return returnObj;

        } catch (Exception ex) {
            Object[] args = { dataSetClass, map };
            MessageUtil.printExMessage(ex, args);
        }

        return returnObj;
    }

    @SuppressWarnings("rawtypes")
    private Object[] formatParams(Method method, Object obj) {
        Class[] typeClses = method.getParameterTypes();
        Class<?> typeCls = typeClses[0];
        Object[] objs = new Object[1];

        // Number setters get a conversion, done by parsing the value's string form (numeric
        // columns arrive as text). A null value for int throws here, and a decimal string such as
        // "3.5" fails to parse as an integer.
        if (typeCls.getName().equals("int")) {
            Integer value = new Integer(obj.toString());
            objs[0] = value;
        } else if (obj == null) {
            objs[0] = obj;
        } else if (typeCls.getName().equals("long") || typeCls == Long.class) {
            objs[0] = Long.valueOf(obj.toString());
        } else if (typeCls == Integer.class) {
            objs[0] = Integer.valueOf(obj.toString());
        } else if (typeCls.getName().equals("double") || typeCls == Double.class) {
            objs[0] = Double.valueOf(obj.toString());
        } else if (typeCls == BigDecimal.class) {
            objs[0] = new BigDecimal(obj.toString());
        } else {
            objs[0] = obj;
        }

        return objs;
    }

    /**
     * Close failures are logged rather than thrown, so cleanup in the finally blocks still goes on
     * to release the connection.
     */
    private void releaseResultSet(ResultSet rs) {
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
     * Accepts null, so it can be called for a statement that was never created.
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
