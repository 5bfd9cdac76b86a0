// Stand-in for the installer host: base of a progress-group panel. Texts come from the bundle that
// the panel's @CustomPanel names and are printed, one line each.
package com.zallador.distman.utils;

import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.props.CustomPanel;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class SimplifiedInstallerProgressGroupPanel {
	protected IInstallerAccess installerAccess;

	public void setInstallerAccess(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}

	public IInstallerAccess getInstallerAccess() {
		return installerAccess;
	}

	public abstract int beginPanel(boolean install);

	public abstract void executePanel(boolean install, int workUnitsLeft);

	/** The text of the key formatted with the arguments; a key the bundle lacks stands for itself. */
	public String msg(String key, String... args) {
		CustomPanel panel = getClass().getAnnotation(CustomPanel.class);
		if (panel == null) {
			return key;
		}
		try {
			return MessageFormat.format(ResourceBundle.getBundle(panel.resourceBundle()).getString(key), (Object[]) args);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public void addTextBlock(String id, String key, String[] args) {
		System.out.println(id + ": " + msg(key, args));
	}

	public void setText(String id, String key, String[] args) {
		System.out.println(id + ": " + msg(key, args));
	}

	public void setProgressText(boolean append, String key, String[] args) {
		System.out.println("progress: " + msg(key, args));
	}

	public void setDisplayProp(String id, String prop, String value) {
		System.out.println(id + "." + prop + " = " + value);
	}

	public void simControlSpinners(boolean on) {
		System.out.println("spinners " + (on ? "on" : "off"));
	}
}
