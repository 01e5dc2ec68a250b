/*
 * Daemon thread that calls its callback and then sleeps for the configured interval until
 * interrupted. The interval is read from the config on every cycle, so a changed value applies
 * from the next sleep.
 */
package ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.utils;

import ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.callback.BeatCallback;
import ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.config.BeatConfig;

/**
 * 心跳线程(守护线程): 按配置的间隔反复调用回调
 */
public class BeatThread extends Thread {

    private final BeatConfig config;

    private final BeatCallback callback;

    public BeatThread(BeatConfig config, BeatCallback callback) {
        this.config = config;
        this.callback = callback;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // Only InterruptedException is caught, so an exception thrown by beat ends the
                // thread.
                callback.beat();
                Thread.sleep(config.getInterval());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the sleep exception cleared; the loop has ended
            // either way.
            interrupt();
        }
    }
}
