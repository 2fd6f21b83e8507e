package com.ralmeza.framework.redis;

import com.ralmeza.framework.redis.serializer.DefaultSerializer;
import com.ralmeza.framework.redis.serializer.PrimitiveOrWrapper;
import com.ralmeza.framework.redis.serializer.Serializer;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.SafeEncoder;

/**
 * ShardedRedisSentinelPool template
 * 
 *
 */
public class ShardedJedisSentinelPoolTemplate {

    //~ Fields ~//
    private final ShardedJedisSentinelPool shardedJedisSentinelPool;

    private Serializer<Object> serializer = new DefaultSerializer<>();

    /**
     * Constructor
     *
     * @param shardedJedisSentinelPool
     */
    public ShardedJedisSentinelPoolTemplate(ShardedJedisSentinelPool shardedJedisSentinelPool) {
        this.shardedJedisSentinelPool = shardedJedisSentinelPool;
    }

    /**
     * Execute jedis operations
     *
     * @param hashKey    anything to compute hash.
     * @param callback   redis jedis operations performed in this method.
     * @param <T>
     * @return the value object return by the callback item.
     */
    public <T> T run(Object hashKey, ShardedJedisSentinelPoolCallback<T> callback) {
        return run(serializeKey(hashKey), callback);
    }

    /**
     * Execute jedis operations
     *
     * @param hashKey   serialized byte array to compute hash.
     * @param callback  redis jedis operations performed in this method.
     * @return the value object return by the callback item.
     */
    public <T> T run(byte[] hashKey, ShardedJedisSentinelPoolCallback<T> callback) {
        JedisSentinelPool pool = shardedJedisSentinelPool.getJedisSentinelPool(hashKey);
        Jedis jedis = null;
        try {
            jedis = pool.getResource();
            return callback.execute(jedis);
        } finally {
            shardedJedisSentinelPool.releaseResource(pool, jedis);
        }
    }

    /**
     * Execute jedis operations
     *
     * @param <T>
     */
    public interface ShardedJedisSentinelPoolCallback<T> {
        T execute(Jedis jedis);
    }

    public byte[] serializeKey(Object obj) {
        if (obj instanceof String) {
            return SafeEncoder.encode((String)obj);
        }

        if (PrimitiveOrWrapper.isPrimitiveOrWrapper(obj.getClass())) {
            return SafeEncoder.encode(obj.toString());
        }

        return serializer.serialize(obj);
    }

    public byte[] serializeValue(Object obj) {
        return serializer.serialize(obj);
    }

    public Object deserializeValue(byte[] rawValue) {
        return serializer.deserialize(rawValue);
    }

    public void setSerializer(Serializer<Object> serializer) {
        this.serializer = serializer;
    }
}
