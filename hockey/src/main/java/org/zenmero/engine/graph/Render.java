package org.zenmero.engine.graph;

import static org.lwjgl.opengl.GL11.*;

import imgui.ImDrawData;
import imgui.ImGui;
import imgui.gl3.ImGuiImplGl3;
import imgui.glfw.ImGuiImplGlfw;

import org.lwjgl.opengl.GL;
import org.zenmero.engine.IGuiInstance;
import org.zenmero.engine.Window;
import org.zenmero.engine.scene.Scene;

/**
 * Stand-in for the 3D renderer: the models are missing art, so nothing 3D is drawn. It clears the
 * window and draws the visible screens with ImGui.
 */
public class Render {

    private final ImGuiImplGlfw imGuiGlfw;
    private final ImGuiImplGl3 imGuiGl3;

    /**
     * The ImGui context exists from here on, so fonts can be added before setupData. Its GLFW
     * callbacks are installed after the window's own, and call them too.
     */
    public Render(Window window) {
        GL.createCapabilities();
        ImGui.createContext();
        ImGui.getIO().setIniFilename(null);
        imGuiGlfw = new ImGuiImplGlfw();
        imGuiGlfw.init(window.getWindowHandle(), true);
        imGuiGl3 = new ImGuiImplGl3();
    }

    public void cleanup() {
        imGuiGl3.dispose();
        imGuiGlfw.dispose();
        ImGui.destroyContext();
    }

    /**
     * Each visible screen runs a whole ImGui frame, drawn at once.
     */
    public void render(Window window, Scene scene) {
        glViewport(0, 0, window.getWidth(), window.getHeight());
        glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        for (IGuiInstance guiInstance : scene.getGuiInstances()) {
            if (guiInstance.isVisible()) {
                imGuiGlfw.newFrame();
                ImDrawData drawData = guiInstance.drawGui();
                if (drawData != null) {
                    imGuiGl3.renderDrawData(drawData);
                }
            }
        }
    }

    /**
     * The fonts are loaded by now, so the font texture is built here.
     */
    public void setupData(Window window, Scene scene) {
        imGuiGl3.init("#version 330 core");
        for (IGuiInstance guiInstance : scene.getGuiInstances()) {
            guiInstance.initGui();
        }
    }
}
