/*
 * Backs up the installer's progress file by moving it aside under a timestamped name, with logging
 * helpers that tag messages WISUTILS.
 */
package com.zallador.wis.install.utils;

import com.wm.distman.install.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WISInstallUtils {

	private static final String panelID = "WISUTILS";

	/**
	 * Does nothing when the file is null or absent; otherwise it moves the file to
	 * name.yyyyMMddHHmmss in the same directory, with the stamp taken from its last-modified time.
	 */
	public static void renameProgressFile(File fileMonitor) throws IOException {
		printInfo("renameProgressFile ENTER");
		if (fileMonitor != null && fileMonitor.exists()) {
			printInfo(String.format("File %s exists. We'll backup it", fileMonitor.getAbsolutePath()));

			long ts;
			try {
				// If the modification time cannot be read, the current time stamps the backup
				// instead.
				ts = Files.getLastModifiedTime(fileMonitor.toPath()).toMillis();
			} catch (IOException io) {
				ts = System.currentTimeMillis();
			}

			Date fileDate = new Date(ts);
			// HH is zero-padded, so 9:05:07 yields "090507" and the stamps read as times and sort.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

			String fileSuffix = dateFormatter.format(fileDate);
			File bckProgressFile = new File(fileMonitor.getParentFile(), fileMonitor.getName() + "." + fileSuffix);

			printDebug("Backup file: " + bckProgressFile.toString());

			// With no copy options the move fails if a backup of that name exists, for example two
			// files stamped in the same second, and the IOException reaches the caller.
			Files.move(fileMonitor.toPath(), bckProgressFile.toPath());
			
			printInfo("renameProgressFile EXIT");
		} else {
			printInfo("renameProgressFile EXIT");
		}
	}

	public static void printError(String message) {
		DebugLog.debug(12, panelID + "> " + message);
	}

	public static void printWarning(String message) {
		DebugLog.debug(13, panelID + "> " + message);
	}

	public static void printInfo(String message) {
		DebugLog.debug(15, panelID + "> " + message);
	}

	public static void printDebug(String message) {
		DebugLog.debug(16, panelID + "> " + message);
	}

}
