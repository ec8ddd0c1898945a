package com.caldalix.hockey;

import com.caldalix.hockeyclient.HockeyClientREST;

/**
 * Pings the server every CLEANSING_SLEEP_DURATION ms until the thread is interrupted.
 */
public class PingTask implements Runnable {

    public static final long CLEANSING_SLEEP_DURATION = 2000L;

    @Override
    public void run() {
        System.out.println("Ping thread started");
        while (!Thread.currentThread().isInterrupted()) {
            HockeyClientREST.getInstance().ping();
            try {
                Thread.sleep(CLEANSING_SLEEP_DURATION);
            } catch (InterruptedException ie) {
                // sleep clears the interrupt flag, so it is restored before leaving.
                Thread.currentThread().interrupt();
                break;
            }
        }
        System.out.println("Ping thread stopped");
    }
}
