package org.zenmero.engine.scene.lights;

import org.joml.Vector3f;

/**
 * Light coming from far away along one direction. Its position is the point it comes from, seen
 * from the origin, so it sets the direction.
 */
public class DirLight {

    private final Vector3f direction;
    private float intensity;

    public DirLight() {
        direction = new Vector3f(0, 1, 0);
        intensity = 1.0f;
    }

    /**
     * The live direction: changing it turns the light.
     */
    public Vector3f getDirection() {
        return direction;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setPosition(float x, float y, float z) {
        direction.set(x, y, z);
    }
}
