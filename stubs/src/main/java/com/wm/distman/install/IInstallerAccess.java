// Stand-in for the installer host: what a panel may ask of the installer; StandInInstaller implements it.
package com.wm.distman.install;

import java.io.File;

public interface IInstallerAccess {
	String getInstallDir();

	String getInstallJVMBin(boolean forInstaller);

	InstallerProductProps getInstallerProductProps();

	int getEncryptionLevel();

	boolean getInstaller();

	boolean isInstaller();

	boolean isFullUninstall();

	boolean isConsoleInstall();

	boolean isImageReaderInstall();

	boolean isImageWriterInstall();

	boolean isFeatureEnabled(String feature);

	String getCommandLineSwitch(String name);

	CommandLineArgs getCommandLineArgs();

	DSConnect getDSConnect() throws IllegalAccessException;

	DMLabel getFooterLabel();

	TempFilesUtils getTempFilesUtils();

	File getStandardLocation(String name);

	DownloadStats getDownloadStats();

	void registerError(InstallerError error);
}
