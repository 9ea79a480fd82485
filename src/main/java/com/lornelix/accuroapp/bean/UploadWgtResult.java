/*
 * Gson fills _nBodyId; an absent key leaves 0, which counts as not stored.
 */
package com.lornelix.accuroapp.bean;

/**
 * The server's reply to a weight or fat upload; a positive _nBodyId means it was stored.
 */
public class UploadWgtResult {
	private int _nBodyId = 0;

	public int get_nBodyId() {
		return _nBodyId;
	}
}
