// Stand-in for the installer host: the footer label; its text is printed.
package com.wm.distman.install;

public class DMLabel {
	public void setText(String text) {
		System.out.println("footer: " + text);
	}
}
