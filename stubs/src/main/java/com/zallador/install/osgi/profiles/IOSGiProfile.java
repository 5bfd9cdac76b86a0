// Stand-in for the installer host: an OSGi profile, the directory <root>/<name>.
package com.zallador.install.osgi.profiles;

import java.io.File;
import java.util.Properties;

public interface IOSGiProfile {

	enum ProfileType {
		MINIMAL("com.zallador.osgi.profile.minimal.feature");

		private final String profileFeature;

		ProfileType(String profileFeature) {
			this.profileFeature = profileFeature;
		}

		public String getProfileFeature() {
			return profileFeature;
		}
	}

	String getName();

	void setProfileRoot(File root);

	File getProfileDir();

	/** The features installed in the profile, by feature id. */
	Properties listInstalledFeatures(boolean rootsOnly) throws OSGiException;

	void delete() throws OSGiException;

	IOSGiProperties loadConfiguration() throws OSGiException;

	void storeConfiguration() throws OSGiException;
}
