/*
 * Reads each input file whole as a series of Hadoop Text records, each stored as a variable-length
 * byte count followed by that many bytes, which is the layout Text.readFields expects. The
 * framework calls createRecordReader, then initialize opens the split's file, nextKeyValue decodes
 * one record per call into the shared value object, and close releases the stream. Every record
 * gets the same key, 1.
 */
package com.quarato.ne.hadoop.inputformat;

import java.io.DataInputStream;
import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

public class CustomProcessInputFormat extends FileInputFormat<LongWritable, Text>{

	@Override
	protected boolean isSplitable(JobContext context, Path file) {
		// Files are never split, since a reader starting mid-file could not find where a
		// length-prefixed record begins; one reader consumes each whole file.
		return false;
	}
	
	@Override
	public RecordReader<LongWritable, Text> createRecordReader(
			InputSplit split, TaskAttemptContext context) throws IOException,
			InterruptedException {
		return new ConverterRecordReader();
	}
	
	class ConverterRecordReader extends RecordReader<LongWritable, Text> {
	    private DataInputStream dis;
	    private LongWritable key = null;
	    private Text value;
	    private boolean more = true;
	    private Configuration conf;

	    public ConverterRecordReader() {
	      // The key is set to 1 here and reset to 1 for every record, so keys carry no position.
	      key = new LongWritable(1);
	      value = new Text();
	      this.more = true;
	    }

	    public void close() throws IOException {
	      // The null check lets close run without error when initialize never opened the stream.
	      if (this.dis != null) {
	        this.dis.close();
	      }
	    }

	    public LongWritable getCurrentKey() throws IOException, InterruptedException {
	      return key;
	    }

	    public Text getCurrentValue() throws IOException, InterruptedException {
	      return value;
	    }

	    public float getProgress() throws IOException, InterruptedException {
	      // Reports 0 until the stream is exhausted, then 1 (done), with nothing in between.
	      return more ? 0 : 1;
	    }

	    public void initialize(InputSplit gensplit, TaskAttemptContext context) throws IOException,
	        InterruptedException {
	      FileSplit split = (FileSplit) gensplit;
	      conf = context.getConfiguration();
	      Path file = split.getPath();
	      FileSystem fs = file.getFileSystem(conf);
	      System.out.println("reading: " + file);
	      this.dis = fs.open(split.getPath());
	    }

	    public boolean nextKeyValue() throws IOException, InterruptedException {
	      // Input ends when available() reports 0; each read overwrites value, so a caller must
	      // copy it before the next call.
	      if (this.dis.available() != 0) {
	        value.readFields(dis);
	        key.set(1);
	        return true;
	      } else {
	        this.more = false;
	        return false;
	      }
	    }

	  }
}
