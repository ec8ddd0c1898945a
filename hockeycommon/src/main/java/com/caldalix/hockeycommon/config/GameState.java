/*
 * Lists the game's connection states, each tied to a fixed integer that the predicates below test.
 */
package com.caldalix.hockeycommon.config;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Jackson writes each constant as a number, its declaration position, which here matches value.
 */
@JsonFormat(shape= JsonFormat.Shape.NUMBER)
public enum GameState {
    OFFLINE(0), ONLINE(1), SENDING(2), RECEIVING(3), PLAYING(4);

    public static final GameState[] ALL_STATES = new GameState[] {OFFLINE, ONLINE, SENDING, RECEIVING, PLAYING};

    private final int value;

    GameState(int value) {this.value = value;}
    public int getValue() {return value;}

    public boolean isOffline() {return value == 0;}
    /**
     * Every state except OFFLINE counts as online, including SENDING, RECEIVING and PLAYING.
     */
    public boolean isOnline() {return value > 0;}
    public boolean isSending() {return value == 2;}
    public boolean isReceiving() {return value == 3;}
    public boolean isPlaying() {return value == 4;}
}
