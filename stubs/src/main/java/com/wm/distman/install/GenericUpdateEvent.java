// Stand-in for the installer host: a progress event with a value out of a maximum.
package com.wm.distman.install;

public class GenericUpdateEvent {
	public final String name;
	public final long largeValue;
	public final long largeMax;

	public GenericUpdateEvent(String name, long largeValue, long largeMax) {
		this.name = name;
		this.largeValue = largeValue;
		this.largeMax = largeMax;
	}
}
