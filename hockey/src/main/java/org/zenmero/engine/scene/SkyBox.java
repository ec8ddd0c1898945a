/*
 * Loads the sky box model under the fixed id skybox-model and creates an entity that refers to it
 * by that id.
 */
package org.zenmero.engine.scene;

import org.zenmero.engine.graph.MaterialCache;
import org.zenmero.engine.graph.Model;
import org.zenmero.engine.graph.TextureCache;

/**
 * The sky box: its model and the entity that places it.
 */
public class SkyBox {

    private final Model skyBoxModel;
    private final Entity skyBoxEntity;

    public SkyBox(String skyBoxModelPath, TextureCache textureCache, MaterialCache materialCache) {
        skyBoxModel = ModelLoader.loadModel("skybox-model", skyBoxModelPath, textureCache, materialCache, false);
        // Scene.addEntity accepts this entity only after a model with this id has been added to
        // that scene.
        skyBoxEntity = new Entity("skyBoxEntity-entity", skyBoxModel.getId());
    }

    public Entity getSkyBoxEntity() {
        return skyBoxEntity;
    }
}
