package com.quarato.ne.exception.cglib;

import net.sf.cglib.proxy.Enhancer;

/**
 * <p>ProxyFactory.java</p>
 * <p>Description:生成代理类</p>
 */
public class ProxyFactory {
	
	/**
	 * 生成代理类对象
	 * 
	 * @param clazz
	 * @return
	 */
	public static Object getProxyObj(String clazz) {
		Enhancer enhancer = new Enhancer();
		// Set the class to be created
		try {
			// An unknown class is only logged, and create() below then runs with no superclass or
			// callback set, so the object is not intercepted.
			Class<?> superClass = Class.forName(clazz);
			enhancer.setSuperclass(superClass);
			// Set the callback to use
			enhancer.setCallback(new CustomInterceptor());
		} catch (ClassNotFoundException ex) {
			System.err.println(ex.toString());
		}
		// Generate a new class if necessary and uses the specified
		// callbacks (if any) to create a new object instance.
		// Uses the no-arg constructor of the superclass.
		return enhancer.create();
	}
	
	/**
	 * 生成代理类对象
	 * 
	 * @param clazz
	 * @param argumentTypes 构造函数的参数类型
	 * @param arguments 构造函数的参数值
	 * @return
	 */
	public static Object getProxyObj(String clazz, Class<?>[] argumentTypes, Object[] arguments) {
		// argumentTypes and arguments must match a constructor of the class for create to succeed.
		Enhancer enhancer = new Enhancer();
		// Set the class to be created
		try {
			Class<?> superClass = Class.forName(clazz);
			enhancer.setSuperclass(superClass);
			// Set the callback to use
			enhancer.setCallback(new CustomInterceptor());
		} catch (ClassNotFoundException ex) {
			System.err.println(ex.toString());
		}
		// Generate a new class if necessary and uses the specified callbacks
		// (if any) to create a new object instance. Uses the constructor matching
		// the given signature.
		return enhancer.create(argumentTypes, arguments);
	}
}
