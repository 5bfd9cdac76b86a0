// Stand-in for the installer host: base of a condition panel, which the host asks once for an answer.
package com.zallador.distman.utils;

import com.wm.distman.install.IInstallerAccess;

public abstract class SimplifiedInstallerConditionPanel {
	protected IInstallerAccess installerAccess;

	public void setInstallerAccess(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}

	public abstract boolean executePanel(boolean install);
}
