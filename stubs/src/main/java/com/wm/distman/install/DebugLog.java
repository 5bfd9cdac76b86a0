// Stand-in for the installer host: the debug log, printed to standard output up to the -debug level.
package com.wm.distman.install;

public class DebugLog {
	static int level = 15;

	public static int getDebugLevel() {
		return level;
	}

	public static void debug(int lvl, String message) {
		if (lvl <= level) {
			System.out.println("[" + lvl + "] " + message);
		}
	}

	public static void printStackTrace(Throwable t) {
		printStackTrace(12, t);
	}

	public static void printStackTrace(int lvl, Throwable t) {
		if (lvl <= level && t != null) {
			t.printStackTrace(System.out);
		}
	}
}
