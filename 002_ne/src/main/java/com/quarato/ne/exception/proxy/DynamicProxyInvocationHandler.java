/*
 * JDK proxy handler that wraps each call to the target in the Interceptor hooks, in this order:
 * before, the reflective call, after, and finallying in every case.
 */
package com.quarato.ne.exception.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * <p>DynamicProxyInvocationHandler.java</p>
 * <p>Description:动态代理调用实现类</p>
 */
public class DynamicProxyInvocationHandler implements InvocationHandler {
	
	/** 被代理对象*/
    private Object target;
    
    /** 自定义谁负责拦截处理*/
    private Interceptor interceptor;
    
	public DynamicProxyInvocationHandler(Object target, Interceptor interceptor) {
		this.target = target;
		this.interceptor = interceptor;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		Object result = null;
		try {
			interceptor.before(method, args);
			result = method.invoke(target, args);
			interceptor.after(method, args);
		} catch (Throwable throwable) {
			// Any failure goes to throwing and is not rethrown, so after is skipped and the proxy
			// call returns null.
			interceptor.throwing(target, method, args, throwable);
		} finally {
			interceptor.finallying(method, args);
		}
		return result;
	}
	
}
