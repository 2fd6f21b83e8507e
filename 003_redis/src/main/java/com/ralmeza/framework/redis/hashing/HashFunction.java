package com.ralmeza.framework.redis.hashing;

/**
 * Hash subClass interface, compute a hash value when given a key.
 *
 * @param <T> anything which map to something with hash value.
 */
public interface HashFunction<T> {

    /**
     * Hash a key.
     *
     * @param key
     * @return Anything with hash value
     */
    T hash(byte[] key);
}
