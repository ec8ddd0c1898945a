/*
 * Keeps a view matrix in step with an origin, a position relative to it, and pitch and yaw. Every
 * setter and move changes the state and then rebuilds the matrix. Each move reads its axis from
 * the current matrix, so moves follow the view, pitch included, and positiveZ, the backward axis,
 * is negated for forward.
 */
package org.zenmero.engine.scene;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Camera placed relative to an origin. The rotation holds the pitch (x) and the yaw (y) in
 * radians.
 */
public class Camera {

    /**
     * Scratch vector that every move reuses to hold its step.
     */
    private final Vector3f direction;
    private final Vector3f origin;
    private final Vector3f position;
    private final Vector2f rotation;
    private final Matrix4f viewMatrix;

    public Camera() {
        direction = new Vector3f();
        origin = new Vector3f();
        position = new Vector3f();
        rotation = new Vector2f();
        viewMatrix = new Matrix4f();
    }

    public void addRotation(float x, float y) {
        rotation.add(x, y);
        recalculate();
    }

    /**
     * Changes made through the returned vector reach the view matrix only at the next setter or
     * move.
     */
    public Vector3f getPosition() {
        return position;
    }

    public Vector2f getRotation() {
        return rotation;
    }

    public Matrix4f getViewMatrix() {
        return viewMatrix;
    }

    public void moveBackwards(float inc) {
        viewMatrix.positiveZ(direction).mul(inc);
        position.add(direction);
        recalculate();
    }

    public void moveForward(float inc) {
        viewMatrix.positiveZ(direction).negate().mul(inc);
        position.add(direction);
        recalculate();
    }

    public void moveLeft(float inc) {
        viewMatrix.positiveX(direction).mul(inc);
        position.sub(direction);
        recalculate();
    }

    public void moveRight(float inc) {
        viewMatrix.positiveX(direction).mul(inc);
        position.add(direction);
        recalculate();
    }

    /**
     * The camera stands at origin plus position, so the world is shifted by minus that sum, then
     * yawed, then pitched. Example: origin 0, position (0,0,5) and no rotation put world point
     * (0,0,0) at (0,0,-5), five units ahead.
     */
    private void recalculate() {
        viewMatrix.identity()
                .rotateX(rotation.x)
                .rotateY(rotation.y)
                .translate(-origin.x - position.x, -origin.y - position.y, -origin.z - position.z);
    }

    public void setOrigin(float x, float y, float z) {
        origin.set(x, y, z);
        recalculate();
    }

    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
        recalculate();
    }

    public void setRotation(float x, float y) {
        rotation.set(x, y);
        recalculate();
    }
}
