/*
 * Holds an air quality index scale as public lists of doubles that the constructor fills: iaqiList
 * holds eight index levels from 0 to 500, and each pollutant list holds concentration values in
 * ascending order. An entry is paired with an index level only by its position in the list. Each
 * new instance builds its own lists, so changing one object's lists does not affect another.
 */
package com.quarato.config;

import java.util.ArrayList;
import java.util.List;

public class AqiRule {

    //iaqi对应的数组
    public List<Double> iaqiList=new ArrayList<>();
    //二氧化硫日平均(ug/m3)
    public List<Double> so2DayList=new ArrayList<>();
    //二氧化硫1小时平均(ug/m3)
    public List<Double> so2HourList=new ArrayList<>();
    //二氧化氮日平均(ug/m3)
    public List<Double> no2DayList=new ArrayList<>();
    //二氧化氮1小时平均(ug/m3)
    public List<Double> no2HourList=new ArrayList<>();
    //一氧化碳日平均(mg/m3)
    public List<Double> coDayList=new ArrayList<>();
    //一氧化碳1小时平均
    public List<Double> coHourList=new ArrayList<>();
    //臭氧1小时平均(ug/m3)
    public List<Double> o3HourList=new ArrayList<>();
    //臭氧8小时平均(ug/m3)
    public List<Double> o3EightHourList=new ArrayList<>();
    //PM2.5日平均(ug/m3)
    public List<Double> pm25List=new ArrayList<>();
    //PM10日平均(ug/m3)
    public List<Double> pm10List=new ArrayList<>();

    /**
     * The order of the add calls sets each position, and callers find values by that position.
     * Inserting or removing an entry shifts every later value against iaqiList.
     */
    public AqiRule(){
        //iaqi对应的数组
        iaqiList.add(0.0);
        // After the first 0, the steps are 50 up to 200 and then 100 up to 500. Position 7 (500)
        // is the top level.
        iaqiList.add(50.0);
        iaqiList.add(100.0);
        iaqiList.add(150.0);
        iaqiList.add(200.0);
        iaqiList.add(300.0);
        iaqiList.add(400.0);
        iaqiList.add(500.0);
        //二氧化硫日平均(ug/m3)
        so2DayList.add(0.0);
        so2DayList.add(50.0);
        so2DayList.add(150.0);
        so2DayList.add(475.0);
        so2DayList.add(800.0);
        so2DayList.add(1600.0);
        so2DayList.add(2100.0);
        so2DayList.add(2620.0);
        //二氧化硫1小时平均(ug/m3)
        so2HourList.add(0.0);
        // This list holds only five entries, at positions 0 to 4. Calling get at positions 5 to 7,
        // which pair with iaqiList values 300, 400 and 500, throws IndexOutOfBoundsException.
        so2HourList.add(150.0);
        so2HourList.add(500.0);
        so2HourList.add(650.0);
        so2HourList.add(800.0);
        //二氧化氮日平均(ug/m3)
        no2DayList.add(0.0);
        no2DayList.add(40.0);
        no2DayList.add(80.0);
        no2DayList.add(180.0);
        no2DayList.add(280.0);
        no2DayList.add(565.0);
        no2DayList.add(750.0);
        no2DayList.add(940.0);
        //二氧化氮1小时平均(ug/m3)
        no2HourList.add(0.0);
        no2HourList.add(100.0);
        no2HourList.add(200.0);
        no2HourList.add(700.0);
        no2HourList.add(1200.0);
        no2HourList.add(2340.0);
        no2HourList.add(3090.0);
        no2HourList.add(3840.0);
        //一氧化碳日平均(mg/m3)
        coDayList.add(0.0);
        // These values are in mg/m3, while most other lists are in ug/m3. Compare them only within
        // this list.
        coDayList.add(2.0);
        coDayList.add(4.0);
        coDayList.add(14.0);
        coDayList.add(24.0);
        coDayList.add(36.0);
        coDayList.add(48.0);
        coDayList.add(60.0);
        //一氧化碳1小时平均
        coHourList.add(0.0);
        coHourList.add(5.0);
        coHourList.add(10.0);
        coHourList.add(35.0);
        coHourList.add(60.0);
        coHourList.add(90.0);
        coHourList.add(120.0);
        coHourList.add(150.0);
        //臭氧1小时平均
        o3HourList.add(0.0);
        o3HourList.add(160.0);
        o3HourList.add(200.0);
        o3HourList.add(300.0);
        o3HourList.add(400.0);
        o3HourList.add(800.0);
        o3HourList.add(1000.0);
        o3HourList.add(1200.0);
        //臭氧8小时平均(ug/m3)
        o3EightHourList.add(0.0);
        // This list holds six entries, so its last position is 5. There, 800.0 pairs with 300 in
        // iaqiList, and positions 6 and 7 have no value.
        o3EightHourList.add(100.0);
        o3EightHourList.add(160.0);
        o3EightHourList.add(215.0);
        o3EightHourList.add(265.0);
        o3EightHourList.add(800.0);
        //PM2.5日平均(ug/m3)
        pm25List.add(0.0);
        // Example by position: 115.0 is at position 3, the same position as 150.0 in iaqiList.
        // 500.0 is at position 7, which matches the top level of 500.
        pm25List.add(35.0);
        pm25List.add(75.0);
        pm25List.add(115.0);
        pm25List.add(150.0);
        pm25List.add(250.0);
        pm25List.add(350.0);
        pm25List.add(500.0);
        //PM10日平均(ug/m3)
        pm10List.add(0.0);
        // Position 2 holds 150.0, which pairs with 100 in iaqiList.
        pm10List.add(50.0);
        pm10List.add(150.0);
        pm10List.add(250.0);
        pm10List.add(350.0);
        pm10List.add(420.0);
        pm10List.add(500.0);
        pm10List.add(600.0);
    }
}
