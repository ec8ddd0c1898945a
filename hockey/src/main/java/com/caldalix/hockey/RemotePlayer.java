/*
 * Represents the opponent's striker, always created on side 2. Its name and position come from a
 * PlayerProxy through set rather than from local input, and each frame it only refreshes its model
 * matrix.
 */
package com.caldalix.hockey;

import com.caldalix.hockeycommon.PlayerProxy;

import org.zenmero.engine.Window;
import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Scene;

public class RemotePlayer extends HockeyPlayer {

    public RemotePlayer(HockeyPuck puck) {
        super("remote-player", "cogneur-model", 2, puck);
        setName("Remote");
    }

    /**
     * Overwrites the position components in place; the model matrix picks them up on the next
     * update.
     */
    public void set(PlayerProxy proxy) {
        setName(proxy.getName());
        getPosition().x = proxy.getX();
        getPosition().y = proxy.getY();
        getPosition().z = proxy.getZ();
    }

    @Override
    public void init(Window window, Scene scene, Render renderer) {
        super.init(window, scene, renderer);
        setScale(0.1f);

        home();
        updateModelMatrix();
        scene.addEntity(this);
    }

    @Override
    public void input(Window window, Scene scene, long diffTimeMillis, boolean inputConsumed) {
        /* The position of the remote player is set through set(PlayerProxy): nothing to compute */
    }

    @Override
    public void update(Window window, Scene scene, long diffTimeMillis) {
        updateModelMatrix();
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
