/*
 * Holds a screen's name and visible flag, and tells the game loop whether the screen takes the
 * current input. Engine.handleGuiInput asks every screen on each loop and passes the combined
 * answer on to the game logic.
 */
package org.zenmero.engine;

import imgui.ImGui;
import imgui.ImGuiIO;

import org.zenmero.engine.scene.Scene;

/**
 * Name and visibility of a screen. A visible screen consumes the input that ImGui wants.
 */
public abstract class AbstractGuiInstance implements IGuiInstance {

    private final String name;
    private boolean visible;

    public AbstractGuiInstance(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean setVisible(boolean visible) {
        this.visible = visible;
        return visible;
    }

    @Override
    public boolean handleGuiInput(Scene scene, Window window) {
        // The capture flags are ImGui's shared IO state, so every visible screen gives the same
        // answer and a hidden screen never consumes input.
        if (!visible) {
            return false;
        }
        ImGuiIO imGuiIO = ImGui.getIO();
        return imGuiIO.getWantCaptureMouse() || imGuiIO.getWantCaptureKeyboard();
    }
}
