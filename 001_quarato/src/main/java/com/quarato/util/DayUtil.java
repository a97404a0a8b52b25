/*
 * Computes air-quality sub-indices (IAQI) for SO2, NO2, CO, one-hour O3, eight-hour O3, PM25 and
 * PM10, and returns the one or more entries that share the highest value. getTimeAqi passes a map
 * of concentrations to initDayDate. initDayDate also derives the eight-hour O3 value from hourly
 * database rows, using getO3MaxEightTime and getO3TimeValuel. The result then goes to
 * getHisAqiFormula, which finds each value's breakpoint segment and interpolates it with
 * getFormula. As a side effect, the DayValue it receives is filled with every sub-index.
 */
package com.quarato.util;

import com.quarato.config.AqiRule;
import com.quarato.config.Config;
import com.quarato.entity.AqiObject;
import com.quarato.entity.AqiObjectTemp;
import com.quarato.entity.DayValue;
import com.quarato.entity.O3TimeValue;
import com.quarato.ne.dao.BaseDao;
import com.quarato.tools.Tools;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayUtil extends BaseDao {

	/**
	 * Shared instance through which the static methods reach the inherited executeListSearch
	 * query.
	 */
	static DayUtil tools = new DayUtil();
	
	/**
	 * Runs the full chain for one station and time and returns only the top-scoring pollutant(s),
	 * with IAQI rounded to whole numbers.
	 */
	public static List<AqiObject> getTimeAqi(Map<String, Double> mp, String monitoring_id, String date) {
		DayValue dv = initDayDate(mp, monitoring_id, date);
		List<AqiObject> aqiList = getHisAqiFormula(dv);
		return aqiList;
	}
	
	/**
	 * Sample run with fixed concentrations; it still queries the database for the eight-hour O3
	 * value. Both print branches produce the same output, one type and IAQI pair per top
	 * pollutant.
	 */
	public static void main(String[] args) {
		Map<String, Double> mp = new HashMap<String, Double>();
		mp.put("SO2", 40.000d);
		mp.put("NO2", 69.000d);
		mp.put("CO", 2.923d);
		mp.put("O3", 1200.000d);
		mp.put("PM25", 110.000d);
		mp.put("PM10", 190.000d);
		String monitoring_id = "2";
		String date = "2014-08-01-05-00-00";
		DayValue dv = initDayDate(mp, monitoring_id, date);
		List<AqiObject> aqiList = getHisAqiFormula(dv);
		if (aqiList.size() == 1) {
			System.out.println(aqiList.get(0).getType());
			System.out.println(aqiList.get(0).getIaqi());
		}else if (aqiList.size() > 1) {
			for (AqiObject iaqiObject : aqiList) {
				System.out.println(iaqiObject.getType());
				System.out.println(iaqiObject.getIaqi());
			}
		}
	}
	
	/**
	 * A missing key gives a null value here, which unboxing in getHisAqiFormula turns into a
	 * NullPointerException. The date must be in the format that StrToDate parses, as in main.
	 */
	public static DayValue initDayDate(Map<String, Double> mp, String monitoring_id, String date) {
		DayValue dv = new DayValue();
		dv.setSo2(mp.get("SO2"));
		dv.setNo2(mp.get("NO2"));
		dv.setCo(mp.get("CO"));
		dv.setO3OneTime(mp.get("O3"));
		// The eight-hour O3 value is never taken from the map; it is always computed from stored
		// hourly rows for this station and date.
		dv.setO3EightTime(getO3MaxEightTime(Tools.StrToDate(date), monitoring_id));
		dv.setPm25(mp.get("PM25"));
		dv.setPm10(mp.get("PM10"));
		dv.setMonitoring_id(monitoring_id);
		dv.setDate(Tools.StrToDate(date));
		return dv;
	}
	
	
	/**
	 * Returns the highest eight-hour O3 mean over the 24 hours of the given day. For each hour it
	 * averages the readings from the eight hours before it.
	 */
	public static Double getO3MaxEightTime(Date date, String monitoring_id) {
		List<Object> tempList = new ArrayList<Object>();
		tempList.add(monitoring_id);
		tempList.add(new Timestamp(date.getTime()));
		// The lower bound is one day earlier, so windows for hours before 8 can reach the previous
		// day's late readings.
		tempList.add(new Timestamp(Tools.getDate(date, -1).getTime()));
		// monitoring_id and both dates are bound as parameters.
		String sql = new StringBuilder("select uid,o3,format_time,\"time_24Int\" from ").append(Config.Time_AVERAGE_VALUE).append(
							" where monitoring_id = ? and format_time <= ? and format_time >= ?").toString();
		List<Map<String,Object>> timeValueList = tools.executeListSearch(sql, tempList);
		List<O3TimeValue> o3TimeList = new ArrayList<O3TimeValue>();
		for (Map<String, Object> mp : timeValueList) {
			O3TimeValue o3TimeValue = new O3TimeValue();
			// Row maps are read with upper-case column names. The casts expect a Date, Integer,
			// Integer and Double, and a value of another type throws ClassCastException.
			o3TimeValue.setFormat_time((Date)mp.get("format_time".toUpperCase()));
			o3TimeValue.setUid((Integer)mp.get("uid".toUpperCase()));
			o3TimeValue.setTime_24Int((Integer)mp.get("time_24Int".toUpperCase()));
			o3TimeValue.setO3((Double)mp.get("o3".toUpperCase()));
			o3TimeList.add(o3TimeValue);
		}
		String excludeHMSString = Tools.DateToStr(date);
		Double sum = 0.0d;
		List<Double> sumTempList = new ArrayList<Double>();
		for (int i = 0; i < 24; i++) {//为了计算任意一个小时的前八小时平均值
			sum = 0.0d;
			int count = 0;
			// Builds hour i of the same day and collects the rows in the eight hours that precede
			// it.
			Date excludeHMSDate = Tools.StrToDate(excludeHMSString + "-" + i + "-00-00");
			List<O3TimeValue> temp = getO3TimeValuel(excludeHMSDate, o3TimeList);
			for (int j = 0; j < temp.size(); j++) {
				// Rows whose O3 is null are skipped and not counted, so the mean uses only the
				// readings present.
				if (temp.get(j).getO3() != null) {
					sum += temp.get(j).getO3();
					count++;
				}
			}
			// An hour with no O3 readings in its window is left out of the maximum.
			if (count > 0) {
				sumTempList.add(sum/count);
			}
		}
		// With no readings in any window there is no eight-hour value: 0.
		return sumTempList.isEmpty() ? 0d : Collections.max(sumTempList);
	}
	
	/**
	 * Selects rows from the eight clock hours before the given hour. The hours are matched on
	 * time_24Int and on the day of the month of format_time. Only the day of the month is
	 * compared, so a row from another month with the same day number would also match; the
	 * caller's query limits rows to two consecutive days.
	 */
	public static List<O3TimeValue> getO3TimeValuel(Date date, List<O3TimeValue> o3TimeList) {
		int hour = date.getHours();
		int  todayMax = -1;
		int todayMin = -1;
		int yestodayMax = -1;
		int yestodayMin = -1;
		List<O3TimeValue> temp = new ArrayList<O3TimeValue>();
		// Hours 9 to 23 take today's hours hour-8 to hour-1. For example, hour 14 selects 6 to 13.
		if (hour > 8) {
			todayMax = hour-1;
			todayMin = hour-8;
			for (O3TimeValue o3TimeValue : o3TimeList) {
				for (int i = todayMin; i <= todayMax; i++) {
					if (o3TimeValue.getFormat_time().getDate() == date.getDate() //同一天 如果两者月份相同 这里方法过时
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
		}else if (hour == 8) {
			todayMax = hour - 1;
			todayMin = 0;
			for (O3TimeValue o3TimeValue : o3TimeList) {
				for (int i = todayMin; i <= todayMax; i++) {//00-07
					if (o3TimeValue.getFormat_time().getDate() == date.getDate() 
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
		}else if (hour < 8) {
			todayMax = hour -1;
			todayMin = 0;
			yestodayMax = 23;
			
			// Yesterday supplies 8-hour slots ending at 23. For hour 3: today 0 to 2, and
			// yesterday 23-4=19 to 23, which makes 3+5=8 hours. For hour 0, today's range is empty
			// and yesterday gives 16 to 23.
			yestodayMin = 23 - (8-hour-1);
			for (O3TimeValue o3TimeValue : o3TimeList) {
				for (int i = todayMin; i <= todayMax; i++) {
					if (o3TimeValue.getFormat_time().getDate() == date.getDate() 
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
			for (O3TimeValue o3TimeValue : o3TimeList) {
				for (int i = yestodayMin; i <= yestodayMax; i++) {
					if (o3TimeValue.getFormat_time().getDate() == Tools.getDate(date, -1).getDate() 
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
		}
		// Prints the selected rows to standard output on every call, so 24 times per
		// getO3MaxEightTime call.
		System.out.println(temp);
		return temp;
	}

	
	
	
	/**
	 * data可用于历史数据计算  或者实时数据的计算
	 * @param data 24小时的均值 真实污染物的值
	 */
	public static List<AqiObject> getHisAqiFormula(DayValue data) {
		// Receives exactly one entry per sub-index, seven in all, in a fixed order.
		List<AqiObjectTemp> iaqiList = new ArrayList<AqiObjectTemp>();
		/*	SO2计算	*/
		Double so2 = data.getSo2();
		// A fresh rule object supplies the breakpoint lists and the parallel iaqiList. start and
		// end index both at once.
		AqiRule ar = new AqiRule();
		int start = 0;
		int end = 0;
		// The value is compared against so2DayList and interpolated with it in both branches.
		if (so2 <= 800) {
			for (int i = 0; i < ar.so2DayList.size(); i++) {
				// On the last breakpoint, a value at or below it reuses the final segment (i-1,
				// i). A value above it sets -1/-1, and the branch below then gives the top IAQI.
				if (i == ar.so2DayList.size()-1) {
					if (so2 <= ar.so2DayList.get(i)) {
						start = i - 1;
						end = i;
					}else {
						start = -1;
						end = -1;
					}
					break;
				}
				// Segments are left-open and right-closed, so a value exactly on a breakpoint
				// falls into the lower segment. A value at or below the first breakpoint is
				// scored IAQI 0 by getFormula.
				if (so2 > ar.so2DayList.get(i) && so2 <= ar.so2DayList.get(i+1)) {
					start = i;
					end = i+1;
					break;
				}
			}
			if (start != -1 && end != -1) {
				Double so2Iaqi = getFormula(start, end, ar, so2, ar.so2DayList);
				data.setSo2Iaqi(so2Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(so2Iaqi);
				iaqiObject.setType("so2");
				iaqiList.add(iaqiObject);
				// start and end are reset before the next pollutant's search, which reuses the
				// same variables.
				start = 0;
				end = 0;
			}else {
				Double so2Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
				data.setSo2Iaqi(so2Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(so2Iaqi);
				iaqiObject.setType("so2");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}
		}else {//so2日均值
			for (int i = 0; i < ar.so2DayList.size(); i++) {
				if (i == ar.so2DayList.size()-1) {
					if (so2 <= ar.so2DayList.get(i)) {
						start = i - 1;
						end = i;
					}else {
						start = -1;
						end = -1;
					}
					break;
				}
				if (so2 > ar.so2DayList.get(i) && so2 <= ar.so2DayList.get(i+1)) {
					start = i;
					end = i+1;
					break;
				}
			}
			if (start != -1 && end != -1) {
				Double so2Iaqi = getFormula(start, end, ar, so2, ar.so2DayList);
				data.setSo2Iaqi(so2Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(so2Iaqi);
				iaqiObject.setType("so2");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}else {
				Double so2Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
				data.setSo2Iaqi(so2Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(so2Iaqi);
				iaqiObject.setType("so2");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}
		}
		/*	NO2计算	*/
		Double no2 = data.getNo2();
		// For a value at or below the first breakpoint, no middle segment matches. The search then
		// reaches the last index and picks the final segment, and getFormula's early return scores
		// it instead.
		for (int i = 0; i < ar.no2DayList.size(); i++) {
			if (i == ar.no2DayList.size()-1) {
				if (no2 <= ar.no2DayList.get(i)) {
					start = i - 1;
					end = i;
				}else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (no2 > ar.no2DayList.get(i) && no2 <= ar.no2DayList.get(i+1)) {
				start = i;
				end = i+1;
				break;
			}
		}
		if (start != -1 && end != -1) {
			Double no2Iaqi = getFormula(start, end, ar, no2, ar.no2DayList);
			data.setNo2Iaqi(no2Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(no2Iaqi);
			iaqiObject.setType("no2");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}else {
			Double no2Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setNo2Iaqi(no2Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(no2Iaqi);
			iaqiObject.setType("no2");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		/*	CO计算	*/
		Double co = data.getCo();
		for (int i = 0; i < ar.coDayList.size(); i++) {
			if (i == ar.coDayList.size()-1) {
				if (co <= ar.coDayList.get(i)) {
					start = i - 1;
					end = i;
				}else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (co > ar.coDayList.get(i) && co <= ar.coDayList.get(i+1)) {
				start = i;
				end = i+1;
				break;
			}
		}
		if (start != -1 && end != -1) {
			Double coIaqi = getFormula(start, end, ar, co, ar.coDayList);
			data.setCoIaqi(coIaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(coIaqi);
			iaqiObject.setType("co");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}else {
			Double coIaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setCoIaqi(coIaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(coIaqi);
			iaqiObject.setType("co");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		/*	O3一小时计算	*/
		Double o3 = data.getO3OneTime();
		for (int i = 0; i < ar.o3HourList.size(); i++) {
			if (i == ar.o3HourList.size()-1) {
				if (o3 <= ar.o3HourList.get(i)) {
					start = i - 1;
					end = i;
				}else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (o3 > ar.o3HourList.get(i) && o3 <= ar.o3HourList.get(i+1)) {
				start = i;
				end = i+1;
				break;
			}
		}
		if (start != -1 && end != -1) {
			Double o3Iaqi = getFormula(start, end, ar, o3, ar.o3HourList);
			data.setO3OneTimeIaqi(o3Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(o3Iaqi);
			iaqiObject.setType("o3");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}else {
			Double o3Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setO3OneTimeIaqi(o3Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(o3Iaqi);
			iaqiObject.setType("o3");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		/*	O3八小时计算	*/
		Double o38 = data.getO3EightTime();
		// An eight-hour value above 800 is scored against the one-hour O3 breakpoints, not the
		// eight-hour ones.
		if (o38 <= 800) {
			for (int i = 0; i < ar.o3EightHourList.size(); i++) {
				if (i == ar.o3EightHourList.size()-1) {
					if (o38 <= ar.o3EightHourList.get(i)) {
						start = i - 1;
						end = i;
					}else {
						start = -1;
						end = -1;
					}
					break;
				}
				if (o38 > ar.o3EightHourList.get(i) && o38 <= ar.o3EightHourList.get(i+1)) {
					start = i;
					end = i+1;
					break;
				}
			}
			if (start != -1 && end != -1) {
				Double o38Iaqi = getFormula(start, end, ar, o38, ar.o3EightHourList);
				data.setO3EightTimeIaqi(o38Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(o38Iaqi);
				iaqiObject.setType("o38");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}else {
				Double o38Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
				data.setO3EightTimeIaqi(o38Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(o38Iaqi);
				iaqiObject.setType("o38");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}
		}else {
			for (int i = 0; i < ar.o3HourList.size(); i++) {
				if (i == ar.o3HourList.size()-1) {
					if (o38 <= ar.o3HourList.get(i)) {
						start = i - 1;
						end = i;
					}else {
						start = -1;
						end = -1;
					}
					break;
				}
				if (o38 > ar.o3HourList.get(i) && o38 <= ar.o3HourList.get(i+1)) {
					start = i;
					end = i+1;
					break;
				}
			}
			if (start != -1 && end != -1) {
				Double o38Iaqi = getFormula(start, end, ar, o38, ar.o3HourList);
				data.setO3EightTimeIaqi(o38Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(o38Iaqi);
				iaqiObject.setType("o38");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}else {
				Double o38Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
				data.setO3EightTimeIaqi(o38Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(o38Iaqi);
				iaqiObject.setType("o38");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}
		}
		/*	PM25计算	*/
		Double pm25 = data.getPm25();
		for (int i = 0; i < ar.pm25List.size(); i++) {
			if (i == ar.pm25List.size()-1) {
				if (pm25 <= ar.pm25List.get(i)) {
					start = i - 1;
					end = i;
				}else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (pm25 > ar.pm25List.get(i) && pm25 <= ar.pm25List.get(i+1)) {
				start = i;
				end = i+1;
				break;
			}
		}
		if (start != -1 && end != -1) {
			Double pm25Iaqi = getFormula(start, end, ar, pm25, ar.pm25List);
			data.setPm25Iaqi(pm25Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(pm25Iaqi);
			iaqiObject.setType("pm25");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}else {
			Double pm25Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setPm25Iaqi(pm25Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(pm25Iaqi);
			iaqiObject.setType("pm25");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		/*	PM10计算	*/
		Double pm10 = data.getPm10();
		for (int i = 0; i < ar.pm10List.size(); i++) {
			if (i == ar.pm10List.size()-1) {
				if (pm10 <= ar.pm10List.get(i)) {
					start = i - 1;
					end = i;
				}else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (pm10 > ar.pm10List.get(i) && pm10 <= ar.pm10List.get(i+1)) {
				start = i;
				end = i+1;
				break;
			}
		}
		if (start != -1 && end != -1) {
			Double pm10Iaqi = getFormula(start, end, ar, pm10, ar.pm10List);
			data.setPm10Iaqi(pm10Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(pm10Iaqi);
			iaqiObject.setType("pm10");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}else {
			Double pm10Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setPm10Iaqi(pm10Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(pm10Iaqi);
			iaqiObject.setType("pm10");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		// Types are unique, so the map holds the same seven values as the list. It is used only to
		// take their maximum.
		Map<String, Double> iaqiMap = new HashMap<String, Double>();
		for (AqiObjectTemp iaqi : iaqiList) {
			iaqiMap.put(iaqi.getType(), iaqi.getIaqi());
		}
		Double tempValue = Collections.max(iaqiMap.values());
		List<AqiObjectTemp> maxList = new ArrayList<AqiObjectTemp>();
		for (AqiObjectTemp iaqi : iaqiList) {
			// Each IAQI is compared by exact equality with a value taken from the same set, so
			// every pollutant tied at the maximum is kept.
			if (iaqi.getIaqi().equals(tempValue)) {
				// Rounds half up before conversion. For example, 80.5 becomes 81.0 and 80.4
				// becomes 80.0.
				iaqi.setIaqi((double) Math.round(iaqi.getIaqi().doubleValue()));
				maxList.add(iaqi);
			}
		}
		List<AqiObject> maxListFal = new ArrayList<AqiObject>();
		for (AqiObjectTemp aqiObjectTemp : maxList) {
			AqiObject aqiObject = new AqiObject();
			aqiObject.setType(aqiObjectTemp.getType());
			// The value is already whole, so formatting with pattern "0" and parsing yields that
			// integer. For example, 81.0 becomes "81" and then 81.
			aqiObject.setIaqi(Integer.parseInt(new DecimalFormat("0").format(aqiObjectTemp.getIaqi())));
			maxListFal.add(aqiObject);
		}
		return maxListFal;
	}
	
	
	/**
	 * @param start 下标
	 * @param end 下标
	 * @param ar 规则类
	 * @param dayValue 污染物日均值 实时值
	 * @param configList 对应于日均值的下标数组
	 */
	public static Double getFormula(int start,int end,AqiRule ar,Double dayValue,List<Double> configList) {
		// Returns the first IAQI entry for any value at or below the first breakpoint, whatever
		// start and end are.
		if (dayValue <= configList.get(0)) {
			return ar.iaqiList.get(0);
		}
		Double iaqiMax = ar.iaqiList.get(end);
		Double iaqiMin = ar.iaqiList.get(start);
		Double max = configList.get(end);
		Double min = configList.get(start);
		// Linear interpolation between breakpoints: IAQI = (IAQIhi - IAQIlo) / (Chi - Clo) * (C -
		// Clo) + IAQIlo. With breakpoints 50→50 and 150→100, a value of 110 gives 50/100*60+50 =
		// 80. A value at or below the first breakpoint gives IAQI 0.
		Double aqi = (iaqiMax - iaqiMin)/(max - min)*(dayValue-min)+iaqiMin;
		return aqi;
	}
		
}
