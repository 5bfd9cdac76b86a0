/*
 * Background thread that follows a provisioning log as it grows and turns its download progress
 * lines into GenericUpdateEvents for a listener. run waits for the file to appear and skips lines
 * until a main header supplies the total byte count. It then adds each per-file progress line to a
 * running total and reports it with that total. Reading ends at a "Downloading jars" line, on an
 * IOException, or when another thread calls setReading(false); the reading flag is the only state
 * shared across threads and goes through synchronized accessors.
 */
package com.zallador.wis.install;

import com.zallador.wis.install.utils.WISInstallUtils;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericUpdateEvent;
import com.wm.distman.install.GenericUpdateListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProvisionLogReader extends Thread {

	private GenericUpdateListener gul;
	private File logFile;
	private BufferedReader br;
	/**
	 * Loop control flag shared with other threads; it is read and written only through the
	 * synchronized accessors so that run sees a stop request.
	 */
	private boolean reading;

	public ProvisionLogReader(File logFile, GenericUpdateListener gul) {
		super();
		this.gul = gul;
		this.logFile = logFile;
		this.br = null;
	}

	public synchronized boolean getReading() {
		return reading;
	}

	public synchronized void setReading(boolean reading) {
		this.reading = reading;
	}

	@Override
	public void run() {
		if (logFile == null) {
			printDebug("null log file, ignore"); //$NON-NLS-1$
			return;
		}

		if (gul == null) {
			printDebug("no GenericUpdateListener, ignore"); //$NON-NLS-1$
			return;
		}

		try {
			// A failure here is only logged; the reader still waits for and reads logFile.
			WISInstallUtils.renameProgressFile(logFile);
		} catch (IOException e) {
			printWarn("Cannot move file ", logFile.getAbsolutePath()); //$NON-NLS-1$
			DebugLog.printStackTrace(13, e);
		}

		// Set before the wait so the loop below runs; a later setReading(false) from another
		// thread ends the wait.
		setReading(true);
		// wait for the file to be created, unless reading is stopped
		while (!logFile.exists() && getReading()) {
			DistManUtils.sleep(500);
		}

		// A stop requested during the wait ends the reader, even if the file appeared since.
		if (!logFile.exists() || !getReading()) {
			printDebug("log file doesn't exist or reading stopped, abort"); //$NON-NLS-1$
			return;
		}

		Pattern mainHeaderPattern = Pattern.compile("^DOWNLOAD_PROGRESS_MON>\\s+START MIRRORING\\s+([0-9]+)\\s+PRODUCTS\\s+WITH\\s+SIZE:\\s+([0-9]+).*"); //$NON-NLS-1$
		Pattern subheaderPattern = Pattern.compile("^DOWNLOAD_PROGRESS_MON>\\s+Start\\s+downloading\\s+file\\s+.*"); //$NON-NLS-1$
		Pattern updatePattern = Pattern.compile("^DOWNLOAD_PROGRESS_MON>\\s+([0-9]+)\\s+/\\s+([0-9]+).*"); //$NON-NLS-1$
		Pattern jarsPattern = Pattern.compile("^DOWNLOAD_PROGRESS_MON>\\s+Downloading\\s+jars.*"); //$NON-NLS-1$

		long totalBytes = 0L;
		long progressBytes = 0L;
		long lastItemBytes = 0L;
		boolean foundHeader = false;

		try {
			FileInputStream fis = new FileInputStream(logFile);
			BufferedInputStream bis = new BufferedInputStream(fis);
			br = new BufferedReader(new InputStreamReader(bis));

			printDebug("start reading"); //$NON-NLS-1$
			setReading(true);

			String line;
			while (getReading()) {
				// A null line means the reader has caught up with the writer; sleeping and
				// retrying picks up lines appended later.
				if ((line = br.readLine()) == null) {
					DistManUtils.sleep(500);
					continue;
				}

				// Until the header is seen every line is skipped, so totalBytes stays 0 and no
				// events are sent.
				if (!foundHeader) {
					Matcher mainHeaderMatcher = mainHeaderPattern.matcher(line);
					if (mainHeaderMatcher.matches()) {
						String numProducts = mainHeaderMatcher.group(1);
						String numBytes = mainHeaderMatcher.group(2);

						printDebug("found mainHeader, ", numProducts, " numBytes: ", numBytes); //$NON-NLS-1$ //$NON-NLS-2$
						totalBytes = Long.parseLong(numBytes);
						foundHeader = true;
					}
					continue;
				}

				// stop reading when we are finished
				Matcher jarsMatcher = jarsPattern.matcher(line);
				if (jarsMatcher.matches()) {
					printDebug("end of prov progress data"); //$NON-NLS-1$
					setReading(false);
					continue;
				}

				Matcher updateMatcher = updatePattern.matcher(line);
				if (updateMatcher.matches()) {
					String bytesProgress = updateMatcher.group(1);
					long updateBytes = Long.parseLong(bytesProgress);
					long incrementBytes = updateBytes - lastItemBytes;
					lastItemBytes = updateBytes;
					progressBytes = progressBytes + incrementBytes;
					gul.actionPerformed(new GenericUpdateEvent("ProvisionLogReaderEvent", progressBytes, totalBytes)); //$NON-NLS-1$
					continue;
				}

				Matcher subheaderMatcher = subheaderPattern.matcher(line);
				if (subheaderMatcher.matches()) {
					lastItemBytes = 0L;
				}
			}
		} catch (IOException ioe) {
			printDebug("IOE Exception: ", ioe.toString()); //$NON-NLS-1$
			setReading(false);
		} finally {
			DistManUtils.safeClose(br);
		}

		printDebug("stop reading"); //$NON-NLS-1$
	}

	private void printDebug(String... s) {
		StringBuilder sb = new StringBuilder();
		sb.append("POT> "); //$NON-NLS-1$
		for (int i = 0; i < s.length; i++) {
			sb.append(s[i]);
		}

		DebugLog.debug(16, sb.toString());
	}

	private void printWarn(String... s) {
		StringBuilder sb = new StringBuilder();
		sb.append("POT> "); //$NON-NLS-1$
		for (int i = 0; i < s.length; i++) {
			sb.append(s[i]);
		}

		DebugLog.debug(16, sb.toString());
	}
}
