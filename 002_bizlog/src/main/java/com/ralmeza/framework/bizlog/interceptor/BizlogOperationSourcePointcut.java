/*
 * Decides, per method and target class, whether a method gets bizlog interception. A method
 * matches when the operation source supplied by a subclass returns a non-empty collection of
 * operations for it. Two pointcuts are equal when their sources are equal.
 */
package com.ralmeza.framework.bizlog.interceptor;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

abstract class BizlogOperationSourcePointcut extends StaticMethodMatcherPointcut implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean matches(Method method, Class<?> targetClass) {
		BizlogOperationSource source = getBizlogOperationSource();
		// A null source, or a null or empty operation collection, gives no match.
		return (source != null && !CollectionUtils.isEmpty(source.getBizlogOperations(method, targetClass)));
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof BizlogOperationSourcePointcut)) {
			return false;
		}
		BizlogOperationSourcePointcut otherPc = (BizlogOperationSourcePointcut) other;
		return ObjectUtils.nullSafeEquals(getBizlogOperationSource(), otherPc.getBizlogOperationSource());
	}

	@Override
	public int hashCode() {
		// This constant hash stays consistent with equals, which compares only the sources.
		return BizlogOperationSourcePointcut.class.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getName() + ": " + getBizlogOperationSource();
	}

	/**
	 * Obtain the underlying BizlogOperationSource (may be {@code null}).
	 */
	protected abstract BizlogOperationSource getBizlogOperationSource();

}
