/*
 * Checked exception that names an entity class and, when built by the two-argument constructor,
 * also an identity value.
 */
package com.ralmeza.framework.data.exception;

public class UnknowEntityException extends DataEntityException {

	private static final long serialVersionUID = -7860069274153892259L;

	private Class<?> clazz;

	private Object identity;

	public UnknowEntityException(Class<?> clazz, Object identity) {
		// The message passed on is null, so getMessage returns null even though there is one empty
		// param.
		this(clazz, null, "");
		this.identity = identity;
	}

	public UnknowEntityException(Class<?> clazz, String message, Object... params) {
		super(message, params);
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public Object getIdentity() {
		return identity;
	}
}
