/*
 * Single-method contract that takes a model of type T and returns a T.
 */
package com.ralmeza.framework.data.support;

public interface UpdateFrom<T> {

	public T updateFrom(T model);
}
