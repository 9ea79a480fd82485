/*
 * Serializable holder for the signed-in user's profile: contact email, gender, birthday, name,
 * height and weight each with a unit code, a fitness level, and two body measurements. Every field
 * starts at a non-null default, so a bean built by the no-argument constructor, as
 * AccuroApp.userLogout does, returns no null from its getters until a setter is given null.
 */
package com.lornelix.accuroapp.bean;

import java.io.Serializable;

public class AppUserBean implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 354285794563463621L;
	
    private String Email = "";
    /**
     * Gender and the unit and level codes default to 1; measurement values default to 0.
     */
    private int Gender = 1;
    /**
     * The birthday is kept as a string, and its format is whatever the caller of the setter
     * supplies.
     */
    private String BodyBirthDay = "";
    private String FirstName = "";
    private String LastName = "";
    private double BodyHgt = 0;
    private int HgtUnit = 1;
    private double BodyWgt = 0;
    private int WgtUnit = 1;
    private int FitLvl = 1;
    private double ChestSize = 0;
    private double WaistLine = 0;
    
    public AppUserBean(){
    	
    }
	
    public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		this.Email = email;
	}
	public int getGender() {
		return Gender;
	}
	public void setGender(int gender) {
		this.Gender = gender;
	}
	public String getBodyBirthDay() {
		return BodyBirthDay;
	}
	public void setBodyBirthDay(String bodyBirthDay) {
		this.BodyBirthDay = bodyBirthDay;
	}
	public String getFirstName() {
		return FirstName;
	}
	public void setFirstName(String firstName) {
		this.FirstName = firstName;
	}
	public String getLastName() {
		return LastName;
	}
	public void setLastName(String lastName) {
		this.LastName = lastName;
	}
	public double getBodyHgt() {
		return BodyHgt;
	}
	public void setBodyHgt(double bodyHgt) {
		this.BodyHgt = bodyHgt;
	}
	public int getHgtUnit() {
		return HgtUnit;
	}
	public void setHgtUnit(int hgtUnit) {
		this.HgtUnit = hgtUnit;
	}
	public double getBodyWgt() {
		return BodyWgt;
	}
	public void setBodyWgt(double bodyWgt) {
		this.BodyWgt = bodyWgt;
	}
	public int getWgtUnit() {
		return WgtUnit;
	}
	public void setWgtUnit(int wgtUnit) {
		this.WgtUnit = wgtUnit;
	}
	public int getFitLvl() {
		return FitLvl;
	}
	public void setFitLvl(int fitLvl) {
		this.FitLvl = fitLvl;
	}
	public double getChestSize() {
		return ChestSize;
	}
	public void setChestSize(double chestSize) {
		this.ChestSize = chestSize;
	}
	public double getWaistLine() {
		return WaistLine;
	}
	public void setWaistLine(double waistLine) {
		this.WaistLine = waistLine;
	}
	/**
	 * Static accessor for the serial version constant, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
