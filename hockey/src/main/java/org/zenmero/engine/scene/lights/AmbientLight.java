/*
 * Holds a color and an intensity that start as white at half strength; the setters overwrite them
 * in place.
 */
package org.zenmero.engine.scene.lights;

import org.joml.Vector3f;

/**
 * Light that reaches every object alike.
 */
public class AmbientLight {

    private final Vector3f color;
    private float intensity;

    public AmbientLight() {
        color = new Vector3f(1.0f, 1.0f, 1.0f);
        intensity = 0.5f;
    }

    public void setColor(float r, float g, float b) {
        color.set(r, g, b);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
