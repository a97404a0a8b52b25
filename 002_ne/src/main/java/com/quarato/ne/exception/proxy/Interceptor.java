package com.quarato.ne.exception.proxy;

import java.lang.reflect.Method;

/**
 * <p>Interceptor.java</p>
 * <p>Description: 自定义拦截器接口</p>
 */
public interface Interceptor {
	
	/**
	 * 被代理类执行之前执行的方法
	 * @param method
	 * @param args
	 */
	public void before(Method method, Object[] args);
	
	/**
	 * 被代理类执行之后执行的方法
	 * @param method
	 * @param args
	 */
	public void after(Method method, Object[] args);
	
	/**
	 * 被代理类方法捕获异常后执行的方法
	 * @param target
	 * @param method
	 * @param args
	 * @param throwable
	 */
	public void throwing(Object target, Method method, Object[] args, Throwable throwable);
	
	/**
	 * 被代理类方法执行完后执行的方法（默认被捕获的异常不会在抛出给上层，所以一定会执行）
	 * @param method
	 * @param args
	 */
	public void finallying(Method method, Object[] args);
}
