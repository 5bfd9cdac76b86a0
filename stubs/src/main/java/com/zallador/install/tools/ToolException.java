// Stand-in for the installer host: the failure of an install tool, wrapping its cause.
package com.zallador.install.tools;

public class ToolException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Exception exception;

	public ToolException(String message) {
		this(message, null);
	}

	public ToolException(String message, Exception exception) {
		super(message, exception);
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}
}
