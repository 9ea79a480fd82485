/*
 * Gson fills the non-transient fields by name from the download reply. changeTimes must be called
 * before the three time getters, which return 0 until then. transient keeps the derived
 * millisecond fields out of Gson's parsing and serialising.
 */
package com.lornelix.accuroapp.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One downloaded heart value with its session header, parsed by Gson from the server's reply.
 * startTime, endTime and measeTime are not in the reply: changeTimes fills them from the date
 * strings.
 */
public class HeartParserBean {
	private int nHrateId;
	private int _nActType;
	private String DtStart;
	private String DtEnd;
	/** "0" marks a live session. */
	private String _sMemory;
	private String _sHrateTime;
	private int _nHrateVal;
	private transient long startTime;
	private transient long endTime;
	private transient long measeTime;

	/**
	 * Gson runs this constructor, so keys absent from the reply leave empty strings rather than
	 * null.
	 */
	public HeartParserBean() {
		DtStart = "";
		DtEnd = "";
		_sMemory = "";
		_sHrateTime = "";
	}

	/**
	 * Turns DtStart, DtEnd and _sHrateTime ("MM/dd/yyyy HH:mm:ss", optionally with ".SSS") into
	 * milliseconds. A string that does not parse gives 0.
	 */
	public void changeTimes() {
		startTime = parseTimes(DtStart);
		endTime = parseTimes(DtEnd);
		measeTime = parseTimes(_sHrateTime);
	}

	private static long parseTimes(String str) {
		// Null or empty gives 0 without trying either pattern.
		if (str == null || str.equals("")) {
			return 0;
		}
		// The pattern with milliseconds is tried first; a string without them fails it and falls
		// back to the second. Both parse in the device's default time zone.
		String[] patterns = { "MM/dd/yyyy HH:mm:ss.SSS", "MM/dd/yyyy HH:mm:ss" };
		for (String pattern : patterns) {
			try {
				Date date = new SimpleDateFormat(pattern).parse(str);
				return date.getTime();
			} catch (ParseException e) {
			}
		}
		return 0;
	}

	public int getnHrateId() {
		return nHrateId;
	}

	public int get_nActType() {
		return _nActType;
	}

	public String getDtStart() {
		return DtStart;
	}

	public String getDtEnd() {
		return DtEnd;
	}

	public String get_sMemory() {
		return _sMemory;
	}

	public String get_sHrateTime() {
		return _sHrateTime;
	}

	public int get_nHrateVal() {
		return _nHrateVal;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getMeaseTime() {
		return measeTime;
	}
}
