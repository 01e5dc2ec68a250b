/*
 * Starts heartbeat threads once a Spring context has been refreshed. On each refresh event it
 * collects every BeatConfig bean from the context, creates a scheduled thread pool sized to the
 * number of those beans, and then creates and starts one BeatThread per config, pairing each
 * config with its own callback. The pool is kept in a static field, so a later refresh replaces
 * it.
 */
package ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.starter;

import ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.callback.BeatCallback;
import ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.config.BeatConfig;
import ixrano.platform6.modules.system.quartz.core.qvm.heartbeat.utils.BeatThread;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 基于Spring框架的心跳启动器，Spring框架加载之后，立即启动心跳检测
 */
public class SpringStarter implements ApplicationListener<ContextRefreshedEvent> {
	/**
	 * Runs on each ContextRefreshedEvent; the three steps must stay in this order because both the
	 * pool size and the threads started come from the same config collection.
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ApplicationContext applicationContext = event.getApplicationContext();

	    Collection<BeatConfig> beatConfigs = getHeartBeatConfigs(applicationContext);

	    initExcutorService(beatConfigs);

		startHeartBeats(beatConfigs);
	}

	private Collection<BeatConfig> getHeartBeatConfigs(ApplicationContext applicationContext) {
		Map<String, BeatConfig> heartBeatConfigDefinitions = applicationContext.getBeansOfType(BeatConfig.class);
		// With no BeatConfig beans an empty set is returned, so the pool is created with zero core
		// threads and no thread is started.
		if (null == heartBeatConfigDefinitions || 0 == heartBeatConfigDefinitions.size()) {
			return Collections.EMPTY_SET;
		}
		Collection<BeatConfig> heartBeatConfigs = heartBeatConfigDefinitions.values();
		return heartBeatConfigs;
	}

    private static void initExcutorService(Collection<BeatConfig> beatConfigs) {
        beatThreadExecutorService = Executors.newScheduledThreadPool(beatConfigs.size());
    }

    private void startHeartBeats(Collection<BeatConfig> beatConfigs) {
        for (BeatConfig beatConfig : beatConfigs) {
            startBeat(beatConfig);
        }
    }

    /**
     * 开始心跳
     * @param beatConfig
     */
    private static void startBeat(BeatConfig beatConfig) {
        long interval = beatConfig.getInterval();

        BeatCallback callback = beatConfig.getCallback();

        BeatThread beatThread = new BeatThread(beatConfig, callback);

        scheduleThread(interval, beatThread);
    }

    private static void scheduleThread(long interval, BeatThread beatThread) {
		beatThread.start();
	}

    private static ScheduledExecutorService beatThreadExecutorService = null;
}
