/*
 * Runs word-count style jobs on a one-node mini YARN cluster and checks the rows that tracking
 * writes to process_app_info and process_container_info. startCluster fixes the ResourceManager's
 * addresses, sizes containers to fit on the node, links the NodeManager's log dirs and copies the
 * running cluster's settings into conf, from which every test builds its jobs. Each test writes
 * its input under target/jobs and runs a job through JobUtil.submitJob or directly. It then reads
 * the job's output file and queries the tables over JDBC, with checkRows and containers asserting
 * what every tracked job must have. main runs the same setup by hand.
 */
package com.quarato.ne.hadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarato.ne.hadoop.inputformat.CustomProcessInputFormat;
import com.quarato.ne.hadoop.io.BytesWritable;
import com.quarato.ne.hadoop.mapreduce.lib.input.CustomFileRecordReader;
import com.quarato.ne.util.FileUtil;
import com.quarato.ne.util.JobUtil;
import com.quarato.ne.util.PropertyUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextInputFormat;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.v2.MiniMRYarnCluster;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.MiniYARNCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JobUtil with both APIs' tracking mappers and reducers, CustomProcessInputFormat and
 * CustomFileRecordReader on a mini YARN cluster whose ResourceManager web address is hadoopCluster.
 * The NodeManager's log dirs are links to logPath, so containers' stderr files are where logPath points.
 */
public class JobTrackingTest {

	/**
	 * Started once for all tests in startCluster and stopped in stopCluster.
	 */
	private static MiniMRYarnCluster cluster;
	/**
	 * A copy of the running cluster's configuration, holding the addresses that jobs are submitted
	 * to.
	 */
	private static Configuration conf;
	/**
	 * The directory the NodeManager's log-dir links point at; containers() expects each row's
	 * log_path to start with it.
	 */
	private static String logPath;
	/**
	 * The absolute target/jobs directory that holds every test's input and output; it is emptied
	 * once per run.
	 */
	private static File work;

	@BeforeClass
	public static void startCluster() throws Exception {
		URI web = URI.create(PropertyUtil.getInstance("project").getValue("project", "hadoopCluster"));
		YarnConfiguration c = new YarnConfiguration();
		// Fixed ports make the mini cluster keep the addresses set here instead of choosing free
		// ones, so the web app really listens where hadoopCluster points.
		c.setBoolean(YarnConfiguration.YARN_MINICLUSTER_FIXED_PORTS, true);
		c.set(YarnConfiguration.RM_WEBAPP_ADDRESS, web.getHost() + ":" + web.getPort());
		c.set(YarnConfiguration.RM_ADDRESS, "127.0.0.1:18032");
		c.set(YarnConfiguration.RM_SCHEDULER_ADDRESS, "127.0.0.1:18030");
		c.set(YarnConfiguration.RM_RESOURCE_TRACKER_ADDRESS, "127.0.0.1:18031");
		c.set(YarnConfiguration.RM_ADMIN_ADDRESS, "127.0.0.1:18033");
		// A 3072 MB node takes six 512 MB containers at once, for example the MapReduce
		// application master and up to five tasks. 512 is a multiple of the 256 MB minimum, so no
		// request is rounded up.
		c.setInt("yarn.scheduler.minimum-allocation-mb", 256);
		c.setInt("yarn.minicluster.yarn.nodemanager.resource.memory-mb", 3072);
		c.setInt("yarn.app.mapreduce.am.resource.mb", 512);
		c.setInt("mapreduce.map.memory.mb", 512);
		c.setInt("mapreduce.reduce.memory.mb", 512);
		// Each 320 MB JVM heap stays under its 512 MB container, leaving room for memory outside
		// the heap.
		c.set("yarn.app.mapreduce.am.command-opts", "-Xmx320m");
		c.set("mapreduce.map.java.opts", "-Xmx320m");
		c.set("mapreduce.reduce.java.opts", "-Xmx320m");
		c.setLong("yarn.nodemanager.sleep-delay-before-sigkill.ms", 100);
		c.setLong("yarn.nodemanager.process-kill-wait.ms", 200);

		cluster = new MiniMRYarnCluster("tracking", 1);
		logPath = PropertyUtil.getInstance("system").getValue("system", "logPath");
		Path logs = new File(logPath).toPath();
		Files.createDirectories(logs);
		// testWorkDir is private to MiniYARNCluster and is read by reflection. The links are made
		// after construction, once the work dir is known, and before init and start put the
		// NodeManager's log dirs to use.
		Field workDir = MiniYARNCluster.class.getDeclaredField("testWorkDir");
		workDir.setAccessible(true);
		File clusterDir = (File) workDir.get(cluster);
		clusterDir.mkdirs();
		// Creates one link for each index from 0 to 3, named like tracking-logDir-nm-0_0, each
		// pointing at logPath.
		for (int i = 0; i < 4; i++) {
			Files.createSymbolicLink(new File(clusterDir, cluster.getName() + "-logDir-nm-0_" + i).toPath(), logs);
		}
		cluster.init(c);
		cluster.start();
		// Copied after start, so it holds the cluster's live settings.
		conf = new Configuration(cluster.getConfig());
		work = new File("target/jobs").getAbsoluteFile();
		// Outputs from earlier runs must go, because a job fails when its output directory already
		// exists.
		FileUtil.deletePath(work.getPath());
		work.mkdirs();
	}

	@AfterClass
	public static void stopCluster() {
		cluster.stop();
	}

	/**
	 * Opens a new connection on each call from the system properties dbUrl, dbUserName and dbPass
	 * and binds the one string parameter. It returns every row as strings in column order; JDBC
	 * columns count from 1, hence i + 1.
	 */
	private static List<String[]> query(String sql, String param) throws Exception {
		PropertyUtil system = PropertyUtil.getInstance("system");
		try (Connection conn = DriverManager.getConnection(system.getValue("system", "dbUrl"), system.getValue("system", "dbUserName"),
				system.getValue("system", "dbPass"))) {
			java.sql.PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			List<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
			return rows;
		}
	}

	/** The app row of the job: application id, job id, state; and its container rows. */
	private static List<String[]> checkRows(String jobName, String jobId) throws Exception {
		List<String[]> apps = query("select application_id, job_id, job_state from process_app_info where job_name = ?", jobName);
		// Exactly one app row may exist for the job name. Its application id is the job id with
		// job_ replaced, so job_1_0003 gives application_1_0003, and its state must be SUCCEEDED.
		assertEquals(1, apps.size());
		String appId = apps.get(0)[0];
		assertEquals(jobId.replace("job_", "application_"), appId);
		assertEquals(jobId, apps.get(0)[1]);
		assertEquals("SUCCEEDED", apps.get(0)[2]);
		return containers(appId);
	}

	/** The container rows of an application, each with its container id, node and stderr file. */
	private static List<String[]> containers(String appId) throws Exception {
		// Rows are sorted by container_type, then current_value, so MAP rows come before REDUCE
		// and tests can index them. Columns are 0 id, 1 type, 2 node ip, 3 node name, 4 log path,
		// 5 key, 6 value and 7 state.
		List<String[]> containers = query("select container_id, container_type, node_ip, node_name, log_path, current_key, current_value,"
				+ " container_state from process_container_info where application_id = ? order by container_type, current_value", appId);
		for (String[] row : containers) {
			assertTrue(row[0], row[0].startsWith("container_"));
			assertTrue(row[2] + row[3], row[2].length() > 0 && row[3].length() > 0);
			// The expected log path is logPath, the application id and the container id joined as
			// text, so logPath must end with a separator; for example, /logs/ gives
			// /logs/application_1_0003/container_... .
			assertEquals(logPath + appId + "/" + row[0], row[4]);
			// The stderr file is found there only because the NodeManager's log dirs link to
			// logPath.
			assertTrue(row[4], new File(row[4], "stderr").isFile());
		}
		return containers;
	}

	private static String output(File dir) throws IOException {
		// part-r-00000 is the single reducer's file under the new API; the old-API test reads
		// part-00000 instead.
		return new String(Files.readAllBytes(new File(dir, "part-r-00000").toPath()));
	}

	/** New API: words from CustomProcessInputFormat records; a record "oops" writes to stderr. */
	public static class WordMapper extends com.quarato.ne.hadoop.mapreduce.CustomMapper<LongWritable, Text, Text, IntWritable> {
		@Override
		protected void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {
			// newApiJobIsTracked expects this map's row to be FAILED, even though its word is
			// still counted and the job succeeds.
			if (value.toString().equals("oops")) {
				System.err.println("bad record");
			}
			// Splits on single spaces and emits each word with a count of 1.
			for (String word : value.toString().split(" ")) {
				context.write(new Text(word), new IntWritable(1));
			}
		}
	}

	public static class SumReducer extends com.quarato.ne.hadoop.mapreduce.CustomReducer<Text, IntWritable, Text, IntWritable> {
		@Override
		protected void reduce(Text key, Iterable<IntWritable> values, Context context) throws IOException, InterruptedException {
			int sum = 0;
			for (IntWritable v : values) {
				sum += v.get();
			}
			context.write(key, new IntWritable(sum));
		}
	}

	/**
	 * Each record is written as a serialized Text, a variable-length size followed by its UTF-8
	 * bytes, one after another with no separator; newApiJobIsTracked reads these files through
	 * CustomProcessInputFormat.
	 */
	private static void writeRecords(File file, String... records) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			for (String record : records) {
				new Text(record).write(out);
			}
		}
	}

	/** Submits a tracked word count through JobUtil. */
	@SuppressWarnings("rawtypes")
	private static Job wordCount(Configuration c, String name, Class<? extends org.apache.hadoop.mapreduce.InputFormat> format, File in, File out)
			throws Exception {
		// The tests read the output as soon as this returns, so they rely on submitJob waiting for
		// the job to end.
		Job job = wordCountJob(c, name, format, in, out);
		JobUtil.submitJob(job);
		return job;
	}

	/**
	 * Builds the job without submitting it, so
	 * jobSubmittedWithoutJobUtilIsTrackedUnderItsApplicationId can run it without JobUtil.
	 */
	@SuppressWarnings("rawtypes")
	private static Job wordCountJob(Configuration c, String name, Class<? extends org.apache.hadoop.mapreduce.InputFormat> format, File in, File out)
			throws Exception {
		Job job = Job.getInstance(c, name);
		job.setInputFormatClass(format);
		job.setMapperClass(WordMapper.class);
		job.setReducerClass(SumReducer.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(IntWritable.class);
		// Absolute file URIs point both paths at the local file system, whatever the default file
		// system is.
		FileInputFormat.addInputPath(job, new org.apache.hadoop.fs.Path(in.getAbsoluteFile().toURI()));
		org.apache.hadoop.mapreduce.lib.output.FileOutputFormat.setOutputPath(job, new org.apache.hadoop.fs.Path(out.getAbsoluteFile().toURI()));
		return job;
	}

	/**
	 * By hand: "cluster" starts the cluster as the tests do and writes its settings to
	 * target/jobs/cluster.xml; "job IN OUT" then runs a tracked word count of the text files in IN.
	 */
	public static void main(String[] args) throws Exception {
		// Job mode loads the cluster.xml that cluster mode writes, so cluster mode must already be
		// running in another process.
		File settings = new File("target/jobs/cluster.xml");
		if ("cluster".equals(args[0])) {
			startCluster();
			try (FileOutputStream out = new FileOutputStream(settings)) {
				conf.writeXml(out);
			}
			System.out.println("YARN is running; settings in " + settings.getAbsolutePath());
			// Joining its own thread never returns, so the cluster stays up until the process is
			// killed and cluster mode never reaches the job code below.
			Thread.currentThread().join();
		}
		// In job mode, args[1] is the input directory and args[2] the output directory, and the
		// job name carries a timestamp.
		Configuration c = new Configuration();
		c.addResource(new org.apache.hadoop.fs.Path(settings.getAbsoluteFile().toURI()));
		Job job = wordCount(c, "wordcount-" + System.currentTimeMillis(), org.apache.hadoop.mapreduce.lib.input.TextInputFormat.class,
				new File(args[1]), new File(args[2]));
		System.out.println(job.getJobName() + " " + job.getJobID() + " " + job.getJobState());
	}

	@Test
	public void newApiJobIsTracked() throws Exception {
		File in = new File(work, "records");
		in.mkdirs();
		writeRecords(new File(in, "1.rec"), "a b", "b c");
		writeRecords(new File(in, "2.rec"), "oops");
		File out = new File(work, "records-out");

		String name = "tracked-new-" + System.currentTimeMillis();
		Job job = wordCount(conf, name, CustomProcessInputFormat.class, in, out);

		// The keys come out sorted: "a b" and "b c" give a 1, b 2 and c 1, and "oops" gives oops
		// 1.
		assertEquals("a\t1\nb\t2\nc\t1\noops\t1\n", output(out));
		List<String[]> containers = checkRows(name, job.getJobID().toString());
		// The asserts below show two map rows and one reduce row: the first map read 1.rec's two
		// records and the second read 2.rec's one.
		assertEquals(3, containers.size());
		// MAP rows by current_value: the file of "a b","b c" (SUCCESSED), then "oops" (FAILED)
		assertEquals("MAP", containers.get(0)[1]);
		// The key column holds one key class name per record read, comma-joined, and the value
		// column holds the records themselves.
		assertEquals("LongWritable,LongWritable", containers.get(0)[5]);
		assertEquals("a b,b c", containers.get(0)[6]);
		assertEquals("SUCCESSED", containers.get(0)[7]);
		assertEquals("oops", containers.get(1)[6]);
		assertEquals("FAILED", containers.get(1)[7]);
		assertEquals("REDUCE", containers.get(2)[1]);
		// The reduce row lists each key once but every value: a 1, b 1 and 1, c 1 and oops 1 make
		// the five 1s.
		assertEquals("a,b,c,oops", containers.get(2)[5]);
		assertEquals("1,1,1,1,1", containers.get(2)[6]);
		assertEquals("SUCCESSED", containers.get(2)[7]);
	}

	@Test
	public void jobSubmittedWithoutJobUtilIsTrackedUnderItsApplicationId() throws Exception {
		File in = new File(work, "untracked");
		in.mkdirs();
		Files.write(new File(in, "u.txt").toPath(), "a b\n".getBytes());
		File out = new File(work, "untracked-out");

		// Runs with waitForCompletion instead of JobUtil, so there is no app row to check, only
		// container rows found by the derived application id.
		Job job = wordCountJob(conf, "untracked-" + System.currentTimeMillis(), org.apache.hadoop.mapreduce.lib.input.TextInputFormat.class, in, out);
		assertTrue(job.waitForCompletion(false));

		List<String[]> containers = containers(job.getJobID().toString().replace("job_", "application_"));
		// One map over u.txt and one reduce, whose row lists the keys a,b.
		assertEquals(2, containers.size());
		assertEquals("MAP", containers.get(0)[1]);
		assertEquals("REDUCE", containers.get(1)[1]);
		assertEquals("a,b", containers.get(1)[5]);
	}

	/** The input format a user writes around CustomFileRecordReader: each file whole. */
	public static class WholeFileInputFormat extends FileInputFormat<Text, BytesWritable> {
		/**
		 * Returning false keeps each file as one split, so CustomFileRecordReader gets the whole
		 * file.
		 */
		@Override
		protected boolean isSplitable(JobContext context, org.apache.hadoop.fs.Path file) {
			return false;
		}

		@Override
		public RecordReader<Text, BytesWritable> createRecordReader(InputSplit split, TaskAttemptContext context) {
			return new CustomFileRecordReader();
		}
	}

	public static class FileMapper extends com.quarato.ne.hadoop.mapreduce.CustomMapper<Text, BytesWritable, Text, BytesWritable> {
		@Override
		protected void map(Text key, BytesWritable value, Context context) throws IOException, InterruptedException {
			context.write(key, value);
		}
	}

	public static class FileReducer extends com.quarato.ne.hadoop.mapreduce.CustomReducer<Text, BytesWritable, Text, Text> {
		@Override
		protected void reduce(Text key, Iterable<BytesWritable> values, Context context) throws IOException, InterruptedException {
			for (BytesWritable v : values) {
				// getPath gives the source path carried in the value, and copyBytes yields only
				// the valid bytes, so the text is exactly "content".
				context.write(key, new Text(v.getPath() + " " + new String(v.copyBytes())));
			}
		}
	}

	@Test
	public void wholeFilesKeepTheirPathThroughTheShuffle() throws Exception {
		File in = new File(work, "files");
		in.mkdirs();
		Files.write(new File(in, "f.txt").toPath(), "content".getBytes());
		File out = new File(work, "files-out");

		String name = "tracked-files-" + System.currentTimeMillis();
		Job job = Job.getInstance(conf, name);
		job.setInputFormatClass(WholeFileInputFormat.class);
		job.setMapperClass(FileMapper.class);
		job.setReducerClass(FileReducer.class);
		// The map emits BytesWritable, unlike the final Text, Text output, so the map output
		// classes must be set separately.
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(BytesWritable.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		FileInputFormat.addInputPath(job, new org.apache.hadoop.fs.Path(in.toURI()));
		org.apache.hadoop.mapreduce.lib.output.FileOutputFormat.setOutputPath(job, new org.apache.hadoop.fs.Path(out.toURI()));
		JobUtil.submitJob(job);

		// The expected path is the Hadoop form of the file URI, such as file:/.../files/f.txt.
		String path = new org.apache.hadoop.fs.Path(new File(in, "f.txt").toURI()).toString();
		// The key f.txt is followed by the path and content that reached the reducer, showing the
		// path survived the shuffle inside BytesWritable.
		assertEquals("f.txt\t" + path + " content\n", output(out));
		List<String[]> containers = checkRows(name, job.getJobID().toString());
		assertEquals(2, containers.size());
		// The map row's key is the file name and its value the full path, and the reduce row
		// carries the same path.
		assertEquals("f.txt", containers.get(0)[5]);
		assertEquals(path, containers.get(0)[6]);
		assertEquals("REDUCE", containers.get(1)[1]);
		assertEquals(path, containers.get(1)[6]);
	}

	/** Old API: lines "name,count". */
	public static class OldCountMapper extends com.quarato.ne.hadoop.mapred.CustomMapper<LongWritable, Text, Text, IntWritable> {
		@Override
		public void customMap(LongWritable key, Text value, OutputCollector<Text, IntWritable> output, Reporter reporter) throws IOException {
			// Each line must be name,count with an integer count; otherwise the split or the parse
			// throws and the task fails.
			String[] nameAndCount = value.toString().split(",");
			output.collect(new Text(nameAndCount[0]), new IntWritable(Integer.parseInt(nameAndCount[1])));
		}
	}

	public static class OldSumReducer extends com.quarato.ne.hadoop.mapred.CustomReducer<Text, IntWritable, Text, IntWritable> {
		@Override
		public void customReduce(Text key, Iterator<IntWritable> values, OutputCollector<Text, IntWritable> output, Reporter reporter)
				throws IOException {
			int sum = 0;
			while (values.hasNext()) {
				sum += values.next().get();
			}
			output.collect(key, new IntWritable(sum));
		}
	}

	@Test
	public void oldApiJobIsTracked() throws Exception {
		File in = new File(work, "text");
		in.mkdirs();
		Files.write(new File(in, "t.txt").toPath(), "x,1\ny,2\ny,5\n".getBytes());
		File out = new File(work, "text-out");

		String name = "tracked-old-" + System.currentTimeMillis();
		// Built from conf, so the old-API job runs on the same cluster.
		JobConf jobConf = new JobConf(conf);
		jobConf.setJobName(name);
		jobConf.setInputFormat(TextInputFormat.class);
		jobConf.setMapperClass(OldCountMapper.class);
		jobConf.setReducerClass(OldSumReducer.class);
		jobConf.setOutputKeyClass(Text.class);
		jobConf.setOutputValueClass(IntWritable.class);
		org.apache.hadoop.mapred.FileInputFormat.addInputPath(jobConf, new org.apache.hadoop.fs.Path(in.toURI()));
		FileOutputFormat.setOutputPath(jobConf, new org.apache.hadoop.fs.Path(out.toURI()));
		JobUtil.submitJob(jobConf);

		// customReduce sees each value, not the last one repeated
		assertEquals("x\t1\ny\t7\n", new String(Files.readAllBytes(new File(out, "part-00000").toPath())));
		// The job id is read back from the app row, because this test holds no Job object to ask.
		String jobId = query("select job_id from process_app_info where job_name = ?", name).get(0)[0];
		List<String[]> containers = checkRows(name, jobId);
		// a row for each record a map task and each key the reduce task handled; close() updates
		// a container's rows to its last key and value. The two map tasks read "x,1","y,2" and "y,5".
		assertEquals(5, containers.size());
		// Two rows from the first map task, one from the second and two from the reduce's keys x
		// and y make five. Sorted by value, the first task's two y,2 rows come before y,5, so
		// index 2 is the second task.
		assertEquals("MAP", containers.get(0)[1]);
		assertEquals("LongWritable", containers.get(0)[5]);
		assertEquals("y,2", containers.get(0)[6]);
		assertEquals("y,5", containers.get(2)[6]);
		// Indexes 3 and 4 are the reduce's two rows from one container, updated to its last key y
		// and its values 2 and 5.
		assertEquals("REDUCE", containers.get(4)[1]);
		assertEquals(containers.get(3)[0], containers.get(4)[0]);
		assertEquals("y", containers.get(4)[5]);
		assertEquals("2,5", containers.get(4)[6]);
		for (String[] row : containers) {
			assertEquals("SUCCESSED", row[7]);
		}
	}
}
