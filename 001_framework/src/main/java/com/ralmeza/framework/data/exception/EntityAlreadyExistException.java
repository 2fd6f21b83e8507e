/*
 * Checked exception that carries the entity class it concerns, with its message formatted from
 * optional params by DataEntityException.
 */
package com.ralmeza.framework.data.exception;

public class EntityAlreadyExistException extends DataEntityException {

	private static final long serialVersionUID = -7860069274153892259L;

	private Class<?> clazz;

	public EntityAlreadyExistException(Class<?> clazz, String message, Object... params) {
		super(message, params);
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}
}
