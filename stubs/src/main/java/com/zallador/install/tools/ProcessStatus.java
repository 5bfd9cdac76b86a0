// Stand-in for the installer host: the exit code and both output streams of a finished process.
package com.zallador.install.tools;

public class ProcessStatus {
	private final int exitCode;
	private final String outputStreamMsg;
	private final String errorStreamMsg;

	public ProcessStatus(int exitCode, String outputStreamMsg, String errorStreamMsg) {
		this.exitCode = exitCode;
		this.outputStreamMsg = outputStreamMsg;
		this.errorStreamMsg = errorStreamMsg;
	}

	public int getExitCode() {
		return exitCode;
	}

	public String getOutputStreamMsg() {
		return outputStreamMsg;
	}

	public String getErrorStreamMsg() {
		return errorStreamMsg;
	}
}
