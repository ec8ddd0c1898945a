/*
 * A named GUI element with visibility, initialization, ImGui draw data and input handling.
 */
package org.zenmero.engine;

import imgui.ImDrawData;

import org.zenmero.engine.scene.Scene;

public interface IGuiInstance {

    String getName();

    boolean isVisible();

    boolean setVisible(boolean visible);

    boolean initGui();

    ImDrawData drawGui();

    boolean handleGuiInput(Scene scene, Window window);
}
