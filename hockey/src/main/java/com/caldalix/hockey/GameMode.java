/*
 * Lists the three game modes, with integer values matching their order in ALL_MODES and
 * ALL_DESCRIPTIONS.
 */
package com.caldalix.hockey;

public enum GameMode {
	
	HUMAN_VERSUS_BOT(0),
	BOT_VERSUS_BOT(1),
	ONLINE(2);
	
	public static final String[] ALL_DESCRIPTIONS = {"Me versus bot","Bot versus bot","Online"};
	public static final String[] OFFLINE_DESCRIPTIONS = {"Me versus bot","Bot versus bot"};
	public static final GameMode[] ALL_MODES = { HUMAN_VERSUS_BOT, BOT_VERSUS_BOT, ONLINE };

	private final int value;
	
	private GameMode(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Indexes ALL_MODES directly, so values outside 0 to 2 throw.
	 */
	public static final GameMode getMode(int value) {
		return ALL_MODES[value];
	}
	
}
