/*
 * Converts cache values to and from raw bytes for Redis.
 */
package com.ralmeza.framework.redis.serializer;

/**
 * 缓存序列化接口
 *
 *
 *
 * @param <T>
 */
public interface Serializer<T> {

	byte[] serialize(T obj);

	T deserialize(byte[] rawValue);
	
}
