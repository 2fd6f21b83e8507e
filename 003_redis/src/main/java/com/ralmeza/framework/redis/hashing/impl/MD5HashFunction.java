/*
 * Maps a byte key to one of a fixed list of nodes by taking the Jedis MD5 hash of the key modulo
 * the node count.
 */
package com.ralmeza.framework.redis.hashing.impl;

import com.ralmeza.framework.redis.hashing.HashFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.util.Hashing;

/**
 * MD5 hash subClass.
 *
 * @param <T> anything
 */
public class MD5HashFunction<T> implements HashFunction<T> {

    private static final Logger log = LoggerFactory.getLogger(MD5HashFunction.class);

    private final List<T> nodes;

    private final int size;

    public MD5HashFunction(Collection<T> nodes) {
        // Copied once, so later changes to the given collection do not alter routing.
        this.nodes = new ArrayList<>(nodes);
        this.size = this.nodes.size();
    }

    @Override
    public T hash(byte[] key) {
        // With 10 nodes, a hash value of 23 gives 23 % 10 = 3, the fourth node; zero nodes make
        // the modulo throw ArithmeticException.
        T result = nodes.get((int)(Hashing.MD5.hash(key) % size));

        if (log.isDebugEnabled()) {
            log.debug("Hash function result : {}", result);
        }

        return result;
    }

    public static void main(String[] args) {
        ArrayList<String> nodes = new ArrayList<>();
        for (int i = 0 ; i < 10 ; i++) {
            nodes.add("node-" + i);
        }
        HashFunction<String> hash = new MD5HashFunction<>(nodes);
        System.out.println(hash.hash("jsdakjsdfssdafj".getBytes()));
    }
}
