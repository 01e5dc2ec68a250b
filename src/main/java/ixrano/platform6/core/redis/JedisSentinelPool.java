/*
 * Wraps a sharded Jedis pool that has a single shard at the given host and port. Callers borrow
 * with getResource and must hand the connection back through returnResource.
 */
package ixrano.platform6.core.redis;

import java.util.Collections;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * 平台的 Redis 连接池, 提供 ShardedJedis
 */
public class JedisSentinelPool {

    private final ShardedJedisPool pool;

    public JedisSentinelPool(String host, int port) {
        // Uses the default commons-pool settings.
        this.pool = new ShardedJedisPool(new GenericObjectPoolConfig(),
                Collections.singletonList(new JedisShardInfo(host, port)));
    }

    public ShardedJedis getResource() {
        return pool.getResource();
    }

    /**
     * 归还连接, jedis 为 null 时不做任何事
     */
    public void returnResource(ShardedJedis jedis) {
        // Closing a pooled ShardedJedis gives it back to its pool; the null check lets callers
        // return in a finally block even when borrowing failed.
        if (jedis != null) {
            jedis.close();
        }
    }

    public void destroy() {
        pool.destroy();
    }
}
