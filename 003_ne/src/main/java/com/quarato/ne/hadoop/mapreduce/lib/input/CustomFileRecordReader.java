/*
 * Turns a file split into a single record keyed by the file's name. initialize opens the file,
 * seeks to the split start and sizes a buffer to the split length. The first nextKeyValue reads
 * that whole range into the buffer and hands it out as the value; pos then equals end, so later
 * calls return false. The key, value and buffer objects are reused across calls, and close
 * releases the stream opened in initialize.
 */
package com.quarato.ne.hadoop.mapreduce.lib.input;

import com.quarato.ne.hadoop.io.BytesWritable;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

/**
 * Read one HDFS file as one record file.
 *
 */
public class CustomFileRecordReader extends RecordReader<Text, BytesWritable> {
	private long start, pos, end;
	private byte[] buffer;
	private String keyName;
	private Text key = new Text();
	private BytesWritable value = null;
	private FSDataInputStream fileIn;
	protected Configuration conf;
	private String dataPath;

	@Override
	public void initialize(InputSplit split, TaskAttemptContext context)
			throws IOException, InterruptedException {
		FileSplit fileSplit = (FileSplit) split;
		this.start = fileSplit.getStart();
		this.end = fileSplit.getLength() + start;
		Path path = fileSplit.getPath();
		this.keyName = path.getName();
		this.dataPath = path.toString();
		this.conf = context.getConfiguration();
		FileSystem fs = path.getFileSystem(conf);
		this.fileIn = fs.open(path);
		this.fileIn.seek(start);
		// The whole split is held in memory at once, with its length narrowed to int.
		buffer = new byte[(int) (end - start)];
		this.pos = start;
	}

	@Override
	public void close() throws IOException {
		if (this.fileIn != null) {
			this.fileIn.close();
		}
	}

	@Override
	public Text getCurrentKey() {
		return key;
	}

	@Override
	public BytesWritable getCurrentValue() {
		return value;
	}

	public float getProgress() throws IOException {
		if (start == end) {
			return 0.0f;
		} else {
			// Progress is 0 until the single read and 1 after it; for example, a split of start 0
			// and end 100 gives 0/100, then 100/100.
			return Math.min(1.0f, (float) (pos - start) / (end - start));
		}
	}

	public boolean nextKeyValue() throws IOException, InterruptedException {
		if (this.pos < this.end) {

			// The key is the file's last path component only, with no directory part.
			key.set(this.keyName);
			if (value == null) {
				value = new BytesWritable();
				value.setPath(dataPath);
			}
			// A positional read of exactly buffer.length bytes starting at pos; it does not rely
			// on the stream offset set by seek.
			fileIn.readFully(pos, buffer);
			value.set(buffer, 0, buffer.length);
			value.setSize(buffer.length);
			this.pos += buffer.length;

			return true;
		}

		return false;
	}
}
