package com.ralmeza.framework.redis.serializer;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HessianSerializer<T> implements Serializer<T>{
	
	private static final Logger log = LoggerFactory.getLogger(HessianSerializer.class);
	
	private static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * <p>
	 * This implementation of the corresponding method of the interface
	 * <code>Serializer</code> uses Hessian to serialize the passed in object
	 * graph. If this causes an exception, it is logged and rethrown as an
	 * IllegalArgumentException.
	 * </p>
	 */
	public byte[] serialize(T graph) {
		if(graph == null) {
			return EMPTY_BYTES;
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(bos);
		try {
			out.startMessage();
			out.writeObject(graph);
			out.completeMessage();
			out.close();
		} catch (IOException e) {
			log.warn("Failed to serialize object using " + getClass().getSimpleName(), e);
			throw new IllegalArgumentException("Failed to serialize object using " + getClass().getSimpleName(), e);
		}
		

		return bos.toByteArray();
	}

	/**
	 * <p>
	 * This implementation of the corresponding method of the interface
	 * <code>Serializer</code> uses Hessian to deserialize the passed in byte array
	 * into an object instance. If this causes an exception, it is logged and
	 * rethrown as an IllegalArgumentException.
	 * </p>
	 */
	@SuppressWarnings("unchecked")
	public T deserialize(byte[] bytes) {
		if(isEmpty(bytes)) {
			return null;
		}
		T result = null;
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		Hessian2Input in = new Hessian2Input(bin);
		try {
			in.startMessage();
			result = (T)in.readObject();
			in.completeMessage();
			in.close();
			bin.close();
		} catch (IOException e) {
			log.error("Failed to deserialize object type", e);
			throw new IllegalArgumentException("Failed to deserialize object type", e);
		} 

		return result;
	}
	
	static boolean isEmpty(byte[] data) {
		return (data == null || data.length == 0);
	}

}
