/*
 * Formats workout figures for display, converts units and date strings, and estimates heart-rate
 * calories and intensity zones, all as stateless static helpers. The heart-rate path runs
 * getReferMaxHeartRate into getHeartIntensity, which getHeartIntensityPointsValue weights by
 * duration. Unit-bearing formatters put a space before any non-empty unit and show a placeholder
 * where the value counts as zero.
 */
package com.lornelix.accuroapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lornelix.android.util.DataUtil;
import com.lornelix.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtil {
	/**
	 * Factor to multiply a kilogram value by to get pounds.
	 */
	public static double kgToLb(){
		return 2.20462262;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static double footToMeter(){
		return 0.3048;
	}
    
    @SuppressLint("DefaultLocale")
	public static String getTimeShowStr(int secondes){
        int hours = secondes / 3600;
        int min = (secondes - hours * 3600) / 60;
        int sec = secondes - hours * 3600 - min * 60;
        return String.format("%02d:%02d:%02d", hours, min, sec);
    }
    
    public static String getIntValueStr(int value, String unit){
    	return getIntValueStrWhitDef(value, unit, "---");
    }
    
    /**
     * unit must not be null, since equals is called on it; a value of exactly 0 prints def
     * instead, e.g. (0, "bpm", "---") gives "--- bpm".
     */
    public static String getIntValueStrWhitDef(int value, String unit, String def){
    	if( !unit.equals("") )
    		unit = (" " + unit);
    	if(value != 0)
    		return value + unit;
    	return def + unit;
    }
    
    public static String getDoubleValueStr(double value, String unit){
    	return getDoubleValueStrWhitDef(value, unit, "--.--");
    }
    
    public static String getDoubleValueStrWhitDef(double value, String unit, String def){
    	if( !unit.equals("") )
    		unit = (" " + unit);
    	// Anything within 0.001 of zero counts as missing, so 0.0004 with unit "kg" shows "--.--
    	// kg".
    	if(Math.abs(value) >= 0.001)
    		return Util.getPointAfterTwoDataStr(value) + unit;
    	return def + unit;
    }
    
    
    public static String getDoubleValueAfterOneStr(double value, String unit){
    	return getDoubleValueAfterOneStrWhitDef(value, unit, "---.-");
    }
    public static String getDoubleValueAfterOneStrWhitDef(double value, String unit, String def){
    	if( !unit.equals("") )
    		unit = (" " + unit);
    	if(Math.abs(value) >= 0.001)
    		return Util.getPointAfterOneDataStr(value) + unit;
    	return def + unit;
    }
    
    public static String getUserInfoShowString(String inputStr){
    	String outStr = "None";
		if ( inputStr != null && !inputStr.equals("")) {
			outStr = inputStr;
		}
		return outStr;
    }
    
    /**
     * seconds/60 turns the per-minute rate into a total for the duration; the result is halved,
     * and any value below 1e-12, negatives included, is returned as 0.
     */
    public static double getHeartRateCals(int heartValue, boolean isMan, int age, double weight, double seconds){
    	double cals;
    	if(isMan)
    		cals = (0.2017*age + 0.1988*weight + 0.6309*heartValue - 55.0969)/4.184*(seconds/60.0);
    	else
    		cals = (0.074*age - 0.1263*weight + 0.4472*heartValue - 20.4022)/4.184*(seconds/60.0);
    	
    	cals *= 0.5;
    	if(cals < 0.000000000001)
    		cals = 0;
    	return cals;
    }
    
    public static int getReferMaxHeartRate(int age, boolean isMan, double weight){
    	// Adding 0.5 before the int cast rounds to the nearest whole number: age 30 gives 185.5,
    	// so 185 for a woman and 189 for a man.
    	double referMaxHeart = 206.3 - 0.71*age + 0.5;
    	if(isMan)
    		referMaxHeart += 4.0;
    	return (int)referMaxHeart;
    }
    
	/**
	 * Returns the zone from getHeartIntensity times the minutes, e.g. zone 3 held for 120 s gives
	 * 6; zero or negative seconds give 0.
	 */
	public static double getHeartIntensityPointsValue(int heartValue, int referMaxHeart, double seconds){
		double ret = 0;
		if(seconds > 0){
			int intensity = getHeartIntensity(heartValue, referMaxHeart);
			ret = ArithUtil.div(ArithUtil.mul(intensity, seconds), 60.0);
		}
		return ret;
	}
	
	/**
	 * Zones start at half the maximum and step by a tenth of it, so with a maximum of 200 the
	 * limits are 120, 140, 160 and 180: below 120 is 1, 150 is 3, and 180 or more is 5.
	 */
	public static int getHeartIntensity(int heartValue, double referMaxHeart){
		int ret = 0;
		
		double referMinHeart = referMaxHeart / 2;
		double step = (referMaxHeart - referMinHeart) / 5;
		double curMinHeartValue = referMinHeart;
		double curMaxHeartValue = curMinHeartValue + step;
		if(heartValue < curMaxHeartValue){
			ret = 1;
		}else{
			curMinHeartValue = curMaxHeartValue;
			curMaxHeartValue = curMinHeartValue + step;
			ret = heartValue<curMaxHeartValue ? 2:3;
			if(ret == 3){
				curMinHeartValue = curMaxHeartValue;
				curMaxHeartValue = curMinHeartValue + step;
				ret = heartValue<curMaxHeartValue ? 3:4;
				if(ret == 4){
					curMinHeartValue = curMaxHeartValue;
					curMaxHeartValue = curMinHeartValue + step;
					ret = heartValue<curMaxHeartValue ? 4:5;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Null, empty or non-numeric text yields 0; the parse failure is only logged.
	 */
	public static long parseLongByString(String str){
		long ret = 0;
		if(str != null && !str.equals("")){
			try {
				ret = Long.parseLong(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
    
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String str)
    {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = null;
        try
        {
            // Text that does not fit the pattern leaves date as null, which the caller must
            // handle.
            date = dateFormat.parse(str);
        }
        catch (ParseException e)
        {
        }
        return date;
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String dateToString(Date date)
    {
    	String str = "";
    	if(date != null){
    		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    		str = dateFormat.format(date);
    	}
        return str;
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String dateToTimeString(Date date)
    {
    	String str = "";
    	if(date != null){
    		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    		str = dateFormat.format(date);
    	}
        return str;
    }
    
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate2(String str)
    {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date date = null;
        try
        {
            date = dateFormat.parse(str);
        }
        catch (ParseException e)
        {
        }
        return date;
    }
    
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate3(String str)
    {
    	Date date = null;
    	if(str != null && !str.equals("")){
    		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy/MM/dd");
    		SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");
    		SimpleDateFormat dateFormat = null;
    		// A first slash-separated part shorter than four characters is read as month-first,
    		// otherwise as year-first.
    		if(str.split("/")[0].length() < 4){
    			dateFormat = dateFormat2;
    		}else{
    			dateFormat = dateFormat1;
    		}
    		try
    		{
    			date = dateFormat.parse(str);
    		}
    		catch (ParseException e)
    		{
    		}
    	}
        return date;
    }
    
    /**
     * Adds the first len bytes as unsigned values; len must not exceed data.length, and the result
     * is element 0 of the four-byte form of the sum.
     */
    public static byte getByteVerifySum(byte []data, int len){
		int sum = 0;
	    for(int i = 0; i < len; i++)
	    {
	    	sum += data[i] & 0xFF;
	    }
	    return DataUtil.intToByteArray(sum, 4)[0];
	}
	
	public static String getWifiName(Context context) 
	{ 
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
			wifiManager.getWifiState();
			
			WifiInfo info = wifiManager.getConnectionInfo();
			
			if(info != null)
				return info.getSSID().replace("\"", "");
			else
				return null;
	}
}
