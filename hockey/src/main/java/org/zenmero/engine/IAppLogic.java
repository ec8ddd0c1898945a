/*
 * Application callbacks: init gets the window, scene and renderer; input and update get elapsed
 * milliseconds.
 */
package org.zenmero.engine;

import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Scene;

public interface IAppLogic {

    void cleanup();

    void init(Window window, Scene scene, Render render);

    void input(Window window, Scene scene, long diffTimeMillis, boolean inputConsumed);

    void update(Window window, Scene scene, long diffTimeMillis);
}
