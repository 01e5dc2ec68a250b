/*
 * Reads and writes whole session maps in Redis through a sentinel pool bean that is looked up on
 * every call. Each method borrows a sharded connection and gives it back in a finally block.
 * Values are the Java-serialized map, keyed by the session id's bytes.
 */
package ixrano.platform6.core.filter.session;

import ixrano.platform6.commons.utils.SerializeUtil;
import ixrano.platform6.core.redis.JedisSentinelPool;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.ShardedJedis;

/**
 * Redis 中的会话数据: 以会话id为键, Java 序列化的 Map 为值
 */
public final class RedisSessionService {

    private static final RedisSessionService INSTANCE = new RedisSessionService();

    private RedisSessionService() {
    }

    public static RedisSessionService getInstance() {
        return INSTANCE;
    }

    /**
     * @return 会话数据, 没有该会话时为空 Map
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getSessionById(String sessionId) {
        JedisSentinelPool pool = (JedisSentinelPool) SpringFactory.getBean("jedisSentinelPool");
        ShardedJedis jedis = pool.getResource();
        try {
            // A missing key yields an empty map instead of null. The key uses getBytes with the
            // default charset, the same as saveSession, so both methods address the same entry.
            Map<String, Object> session = (Map<String, Object>) SerializeUtil.unserialize(jedis.get(sessionId.getBytes()));
            return session == null ? new HashMap<String, Object>() : session;
        } finally {
            pool.returnResource(jedis);
        }
    }

    public void saveSession(String sessionId, Map<String, Object> session) {
        JedisSentinelPool pool = (JedisSentinelPool) SpringFactory.getBean("jedisSentinelPool");
        ShardedJedis jedis = pool.getResource();
        try {
            // Overwrites the whole map at once; no expiry is set on the key here.
            jedis.set(sessionId.getBytes(), SerializeUtil.serialize(session));
        } finally {
            pool.returnResource(jedis);
        }
    }
}
