package com.ralmeza.framework.data.exception;

import java.text.MessageFormat;

/**
 * Exception whose message may carry parameters; it is formatted on first request and cached after
 * that.
 */
public class DataEntityException extends Exception {

	private static final long serialVersionUID = -7860069274153892259L;

	private final Object[] params;

	private String formattedMessage;

	public DataEntityException(String message, Throwable cause, Object... params) {
		super(message, cause);
		this.params = params;
	}

	public DataEntityException(String message, Object... params) {
		super(message);
		this.params = params;
	}

	@Override
	public synchronized String getMessage() {
		if (formattedMessage == null) {
			final String format = super.getMessage();
			if (format != null && params != null && params.length >= 1) {
				// Printf-style formatting is tried first. Its failure is swallowed so that
				// MessageFormat gets a chance.
				try {
					formattedMessage = String.format(format, params);
				} catch (Error | Exception ignored) {
				}
				if (formattedMessage == null || format.equals(formattedMessage)) {
					try {
						// MessageFormat is used when printf-style formatting failed or left the
						// text as it was.
						formattedMessage = MessageFormat.format(format, params);
					} catch (Error | RuntimeException ex) {
						formattedMessage = format;
						throw ex;
					}
				}
			} else {
				// With no message or no params, the message text is returned unformatted.
				formattedMessage = format;
			}
		}
		return formattedMessage;
	}
}
