/*
 * A PrintStream subclass whose String and Object print and println overloads go to log.info on the
 * LogUtil logger. Other methods are inherited unchanged.
 */
package com.quarato.ne.log;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * 将打印到此流的内容转到log4j
 */
public class Log4jPrintStream extends PrintStream {

    /**
     * One logger, shared by every instance.
     */
    private static Logger log = LogUtil.getLog();

    public Log4jPrintStream(OutputStream out) {
        super(out);
    }

    @Override
    public void print(String s) {
        log.info(s);
    }

    @Override
    public void print(Object obj) {
        print(String.valueOf(obj));
    }

    @Override
    public void println(String x) {
        // println logs exactly like print, since each log call is already its own line.
        print(x);
    }

    @Override
    public void println(Object x) {
        print(String.valueOf(x));
    }
}
