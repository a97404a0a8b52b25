/*
 * Names two tables as public static strings that any code can reassign.
 */
package com.quarato.config;

public class Config {
	//表名称
	public static String Date_AVERAGE_VALUE="average_value_test";
	public static String Time_AVERAGE_VALUE="monitoring_data_test";
}
