/*
 * Spreads Redis keys across several Sentinel-monitored masters, with one JedisSentinelPool per
 * distinct master name, all sharing one sentinel set and the same pool settings. A caller hashes a
 * key with getJedisSentinelPool to pick a shard pool and borrows a Jedis from it. It must then
 * hand both back through releaseResource, and destroy closes every shard pool. The shard for a key
 * depends on the number of masters and their order, so changing the master list remaps keys.
 */
package com.ralmeza.framework.redis;

import com.ralmeza.framework.redis.hashing.HashFunction;
import com.ralmeza.framework.redis.hashing.impl.MD5HashFunction;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.Protocol;

/**
 * 基于Sentinel的redis分片集群
 * 
 *
 */
public class ShardedJedisSentinelPool {

    private static final Logger log = LoggerFactory.getLogger(ShardedJedisSentinelPool.class);
    /**
     * Distinct master names in hash-set iteration order, not the caller's order; entry i names the
     * master behind jedisSentinelPools[i].
     */
    private final String[] masters;
    private final JedisSentinelPool[] jedisSentinelPools;
    private final HashFunction<JedisSentinelPool> hashFunction;

    public ShardedJedisSentinelPool(String[] masters, String[] sentinels) {
        this(masters, sentinels, new GenericObjectPoolConfig(), Protocol.DEFAULT_TIMEOUT, null, Protocol.DEFAULT_DATABASE);
    }

    public ShardedJedisSentinelPool(String[] masters, String[] sentinels, String password) {
    	this(masters, sentinels, new GenericObjectPoolConfig(), Protocol.DEFAULT_TIMEOUT, password);
    }

    public ShardedJedisSentinelPool(String[] masters, String[] sentinels, final GenericObjectPoolConfig poolConfig) {
        this(masters, sentinels, poolConfig, Protocol.DEFAULT_TIMEOUT, null, Protocol.DEFAULT_DATABASE);
    }

    public ShardedJedisSentinelPool(String[] masters, String[] sentinels, GenericObjectPoolConfig poolConfig, int timeout) {
    	this(masters, sentinels, poolConfig, timeout, null, Protocol.DEFAULT_DATABASE);
    }

    public ShardedJedisSentinelPool(String[] masters, String[] sentinels, GenericObjectPoolConfig poolConfig, String password) {
    	this(masters, sentinels, poolConfig, Protocol.DEFAULT_TIMEOUT, password);
    }

    public ShardedJedisSentinelPool(String[] masters, String[] sentinels, GenericObjectPoolConfig poolConfig, int timeout, String password) {
    	this(masters, sentinels, poolConfig, timeout, password, Protocol.DEFAULT_DATABASE);
    }
    
    
    /**
     * The shorter constructors all end here, with a null password and the Protocol defaults
     * filling the omitted arguments.
     */
    public ShardedJedisSentinelPool(String[] masters, String[] sentinels, GenericObjectPoolConfig poolConfig, int timeout, String password, int database) {
        if (log.isDebugEnabled()) {
            log.debug("masters [{}]: {}", masters.length, StringUtils.join(masters, ","));
            log.debug("sentinels [{}]: {}", sentinels.length, StringUtils.join(sentinels, ","));
        }

        // Duplicate master or sentinel entries collapse in these sets, so a master listed twice
        // still yields only one shard.
        Set<String> _masters = new HashSet<String>();
        _masters.addAll(Arrays.asList(masters));
        Set<String> _sentinels = new HashSet<String>();
        _sentinels.addAll(Arrays.asList(sentinels));
        this.masters = _masters.toArray(new String[0]);
        jedisSentinelPools = new JedisSentinelPool[this.masters.length];
        int i = 0;
        for (String master : this.masters) {
            jedisSentinelPools[i++] = new JedisSentinelPool(master, _sentinels, poolConfig, timeout, password, database);
        }

        // The hash function copies the pools in array order, so a key's shard follows the master
        // order built above; an empty master list leaves it with zero nodes.
        hashFunction = new MD5HashFunction<>(Arrays.asList(jedisSentinelPools));
    }

    public JedisSentinelPool getJedisSentinelPool(byte[] key) {
        JedisSentinelPool pool = hashFunction.hash(key);

        if (log.isDebugEnabled()) {
            // Only queried when debug is on; it reports the master the sentinels currently name
            // for this shard.
            HostAndPort hostAndPort = pool.getCurrentHostMaster();
            log.debug("redis host: {}, port: {}.", hostAndPort.getHost(), hostAndPort.getPort());
        }

        return pool;
    }

    public void releaseResource(JedisSentinelPool pool, Jedis jedis) {
        // run in the template calls this from its finally block with a null jedis when getResource
        // fails, so nulls are ignored.
        if (pool == null || jedis == null) {
            return;
        }

        // A connection broken by a failed command is dropped rather than handed out again.
        if (jedis.getClient().isBroken()) {
            pool.returnBrokenResource(jedis);
        } else {
            pool.returnResource(jedis);
        }
    }

    public void destroy() {
        // Destroys each shard pool in turn; an exception from one stops the loop before the rest.
        for (JedisSentinelPool pool : jedisSentinelPools) {
            if (pool == null) {
                continue;
            }
            pool.destroy();
        }
    }
}
