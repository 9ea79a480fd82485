/*
 * Holds the list Gson reads from the wrapped reply; with no "bloodList" key the field and its
 * getter stay null.
 */
package com.lornelix.accuroapp.bean;

import java.util.ArrayList;

/**
 * The blood pressure list from the server, wrapped by the caller as {"bloodList": [...]} for Gson.
 */
public class BloodListBaen {
	private ArrayList<BloodValueBean> bloodList;

	public ArrayList<BloodValueBean> getBloodList() {
		return bloodList;
	}
}
