/*
 * Holds the striker's radius, tolerances and z limits; its center's z range is the field's shrunk
 * by the radius, e.g. -0.9+0.1 = -0.8 up to 0.8.
 */
package com.caldalix.hockeycommon.config;

import org.joml.Vector3f;

public final class StrikerDimension {
    public static final float EPSILON_DIST = 1e-3f;
    public static final float EPSILON_SPEED = 1e-3f;
    public static final float STRIKER_RAY = 0.1f;
    public static final float STRIKER_MIN_Z = TableDimension.FIELD_MIN_Z + STRIKER_RAY;
    public static final float STRIKER_MAX_Z = TableDimension.FIELD_MAX_Z - STRIKER_RAY;
    public static final Vector3f HIDDEN_POSITION = new Vector3f(0f, 0.8f, 0f);

    private StrikerDimension() {}
}
