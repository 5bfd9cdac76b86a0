// Stand-in for the installer host: runs a command to its end.
package com.zallador.install.tools;

import java.io.File;
import java.io.IOException;

public interface IProcessHandler {
	/** Runs the command in the working directory (null: this one), waits for it and returns its status. */
	ProcessStatus execute(String command, File workDir) throws IOException;
}
