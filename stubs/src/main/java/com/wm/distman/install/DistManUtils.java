// Stand-in for the installer host: file, string and process helpers the panels call.
package com.wm.distman.install;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class DistManUtils {

	public static boolean isAnyWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static String concat(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	public static File buildFile(String base, String... names) {
		File file = new File(base);
		for (String name : names) {
			file = new File(file, name);
		}
		return file;
	}

	/** The dot-separated parts of a version string, as many as it has. */
	public static String[] extractVersionStrings(String version) {
		return version.split("\\.");
	}

	public static String byteDisplayString(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format("%.1f %sB", bytes / (double) (1L << (unit * 10)), "KMGTPE".charAt(unit - 1));
	}

	public static void safeClose(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			DebugLog.printStackTrace(16, e);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Starts the command with the NAME=value entries of env added to this environment, hands each
	 * stream to its runnable on a thread of its own, and returns the exit code once all are done.
	 */
	public static int execCommand(String[] cmd, String[] env, InputStreamRunnable out, InputStreamRunnable err)
			throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder(cmd);
		for (String entry : env) {
			int eq = entry.indexOf('=');
			pb.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
		}
		Process process = pb.start();
		out.setInputStream(process.getInputStream());
		err.setInputStream(process.getErrorStream());
		Thread outReader = new Thread(out);
		Thread errReader = new Thread(err);
		outReader.start();
		errReader.start();
		int exitCode = process.waitFor();
		outReader.join();
		errReader.join();
		return exitCode;
	}
}
