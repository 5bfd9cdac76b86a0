// Stand-in for the installer host: receives progress events.
package com.wm.distman.install;

public interface GenericUpdateListener {
	void actionPerformed(GenericUpdateEvent event);
}
