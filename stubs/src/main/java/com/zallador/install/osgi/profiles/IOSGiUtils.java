// Stand-in for the installer host: the OSGi profile tools, working on paths under the install directory.
package com.zallador.install.osgi.profiles;

import java.io.File;
import java.util.List;

public interface IOSGiUtils {
	File getProfilesDir();

	String getProfileRoot(String productProp);

	String findProfileName(String productProp) throws OSGiException;

	void storeProfileName(String productId, String profileName) throws OSGiException;

	File getBundleDir(String productProp);

	File[] collectDependentRepositories(String productProp, boolean artifacts, boolean metadata);

	File getPlatformArtifactsRepository();

	File getPlatformMetadataRepository(IOSGiProfile.ProfileType type);

	IOSGiPortsEnv getPortsEnv();

	void createInstallProfile(String[] features, List<File> artifactRepositories, List<File> metadataRepositories) throws OSGiException;

	void removeInstallProfile(String[] features, List<File> artifactRepositories, List<File> metadataRepositories) throws OSGiException;
}
