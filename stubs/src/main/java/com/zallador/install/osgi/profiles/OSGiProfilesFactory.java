// Stand-in for the installer host: hands out the OSGi profile tools and profile instances.
package com.zallador.install.osgi.profiles;

import com.wm.distman.install.IInstallerAccess;
import com.zallador.install.tools.ToolException;

import java.io.File;

public class OSGiProfilesFactory {

	public static IOSGiUtils getOSGiUtils(IInstallerAccess access) throws ToolException {
		return new OSGiUtils(access);
	}

	/** A profile of that name under the profiles directory until its root is set. */
	public static IOSGiProfile newProfileInstance(IInstallerAccess access, String name) {
		return new OSGiProfile(name, new OSGiUtils(access).getProfilesDir());
	}
}
