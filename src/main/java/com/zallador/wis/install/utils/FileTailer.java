package com.zallador.wis.install.utils;

import com.wm.distman.install.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Polls a file and passes each new line to all listeners. It stops when a listener reports
 * finished, on interrupt, or when the file has not grown for timeout.
 */
public class FileTailer implements Callable<FileTailerStatus> {

	File outputFile;
	private int pollInterval;
	private long timeout;
	List<IFileTailerListener> listeners = new ArrayList<>();
	private boolean stopping;
	/** Where the last line that had no line break yet ended when it was last put off. */
	private long partialLineEnd = -1;

	public FileTailer(File outputFile, int pollInterval, long timeout) {
		this.outputFile = outputFile;
		// Both arguments are seconds; they are stored as milliseconds.
		this.pollInterval = pollInterval * 1000;
		this.timeout = timeout * 1000;
	}

	@Override
	public FileTailerStatus call() throws Exception {

		synchronized (this) {

			long outputFilePosition = 0;

			if (outputFile == null) {
				return new FileTailerStatus(FileTailerStatus.ERROR, "File is null");
			} else {
				// Pre-decrement gives four existence checks, each followed by a one-second sleep.
				int numberOfTries = 5; // up to 4 x 1s of waiting
				while (--numberOfTries > 0 && !outputFile.exists()) {
					// wait for the process to create the file
					Thread.sleep(1 * 1000);
				}

				// Checked once more after the last sleep, so a file made during it is tailed.
				if (!outputFile.exists()) {
					return new FileTailerStatus(FileTailerStatus.ERROR, String.format("File %s exists %s", outputFile.getAbsolutePath(), outputFile.exists()));
				}
			}

			try (RandomAccessFile outputRAF = new RandomAccessFile(outputFile, "r");) {

				boolean working = true;
				stopping = false;
				long lastUpdated = System.currentTimeMillis();
				do {
					// A stop request is acted on one iteration late: one more read pass runs
					// before the loop exits.
					if (stopping) {
						working = false;
					}

					long newOutputFilePosition = checkFileAndUpdateListeners(outputRAF, outputFilePosition);
					// Only growth resets lastUpdated, so timeout measures idle time, not total
					// time.
					if (outputFilePosition < newOutputFilePosition) {
						lastUpdated = System.currentTimeMillis();
					}

					outputFilePosition = newOutputFilePosition;

					if (System.currentTimeMillis() - lastUpdated >= timeout) {
						return new FileTailerStatus(FileTailerStatus.ERROR, "Timeout " + timeout / 1000);
					}

					try {
						Thread.sleep(pollInterval);
					} catch (InterruptedException ie) {
						// Not important
						stopping = true;
					}
				} while (working);

			} catch (IOException e) {
				return new FileTailerStatus(FileTailerStatus.ERROR, String.format("Exception occured: %s", e.getMessage()), e);
			}

			return new FileTailerStatus(FileTailerStatus.OK, "FileTailer EXIT");
		}
	}

	/**
	 * Reads from the saved position to EOF, or to the start of a last line still being written. A
	 * file that is not longer, including a truncated one, leaves the position unchanged.
	 */
	private long checkFileAndUpdateListeners(RandomAccessFile file, long previosFilePosition) throws IOException {
		long fileLength = file.length();
		if (fileLength > previosFilePosition) {
			file.seek(previosFilePosition);

			// RandomAccessFile.readLine maps each byte to one char, so multibyte text is not
			// decoded.
			String line = file.readLine();
			while (line != null) {
				// A last line with no line break yet may still be being written: it is read again
				// whole on the next pass, and passed on as it stands only if that pass finds it
				// no longer.
				if (!lineBreakRead(file) && file.getFilePointer() != partialLineEnd) {
					partialLineEnd = file.getFilePointer();
					file.seek(previosFilePosition);
					break;
				}
				updateListeners(line);
				previosFilePosition = file.getFilePointer();
				line = file.readLine();
			}

			previosFilePosition = file.getFilePointer();
		}

		return previosFilePosition;
	}

	private static boolean lineBreakRead(RandomAccessFile file) throws IOException {
		file.seek(file.getFilePointer() - 1);
		int last = file.read();
		return last == '\n' || last == '\r';
	}

	private void updateListeners(String line) {
		DebugLog.debug(19, "WISPFT> read line " + line);
		boolean isStopRequested = false;
		for (IFileTailerListener listener : listeners) {
			listener.fileUpdated(line);
			isStopRequested |= listener.isFinnished();
		}

		// Reflects the listeners after the latest line only; a later line can clear an earlier
		// request.
		this.stopping = isStopRequested;
	}

	public void registerListener(IFileTailerListener listener) {
		listeners.add(listener);
	}
}
