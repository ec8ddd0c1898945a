package com.caldalix.hockey;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import org.lwjgl.glfw.GLFW;

/**
 * Runs HockeyGame.main on a thread of its own, as the loop of the game, for the tests.
 */
final class GameRun {

    private static Thread loop;
    private static volatile Throwable failure;

    private GameRun() {
    }

    static HockeyGame start() {
        loop = new Thread(() -> HockeyGame.main(new String[0]), "game-loop");
        loop.setUncaughtExceptionHandler((thread, e) -> failure = e);
        loop.start();
        waitFor(() -> HockeyGame.getInstance() != null && HockeyGame.getInstance().getEngine() != null);
        return HockeyGame.getInstance();
    }

    /**
     * Closes the window as its close button does, and waits for main to return.
     */
    static void close() throws InterruptedException {
        GLFW.glfwSetWindowShouldClose(HockeyGame.getInstance().getWindow().getWindowHandle(), true);
        loop.join(10_000);
        assertFalse(loop.isAlive(), "the game did not end");
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertNull(failure, () -> "the game stopped: " + failure);
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
