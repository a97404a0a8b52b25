/*
 * Interceptor whose only active hook is throwing. It reports a failed proxied call on standard
 * error with a timestamp and the method name, then unwraps the exception the target threw. It
 * reacts by type and level as the cglib interceptor does: level 0 conditions and any
 * ApplicationException exit with status 1, and level 1 conditions run the "_"-prefixed follow-up
 * method. Finally it prints the stack according to stackFlag, lists the arguments and, when
 * tempFlag is set, writes byte data to UUID-named files under localTempPath.
 */
package com.quarato.ne.exception.proxy;

import com.quarato.ne.exception.ApplicationException;
import com.quarato.ne.exception.ConditionException;
import com.quarato.ne.exception.HadoopConditionException;
import com.quarato.ne.hadoop.io.BytesWritable;
import com.quarato.ne.util.CalendarUtil;
import com.quarato.ne.util.FileUtil;
import com.quarato.ne.util.MessageUtil;
import com.quarato.ne.util.PropertyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * <p>InterceptorImpl.java</p>
 * <p>Description:对拦截器的抽象实现，这里主要是对异常拦截的实现</p>
 */
public class InterceptorImpl implements Interceptor {

	/**
	 * Before, after and finallying do nothing, so output appears only for failures.
	 */
	@Override
	public void before(Method method, Object[] args) {
	}
	
	@Override
	public void after(Method method, Object[] args) {
	}
	
	@Override
	public void throwing(Object target, Method method, Object[] args,
			Throwable throwable) {
		System.err.println(CalendarUtil.getDate(CalendarUtil.yyyy_MM_dd_HH_mm_ss_SSS) + " : "
				+ method.getName() + " error--->");
		
		// The throwable is expected to come from Method.invoke in DynamicProxyInvocationHandler,
		// which wraps whatever the target method threw in an InvocationTargetException.
		Throwable targetException = ((InvocationTargetException)throwable).getTargetException();
		
		// 条件异常
		if (targetException instanceof ConditionException) {
			System.err.println("<---------------------Runtime Error--------------------->");
			ConditionException tempEx = (ConditionException)targetException;
			System.err.println(MessageUtil.getMessage(tempEx.getMessageKey(), tempEx.getParam()));
			if (tempEx.getLevel() == 0) {
				System.exit(1);
			} else if (tempEx.getLevel() == 1) {
				// 调用后补点
				Method[] methods = target.getClass().getMethods();
				// Searches public methods, inherited ones included, and runs the first one named
				// "_" plus the failed method's name, such as _save after save, on the unproxied
				// target with the same arguments.
				for (Method temp : methods) {
					if (temp.getName().equals("_"+method.getName())) {
						try {
							temp.invoke(target, args);
						} catch (IllegalAccessException ex) {
							System.err.print(ex.toString());
						} catch (IllegalArgumentException ex) {
							System.err.print(ex.toString());
						} catch (InvocationTargetException ex) {
							// 后补方法自身抛出的异常不做处理
						}
						break;
					}
				}
			}
		}
		// hadoop条件异常
		else if (targetException instanceof HadoopConditionException) {
			System.err.println("<---------------------Runtime Error--------------------->");
			HadoopConditionException tempEx = (HadoopConditionException)targetException;
			System.err.println(MessageUtil.getMessage(tempEx.getMessageKey(), tempEx.getParam()));
			if (tempEx.getLevel() == 0) {
				System.exit(1);
			} else if (tempEx.getLevel() == 1) {
				// 调用后补点
				Method[] methods = target.getClass().getMethods();
				for (Method temp : methods) {
					if (temp.getName().equals("_"+method.getName())) {
						try {
							temp.invoke(target, args);
						} catch (IllegalAccessException ex) {
							System.err.print(ex.toString());
						} catch (IllegalArgumentException ex) {
							System.err.print(ex.toString());
						} catch (InvocationTargetException ex) {
							// 后补方法自身抛出的异常不做处理
						}
						break;
					}
				}
			}
		}
		// 程序异常
		else if (targetException instanceof ApplicationException) {
			System.err.println("<---------------------Code Logic Error--------------------->");
			System.exit(1);
		}
		
		// stackFlag true prints every frame of the unwrapped exception, otherwise only its
		// innermost frame, each formatted as Class.method#File:line.
		boolean stackFlag = Boolean.parseBoolean(PropertyUtil.getInstance("system").getValue("system", "stackFlag"));
		// 如果设定异常跟踪信息全部打印
		if (stackFlag) {
			StackTraceElement[] stackTraceElements = targetException.getStackTrace();
			for (StackTraceElement stackTraceElement : stackTraceElements) {
				System.err.println(stackTraceElement.getClassName() + "." 
						+ stackTraceElement.getMethodName() + "#" 
						+ stackTraceElement.getFileName() + ":" 
						+ stackTraceElement.getLineNumber());
			}
		} else {
			StackTraceElement stackTraceElement = targetException.getStackTrace()[0];
			System.err.println(stackTraceElement.getClassName() + "." 
					+ stackTraceElement.getMethodName() + "#" 
					+ stackTraceElement.getFileName() + ":" 
					+ stackTraceElement.getLineNumber());
		}
		
		int index = 1;
		// Boolean.parseBoolean yields true only for a case-insensitive "true", so any other value
		// leaves file dumping off.
		boolean tempFileFlag = Boolean.parseBoolean(PropertyUtil.getInstance("system").getValue("system", "tempFlag"));
		String outputFolderPath = PropertyUtil.getInstance("system").getValue("system", "localTempPath");
		if (tempFileFlag) {
			FileUtil.createDir(outputFolderPath);
		}
		// 无参方法经动态代理调用时args为null
		if (args != null) {
			for (Object arg : args) {
				String className = "null";
				if (arg != null) {
					className = arg.getClass().getName();
					className = className.substring(className.lastIndexOf(".") + 1);
					// Types other than String and Integer print an empty value unless a byte array
					// or BytesWritable is dumped to a file.
					System.err.print(" param : " + (index) + ",  type : " + className + ", value : " );
					if (arg instanceof String || arg instanceof Integer) {
						System.err.print(arg.toString());
					} else if (arg.getClass().isArray()) {
						if (tempFileFlag) {
							String elementType = arg.getClass().getComponentType().getName();
							if (elementType.equals("byte")) {
								String uuId = UUID.randomUUID().toString();
								String outputFilePath = outputFolderPath + "/" + uuId;
								System.err.print(outputFilePath);
								FileUtil.getFileFromBytes((byte[])arg, outputFilePath);
							}
						}
					} else if (arg instanceof BytesWritable) {
						if (tempFileFlag) {
							// Each BytesWritable gets its own UUID file holding its valid bytes.
							String uuId = UUID.randomUUID().toString();
							String outputFilePath = outputFolderPath + "/" + uuId;
							System.err.print(outputFilePath);
							BytesWritable temp = (BytesWritable)arg;
							FileUtil.getFileFromBytes(temp.copyBytes(), outputFilePath);
						}
					}
				} else {
					System.err.print(" param : " + (index) + ", type : " + "null" + " "  );
				}
				// A separator goes between arguments and a newline after the last, so two
				// arguments print on one line split by " ; ".
				if (index != args.length) {
					System.err.print(" ; ");
				} else {
					System.err.println("");
				}
				index++;
			}
		}
		// toString gives the class name plus any message; for BaseException subclasses that
		// message comes from resolving the key through MessageUtil.
		System.err.println("cause by : " + targetException.toString());
	}

	// 必然会执行
	@Override
	public void finallying(Method method, Object[] args) {
	}
	
}
