// Stand-in for the installer host: names files in the installer's temp folder.
package com.wm.distman.install;

import java.io.File;

public class TempFilesUtils {
	private final File dir = new File(System.getProperty("java.io.tmpdir"), "wisInstaller");

	public File getTempFilesDir() {
		return dir;
	}

	public File nameFile(String name) {
		return new File(dir, name);
	}
}
