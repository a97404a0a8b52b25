package com.quarato.ne.exception;

/**
 * <p>ApplicationException.java</p>
 * <p>Description:程序员自定义异常类</p>
 */
public class ApplicationException extends BaseException {
	/**
	 * Exception whose handling in the interceptors prints a code logic error banner and then ends
	 * the process with System.exit(1).
	 */
	private static final long serialVersionUID = 4680820026855617266L;
	
	public ApplicationException(String messageKey) {
		super(messageKey);
	}
	
	public ApplicationException(String messageKey, Object[] param) {
		super(messageKey, param);
	}
	
	public ApplicationException() {
		super();
	}
}
