// Stand-in for the installer host: the console progress bar, printed as a percentage.
package com.wm.distman.install;

public class ConsoleProgressBar {
	public void update(int percent) {
		System.out.println("progress: " + percent + "%");
	}
}
