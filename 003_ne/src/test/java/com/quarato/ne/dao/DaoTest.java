/*
 * Calls BaseDao's update, single-row, row-list and bean-mapping queries directly by extending it,
 * then tests ProcessAppDao and ProcessContainerDao on the process_app_info and
 * process_container_info tables. Each test first deletes the rows it will create, by job name or
 * application id, so the counts and row orders it asserts still hold on a rerun. Results come back
 * keyed by upper-case column names. A failing statement, or a pool with no free connection, yields
 * an empty map or list and 0 rather than an exception.
 */
package com.quarato.ne.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarato.ne.bean.ProcessAppInfo;
import com.quarato.ne.bean.ProcessContainerInfo;
import com.quarato.ne.db.relational.DBManager;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** BaseDao and the DAOs on the PostgreSQL database that system.properties names. */
public class DaoTest extends BaseDao {

	@SuppressWarnings("unchecked")
	@Test
	public void baseDaoPaths() {
		// Clears rows left by earlier runs; its count is not checked because it may be 0 or more.
		executeUpdate("delete from process_app_info where job_name like ?", Arrays.<Object>asList("dao-test%"));
		// executeUpdate returns the number of affected rows, so each single-row insert gives 1.
		assertEquals(1, executeUpdate("insert into process_app_info (application_id, job_id, job_name, job_state) values (?,?,?,?)",
				Arrays.<Object>asList("application_1_0001", "job_1_0001", "dao-test-a", "RUNNING")));
		assertEquals(1, executeUpdate("insert into process_app_info (application_id, job_id, job_name, job_state) values (?,?,?,?)",
				Arrays.<Object>asList("application_1_0002", "job_1_0002", "dao-test-b", "RUNNING")));

		Map<String, Object> row = executeSearch("select job_id, job_name from process_app_info where job_name = ?", Arrays.<Object>asList("dao-test-a"));
		assertEquals("job_1_0001", row.get("JOB_ID"));

		// Given a bean class, the row is mapped onto a ProcessAppInfo through its underscore-named
		// properties, and the Object result needs a cast.
		ProcessAppInfo bean = (ProcessAppInfo) executeSearch("select * from process_app_info where job_name = ?",
				Arrays.<Object>asList("dao-test-b"), ProcessAppInfo.class);
		assertEquals("application_1_0002", bean.getApplication_id());
		assertEquals("RUNNING", bean.getJob_state());

		String list = "select job_name, job_id from process_app_info where job_name like ? order by job_name";
		// The query is ordered by job_name, so index 1 is dao-test-b; after the cleanup the like
		// pattern matches only this test's two rows.
		List<Map<String, Object>> rows = executeListSearch(list, Arrays.<Object>asList("dao-test%"));
		assertEquals(2, rows.size());
		assertEquals("dao-test-b", rows.get(1).get("JOB_NAME"));
		// With a class argument the list comes back untyped, hence the unchecked cast that the
		// method's annotation allows.
		List<ProcessAppInfo> beans = (List<ProcessAppInfo>) executeListSearch(list, Arrays.<Object>asList("dao-test%"), ProcessAppInfo.class);
		assertEquals("job_1_0002", beans.get(1).getJob_id());

		// a timestamp goes in and comes back to the millisecond
		Timestamp t = Timestamp.valueOf("2014-08-01 05:06:07.123");
		assertEquals(1, executeUpdate("update process_app_info set start_time = ? where job_name = ?", Arrays.<Object>asList(t, "dao-test-a")));
		// Binding the Timestamp in the where clause checks that the stored value matches it
		// exactly, not only when it is read back.
		row = executeSearch("select start_time from process_app_info where start_time = ?", Arrays.<Object>asList(t));
		// The column comes back as a java.util.Date subtype, so comparing getTime checks
		// milliseconds, including the .123 part.
		assertEquals(t.getTime(), ((Date) row.get("START_TIME")).getTime());

		// a failing statement: empty result, 0
		assertTrue(executeSearch("select * from no_such_table", Arrays.<Object>asList()).isEmpty());
		assertTrue(executeListSearch("select * from no_such_table", Arrays.<Object>asList()).isEmpty());
		assertEquals(0, executeUpdate("update no_such_table set a = ?", Arrays.<Object>asList(1)));
	}

	@Test
	public void noFreeConnectionGivesEmptyResults() {
		List<Connection> held = new ArrayList<Connection>();
		DBManager manager = new DBManager();
		// Takes connections until getConnection returns null, leaving none free; the test relies
		// on this manager and BaseDao drawing from the same pool.
		for (Connection c = manager.getConnection(); c != null; c = manager.getConnection()) {
			held.add(c);
		}
		try {
			// Each BaseDao call now gets no connection and must answer with an empty result or 0
			// rather than throw.
			assertTrue(executeSearch("select 1", Arrays.<Object>asList()).isEmpty());
			assertTrue(executeListSearch("select 1", Arrays.<Object>asList()).isEmpty());
			assertEquals(0, executeUpdate("update process_app_info set job_state = job_state", Arrays.<Object>asList()));
		} finally {
			// Releasing in finally keeps a failed assertion from leaving the pool drained for
			// later tests.
			for (Connection c : held) {
				manager.releaseConnection(c);
			}
		}
	}

	@Test
	public void processDaos() {
		ProcessAppDao appDao = new ProcessAppDao();
		ProcessContainerDao containerDao = new ProcessContainerDao();
		// Removes this test's job row and container rows left by earlier runs.
		executeUpdate("delete from process_app_info where job_name = ?", Arrays.<Object>asList("dao-test-job"));
		executeUpdate("delete from process_container_info where application_id = ?", Arrays.<Object>asList("application_9_0009"));

		ProcessAppInfo app = new ProcessAppInfo();
		app.setApplication_id("application_9_0009");
		app.setJob_id("job_9_0009");
		app.setJob_name("dao-test-job");
		app.setJob_state("RUNNING");
		assertEquals(1, appDao.insert(app));
		ProcessAppInfo found = appDao.getAppInfo("dao-test-job");
		assertEquals("application_9_0009", found.getApplication_id());
		assertEquals("job_9_0009", found.getJob_id());
		// An unknown job name gives a bean whose fields are null, not a null reference.
		assertNull(appDao.getAppInfo("no-such-job").getApplication_id());

		for (String id : new String[] { "c1", "c2" }) {
			ProcessContainerInfo c = new ProcessContainerInfo();
			c.setApplication_id("application_9_0009");
			c.setContainer_id(id);
			c.setContainer_state("RUNNING");
			c.setContainer_type("MAP");
			assertEquals(1, containerDao.insert(c));
		}
		// Only container_id identifies the row to update; application_id is never set on this
		// bean.
		ProcessContainerInfo c1 = new ProcessContainerInfo();
		c1.setContainer_id("c1");
		c1.setContainer_state("SUCCESSED");
		c1.setCurrent_key("k");
		c1.setCurrent_value("v");
		assertEquals(1, containerDao.update(c1));

		app.setJob_state("SUCCEEDED");
		assertEquals(1, appDao.update(app));
		// only the container still RUNNING takes the job's state
		assertEquals(1, containerDao.updateAll(app));
		// Sorting by container_id puts c1 in row 0 and c2 in row 1.
		List<Map<String, Object>> rows = executeListSearch(
				"select container_id, container_state, current_key from process_container_info where application_id = ? order by container_id",
				Arrays.<Object>asList("application_9_0009"));
		// c1 keeps the state and current key that update gave it.
		assertEquals("SUCCESSED", rows.get(0).get("CONTAINER_STATE"));
		assertEquals("k", rows.get(0).get("CURRENT_KEY"));
		assertEquals("SUCCEEDED", rows.get(1).get("CONTAINER_STATE"));
		assertEquals("SUCCEEDED", executeSearch("select job_state from process_app_info where job_name = ?",
				Arrays.<Object>asList("dao-test-job")).get("JOB_STATE"));
	}
}
