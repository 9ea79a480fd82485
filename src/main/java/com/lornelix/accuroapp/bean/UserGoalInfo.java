/*
 * Serializable set of the user's goals: a target weight with its unit, step count and distance,
 * maximum heart rate, daily calories, weekly visits, a store location and two sign strings.
 * Weight, steps, step distance and maximum heart rate each sit beside an int goal id field that
 * defaults to 0, while calories and visits have none. The class declares no constructor, so the
 * implicit one yields the defaults below, and AccuroApp.userLogout passes such a default instance
 * to savePrefernceObject.
 */
package com.lornelix.accuroapp.bean;

import java.io.Serializable;

public class UserGoalInfo implements Serializable {
	
	/**
	 * Altering this value breaks deserialization of instances written with the old value.
	 */
	private static final long serialVersionUID = 3542235462243621L;
	
	private double goalWgtKg = 0;
	/**
	 * The unit code defaults to 1, matching AppUserBean's unit defaults.
	 */
	private int wgtUnit = 1;
	private int wgtGoalId = 0;
	
	/**
	 * steps and visitWeek are long, while the other counts are int.
	 */
	private long steps = 0;
	private int stepGoalId = 0;
	private double stepDist = 0;
	private int stepDistGoalId = 0;
	private int maxHeart = 0;
	private int heartGoalId = 0;
	private double caloriesDay = 0;
	private long visitWeek = 0;
	/**
	 * String fields start empty rather than null, so getters on a default instance return "".
	 */
	private String storeLoca = "";
	
	private String signPrograms = "";
	private String signTerms = "";
	
	

    
	public double getGoalWgtKg() {
		return goalWgtKg;
	}
	public void setGoalWgtKg(double goalWgtKg) {
		this.goalWgtKg = goalWgtKg;
	}
	public int getWgtUnit() {
		return wgtUnit;
	}
	public void setWgtUnit(int wgtUnit) {
		this.wgtUnit = wgtUnit;
	}
	public int getWgtGoalId() {
		return wgtGoalId;
	}
	public void setWgtGoalId(int wgtGoalId) {
		this.wgtGoalId = wgtGoalId;
	}
	public long getSteps() {
		return steps;
	}
	public void setSteps(long steps) {
		this.steps = steps;
	}
	public int getStepGoalId() {
		return stepGoalId;
	}
	/**
	 * The parameter name differs from the field, but the value is stored in stepGoalId.
	 */
	public void setStepGoalId(int stepsGoalId) {
		this.stepGoalId = stepsGoalId;
	}
	public double getStepDist() {
		return stepDist;
	}
	public void setStepDist(double stepDist) {
		this.stepDist = stepDist;
	}
	public int getStepDistGoalId() {
		return stepDistGoalId;
	}
	public void setStepDistGoalId(int stepDistGoalId) {
		this.stepDistGoalId = stepDistGoalId;
	}
	public int getMaxHeart() {
		return maxHeart;
	}
	public void setMaxHeart(int maxHeart) {
		this.maxHeart = maxHeart;
	}
	public int getHeartGoalId() {
		return heartGoalId;
	}
	public void setHeartGoalId(int heartGoalId) {
		this.heartGoalId = heartGoalId;
	}
	public double getCaloriesDay() {
		return caloriesDay;
	}
	public void setCaloriesDay(double caloriesDay) {
		this.caloriesDay = caloriesDay;
	}
	public long getVisitWeek() {
		return visitWeek;
	}
	public void setVisitWeek(long visitWeek) {
		this.visitWeek = visitWeek;
	}
	public String getStoreLoca() {
		return storeLoca;
	}
	public void setStoreLoca(String storeLoca) {
		this.storeLoca = storeLoca;
	}



	
	public String getSignPrograms() {
		return signPrograms;
	}

	public void setSignPrograms(String signPrograms) {
		this.signPrograms = signPrograms;
	}

	public String getSignTerms() {
		return signTerms;
	}

	public void setSignTerms(String signTerms) {
		this.signTerms = signTerms;
	}

}
