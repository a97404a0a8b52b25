package com.quarato.util;

import static org.junit.Assert.assertEquals;

import com.quarato.entity.AqiObject;
import com.quarato.entity.DayValue;
import com.quarato.entity.HourValue;
import com.quarato.tools.Tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Needs a local PostgreSQL database named quarato with a monitoring_data_test table.
 */
public class AqiTest {

	/** Station "w": on 2014-07-31 hour h reads 1000 + h, on 2014-08-01 hour h reads h. */
	@BeforeClass
	public static void loadReadings() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/quarato", "quarato", "quarato")) {
			// Rows of the four stations are removed first, so a rerun does not add a second copy
			// of each reading.
			conn.createStatement().executeUpdate("delete from monitoring_data_test where monitoring_id in ('w', 'h', 'd', 'n')");
			PreparedStatement ps = conn.prepareStatement(
					"insert into monitoring_data_test (uid, monitoring_id, o3, format_time, \"time_24Int\") values (?, ?, ?, ?, ?)");
			for (int day = 0; day < 2; day++) {
				for (int h = 0; h < 24; h++) {
					// Day 0 is 2014-07-31 and day 1 is 2014-08-01, for example "2014-08-01
					// 05:00:00". The timestamp is read in the default zone.
					Timestamp t = Timestamp.valueOf(String.format("2014-0%s %02d:00:00", day == 0 ? "7-31" : "8-01", h));
					insert(ps, "w", day == 0 ? 1000d + h : h, t, h);
					// station "h": 200 in the eight hours before 05:00 on 08-01, 1000 outside them
					boolean inWindow = day == 0 ? h >= 21 : h < 5;
					insert(ps, "h", inWindow ? 200d : 1000d, t, h);
					// station "d": 200 on 07-31, 100 on 08-01
					insert(ps, "d", day == 0 ? 200d : 100d, t, h);
					// station "n": 100 at even hours of 08-01, no O3 value at odd ones
					if (day == 1) {
						// Station "n" has no rows for day 0.
						insert(ps, "n", h % 2 == 0 ? 100d : null, t, h);
					}
				}
			}
		}
	}

	private static void insert(PreparedStatement ps, String station, Double o3, Timestamp t, int hour) throws Exception {
		// The hour fills both uid and time_24Int.
		ps.setInt(1, hour);
		ps.setString(2, station);
		// With Types.DOUBLE, a null o3 is stored as SQL NULL.
		ps.setObject(3, o3, java.sql.Types.DOUBLE);
		ps.setTimestamp(4, t);
		ps.setInt(5, hour);
		ps.executeUpdate();
	}

	private static Map<String, Double> readings(double so2, double no2, double co, double o3, double pm25, double pm10) {
		Map<String, Double> mp = new HashMap<String, Double>();
		mp.put("SO2", so2);
		mp.put("NO2", no2);
		mp.put("CO", co);
		mp.put("O3", o3);
		mp.put("PM25", pm25);
		mp.put("PM10", pm10);
		return mp;
	}

	/**
	 * Joins each result as "type iaqi", for example "pm25 100,pm10 100". An empty list gives "".
	 */
	private static String result(List<AqiObject> list) {
		StringBuilder sb = new StringBuilder();
		for (AqiObject o : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(o.getType()).append(" ").append(o.getIaqi());
		}
		return sb.toString();
	}

	@Test
	public void hourlyAqiTakesTheEightHourO3FromTheDatabase() {
		List<AqiObject> aqi = TimeUtil.getTimeAqi(readings(10, 10, 1, 10, 10, 10), "h", "2014-08-01-05-00-00");
		// eight-hour mean 200: 100 + (200 - 160) / 55 * 50
		assertEquals("o38 136", result(aqi));
	}

	@Test
	public void dailyAqiTakesTheHighestEightHourO3OfTheDay() {
		List<AqiObject> aqi = DayUtil.getTimeAqi(readings(10, 10, 1, 10, 10, 10), "d", "2014-08-01-05-00-00");
		// hour 0 of 08-01 averages 07-31 16..23 (all 200); hours without readings are left out
		assertEquals("o38 136", result(aqi));
	}

	@Test
	public void stationWithNoO3ReadingsScoresTheOtherPollutants() {
		// "none" has no rows. PM2.5 110 gives 100 + (110 - 75) / 40 * 50 = 143.75, which reads as
		// 144 and is the highest score.
		assertEquals("pm25 144", result(TimeUtil.getTimeAqi(readings(10, 10, 1, 10, 110, 10), "none", "2020-03-01-13-00-00")));
		assertEquals("pm25 144", result(DayUtil.getTimeAqi(readings(10, 10, 1, 10, 110, 10), "none", "2020-03-01-13-00-00")));
	}

	/**
	 * At 05:00 on 08-01 the mean is (1021 + 1022 + 1023 + 0 + 1 + 2 + 3 + 4) / 8 = 384.5.
	 */
	@Test
	public void eightHourWindowBeforeAtAndAfterEight() {
		// before 8: 07-31 21..23 and 08-01 0..4, crossing midnight
		assertEquals((1021 + 1022 + 1023 + 0 + 1 + 2 + 3 + 4) / 8.0, TimeUtil.getO3EightTime(Tools.StrToDate("2014-08-01-05-00-00"), "w"), 1e-9);
		// at 8: 0..7
		assertEquals(28 / 8.0, TimeUtil.getO3EightTime(Tools.StrToDate("2014-08-01-08-00-00"), "w"), 1e-9);
		// after 8: 5..12
		assertEquals(68 / 8.0, TimeUtil.getO3EightTime(Tools.StrToDate("2014-08-01-13-00-00"), "w"), 1e-9);
	}

	@Test
	public void eightHourO3SkipsMissingValuesAndReadsInAnyZone() {
		// hours with no O3 value neither add nor count
		assertEquals(100, TimeUtil.getO3EightTime(Tools.StrToDate("2014-08-01-13-00-00"), "n"), 1e-9);
		// At 13:00 only hours 6, 8, 10 and 12 have values, so the mean is 400 / 4 = 100.
		assertEquals(100, DayUtil.getO3MaxEightTime(Tools.StrToDate("2014-08-01-13-00-00"), "n"), 1e-9);
		// a zone whose short name ("WIB") the database does not read in a date's text
		TimeZone zone = TimeZone.getDefault();
		// This changes the zone for the whole JVM; the finally block restores it for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
		try {
			assertEquals(68 / 8.0, TimeUtil.getO3EightTime(Tools.StrToDate("2014-08-01-13-00-00"), "w"), 1e-9);
			assertEquals(200, DayUtil.getO3MaxEightTime(Tools.StrToDate("2014-08-01-13-00-00"), "d"), 1e-9);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * The arguments are so2, no2, co, one-hour O3, eight-hour O3, pm25 and pm10. The IAQI fields
	 * are left null.
	 */
	private static HourValue hour(double so2, double no2, double co, double o3, double o38, double pm25, double pm10) {
		HourValue v = new HourValue();
		v.setSo2(so2);
		v.setNo2(no2);
		v.setCo(co);
		v.setO3OneTime(o3);
		v.setO3EightTime(o38);
		v.setPm25(pm25);
		v.setPm10(pm10);
		return v;
	}

	private static DayValue day(double so2, double no2, double co, double o3, double o38, double pm25, double pm10) {
		DayValue v = new DayValue();
		v.setSo2(so2);
		v.setNo2(no2);
		v.setCo(co);
		v.setO3OneTime(o3);
		v.setO3EightTime(o38);
		v.setPm25(pm25);
		v.setPm10(pm10);
		return v;
	}

	@Test
	public void breakpointRules() {
		// a value on a band boundary: PM2.5 75 is IAQI 100
		assertEquals("pm25 100", result(TimeUtil.getActAqiFormula(hour(10, 10, 1, 10, 10, 75, 10))));
		// above the top breakpoint: the top IAQI, 500
		assertEquals("no2 500", result(TimeUtil.getActAqiFormula(hour(10, 5000, 1, 10, 10, 10, 10))));
		// Daily PM10 700 is past the top breakpoint, so it scores 500.
		assertEquals("pm10 500", result(DayUtil.getHisAqiFormula(day(10, 10, 1, 10, 10, 10, 700))));
		// a zero reading is IAQI 0 and the others still compete
		assertEquals("pm10 120", result(TimeUtil.getActAqiFormula(hour(0, 10, 1, 10, 10, 10, 190))));
		assertEquals("pm10 120", result(DayUtil.getHisAqiFormula(day(0, 0, 0, 0, 0, 0, 190))));
		// a tie returns both pollutants
		assertEquals("pm25 100,pm10 100", result(TimeUtil.getActAqiFormula(hour(10, 10, 1, 10, 10, 75, 150))));
		// daily NO2 uses the daily bands: 50 + (69 - 40) / 40 * 50
		assertEquals("no2 86", result(DayUtil.getHisAqiFormula(day(10, 69, 1, 10, 10, 10, 10))));
	}
}
