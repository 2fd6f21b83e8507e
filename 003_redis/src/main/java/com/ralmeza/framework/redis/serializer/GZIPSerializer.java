package com.ralmeza.framework.redis.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link Object} serializer with gzip.
 * Requires the {@link Object} to be serializable.
 * 
 *
 * @param <T>
 */
public class GZIPSerializer<T> implements Serializer<T> {

	private static final Logger log = LoggerFactory.getLogger(GZIPSerializer.class);
	
	private static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Serialize the given object to binary data, assuming an
	 * {@link java.io.ObjectOutputStream}. Can return an empty byte array instead
	 * of <code>null</code>, if the object has been optimized away.
	 * 
	 * @param source the object to serialize
	 * @return an array of bytes representing the object in a portable fashion
	 */
	public byte[] serialize(T source) {

		if (source == null) {
			return EMPTY_BYTES;
		}

		if (!(source instanceof Serializable)) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " requires a Serializable payload "
					+ "but received an object of type [" + source.getClass().getName() + "]");
		}
		
        try(ByteArrayOutputStream byteStream = new ByteArrayOutputStream(128);) {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteStream);
            objectOutputStream.writeObject(source);
            objectOutputStream.flush();
            objectOutputStream.close();
            return GZipUtils.compress(byteStream.toByteArray());
        } catch (Throwable ex) {
        	log.warn("Failed to serialize object using " + getClass().getSimpleName(), ex);
        	throw new IllegalArgumentException("Failed to serialize object using " + getClass().getSimpleName(), ex);
        }
	}

	/**
	 * Deserialize an object from the given binary data, assuming an
	 * {@link java.io.ObjectInputStream}.
	 * 
	 * @param bytes the bytes representing the object to deserialize
	 * @return the deserialized object
	 */
	public T deserialize(byte[] bytes) {
		
		if (isEmpty(bytes)) {
			return null;
		}

		try(ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(GZipUtils.decompress(bytes)));) {
			@SuppressWarnings("unchecked")
			T obj = (T) objectInputStream.readObject();
			return obj;			
		} catch (ClassNotFoundException | IOException e) {
			log.error("Failed to deserialize object type", e);
			throw new IllegalArgumentException("Failed to deserialize object type", e);
		} 
	}

	/**
	 * Determine whether the given array is empty: i.e. <code>null</code> or of zero
	 * length.
	 * 
	 * @param data the data to check
	 */
	static boolean isEmpty(byte[] data) {
		return (data == null || data.length == 0);
	}

}
