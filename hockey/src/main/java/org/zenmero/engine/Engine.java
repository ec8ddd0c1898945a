package org.zenmero.engine;

import com.caldalix.hockeycommon.helpers.AverageDurationHelper;

import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Scene;

/**
 * Game loop: input on every loop, update ups times a second, render fps times a second (every
 * loop when fps is 0). Times are in milliseconds.
 */
public class Engine {

    private final IAppLogic appLogic;
    private final Window window;
    private final Render render;
    private final Scene scene;
    private final int targetFps;
    private final int targetUps;
    private final AverageDurationHelper fpsStats;
    private final AverageDurationHelper upsStats;

    public Engine(String windowTitle, Window.WindowOptions opts, IAppLogic appLogic) {
        this.appLogic = appLogic;
        window = new Window(windowTitle, opts);
        targetFps = opts.fps;
        targetUps = opts.ups;
        fpsStats = new AverageDurationHelper();
        upsStats = new AverageDurationHelper();
        render = new Render(window);
        scene = new Scene();
        appLogic.init(window, scene, render);
    }

    public AverageDurationHelper getFpsStats() {
        return fpsStats;
    }

    public AverageDurationHelper getUpsStats() {
        return upsStats;
    }

    private void cleanup() {
        appLogic.cleanup();
        render.cleanup();
        window.cleanup();
    }

    /**
     * Every visible screen is asked, and the input is consumed when any of them takes it.
     */
    private boolean handleGuiInput() {
        boolean inputConsumed = false;
        for (IGuiInstance guiInstance : scene.getGuiInstances()) {
            inputConsumed |= guiInstance.handleGuiInput(scene, window);
        }
        return inputConsumed;
    }

    public void start() {
        long now = System.currentTimeMillis();
        long lastInputTime = now;
        long lastUpdateTime = now;
        long lastRenderTime = now;
        float timeU = 1000.0f / targetUps;
        float timeR = targetFps > 0 ? 1000.0f / targetFps : 0;
        // Fractions of an update and of a frame due since the last ones, so that the rates hold
        // on average whatever the loop's own rate.
        float deltaUpdate = 0;
        float deltaFps = 0;

        while (!window.windowShouldClose()) {
            window.pollEvents();
            now = System.currentTimeMillis();
            deltaUpdate += (now - lastInputTime) / timeU;
            deltaFps += timeR > 0 ? (now - lastInputTime) / timeR : 1;

            window.getMouseInput().input();
            boolean inputConsumed = handleGuiInput();
            appLogic.input(window, scene, now - lastInputTime, inputConsumed);
            lastInputTime = now;

            if (deltaUpdate >= 1) {
                long diffTimeMillis = now - lastUpdateTime;
                appLogic.update(window, scene, diffTimeMillis);
                upsStats.addMeasure(diffTimeMillis);
                lastUpdateTime = now;
                deltaUpdate--;
            }

            if (deltaFps >= 1) {
                render.render(window, scene);
                fpsStats.addMeasure(now - lastRenderTime);
                lastRenderTime = now;
                deltaFps--;
                window.update();
            }
        }

        cleanup();
    }
}
