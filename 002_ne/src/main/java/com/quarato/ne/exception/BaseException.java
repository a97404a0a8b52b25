/*
 * Checked exception that carries a message-bundle key, its arguments and an integer level instead
 * of literal text. getMessage resolves the key through MessageUtil on every call. The interceptors
 * read the level to decide whether to exit, run a follow-up method or only log.
 */
package com.quarato.ne.exception;

import com.quarato.ne.util.MessageUtil;

/**
 * <p>BaseException.java</p>
 * <p>Description:基础异常类</p>
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = -4794696043504407748L;
	
	/** messageBundle的key*/
	protected String messageKey;
	/** messageBundle的参数*/
	protected Object[] param;
	/** 异常级别*/
	protected int level;
	
	/**
	 * Constructors without a level leave it at the int default 0, which the interceptors treat as
	 * fatal for a ConditionException.
	 */
	public BaseException(String messageKey) {
		this.messageKey = messageKey;
	}
	
	public BaseException(String messageKey, Object[] param) {
		this.messageKey = messageKey;
		this.param = param;
	}
	
	public BaseException(int level) {
		this.level = level;
	}
	
	public BaseException(int level, String messageKey) {
		this.level = level;
		this.messageKey = messageKey;
	}
	
	public BaseException(int level, String messageKey, Object[] param) {
		this.level = level;
		this.messageKey = messageKey;
		this.param = param;
	}
	
	public BaseException() {
		super();
	}
	
	public String getMessageKey() {
		return messageKey;
	}
	
	/**
	 * 从messageBundle中取出异常信息
	 */
	@Override
	public String getMessage() {
		return MessageUtil.getMessage(messageKey, param);
	}
	
	public Object[] getParam() {
		return param;
	}
	
	public int getLevel() {
		return level;
	}
	
}
