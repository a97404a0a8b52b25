/*
 * cglib interceptor installed by ProxyFactory that runs the superclass body of each intercepted
 * call and, when it throws, reports the failure on standard error instead of rethrowing, so the
 * call returns null. The exception type and level decide whether the JVM exits, a follow-up method
 * runs, or only the report is printed. The report shows the stack, then each argument, and can
 * dump byte data to files, driven by the "system" keys stackFlag, tempFlag and localTempPath.
 */
package com.quarato.ne.exception.cglib;

import com.quarato.ne.exception.ApplicationException;
import com.quarato.ne.exception.ConditionException;
import com.quarato.ne.exception.HadoopConditionException;
import com.quarato.ne.hadoop.io.BytesWritable;
import com.quarato.ne.util.FileUtil;
import com.quarato.ne.util.MessageUtil;
import com.quarato.ne.util.PropertyUtil;

import java.lang.reflect.Method;
import java.util.UUID;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * <p>CustomInterceptor.java</p>
 * <p>Description:方法拦截器</p>
 */
public class CustomInterceptor implements MethodInterceptor {
	
	@Override
	public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
		Object returnValue = null;
		// invokeSuper runs the original superclass body directly rather than through the proxy, so
		// the call is not intercepted a second time.
		try {
			// 调用方法
			returnValue = proxy.invokeSuper(obj, args);
		} catch (Exception ex) {
			// 条件异常
			if (ex instanceof ConditionException) {
				System.err.println("<---------------------Runtime Error--------------------->");
				ConditionException tempEx = (ConditionException)ex;
				System.err.println(MessageUtil.getMessage(tempEx.getMessageKey(), tempEx.getParam()));
				// Level 0 ends the JVM with status 1, so the log below is never printed for it.
				if (tempEx.getLevel() == 0) {
					System.exit(1);
				} else if (tempEx.getLevel() == 1) {
					// 调用后补点
					Method[] methods = obj.getClass().getMethods();
					// Public methods, inherited ones included, are searched, and the first named
					// "_" plus the failed method's name (for example _load for load) runs with the
					// same arguments. Invoking it on the proxy sends it through this interceptor
					// too, and any exception from the reflective call propagates out of intercept
					// and skips the report below.
					for (Method temp : methods) {
						if (temp.getName().equals("_"+method.getName())) {
							temp.invoke(obj, args);
							break;
						}
					}
				}
			}
			// hadoop条件异常
			else if (ex instanceof HadoopConditionException) {
				System.err.println("<---------------------Runtime Error--------------------->");
				HadoopConditionException tempEx = (HadoopConditionException)ex;
				System.err.println(MessageUtil.getMessage(tempEx.getMessageKey(), tempEx.getParam()));
				if (tempEx.getLevel() == 0) {
					System.exit(1);
				} else if (tempEx.getLevel() == 1) {
					// 调用后补点
					Method[] methods = obj.getClass().getMethods();
					for (Method temp : methods) {
						if (temp.getName().equals("_"+method.getName())) {
							temp.invoke(obj, args);
							break;
						}
					}
				}
			}
			// 程序异常
			else if (ex instanceof ApplicationException) {
				// No message key is resolved for this type; the banner alone is printed before the
				// exit.
				System.err.println("<---------------------Code Logic Error--------------------->");
				System.exit(1);
			}
			
			// 如果存在异常跟踪信息
			if (ex.getStackTrace().length > 0) {
				// With stackFlag true every frame is printed, otherwise only the innermost one,
				// each as Class.method#File:line.
				boolean stackFlag = Boolean.parseBoolean(PropertyUtil.getInstance("system").getValue("system", "stackFlag"));
				// 如果设定异常跟踪信息全部打印
				if (stackFlag) {
					StackTraceElement[] stackTraceElements = ex.getStackTrace();
					for (StackTraceElement stackTraceElement : stackTraceElements) {
						System.err.println(stackTraceElement.getClassName() + "." 
								+ stackTraceElement.getMethodName() + "#" 
								+ stackTraceElement.getFileName() + ":" 
								+ stackTraceElement.getLineNumber());
					}
				} else {
					
					StackTraceElement stackTraceElement = ex.getStackTrace()[0];
					System.err.println(stackTraceElement.getClassName() + "." 
							+ stackTraceElement.getMethodName() + "#" 
							+ stackTraceElement.getFileName() + ":" 
							+ stackTraceElement.getLineNumber());
				}
			}
			// 打印参数
			int index = 1;
			boolean tempFileFlag = Boolean.parseBoolean(PropertyUtil.getInstance("system").getValue("system", "tempFlag"));
			String outputFolderPath = PropertyUtil.getInstance("system").getValue("system", "localTempPath");
			// The temp folder is created only when dumping is enabled, and byte arrays and
			// BytesWritable values are written only in that case.
			if (tempFileFlag) {
				FileUtil.createDir(outputFolderPath);
			}
			// Each argument prints with its 1-based position and simple class name; only String
			// and Integer values appear inline. For example ("a", null) prints " param : 1,  type
			// : String, value : a ;  param : 2, type : null " and then a newline.
			for (Object arg : args) {
				String className = "null";
				if (arg != null) {
					className = arg.getClass().getName();
					className = className.substring(className.lastIndexOf(".") + 1);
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
				if (index != args.length) {
					System.err.print(" ; ");
				} else {
					System.err.println("");
				}
				index++;
			}
			System.err.println("cause by : " + ex.toString());
		}
		return returnValue;
	}
	
}
