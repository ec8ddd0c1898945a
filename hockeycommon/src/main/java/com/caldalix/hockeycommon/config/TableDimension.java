/*
 * Defines the table geometry that the puck and striker limits derive from: the field spans x
 * -1.8..1.8 and z -0.9..0.9, the goal opening spans z -0.45..0.45, and side 1 starts at positive
 * x, mirrored by side 2 at negative x.
 */
package com.caldalix.hockeycommon.config;

public final class TableDimension {
    public static final float TABLE_TOP_HEIGHT = 1.2f;  // Height of table top
    public static final float GAME_FIELD_HEIGHT = 1.15f;          // Value for the objects on the field
    public static final float SIDE1_INIT_STRIKER = 1.4f;
    public static final float SIDE2_INIT_STRIKER = -1.4f;
    public static final float SIDE1_INIT_PUCK = 1f;
    public static final float SIDE2_INIT_PUCK = -1f;
    public static final float GOAL_MIN_Z = -0.45f;
    public static final float GOAL_MAX_Z = 0.45f;
    public static final float FIELD_MIN_X = -1.8f;
    public static final float FIELD_MAX_X = 1.8f;
    public static final float FIELD_MIN_Z = -0.9f;
    public static final float FIELD_MAX_Z = 0.9f;

    private TableDimension(){}
}
