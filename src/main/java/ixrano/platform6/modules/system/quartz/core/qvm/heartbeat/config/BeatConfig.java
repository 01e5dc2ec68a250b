/*
 * Heartbeat settings: the pause in milliseconds between beats and a callback. BeatThread reads
 * only the interval from it and takes its callback separately.
 */
package ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.config;

import ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.callback.BeatCallback;

/**
 * 心跳配置: 间隔(毫秒)及回调
 */
public class BeatConfig {

    /**
     * Passed to Thread.sleep, so it must not be negative.
     */
    private long interval;

    private BeatCallback callback;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public BeatCallback getCallback() {
        return callback;
    }

    public void setCallback(BeatCallback callback) {
        this.callback = callback;
    }
}
