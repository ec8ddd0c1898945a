/*
 * Holds where one instance of a model stands. Scene.addEntity uses the model id to find the model
 * whose list takes the entity. updateModelMatrix folds position, rotation and scale into the model
 * matrix, which the setters leave unchanged until it is called.
 */
package org.zenmero.engine.scene;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * An instance of a model in the scene: position, rotation, scale and visibility.
 */
public class Entity {

    private final String id;
    private final String modelId;
    private final Matrix4f modelMatrix;
    private final Vector3f position;
    private final Quaternionf rotation;
    private float scale;
    private boolean visible;

    public Entity(String id, String modelId) {
        this.id = id;
        this.modelId = modelId;
        modelMatrix = new Matrix4f();
        position = new Vector3f();
        rotation = new Quaternionf();
        scale = 1;
        visible = true;
    }

    public String getId() {
        return id;
    }

    public String getModelId() {
        return modelId;
    }

    /**
     * The live position: changing it moves the entity.
     */
    public Vector3f getPosition() {
        return position;
    }

    public void setPosition(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Scale applies first, then rotation, then translation: position (1,0,0), no rotation and
     * scale 2 take the local point (1,0,0) to (3,0,0).
     */
    public void updateModelMatrix() {
        modelMatrix.translationRotateScale(position, rotation, scale);
    }
}
