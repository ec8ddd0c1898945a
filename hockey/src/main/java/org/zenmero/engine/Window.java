package org.zenmero.engine;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.system.MemoryUtil.NULL;

import imgui.ImGui;

import org.lwjgl.glfw.GLFWErrorCallback;

/**
 * GLFW window with an OpenGL 3.3 core context. In GUI mode the cursor is shown for the screens;
 * otherwise it is hidden and held in the window, so that mouse moves drive the game.
 */
public class Window {

    /**
     * fps 0 renders on every loop; ups is the number of updates per second.
     */
    public static class WindowOptions {
        public boolean antiAliasing;
        public int fps;
        public int height;
        public int ups;
        public int width;
    }

    private final long windowHandle;
    private int width;
    private int height;
    private boolean displayGUI;
    private final MouseInput mouseInput;

    public Window(String title, WindowOptions opts) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW");
        }

        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_RESIZABLE, GLFW_TRUE);
        if (opts.antiAliasing) {
            glfwWindowHint(GLFW_SAMPLES, 4);
        }
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);

        width = opts.width;
        height = opts.height;
        windowHandle = glfwCreateWindow(width, height, title, NULL, NULL);
        if (windowHandle == NULL) {
            throw new RuntimeException("Failed to create the GLFW window");
        }

        glfwSetFramebufferSizeCallback(windowHandle, (handle, w, h) -> {
            width = w;
            height = h;
        });

        glfwMakeContextCurrent(windowHandle);
        // Without a frame cap, rendering follows the screen's refresh rate.
        glfwSwapInterval(opts.fps > 0 ? 0 : 1);
        glfwShowWindow(windowHandle);

        int[] arrWidth = new int[1];
        int[] arrHeight = new int[1];
        glfwGetFramebufferSize(windowHandle, arrWidth, arrHeight);
        width = arrWidth[0];
        height = arrHeight[0];

        mouseInput = new MouseInput(this);
    }

    public void cleanup() {
        glfwDestroyWindow(windowHandle);
        glfwTerminate();
        GLFWErrorCallback callback = glfwSetErrorCallback(null);
        if (callback != null) {
            callback.free();
        }
    }

    public long getWindowHandle() {
        return windowHandle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MouseInput getMouseInput() {
        return mouseInput;
    }

    /**
     * A key typed into a screen's text field is not a game key.
     */
    public boolean isKeyPressed(int keyCode) {
        if (displayGUI && ImGui.getIO().getWantTextInput()) {
            return false;
        }
        return glfwGetKey(windowHandle, keyCode) == GLFW_PRESS;
    }

    public boolean isKeyReleased(int keyCode) {
        return glfwGetKey(windowHandle, keyCode) == GLFW_RELEASE;
    }

    public boolean isDisplayGUI() {
        return displayGUI;
    }

    public void setDisplayGUI(boolean displayGUI) {
        this.displayGUI = displayGUI;
        glfwSetInputMode(windowHandle, GLFW_CURSOR, displayGUI ? GLFW_CURSOR_NORMAL : GLFW_CURSOR_DISABLED);
    }

    public void pollEvents() {
        glfwPollEvents();
    }

    public void update() {
        glfwSwapBuffers(windowHandle);
    }

    public boolean windowShouldClose() {
        return glfwWindowShouldClose(windowHandle);
    }
}
