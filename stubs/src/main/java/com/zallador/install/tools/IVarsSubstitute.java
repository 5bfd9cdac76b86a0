// Stand-in for the installer host: replaces ${NAME} tokens in files.
package com.zallador.install.tools;

import java.io.File;
import java.util.Vector;

public interface IVarsSubstitute {
	void addFile(String path);

	void setVar(String name, String value);

	/** Rewrites every added file and returns those it could not rewrite. */
	Vector<File> substitute() throws ToolException;
}
