// Stand-in for the installer host: file and process tools.
package com.zallador.install.tools;

import java.io.File;
import java.io.FilenameFilter;

public interface ITools {
	/** Extracts the archive into the directory; a non-null filter picks the entries by name. */
	void unzipFile(File zipFile, File targetDir, FilenameFilter filter) throws ToolException;

	/** Archives the contents of the directory. */
	void zip(File zipFile, File sourceDir) throws ToolException;

	/** Deletes a file or a directory with all it holds. */
	void delete(File file) throws ToolException;

	IVersion getVersion(String productId, String version);

	IProcessHandler getProcessHandler();
}
