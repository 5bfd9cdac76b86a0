// Stand-in for the installer host: a profile directory; its installed features are recorded in
// features.properties, its dynamic configurations in configuration/<pid>.properties.
package com.zallador.install.osgi.profiles;

import com.zallador.install.tools.InstallerToolsFactory;
import com.zallador.install.tools.ToolException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

class OSGiProfile implements IOSGiProfile {
	private final String name;
	private File root;
	private final Map<String, Properties> dynamicConfigurations = new LinkedHashMap<String, Properties>();

	OSGiProfile(String name, File root) {
		this.name = name;
		this.root = root;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setProfileRoot(File root) {
		this.root = root;
	}

	@Override
	public File getProfileDir() {
		return new File(root, name);
	}

	@Override
	public Properties listInstalledFeatures(boolean rootsOnly) throws OSGiException {
		return load(featuresFile());
	}

	/** Adds the features to the record, or takes them out of it. */
	void recordFeatures(String[] features, boolean installed) throws OSGiException {
		Properties record = load(featuresFile());
		for (String feature : features) {
			if (installed) {
				record.setProperty(feature, "");
			} else {
				record.remove(feature);
			}
		}
		store(record, featuresFile());
	}

	@Override
	public void delete() throws OSGiException {
		File dir = existingDir();
		try {
			InstallerToolsFactory.getTools(null).delete(dir);
		} catch (ToolException e) {
			throw new OSGiException("Cannot delete profile " + dir, e);
		}
	}

	@Override
	public IOSGiProperties loadConfiguration() throws OSGiException {
		existingDir();
		return (pid, factoryPid, properties) -> dynamicConfigurations.put(pid, properties);
	}

	@Override
	public void storeConfiguration() throws OSGiException {
		File configuration = new File(existingDir(), "configuration");
		configuration.mkdirs();
		for (Map.Entry<String, Properties> entry : dynamicConfigurations.entrySet()) {
			store(entry.getValue(), new File(configuration, entry.getKey() + ".properties"));
		}
	}

	private File featuresFile() throws OSGiException {
		return new File(existingDir(), "features.properties");
	}

	private File existingDir() throws OSGiException {
		if (!getProfileDir().isDirectory()) {
			throw new OSGiException("Profile " + name + " does not exist in " + root);
		}
		return getProfileDir();
	}

	static Properties load(File file) throws OSGiException {
		Properties properties = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new OSGiException("Cannot read " + file, e);
			}
		}
		return properties;
	}

	static void store(Properties properties, File file) throws OSGiException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new OSGiException("Cannot write " + file, e);
		}
	}
}
