package com.ralmeza.framework.redis.serializer;

import org.apache.commons.lang3.ClassUtils;

/**
 * Tells primitive types and their wrappers apart from other classes.
 */
public final class PrimitiveOrWrapper {

	private PrimitiveOrWrapper() {
	}

	public static boolean isPrimitiveOrWrapper(Class<?> type) {
		return ClassUtils.isPrimitiveOrWrapper(type);
	}
}
