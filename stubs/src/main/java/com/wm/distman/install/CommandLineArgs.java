// Stand-in for the installer host: the parsed command line, read for the -silentFile switch.
package com.wm.distman.install;

public class CommandLineArgs {
	private final String silentFilename;

	public CommandLineArgs(String silentFilename) {
		this.silentFilename = silentFilename;
	}

	public String getSilentFilename() {
		return silentFilename;
	}
}
