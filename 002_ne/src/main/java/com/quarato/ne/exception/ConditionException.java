/*
 * Checked exception whose level picks the interceptors' reaction: 0 exits with status 1, 1 runs
 * the public method named "_" plus the failed method's name, and any other value only logs.
 */
package com.quarato.ne.exception;

/**
 * <p>ConditionException.java</p>
 * <p>Description:给程序故障和系统执行结果提供条件的异常类</p>
 */
public class ConditionException extends BaseException {
	private static final long serialVersionUID = -5727117326393106188L;
	
	public ConditionException(int level) {
		super(level);
	}
	
	public ConditionException(int level, String messageKey) {
		super(level, messageKey);
	}
	
	public ConditionException(int level, String messageKey, Object[] param) {
		super(level, messageKey, param);
	}
	
	public ConditionException() {
		super();
	}
	
}
