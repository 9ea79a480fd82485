/*
 * Mutable holder for a person's profile values sent at registration, on top of the fields
 * inherited from BaseParam. The constructor sets non-zero defaults for the id and both unit
 * fields. Height, weight and birthday stay null until they are set.
 */
package com.lornelix.accuroapp.http.request;

public class RegiPersonInfoReqParam extends BaseParam {
	private int BodyId;
	private int Gender;
	/**
	 * Height and weight are kept as strings, while the two measurements at the bottom are doubles.
	 * Nothing here parses or checks them.
	 */
	private String BodyHgt;
	private String BodyWgt;
	/**
	 * These unit codes are stored as given. Both default to 1 in the constructor.
	 */
	private int WgtUnit;
	private int HgtUnit;
	private String BodyBirthDay;
	private int	FitLvl;  //健身等级
	private double m_fChest;
	private double m_fWaist;

	
	/**
	 * BodyId starts at -1 rather than 0, so an unset id is distinguishable from 0. Gender keeps
	 * Java's default of 0, and the three strings stay null.
	 */
	public RegiPersonInfoReqParam(){
		BodyId = -1;
		WgtUnit = 1;
		HgtUnit = 1;
		FitLvl = 0;
		m_fChest = 0.0;
		m_fWaist = 0.0;
	}
	
	public int getBodyId() {
		return BodyId;
	}
	public void setBodyId(int bodyId) {
		this.BodyId = bodyId;
	}
	public int getGender() {
		return Gender;
	}
	public void setGender(int gender) {
		this.Gender = gender;
	}
	public String getBodyHgt() {
		return BodyHgt;
	}
	public void setBodyHgt(String bodyHgt) {
		this.BodyHgt = bodyHgt;
	}
	public String getBodyWgt() {
		return BodyWgt;
	}
	public void setBodyWgt(String bodyWgt) {
		this.BodyWgt = bodyWgt;
	}
	public int getWgtUnit() {
		return WgtUnit;
	}
	public void setWgtUnit(int wgtUnit) {
		this.WgtUnit = wgtUnit;
	}
	public int getHgtUnit() {
		return HgtUnit;
	}
	public void setHgtUnit(int hgtUnit) {
		this.HgtUnit = hgtUnit;
	}
	public String getBodyBirthDay() {
		return BodyBirthDay;
	}
	public void setBodyBirthDay(String bodyBirthDay) {
		this.BodyBirthDay = bodyBirthDay;
	}
	public double getM_fChest() {
		return m_fChest;
	}
	public void setM_fChest(double m_fChest) {
		this.m_fChest = m_fChest;
	}
	public double getM_fWaist() {
		return m_fWaist;
	}
	public void setM_fWaist(double m_fWaist) {
		this.m_fWaist = m_fWaist;
	}
	public int getFitLvl() {
		return FitLvl;
	}
	/**
	 * Assigns without "this." because the parameter's lowercase name does not shadow the field.
	 */
	public void setFitLvl(int fitLvl) {
		FitLvl = fitLvl;
	}
}
