/*
 * Computes the summary of one heart-rate session from its samples. The constructor fixes the
 * session id, start time and reference maximum, dealHeartValues fills every total, and the getters
 * then read them. dealHeartValues resets all totals first, so calling it again recomputes from
 * scratch. Calories, intensity points and the zone class of each interval come from AppUtil.
 */
package com.lornelix.accuroapp.bean;

import com.lornelix.accuroapp.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Statistics of one finished heart-rate session, worked out from its samples the same way the
 * history screen replays a session: each sample's interval runs from the previous sample, the first
 * one's from the session start; only samples above 0 with a positive interval add calories,
 * intensity points and zone minutes.
 */
public class HeartCalsStaticInfo {
	private int itemId = 0;
	private long startTimes = 0;
	private int referMaxValue = 0;
	/** Session length in seconds, from the start to the last sample. */
	private int sumTimes = 0;
	private int avgValue = 0;
	private int maxValue = 0;
	private double sumCals = 0;
	private double calsMin = 0;
	private double intensity = 0;
	/** Minutes in each of the five intensity classes; index 0 is class 1. */
	private double[] classMinutes = new double[5];

	public HeartCalsStaticInfo(int itemId, long startTimes, int referMaxValue) {
		this.itemId = itemId;
		this.startTimes = startTimes;
		this.referMaxValue = referMaxValue;
	}

	public void dealHeartValues(ArrayList<HeartValue> values, boolean isMan,
			int age, double weight) {
		sumTimes = 0;
		avgValue = 0;
		maxValue = 0;
		sumCals = 0;
		calsMin = 0;
		intensity = 0;
		for (int i = 0; i < classMinutes.length; i++) {
			classMinutes[i] = 0;
		}
		if (values == null || values.size() <= 0) {
			return;
		}
		// Sorts a copy, so the caller's list keeps its own order.
		ArrayList<HeartValue> list = new ArrayList<HeartValue>(values);
		Collections.sort(list);
		long preTimes = startTimes;
		long lastTimes = startTimes;
		long sumValue = 0;
		long sumSeconds = 0;
		for (HeartValue hv : list) {
			int value = hv.getHeartValue();
			// A sample at 0 or below neither counts toward the maximum nor moves preTimes, so the
			// next valid sample's interval spans the gap.
			if (value <= 0) {
				continue;
			}
			if (value > maxValue) {
				maxValue = value;
			}
			long interval = hv.getHeartTimes() - preTimes;
			preTimes = hv.getHeartTimes();
			lastTimes = hv.getHeartTimes();
			if (interval > 0) {
				double seconds = interval / 1000.0;
				// The average is weighted by whole seconds, because interval / 1000 truncates,
				// while calories and zones use fractional seconds; an interval of 1500 ms adds
				// value * 1 to sumValue but 1.5 s to the calories.
				sumValue += value * (interval / 1000);
				sumSeconds += interval / 1000;
				sumCals += AppUtil.getHeartRateCals(value, isMan, age, weight, seconds);
				intensity += AppUtil.getHeartIntensityPointsValue(value, referMaxValue, seconds);
				int intensityClass = AppUtil.getHeartIntensity(value, referMaxValue);
				// getHeartIntensity must return 1 to 5, since its result indexes classMinutes
				// directly.
				classMinutes[intensityClass - 1] += seconds / 60.0;
			}
		}
		if (sumSeconds > 0) {
			// Example: 60 bpm for 10 s, then 90 bpm for 5 s, gives (600 + 450) / 15 = 70.
			avgValue = (int) (sumValue / sumSeconds);
		}
		if (lastTimes > startTimes) {
			sumTimes = (int) ((lastTimes - startTimes) / 1000);
		}
		if (sumTimes > 0) {
			// Calories per minute over the whole session length: 30 kcal over 600 s gives 30 / 10
			// = 3.0. With no length it stays 0.
			calsMin = sumCals / (sumTimes / 60.0);
		}
	}

	public int getItemId() {
		return itemId;
	}

	public long getStartTimes() {
		return startTimes;
	}

	public int getReferMaxValue() {
		return referMaxValue;
	}

	public int getSumTimes() {
		return sumTimes;
	}

	public int getAvgValue() {
		return avgValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public double getSumCals() {
		return sumCals;
	}

	public double getCalsMin() {
		return calsMin;
	}

	public double getIntensity() {
		return intensity;
	}

	/**
	 * @param intensityClass 1 to 5
	 */
	public double getClassMinutes(int intensityClass) {
		// A class outside 1 to 5 throws ArrayIndexOutOfBoundsException.
		return classMinutes[intensityClass - 1];
	}
}
