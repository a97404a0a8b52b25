/*
 * Adds a path string to Hadoop's BytesWritable.
 */
package com.quarato.ne.hadoop.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;

/**
 * Hadoop的BytesWritable，附带数据所在文件的路径；路径随字节一起序列化，经过shuffle后reducer仍可取得
 */
public class BytesWritable extends org.apache.hadoop.io.BytesWritable {

	/**
	 * The path starts empty rather than null, so write always has a string to encode.
	 */
	private String path = "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		super.write(out);
		// The path follows the length and bytes the parent wrote. readFields must read in the same
		// order, or the fields would be misaligned.
		Text.writeString(out, path);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		path = Text.readString(in);
	}
}
