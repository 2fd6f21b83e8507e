/*
 * Serializable entity contract with a getter and a setter for an id of type T.
 */
package com.ralmeza.framework.data.support;

import java.io.Serializable;

public interface IdEntity<T> extends Serializable {

	public void setId(T id);

	public T getId();
}
