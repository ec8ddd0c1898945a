/*
 * Holds the resource names for players, the game and the puck.
 */
package com.caldalix.hockeycommon.config;

public final class WSResource {

    private WSResource() {}

    public static final String PLAYER = "player";
    public static final String GAME = "game";
    public static final String PUCK = "puck";
}
