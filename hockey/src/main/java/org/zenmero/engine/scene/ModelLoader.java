package org.zenmero.engine.scene;

import org.zenmero.engine.graph.MaterialCache;
import org.zenmero.engine.graph.Model;
import org.zenmero.engine.graph.TextureCache;

/**
 * Stand-in for the model loader: the 3D models are missing art and the 3D renderer is a
 * stand-in, so no file is read and the model only carries its id.
 */
public class ModelLoader {

    private ModelLoader() {
    }

    public static Model loadModel(String modelId, String modelPath, TextureCache textureCache,
            MaterialCache materialCache, boolean animation) {
        return new Model(modelId);
    }
}
