/*
 * Result a FileTailer returns: a code, OK or ERROR, a message and an optional exception, exposed
 * only through toString.
 */
package com.zallador.wis.install.utils;

public class FileTailerStatus {
	public static final int OK = 0;
	public static final int ERROR = 1;

	private String message;
	private int code;
	private Exception exception;

	public FileTailerStatus(int code, String message) {
		// Leaves the exception null.
		this(code, message, null);
	}

	public FileTailerStatus(int code, String message, Exception exc) {
		this.code = code;
		this.message = message;
		this.exception = exc;
	}

	@Override
	public String toString() {
		return "FileTailerStatus [message=" + message + ", code=" + code + ", exception=" + exception + "]";
	}
}
