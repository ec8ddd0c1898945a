/*
 * Holds the puck's radius, tolerances and friction, and derives the range its center may occupy by
 * shrinking the table's field and goal bounds by the radius on each side.
 */
package com.caldalix.hockeycommon.config;

public final class PuckDimension {
    private PuckDimension(){}

    public static final float PUCK_RAY = 0.05f;
    public static final float EPSILON_DIST = 5e-3f;     // approximation for comparing distances
    public static final float EPSILON_SPEED = 5e-3f;    // approximation for comparing speeds
    public static final float PUCK_FRICTION_COEF = 0.2f;
    /**
     * Example: the goal span -0.45..0.45 becomes -0.40..0.40 for the puck center.
     */
    public static final float GOAL_MIN_Z = TableDimension.GOAL_MIN_Z + PUCK_RAY;
    public static final float GOAL_MAX_Z = TableDimension.GOAL_MAX_Z - PUCK_RAY;
    public static final float PUCK_MIN_X = TableDimension.FIELD_MIN_X + PUCK_RAY;
    public static final float PUCK_MAX_X = TableDimension.FIELD_MAX_X - PUCK_RAY;
    public static final float PUCK_MIN_Z = TableDimension.FIELD_MIN_Z + PUCK_RAY;
    public static final float PUCK_MAX_Z = TableDimension.FIELD_MAX_Z - PUCK_RAY;
}
