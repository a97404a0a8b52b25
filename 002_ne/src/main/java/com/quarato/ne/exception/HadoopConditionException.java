/*
 * Holds the same level, key and arguments as ConditionException but extends IOException, so it can
 * be thrown through methods that declare only IOException; the interceptors handle its levels the
 * same way.
 */
package com.quarato.ne.exception;

import java.io.IOException;

/**
 * <p>HadoopConditionException.java</p>
 * <p>Description:给hadoop执行结果提供条件的异常类</p>
 */
public class HadoopConditionException extends IOException {
	private static final long serialVersionUID = -1731187105581817402L;
	
	/** 异常级别*/
	protected int level;
	/** messageBundle的key*/
	protected String messageKey;
	/** messageBundle的参数*/
	protected Object[] param;
	
	/**
	 * No message text is passed to IOException, so getMessage returns null; readable text comes
	 * only from resolving messageKey with param through MessageUtil.
	 */
	public HadoopConditionException() {
		super();
	}
	
	public HadoopConditionException(int level) {
		super();
		this.level = level;
	}
	
	public HadoopConditionException(int level, String messageKey) {
		super();
		this.level = level;
		this.messageKey = messageKey;
	}
	
	public HadoopConditionException(int level, String messageKey, Object[] param) {
		super();
		this.level = level;
		this.messageKey = messageKey;
		this.param = param;
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getMessageKey() {
		return messageKey;
	}
	
	public Object[] getParam() {
		return param;
	}
	
}
