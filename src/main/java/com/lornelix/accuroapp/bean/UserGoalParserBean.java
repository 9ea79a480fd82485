/*
 * Only getters exist, so every value comes from Gson parsing the reply.
 */
package com.lornelix.accuroapp.bean;

/**
 * One goal entry as the server sends it. _nType tells the goal (11 weight, 12 steps, 13 step
 * distance, 14 max heart rate, 15 calories a day, 16 visits a week).
 */
public class UserGoalParserBean {
	private int _nGoalId;
	private int _nType;
	private double _fGoalVal;
	private int _nGoalUn;
	private String _sLocaInfo;
	private String _sProgNes;
	private String _sGrpNes;

	/**
	 * Gson runs this constructor, so an absent _nGoalUn stays 1 and absent strings stay empty
	 * rather than null; the ids, type and goal value default to 0.
	 */
	public UserGoalParserBean() {
		_nGoalUn = 1;
		_sLocaInfo = "";
		_sProgNes = "";
		_sGrpNes = "";
	}

	public int get_nGoalId() {
		return _nGoalId;
	}

	public int get_nType() {
		return _nType;
	}

	public double get_fGoalVal() {
		return _fGoalVal;
	}

	public int get_nGoalUn() {
		return _nGoalUn;
	}

	public String get_sLocaInfo() {
		return _sLocaInfo;
	}

	public String get_sProgNes() {
		return _sProgNes;
	}

	public String get_sGrpNes() {
		return _sGrpNes;
	}
}
