package org.zenmero.engine.scene.lights;

/**
 * The lights of the scene: one ambient light and one directional light.
 */
public class SceneLights {

    private final AmbientLight ambientLight;
    private final DirLight dirLight;

    public SceneLights() {
        ambientLight = new AmbientLight();
        dirLight = new DirLight();
    }

    public AmbientLight getAmbientLight() {
        return ambientLight;
    }

    public DirLight getDirLight() {
        return dirLight;
    }
}
