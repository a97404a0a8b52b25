/*
 * Turns one hour of pollutant concentrations for a monitoring point into individual air quality
 * sub-indices (IAQI) and returns the pollutant or pollutants with the highest one. getTimeAqi runs
 * the two stages in order. First, initHourDate copies the concentrations into a HourValue and
 * fills its eight-hour O3 average through getO3EightTime, which queries stored rows and lets
 * getO3TimeValuel pick the hours to average. Then getActAqiFormula finds each pollutant's bound
 * segment, interpolates with getFormula, writes each sub-index back onto the HourValue and keeps
 * the maxima. The only shared state is the static instance used for database reads.
 */
package com.quarato.util;

import com.quarato.config.AqiRule;
import com.quarato.config.Config;
import com.quarato.entity.AqiObject;
import com.quarato.entity.AqiObjectTemp;
import com.quarato.entity.HourValue;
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

/**
 * 
 * @description 工具类分为小时和日开发
 * @encoding UTF-8
 */
public class TimeUtil extends BaseDao {
	/**
	 * Static instance of this class, so the static methods can call executeListSearch, which is
	 * inherited from BaseDao; getO3EightTime is its only user here.
	 */
	static TimeUtil tools = new TimeUtil();

	/**
	 * The HourValue built here also receives every per-pollutant IAQI as a side effect, but only
	 * the list of top pollutants is returned, and that list holds at least one entry.
	 */
	public static List<AqiObject> getTimeAqi(Map<String, Double> mp, String monitoring_id, String date) {
		HourValue dv = TimeUtil.initHourDate(mp, monitoring_id, date);
		List<AqiObject> aqiList = TimeUtil.getActAqiFormula(dv);
		return aqiList;
	}

	/**
	 * Manual run with fixed concentrations along the same path as getTimeAqi, so it needs a
	 * reachable database for the eight-hour O3 query; it prints the type and rounded IAQI of each
	 * top pollutant.
	 */
	public static void main(String[] args) {
		Map<String, Double> mp = new HashMap<String, Double>();
		mp.put("SO2", 45d);
		mp.put("NO2", 69d);
		mp.put("CO", 2.923d);
		mp.put("O3", 41d);
		mp.put("PM25", 110d);
		mp.put("PM10", 190d);
		String monitoring_id = "2";
		String date = "2014-08-01-05-00-00";
		HourValue dv = TimeUtil.initHourDate(mp, monitoring_id, date);
		List<AqiObject> aqiList = TimeUtil.getActAqiFormula(dv);
		if (aqiList.size() == 1) {
			System.out.println(aqiList.get(0).getType());
			System.out.println(aqiList.get(0).getIaqi());
		} else if (aqiList.size() > 1) {
			for (AqiObject iaqiObject : aqiList) {
				System.out.println(iaqiObject.getType());
				System.out.println(iaqiObject.getIaqi());
			}
		} else {
			return;
		}

	}

	/**
	 * 
	 * @Description 小时数据源 实时插入 小时数据
	 * @encoding UTF-8
	 * @param mp
	 *            传递的参数为SO2,NO2,CO,O3,PM25,PM10
	 * @param monitoring_id
	 * @param date
	 * @return HourValue
	 */
	public static HourValue initHourDate(Map<String, Double> mp, String monitoring_id, String date) {
		// The date string is parsed twice by Tools.StrToDate, once for the eight-hour lookup and
		// once for the stored date.
		HourValue dv = new HourValue();
		// SO2小时
		dv.setSo2(mp.get("SO2"));
		// NO2
		dv.setNo2(mp.get("NO2"));
		// CO
		dv.setCo(mp.get("CO"));
		// O3 一小时
		dv.setO3OneTime(mp.get("O3"));
		// o3八小时
		dv.setO3EightTime(getO3EightTime(Tools.StrToDate(date), monitoring_id));
		// pm25
		dv.setPm25(mp.get("PM25"));
		// pm10
		dv.setPm10(mp.get("PM10"));
		// monitoring_id
		dv.setMonitoring_id(monitoring_id);
		// date
		dv.setDate(Tools.StrToDate(date));
		// mp.get yields null for a key that is absent, and that null is handed to the matching
		// setter as is.
		return dv;
	}


	
	/**
	 * 
	 * @Description 计算o3八小时的平均值
	 * @encoding UTF-8
	 * @param monitoring_id
	 * @return Double
	 */
	public static Double getO3EightTime(Date date, String monitoring_id) {
		// Bind values are added in placeholder order: monitoring_id, then the upper time, then the
		// lower time.
		List<Object> tempList = new ArrayList<Object>();
		// Rows from the given time back to one day earlier are read, enough to cover any
		// eight-hour window; monitoring_id and both times are bound parameters.
		String sql = new StringBuilder("select uid,o3,format_time,\"time_24Int\" from ")
				.append(Config.Time_AVERAGE_VALUE).append(" where monitoring_id = ?")
				.append(" ").append("and format_time <= ? and format_time >= ?").toString();
		tempList.add(monitoring_id);
		tempList.add(new Timestamp(date.getTime()));
		tempList.add(new Timestamp(Tools.getDate(date, -1).getTime()));

		List<Map<String, Object>> timeValueList = tools.executeListSearch(sql, tempList);
		List<O3TimeValue> o3TimeList = new ArrayList<O3TimeValue>();
		for (Map<String, Object> mp : timeValueList) {
			O3TimeValue o3TimeValue = new O3TimeValue();
			// Columns are read with upper-cased keys and cast directly, so the row maps must use
			// upper-case column names and hold Date, Integer and Double values, or a cast throws
			// ClassCastException.
			o3TimeValue.setFormat_time((Date) mp.get("format_time".toUpperCase()));
			o3TimeValue.setUid((Integer) mp.get("uid".toUpperCase()));
			o3TimeValue.setTime_24Int((Integer) mp.get("time_24Int".toUpperCase()));
			o3TimeValue.setO3((Double) mp.get("o3".toUpperCase()));
			o3TimeList.add(o3TimeValue);
		}

		// The query returns about a day of rows, and getO3TimeValuel narrows them to the eight
		// whole hours before date; the current hour itself is not part of the window, and rows
		// whose O3 is null are skipped in the sum and the count.
		List<O3TimeValue> temp = getO3TimeValuel(date, o3TimeList);

		Double tempRe = 0d;
		int count = 0;
		for (O3TimeValue o3TimeValue : temp) {
			if (o3TimeValue.getO3() != null) {
				tempRe = tempRe + o3TimeValue.getO3();
				count++;
			}
		}
		// Divides by the number of matched hours with an O3 value, not eight; when there is none,
		// there is no eight-hour value and 0 is returned.
		return count == 0 ? 0d : tempRe / count;
	}

	/**
	 * 
	 * @Description 获取当天八小时 或者昨天八小时所获取的 数据
	 * @encoding UTF-8
	 * @param date
	 * @param o3TimeList
	 * @return List<O3TimeValue>
	 */
	public static List<O3TimeValue> getO3TimeValuel(Date date, List<O3TimeValue> o3TimeList) {
		// Date.getHours and getDate read the hour and day of month in the JVM's default time zone.
		// Rows are matched only by that day of month and their time_24Int, not by the full
		// timestamp, which relies on the query having limited rows to one day back.
		int hour = date.getHours();
		int todayMax = -1;
		int todayMin = -1;
		int yestodayMax = -1;
		int yestodayMin = -1;
		List<O3TimeValue> temp = new ArrayList<O3TimeValue>();
		// Example at hour 13: today's hours 5 to 12 are taken, eight in all.
		if (hour > 8) {
			todayMax = hour - 1;
			todayMin = hour - 8;
			for (O3TimeValue o3TimeValue : o3TimeList) {
				// Each row has one time_24Int, so it is added at most once per loop, but two rows
				// sharing a day and hour are both kept and both counted in the average.
				for (int i = todayMin; i <= todayMax; i++) {
					if ((o3TimeValue.getFormat_time().getDate() == date.getDate())
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
		} else if (hour == 8) {
			// At hour 8 the window is today's hours 0 to 7, the same result hour - 8 to hour - 1
			// would give.
			todayMax = hour - 1;
			todayMin = 0;
			for (O3TimeValue o3TimeValue : o3TimeList) {
				for (int i = todayMin; i <= todayMax; i++) {
					if ((o3TimeValue.getFormat_time().getDate() == date.getDate())
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
		} else if (hour < 8) {
			// Before 8 the window spans midnight: today's hours 0 to hour - 1 plus yesterday's
			// last 8 - hour hours. At hour 5 that is today 0 to 4 and yesterday 21 to 23, since 23
			// - (8 - 5 - 1) = 21; at hour 0 today adds nothing and yesterday gives 16 to 23.
			todayMax = hour - 1;
			todayMin = 0;
			yestodayMax = 23;
			yestodayMin = 23 - (8 - hour - 1);
			for (O3TimeValue o3TimeValue : o3TimeList) {
				for (int i = todayMin; i <= todayMax; i++) {
					if ((o3TimeValue.getFormat_time().getDate() == date.getDate())
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
			for (O3TimeValue o3TimeValue : o3TimeList) {
				for (int i = yestodayMin; i <= yestodayMax; i++) {
					// Yesterday's day of month is recomputed through Tools.getDate(date, -1) for
					// every row and hour checked.
					if ((o3TimeValue.getFormat_time().getDate() == Tools.getDate(date, -1).getDate())
							&& o3TimeValue.getTime_24Int() == i) {
						temp.add(o3TimeValue);
					}
				}
			}
		}
		// Prints the selected rows to standard output on every call.
		System.out.println(temp);
		return temp;
	}

	/**
	 * 
	 * @Description 按分段线性插值计算IAQI
	 * @encoding UTF-8
	 * @param start
	 * @param end
	 * @param ar
	 * @param dayValue
	 * @param configList
	 * @return Double
	 */
	public static Double getFormula(int start, int end, AqiRule ar, Double dayValue, List<Double> configList) {
		// Values at or below the first bound take the first IAQI without interpolation;
		// getActAqiFormula relies on this when no segment matched and it passes the last two
		// indices.
		if (dayValue <= configList.get(0)) {
			return ar.iaqiList.get(0);
		}
		Double iaqiMax = ar.iaqiList.get(end);
		Double iaqiMin = ar.iaqiList.get(start);
		Double max = configList.get(end);
		Double min = configList.get(start);
		// Linear interpolation between the bounds at start and end and their IAQI values; with
		// bounds 35 and 75 mapped to IAQI 50 and 100, a value of 55 gives (100 - 50) / (75 - 35) *
		// (55 - 35) + 50 = 75.
		Double aqi = (iaqiMax - iaqiMin) / (max - min) * (dayValue - min) + iaqiMin;
		return aqi;
	}

	/**
	 * 
	 * @Description 计算法公式 实时小时和日所有数值 设置
	 * @encoding UTF-8
	 * @param data
	 * @return IAQI最大的污染物列表
	 */
	public static List<AqiObject> getActAqiFormula(HourValue data) {

		// Exactly one entry is added for each of so2, no2, co, o3, o38, pm25 and pm10, so the list
		// always ends with seven items and Collections.max below never sees an empty collection.
		List<AqiObjectTemp> iaqiList = new ArrayList<AqiObjectTemp>();
		Double so2 = data.getSo2();
		// The segment searches assume each AqiRule bound list is ascending, and getFormula reads
		// iaqiList at the same indices, so iaqiList needs at least as many entries as any bound
		// list.
		AqiRule ar = new AqiRule();
		int start = 0;
		int end = 0;
		// SO2 above 800 is scored against so2DayList instead of the hourly bounds.
		if (so2 <= 800) {
			// The search stops at the first i with list[i] < value <= list[i + 1]; with bounds 0,
			// 50, 150 a value of 80 stops at i = 1, giving start 1 and end 2. Reaching the last
			// index means no segment matched: a value at or below the first bound gets the last
			// two indices, and a value above the last bound gets -1.
			for (int i = 0; i < ar.so2HourList.size(); i++) {
				if (i == ar.so2HourList.size() - 1) {

					if (so2 <= ar.so2HourList.get(i)) {
						start = i - 1;
						end = i;
					} else {
						// Above the top bound the value is not interpolated; it gets the top
						// IAQI.
						start = -1;
						end = -1;
					}
					break;
				}
				if (so2 > ar.so2HourList.get(i) && so2 <= ar.so2HourList.get(i + 1)) {
					start = i;
					end = i + 1;
					break;
				}
			}

			if (start != -1 && end != -1) {
				Double so2Iaqi = getFormula(start, end, ar, so2, ar.so2HourList);
				data.setSo2Iaqi(so2Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(so2Iaqi);
				iaqiObject.setType("so2");
				iaqiList.add(iaqiObject);
				// start and end are shared by every pollutant, so they are reset to 0 after each
				// one; getFormula scores a value at or below the first bound as IAQI 0.
				start = 0;
				end = 0;
			} else {

				// The top IAQI is the last element of iaqiList.
				Double so2Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
				data.setSo2Iaqi(so2Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(so2Iaqi);
				iaqiObject.setType("so2");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}

		} else {

			for (int i = 0; i < ar.so2DayList.size(); i++) {
				if (i == ar.so2DayList.size() - 1) {

					if (so2 <= ar.so2DayList.get(i)) {
						start = i - 1;
						end = i;
					} else {
						start = -1;
						end = -1;
					}
					break;
				}
				if (so2 > ar.so2DayList.get(i) && so2 <= ar.so2DayList.get(i + 1)) {
					start = i;
					end = i + 1;
					break;
				}
			}

			if (start != -1 && end != -1) {
				Double so2Iaqi = getFormula(start, end, ar, so2, ar.so2DayList);
				// The IAQI written onto data is unrounded; the rounding further down only changes
				// the returned objects.
				data.setSo2Iaqi(so2Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(so2Iaqi);
				iaqiObject.setType("so2");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			} else {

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
		// NO2, CO and one-hour O3 each use a single bound list, with the same search and top-IAQI
		// fallback as SO2.
		Double no2 = data.getNo2();
		for (int i = 0; i < ar.no2HourList.size(); i++) {
			if (i == ar.no2HourList.size() - 1) {

				if (no2 <= ar.no2HourList.get(i)) {
					start = i - 1;
					end = i;
				} else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (no2 > ar.no2HourList.get(i) && no2 <= ar.no2HourList.get(i + 1)) {
				start = i;
				end = i + 1;
				break;
			}
		}

		if (start != -1 && end != -1) {
			Double no2Iaqi = getFormula(start, end, ar, no2, ar.no2HourList);
			data.setNo2Iaqi(no2Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(no2Iaqi);
			iaqiObject.setType("no2");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		} else {

			Double no2Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setNo2Iaqi(no2Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(no2Iaqi);
			iaqiObject.setType("no2");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		Double co = data.getCo();
		for (int i = 0; i < ar.coHourList.size(); i++) {
			if (i == ar.coHourList.size() - 1) {

				if (co <= ar.coHourList.get(i)) {
					start = i - 1;
					end = i;
				} else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (co > ar.coHourList.get(i) && co <= ar.coHourList.get(i + 1)) {
				start = i;
				end = i + 1;
				break;
			}
		}

		if (start != -1 && end != -1) {
			Double coIaqi = getFormula(start, end, ar, co, ar.coHourList);
			data.setCoIaqi(coIaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(coIaqi);
			iaqiObject.setType("co");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		} else {

			Double coIaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setCoIaqi(coIaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(coIaqi);
			iaqiObject.setType("co");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		Double o3 = data.getO3OneTime();
		for (int i = 0; i < ar.o3HourList.size(); i++) {
			if (i == ar.o3HourList.size() - 1) {

				if (o3 <= ar.o3HourList.get(i)) {
					start = i - 1;
					end = i;
				} else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (o3 > ar.o3HourList.get(i) && o3 <= ar.o3HourList.get(i + 1)) {
				start = i;
				end = i + 1;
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
		} else {

			Double o3Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setO3OneTimeIaqi(o3Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(o3Iaqi);
			iaqiObject.setType("o3");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		Double o38 = data.getO3EightTime();
		// Eight-hour O3 at or below 800 uses o3EightHourList; above that it is scored against the
		// one-hour bounds in o3HourList but still stored as the o38 entry. The 0 that
		// getO3EightTime returns when no hours matched falls at or below the first bound and gets
		// the first IAQI.
		if (o38 <= 800) {
			for (int i = 0; i < ar.o3EightHourList.size(); i++) {
				if (i == ar.o3EightHourList.size() - 1) {

					if (o38 <= ar.o3EightHourList.get(i)) {
						start = i - 1;
						end = i;
					} else {
						start = -1;
						end = -1;
					}
					break;
				}
				if (o38 > ar.o3EightHourList.get(i) && o38 <= ar.o3EightHourList.get(i + 1)) {
					start = i;
					end = i + 1;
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
			} else {

				Double o38Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
				data.setO3EightTimeIaqi(o38Iaqi);
				AqiObjectTemp iaqiObject = new AqiObjectTemp();
				iaqiObject.setIaqi(o38Iaqi);
				iaqiObject.setType("o38");
				iaqiList.add(iaqiObject);
				start = 0;
				end = 0;
			}

		} else {

			for (int i = 0; i < ar.o3HourList.size(); i++) {
				if (i == ar.o3HourList.size() - 1) {

					if (o38 <= ar.o3HourList.get(i)) {
						start = i - 1;
						end = i;
					} else {
						start = -1;
						end = -1;
					}
					break;
				}
				if (o38 > ar.o3HourList.get(i) && o38 <= ar.o3HourList.get(i + 1)) {
					start = i;
					end = i + 1;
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
			} else {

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
		// PM2.5 and PM10 follow the same search and fallback with their own bound lists.
		Double pm25 = data.getPm25();
		for (int i = 0; i < ar.pm25List.size(); i++) {
			if (i == ar.pm25List.size() - 1) {

				if (pm25 <= ar.pm25List.get(i)) {
					start = i - 1;
					end = i;
				} else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (pm25 > ar.pm25List.get(i) && pm25 <= ar.pm25List.get(i + 1)) {
				start = i;
				end = i + 1;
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
		} else {

			Double pm25Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setPm25Iaqi(pm25Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(pm25Iaqi);
			iaqiObject.setType("pm25");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}
		Double pm10 = data.getPm10();
		for (int i = 0; i < ar.pm10List.size(); i++) {
			if (i == ar.pm10List.size() - 1) {

				if (pm10 <= ar.pm10List.get(i)) {
					start = i - 1;
					end = i;
				} else {
					start = -1;
					end = -1;
				}
				break;
			}
			if (pm10 > ar.pm10List.get(i) && pm10 <= ar.pm10List.get(i + 1)) {
				start = i;
				end = i + 1;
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
		} else {

			Double pm10Iaqi = ar.iaqiList.get(ar.iaqiList.size() - 1);
			data.setPm10Iaqi(pm10Iaqi);
			AqiObjectTemp iaqiObject = new AqiObjectTemp();
			iaqiObject.setIaqi(pm10Iaqi);
			iaqiObject.setType("pm10");
			iaqiList.add(iaqiObject);
			start = 0;
			end = 0;
		}

		// The types are distinct, so the map holds one value per pollutant and only its values are
		// used.
		Map<String, Double> iaqiMap = new HashMap<String, Double>();
		for (AqiObjectTemp iaqi : iaqiList) {
			iaqiMap.put(iaqi.getType(), iaqi.getIaqi());
		}
		// Every pollutant whose IAQI equals the maximum is kept, so ties all come back.
		Double tempValue = Collections.max(iaqiMap.values());

		List<AqiObjectTemp> maxList = new ArrayList<AqiObjectTemp>();
		for (AqiObjectTemp iaqi : iaqiList) {
			// 判断相等
			if (iaqi.getIaqi().equals(tempValue)) {
				// 存进一个新的list里。
				iaqi.setIaqi((double) Math.round(iaqi.getIaqi()));
				maxList.add(iaqi);

			}
		}
		List<AqiObject> maxListFal = new ArrayList<AqiObject>();
		for (AqiObjectTemp aqiObjectTemp : maxList) {

			AqiObject aqiObject = new AqiObject();
			aqiObject.setType(aqiObjectTemp.getType());
			// The value is already whole, so formatting with pattern "0" and parsing gives the
			// same number as an int, for example 146.0 becomes "146" and then 146.
			aqiObject.setIaqi(Integer.parseInt(new DecimalFormat("0").format(aqiObjectTemp.getIaqi())));
			maxListFal.add(aqiObject);
		}
		// Results keep the pollutant order in which the entries were added above.
		return maxListFal;
	}

}
