/*
 * Called once per heartbeat by BeatThread, on that thread.
 */
package ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.callback;

/**
 * 每次心跳时调用
 */
public interface BeatCallback {

    void beat();
}
