package com.caldalix.hockey;

/**
 * Starts the background tasks of the game and stops them at the end.
 */
public class ThreadManager {

    private static ThreadManager instance = null;

    private Thread pingThread;

    public static ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    private ThreadManager() {
    }

    public void startup() {
        pingThread = new Thread(new PingTask(), "ping");
        pingThread.start();
    }

    /**
     * PingTask ends on the interrupt.
     */
    public void cleanup() {
        if (pingThread != null) {
            pingThread.interrupt();
        }
    }
}
