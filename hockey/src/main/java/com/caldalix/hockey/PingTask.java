/*
 * Pings the server from its own thread through the REST client, sleeping between calls; it stops
 * once the thread's interrupt flag is set.
 */
package com.caldalix.hockey;

import com.caldalix.hockeyclient.HockeyClientREST;

/**
 * Pings the server every PING_SLEEP_DURATION ms until the thread is interrupted.
 */
public class PingTask implements Runnable {

    public static final long PING_SLEEP_DURATION = 2000L;

    @Override
    public void run() {
        System.out.println("Ping thread started");
        while (!Thread.currentThread().isInterrupted()) {
            HockeyClientREST.getInstance().ping();
            try {
                Thread.sleep(PING_SLEEP_DURATION);
            } catch (InterruptedException ie) {
                // sleep clears the interrupt flag when it throws, so the flag is set again before
                // the loop ends.
                Thread.currentThread().interrupt();
                break;
            }
        }
        System.out.println("Ping thread stopped");
    }
}
