/*
 * Collects what the game puts on screen and keeps the model map that links entities to models.
 * Screens are kept in a list. Engine.handleGuiInput and Render.render walk that list on every loop
 * in the order the screens were added, so a later screen's frame is drawn over an earlier one's.
 */
package org.zenmero.engine.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zenmero.engine.IGuiInstance;
import org.zenmero.engine.graph.MaterialCache;
import org.zenmero.engine.graph.Model;
import org.zenmero.engine.graph.TextureCache;
import org.zenmero.engine.scene.lights.SceneLights;

/**
 * What is drawn: the camera, the models with their entities, the screens in the order they were
 * added, the lights, the sky box and the fog.
 */
public class Scene {

    private final Camera camera;
    private final Map<String, Model> modelMap;
    private final List<IGuiInstance> guiInstances;
    private final TextureCache textureCache;
    private final MaterialCache materialCache;
    private SceneLights sceneLights;
    private SkyBox skyBox;
    private Fog fog;

    public Scene() {
        camera = new Camera();
        modelMap = new HashMap<>();
        guiInstances = new ArrayList<>();
        textureCache = new TextureCache();
        materialCache = new MaterialCache();
    }

    /**
     * The entity's model must have been added first.
     */
    public void addEntity(Entity entity) {
        // The lookup uses the entity's model id, so an entity whose model was never added throws
        // and is not stored.
        Model model = modelMap.get(entity.getModelId());
        if (model == null) {
            throw new RuntimeException("Could not find model [" + entity.getModelId() + "]");
        }
        model.getEntitiesList().add(entity);
    }

    public void addGuiInstance(IGuiInstance guiInstance) {
        guiInstances.add(guiInstance);
    }

    /**
     * A second model with the same id replaces the first in the map.
     */
    public void addModel(Model model) {
        modelMap.put(model.getId(), model);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The live list: screens added after setup are walked too, but Render.setupData calls initGui
     * only on the screens present when it runs.
     */
    public List<IGuiInstance> getGuiInstances() {
        return guiInstances;
    }

    public MaterialCache getMaterialCache() {
        return materialCache;
    }

    public Model getModel(String modelId) {
        return modelMap.get(modelId);
    }

    /**
     * Null until setSceneLights is called.
     */
    public SceneLights getSceneLights() {
        return sceneLights;
    }

    public TextureCache getTextureCache() {
        return textureCache;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public void setSceneLights(SceneLights sceneLights) {
        this.sceneLights = sceneLights;
    }

    public void setSkyBox(SkyBox skyBox) {
        this.skyBox = skyBox;
    }
}
