// Stand-in for the installer host: the download statistics the runner prints at the end.
package com.wm.distman.install;

public class DownloadStats {
	private long startMillis;
	private long stopMillis;
	private long totalBytes;

	public long getStartMillis() {
		return startMillis;
	}

	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public long getStopMillis() {
		return stopMillis;
	}

	public void setStopMillis(long stopMillis) {
		this.stopMillis = stopMillis;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	@Override
	public String toString() {
		return "DownloadStats [startMillis=" + startMillis + ", stopMillis=" + stopMillis + ", totalBytes=" + totalBytes + "]";
	}
}
