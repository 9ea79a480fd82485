/*
 * Holds the goal entries Gson reads under "list"; the getter returns null if that key is absent.
 */
package com.lornelix.accuroapp.bean;

import java.util.ArrayList;

/**
 * The goal list from the server, wrapped by the callers as {"list": [...]} for Gson.
 */
public class UserGoalList {
	private ArrayList<UserGoalParserBean> list;

	public ArrayList<UserGoalParserBean> getList() {
		return list;
	}
}
