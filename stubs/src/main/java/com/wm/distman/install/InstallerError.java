// Stand-in for the installer host: an error (severity 0) or warning (severity 1) a panel registers.
package com.wm.distman.install;

public class InstallerError {
	private final String product;
	private final int severity;
	private final String message;

	public InstallerError(String product, int severity, String message) {
		this.product = product;
		this.severity = severity;
		this.message = message;
	}

	public boolean isError() {
		return severity == 0;
	}

	@Override
	public String toString() {
		return (isError() ? "ERROR" : "WARNING") + " [" + product + "] " + message;
	}
}
