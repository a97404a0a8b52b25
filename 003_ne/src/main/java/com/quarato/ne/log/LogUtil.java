/*
 * Hands out the log4j root logger and, in initLog, points its "file" appender at the given file.
 * When the "system" property redirectFlag is true, initLog first replaces System.out and
 * System.err with Log4jPrintStream wrappers of the previous streams.
 */
package com.quarato.ne.log;

import com.quarato.ne.util.PropertyUtil;

import java.io.PrintStream;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;

public class LogUtil {
    
    private static Logger log = Logger.getRootLogger();

    public LogUtil() {
        
    }
    
    public static Logger getLog() {
        return log;
    }
    
    public static Logger initLog(String fileName) {

        PropertyUtil propertyUtil = PropertyUtil.getInstance("system");
        boolean redirectFlag = Boolean.parseBoolean(propertyUtil.getValue(
                "system", "redirectFlag"));
        
        if(redirectFlag) {
            PrintStream outInstance = new Log4jPrintStream(System.out);
            System.setOut(outInstance);
            PrintStream errInstance = new Log4jPrintStream(System.err);
            System.setErr(errInstance);
        }
        
        // point the "file" appender at the given log file
        Appender appender = log.getAppender("file");
        // instanceof is false for null, so a missing or differently typed appender leaves the
        // output file as it was. activateOptions is what makes the new file name take effect.
        if(appender instanceof DailyRollingFileAppender) {
            ((DailyRollingFileAppender) appender).setFile(fileName);
            ((DailyRollingFileAppender)appender).activateOptions();
        }

        return log;
    }
}
