// Stand-in for the bdf framework's BusinessException (the framework is not served by any registry).
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

/**
 * A business error whose message is shown to the caller.
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Fills {0}, {1}… of the pattern with the arguments.
	 */
	public BusinessException(String pattern, Object... args) {
		super(MessageFormat.format(pattern, args));
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
