/*
 * Runs the real engine loop on a 320×240 window with an application that records its calls. The
 * application sums the time steps passed to input, counts updates and asks the window to close
 * once a second has passed since init. The test then checks that init ran in the constructor and
 * cleanup ran at the end. It also checks that the time steps add up to wall-clock time, that 60
 * updates a second give about 60 updates and that fps 0 draws a frame on every loop. A visible GUI
 * instance that handles input marks the input as consumed on every loop.
 */
package org.zenmero.engine;

import static org.junit.jupiter.api.Assertions.*;

import imgui.ImDrawData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Scene;

/**
 * The loop of the engine with an application that records its calls and closes the window after
 * one second.
 */
class EngineTest {

    /**
     * Order of the init and cleanup calls.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Long> inputTimes = new ArrayList<>();
    private final List<Boolean> inputsConsumed = new ArrayList<>();
    /**
     * Sum of every diffTimeMillis; it must match the wall-clock time from start to the last input.
     */
    private long inputMillis;
    private int updates;
    /**
     * Set at the end of init, after setupData, so the one-second run is timed from there.
     */
    private long start;

    private final IAppLogic appLogic = new IAppLogic() {
        @Override
        public void init(Window window, Scene scene, Render render) {
            calls.add("init");
            // Its initGui never makes it visible, so this instance takes no input.
            scene.addGuiInstance(new AbstractGuiInstance("hidden") {
                @Override
                public boolean initGui() {
                    return true;
                }

                @Override
                public ImDrawData drawGui() {
                    return null;
                }
            });
            // Becomes visible in initGui and claims every input, so every input call should see
            // inputConsumed true.
            scene.addGuiInstance(new AbstractGuiInstance("taking") {
                @Override
                public boolean initGui() {
                    return setVisible(true);
                }

                @Override
                public ImDrawData drawGui() {
                    return null;
                }

                @Override
                public boolean handleGuiInput(Scene scene, Window window) {
                    return true;
                }
            });
            render.setupData(window, scene);
            start = System.currentTimeMillis();
        }

        @Override
        public void input(Window window, Scene scene, long diffTimeMillis, boolean inputConsumed) {
            inputMillis += diffTimeMillis;
            inputTimes.add(System.currentTimeMillis());
            inputsConsumed.add(inputConsumed);
            if (System.currentTimeMillis() - start >= 1000) {
                // The close request is made from input; the loop ends after it and runs cleanup.
                GLFW.glfwSetWindowShouldClose(window.getWindowHandle(), true);
            }
        }

        @Override
        public void update(Window window, Scene scene, long diffTimeMillis) {
            updates++;
        }

        @Override
        public void cleanup() {
            calls.add("cleanup");
        }
    };

    @Test
    void inputEveryLoopUpdatesUpsTimesASecondAndCleanupAtTheEnd() {
        Window.WindowOptions opts = new Window.WindowOptions();
        opts.ups = 60;
        opts.fps = 0;
        opts.width = 320;
        opts.height = 240;
        Engine engine = new Engine("engine test", opts, appLogic);
        // init already ran in the Engine constructor, before start.
        assertEquals(List.of("init"), calls);

        engine.start();

        assertEquals(List.of("init", "cleanup"), calls);
        long elapsed = inputTimes.get(inputTimes.size() - 1) - start;
        assertEquals(elapsed, inputMillis, 20);
        // One second at 60 updates a second gives about 60; the range allows for startup and the
        // last partial tick.
        assertTrue(updates >= 50 && updates <= 62, "updates: " + updates);
        assertEquals(updates, engine.getUpsStats().getNumberOfCalls());
        // 1000 ms / 60 ≈ 16.7 ms between updates, with 2 ms tolerance.
        assertEquals(16, engine.getUpsStats().getAverageDuration(), 2);
        // fps 0: a frame on every loop
        assertEquals(inputTimes.size(), engine.getFpsStats().getNumberOfCalls());
        assertTrue(inputsConsumed.stream().allMatch(consumed -> consumed));
    }
}
