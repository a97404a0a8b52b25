/*
 * Looks up texts in the "message" bundle for the fixed zh_CN locale, optionally filling
 * MessageFormat placeholders, and prints where an exception arose, with its parameters, to
 * standard error. printExMessage reads the stackFlag entry of the "system" bundle through
 * PropertyUtil to choose between printing every stack frame and printing one.
 */
package com.quarato.ne.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.postgresql.util.PSQLException;

/**
 * 根据语言环境获取信息，并打印异常信息
 */
public class MessageUtil {
    // 应用包中的信息文件
    private static Locale locale = null;
    private static String fileKey = "message";

    static {
        locale = new Locale("zh", "CN");
    }

    // 获取语言环境中对应的信息
    public static String getMessage(String key) {
        // ResourceBundle.getString throws MissingResourceException when the key is absent, unlike
        // the two-argument form below.
        ResourceBundle message = ResourceBundle.getBundle(fileKey, locale);

        return message.getString(key);
    }

    public static String getMessage(String key, Object[] param) {
        ResourceBundle message = ResourceBundle.getBundle(fileKey, locale);
        // A null key, or one the bundle lacks, gives null.
        if (message == null || key == null || !message.containsKey(key)) {
            return null;
        }
        // Placeholders are filled by index: pattern "{0} missing" with param {"a.xml"} gives
        // "a.xml missing".
        MessageFormat messageFormat = new MessageFormat(message.getString(key));

        return messageFormat.format(param);
    }

    public static void printExMessage(Exception ex, Object[] params) {
        // parseBoolean yields false for a missing entry (null) or any text other than "true" in
        // any letter case, so the single-frame branch is the default.
        boolean stackFlag = Boolean
                .parseBoolean(PropertyUtil.getInstance("system").getValue("system", "stackFlag"));

        if (stackFlag) {
            for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
                System.err.println(new StringBuilder(stackTraceElement.getClassName()).append(".")
                        .append(stackTraceElement.getMethodName()).append("#").append(stackTraceElement.getFileName())
                        .append(":").append(stackTraceElement.getLineNumber()).toString());
            }
        } else {
            StackTraceElement stackTraceElement = null;

            // With more than 18 frames, the frame 18 from the bottom is printed (for 25 frames
            // that is index 7); otherwise the top frame, index 0, is printed.
            if (ex.getStackTrace().length > 18) {
                stackTraceElement = ex.getStackTrace()[ex.getStackTrace().length - 18];
            } else {
                stackTraceElement = ex.getStackTrace()[0];
            }

            System.err.println(new StringBuilder(stackTraceElement.getClassName()).append(".")
                    .append(stackTraceElement.getMethodName()).append("#").append(stackTraceElement.getFileName())
                    .append(":").append(stackTraceElement.getLineNumber()).toString());
        }

        if (params != null) {
            for (int index = 0; index < params.length; index++) {
                Object arg = params[index];

                if (arg != null) {
                    String className = arg.getClass().getName();
                    // Keeps only the simple class name, so java.lang.String becomes String.
                    className = className.substring(className.lastIndexOf(".") + 1);
                    // Parameters use print rather than println, so all of them share one line.
                    System.err
                            .print(new StringBuilder(" param : ").append(index + 1).append(", type : ").append(className)
                                    .append(", value : ").toString());
                    System.err.print(arg.toString());
                } else {
                    System.err.print(new StringBuilder(" param : ").append(index + 1).append(", type : null ").toString());
                }
            }
        }

        if (ex instanceof PSQLException) {
            System.err.println(((PSQLException) ex).getServerErrorMessage());
        }

        // Ends the parameter line and leaves a blank line as a separator.
        System.err.println("");
    }
}
