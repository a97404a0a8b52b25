package com.quarato.ne.exception;

import com.quarato.ne.hadoop.io.BytesWritable;

/** A class whose calls the interception tests proxy. */
public class Target implements TargetInterface {

	/**
	 * Written only by the underscore methods, so a test can tell whether a fallback ran. Tests
	 * reset it to null.
	 */
	public static String fallback;

	public String ok(String s) {
		return "ok " + s;
	}

	/** s is the message key, which the bundle lacks. */
	public String condition(int level, String s) throws ConditionException {
		throw new ConditionException(level, s);
	}

	/**
	 * Fallback for condition: the same name with a leading underscore and the same parameters.
	 */
	public void _condition(int level, String s) {
		fallback = "condition " + level + " " + s;
	}

	public String hadoop(int level, String s) throws HadoopConditionException {
		throw new HadoopConditionException(level);
	}

	public void _hadoop(int level, String s) {
		fallback = "hadoop " + level + " " + s;
	}

	public String data(Integer level, byte[] bytes, BytesWritable writable) throws ConditionException {
		throw new ConditionException(level);
	}

	public String application() throws ApplicationException {
		throw new ApplicationException();
	}

	/** Started in a separate JVM: args[0] "cglib" or "jdk", args[1] the method, args[2] the level. */
	public static void main(String[] args) throws Exception {
		// Runs in a forked JVM started by InterceptionTest.runForked.
		TargetInterface target = "cglib".equals(args[0])
				? (TargetInterface) com.quarato.ne.exception.cglib.ProxyFactory.getProxyObj(Target.class.getName())
				: InterceptionTest.jdkProxy();
		if ("application".equals(args[1])) {
			target.application();
		} else {
			target.condition(Integer.parseInt(args[2]), "x");
		}
		// This prints only if the intercepted call returned, that is, if the process was not
		// ended.
		System.out.println("still running");
	}
}
