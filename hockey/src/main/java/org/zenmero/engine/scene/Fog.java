package org.zenmero.engine.scene;

import org.joml.Vector3f;

/**
 * Fog of the scene: on or off, its color and its density.
 */
public class Fog {

    private final boolean active;
    private final Vector3f color;
    private final float density;

    public Fog(boolean active, Vector3f color, float density) {
        this.active = active;
        this.color = color;
        this.density = density;
    }
}
