// Stand-in for the installer host: the configuration of a profile.
package com.zallador.install.osgi.profiles;

import java.util.Properties;

public interface IOSGiProperties {
	/** Keeps a dynamic configuration until the profile stores its configuration. */
	void addDynamicConfiguration(String pid, String factoryPid, Properties properties);
}
