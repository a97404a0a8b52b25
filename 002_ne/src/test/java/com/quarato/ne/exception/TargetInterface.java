/*
 * Declares the calls the interception tests make through proxies. A JDK dynamic proxy can only
 * implement an interface, and each method declares the exception kind being intercepted.
 */
package com.quarato.ne.exception;

import com.quarato.ne.hadoop.io.BytesWritable;

public interface TargetInterface {
	String ok(String s);

	String condition(int level, String s) throws ConditionException;

	String hadoop(int level, String s) throws HadoopConditionException;

	String data(Integer level, byte[] bytes, BytesWritable writable) throws ConditionException;

	String application() throws ApplicationException;
}
