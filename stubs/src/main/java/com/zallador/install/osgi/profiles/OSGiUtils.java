// Stand-in for the installer host: the OSGi profile tools. The install profile lives under
// <install dir>/install, its name is kept in install/profiles.properties by product id, bundle
// repositories lie in install/bundles/<product property>, and both platform repositories are
// install/platform.
package com.zallador.install.osgi.profiles;

import com.wm.distman.install.IInstallerAccess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class OSGiUtils implements IOSGiUtils {
	static final String INSTALL_ROOT = "install";

	private final IInstallerAccess access;
	private final File installRoot;

	OSGiUtils(IInstallerAccess access) {
		this.access = access;
		this.installRoot = new File(access.getInstallDir(), INSTALL_ROOT);
	}

	@Override
	public File getProfilesDir() {
		return new File(access.getInstallDir(), "profiles");
	}

	@Override
	public String getProfileRoot(String productProp) {
		return INSTALL_ROOT;
	}

	private File profileNames() {
		return new File(installRoot, "profiles.properties");
	}

	/** The name stored for the first product with the property that has one, else null. */
	@Override
	public String findProfileName(String productProp) throws OSGiException {
		Properties names = OSGiProfile.load(profileNames());
		for (String product : access.getInstallerProductProps().findProducts(productProp)) {
			if (names.getProperty(product) != null) {
				return names.getProperty(product);
			}
		}
		return null;
	}

	@Override
	public void storeProfileName(String productId, String profileName) throws OSGiException {
		if (productId == null) {
			throw new OSGiException("No product to store the profile name " + profileName + " for");
		}
		Properties names = OSGiProfile.load(profileNames());
		names.setProperty(productId, profileName);
		installRoot.mkdirs();
		OSGiProfile.store(names, profileNames());
	}

	@Override
	public File getBundleDir(String productProp) {
		return new File(new File(installRoot, "bundles"), productProp);
	}

	/** The bundle directory of the property, when a product has it and the directory exists. */
	@Override
	public File[] collectDependentRepositories(String productProp, boolean artifacts, boolean metadata) {
		List<File> repositories = new ArrayList<File>();
		if (!access.getInstallerProductProps().findProducts(productProp).isEmpty() && getBundleDir(productProp).isDirectory()) {
			repositories.add(getBundleDir(productProp));
		}
		return repositories.toArray(new File[0]);
	}

	@Override
	public File getPlatformArtifactsRepository() {
		return new File(installRoot, "platform");
	}

	@Override
	public File getPlatformMetadataRepository(IOSGiProfile.ProfileType type) {
		return new File(installRoot, "platform");
	}

	@Override
	public IOSGiPortsEnv getPortsEnv() {
		return new IOSGiPortsEnv() {
		};
	}

	/** The install profile under the first stored name, else under "profile". */
	private OSGiProfile installProfile() throws OSGiException {
		Properties names = OSGiProfile.load(profileNames());
		String name = names.isEmpty() ? "profile" : (String) names.values().iterator().next();
		return new OSGiProfile(name, installRoot);
	}

	/** Copies what each existing artifact repository holds into the profile and records the features. */
	@Override
	public void createInstallProfile(String[] features, List<File> artifactRepositories, List<File> metadataRepositories)
			throws OSGiException {
		OSGiProfile profile = installProfile();
		Path target = profile.getProfileDir().toPath();
		for (File repository : artifactRepositories) {
			if (!repository.isDirectory()) {
				continue;
			}
			Path source = repository.toPath();
			try (Stream<Path> paths = Files.walk(source)) {
				for (Path path : paths.collect(Collectors.toList())) {
					Path copy = target.resolve(source.relativize(path).toString());
					if (Files.isDirectory(path)) {
						Files.createDirectories(copy);
					} else {
						Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
					}
				}
			} catch (IOException e) {
				throw new OSGiException("Cannot copy " + repository + " into profile " + profile.getName(), e);
			}
		}
		target.toFile().mkdirs();
		profile.recordFeatures(features, true);
	}

	@Override
	public void removeInstallProfile(String[] features, List<File> artifactRepositories, List<File> metadataRepositories)
			throws OSGiException {
		installProfile().recordFeatures(features, false);
	}
}
