/*
 * Drives the local striker from mouse motion. Each frame it turns the mouse delta into a bounded
 * step inside the striker's zone, then lets checkCollisionWithPuck move the striker and push the
 * puck. In an online game the collision is only computed while the puck is in the striker's half,
 * and any mouse movement sends the new position over the web socket.
 */
package com.caldalix.hockey;

import com.caldalix.hockeyclient.HockeyClientWebSocket;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.zenmero.engine.MouseInput;
import org.zenmero.engine.Window;
import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Scene;

public class HumanPlayer extends HockeyPlayer {

    public static final boolean COMPUTE_ON_CLIENT_SIDE = true;

    public static final float MOUSE_SENSITIVITY_TRANSLATION = 0.005f;

    public static final float HUMAN_MAX_SPEED_MAX = 10.0f;

    public HumanPlayer(int side, HockeyPuck puck) {
        super("human-player", "cogneur-model", side, puck);
        setName("Me");
    }

    @Override
    public void init(Window window, Scene scene, Render renderer) {
        super.init(window, scene, renderer);
        setScale(0.1f);

        home();
        updateModelMatrix();
        scene.addEntity(this);

        // Set after super.init, replacing the constructor's value of 100.
        setMaxAttackSpeed(HUMAN_MAX_SPEED_MAX);
        setMaxDefenseSpeed(HUMAN_MAX_SPEED_MAX);
    }

    @Override
    public void input(Window window, Scene scene, long diffTimeMillis, boolean inputConsumed) {
        // Zero frame time would make checkCollisionWithPuck throw.
        if (diffTimeMillis == 0) {
            return;
        }
        MouseInput mouseInput = window.getMouseInput();
        Vector2f deltaPos = mouseInput.getDeltaPos();

        // Side 2 faces the other way, so the delta is mirrored to keep on-screen directions the
        // same.
        if (this.side == 2) {
            deltaPos.negate();
        }
        Vector3f position = getPosition();
        // Per-axis step limit: a maximum speed of 10 and a 16 ms frame allow 0.16 units.
        float maxMove = getMaxAttackSpeed() * diffTimeMillis / 1000.0f;
        // Mouse Y moves the striker along table X and mouse X along negative Z; each step is
        // clamped first, then the result is clamped to the striker zone.
        float newX = position.x + Math.clamp(deltaPos.y * MOUSE_SENSITIVITY_TRANSLATION, -maxMove, maxMove);
        newX = Math.clamp(newX, this.strikerMinX, this.strikerMaxX);
        float newZ = position.z - Math.clamp(deltaPos.x * MOUSE_SENSITIVITY_TRANSLATION, -maxMove, maxMove);
        newZ = Math.clamp(newZ, this.strikerMinZ, this.strikerMaxZ);
        Vector3f newPosition = new Vector3f(newX, position.y, newZ);
        if (HockeyGame.getInstance().getGameProxy().isPlaying()) {
            if (this.puck.getSide() == getSide()) {
                checkCollisionWithPuck(position, newPosition, diffTimeMillis);
            } else {
                // Puck on the opponent side: no collision check, just move
                getPosition().set(newPosition);
            }
            if (Math.abs(deltaPos.x) > 0 || Math.abs(deltaPos.y) > 0) {
                HockeyClientWebSocket.getInstance().update(this);
            }
        } else {
            // Not playing online: compute locally
            checkCollisionWithPuck(position, newPosition, diffTimeMillis);
        }
    }

    @Override
    public void update(Window window, Scene scene, long diffTimeMillis) {
        updateModelMatrix();
    }

    @Override
    public boolean isRemote() {
        return false;
    }
}
