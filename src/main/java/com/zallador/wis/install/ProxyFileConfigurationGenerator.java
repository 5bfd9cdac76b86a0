package com.zallador.wis.install;

import com.zallador.install.osgi.profiles.IOSGiProfile;
import com.zallador.install.osgi.profiles.IOSGiProperties;
import com.zallador.install.osgi.profiles.OSGiProfilesFactory;
import com.zallador.install.tools.ToolException;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.NetworkProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@SuppressWarnings("nls")
/**
 * Class for storing information on proxy configuration for the profile
 */
public class ProxyFileConfigurationGenerator {

	/**
	 * Prefix of the dynamic configuration PID; for type http the key becomes
	 * com.zallador.proxy.http.pid.
	 */
	private static final String PROXY_PID = "com.zallador.proxy."; //$NON-NLS-1$

	private NetworkProxy networkProxy;
	private IInstallerAccess installerAccess;

	/**
	 * Private constructor, instances are created by {@link #getInstance(NetworkProxy, IInstallerAccess)}
	 */
	private ProxyFileConfigurationGenerator() {
		// nothing to do
	}

	/**
	 * Get the instance for the class to manage storing proxy configuration in a profile
	 * 
	 * @param networkProxy
	 *            the object to configure the proxy
	 * @param installerAccess
	 *            the installer access object
	 */
	public static ProxyFileConfigurationGenerator getInstance(NetworkProxy networkProxy, IInstallerAccess installerAccess) {
		ProxyFileConfigurationGenerator proxy = new ProxyFileConfigurationGenerator();
		proxy.networkProxy = networkProxy;
		proxy.installerAccess = installerAccess;
		return proxy;
	}

	/**
	 * Persist the proxy dynamic configuration to the profile
	 * 
	 * @throws ToolException
	 *             If the {@link IOSGiProfile#loadConfiguration()} throws a {@link ToolException}
	 */
	public void storeProxyDynamicConfiguration() throws ToolException {
		String installDir = installerAccess.getInstallDir();

		List<Properties> proxyConfigurations = new ArrayList<Properties>();
		// type 2 is an HTTP proxy, type 1 a SOCKS proxy
		if (networkProxy.getType() == 2) {
			proxyConfigurations.add(buildPropertyFile("http"));
			proxyConfigurations.add(buildPropertyFile("https"));
		} else if (networkProxy.getType() == 1) {
			proxyConfigurations.add(buildPropertyFile("socks"));
		} else {
			// Any other type fails before the profile is loaded, so nothing is written.
			throw new IllegalStateException("Unknown proxy type " + networkProxy.getType());
		}
		// Loads the configuration of the profile under installDir/install and adds one dynamic
		// configuration per proxy type. An HTTP proxy yields two entries, http and https, with the
		// same host and credentials.
		IOSGiProfile profile = OSGiProfilesFactory.newProfileInstance(installerAccess, IWISDefaults.DEFAULT_INSTANCE_NAME);
		profile.setProfileRoot(new File(installDir, "install"));
		IOSGiProperties profileProperties = profile.loadConfiguration();
		for (Properties proxyConfiguration : proxyConfigurations) {
			// The PID uses the type property, which buildPropertyFile always sets because each
			// type passed is non-empty.
			profileProperties.addDynamicConfiguration(PROXY_PID + proxyConfiguration.getProperty("type") + ".pid", "", proxyConfiguration);
		}
		profile.storeConfiguration();
	}

	/**
	 * Builds a property file for a proxy config
	 * 
	 * @param type
	 *            The proxy type (http, https, socks)
	 * @return The configured property class for the {@link #networkProxy}
	 */
	Properties buildPropertyFile(String type) {
		Properties propFile = new Properties();
		// Null or empty values are left out, so a proxy without user or password produces no such
		// keys. nonProxyHost is always set to the local loopback names.
		setPropertyIfExists("@secure.password", networkProxy.getPass(), propFile);
		setPropertyIfExists("user", networkProxy.getUser(), propFile);
		setPropertyIfExists("host", networkProxy.getHost(), propFile);
		setPropertyIfExists("port", networkProxy.getPort(), propFile);
		setPropertyIfExists("type", type, propFile);
		setPropertyIfExists("nonProxyHost", "localhost|127.0.0.1", propFile);
		return propFile;
	}

	/**
	 * Set a property only if it exists
	 * 
	 * @param key
	 *            The property's key
	 * @param value
	 *            The property's value
	 * @param properties
	 *            The properties object to hold the key:value
	 */
	void setPropertyIfExists(String key, String value, Properties properties) {
		if (value != null && !value.isEmpty()) {
			properties.put(key, value);
		}
	}
}
