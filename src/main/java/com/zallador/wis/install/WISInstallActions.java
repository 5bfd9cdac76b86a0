/*
 * Runs the work behind install-progress panels that set up an OSGi profile and unpack or repack an
 * archived introspection p2 repository. beginPanel shows a status line and calls init, which
 * obtains the tool, OSGi-utility and ports helpers and then asks the subclass to build its step
 * list; the returned count drives repeated executePanel calls, one step per work unit. Steps share
 * the protected fields set here, and installedFeatures must be filled by getInstalledFeatures
 * before an uninstall pass through manageInstallProfile reads it.
 */
package com.zallador.wis.install;

import com.zallador.distman.utils.InstallerUtils;
import com.zallador.distman.utils.SimplifiedInstallerProgressGroupPanel;
import com.zallador.install.osgi.profiles.IOSGiPortsEnv;
import com.zallador.install.osgi.profiles.IOSGiProfile;
import com.zallador.install.osgi.profiles.IOSGiProperties;
import com.zallador.install.osgi.profiles.IOSGiUtils;
import com.zallador.install.osgi.profiles.OSGiException;
import com.zallador.install.osgi.profiles.OSGiProfilesFactory;
import com.zallador.install.tools.ITools;
import com.zallador.install.tools.IVersion;
import com.zallador.install.tools.IWinTool;
import com.zallador.install.tools.InstallerToolsFactory;
import com.zallador.install.tools.ToolException;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.InstallerProductProps;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

public abstract class WISInstallActions extends SimplifiedInstallerProgressGroupPanel implements IWISDefaults, IWISInstallSteps
{
	private static final String ID = WISInstallActions.class.getSimpleName();

	/**
	 * Resolved against the installer's install directory, where extract looks for archives and
	 * remove writes them.
	 */
	private static final String INTROSPECT_REPO_DIR = "install" + File.separatorChar + "repo";
	private static final String INTROSPECT_REPO_PREFIX = "sd-introspect-p2repo";

	/**
	 * Filled only by getInstalledFeatures; the uninstall branch of manageInstallProfile passes it
	 * on unchanged, so it is null if that method has not run.
	 */
	private String[] installedFeatures;

	protected ITools iTools = null;
	protected IWinTool winTool = null;
	protected IOSGiUtils osgiUtils = null;
	protected IOSGiProfile profile;
	protected IOSGiProperties profileProperties;
	protected IOSGiPortsEnv portsEnv;
	protected String productID = null;

	protected abstract Steps getSteps();

	protected abstract int initSteps(Object caller);

	protected abstract String getStatusTextID();

	protected void getInstalledFeatures() throws ToolException
	{
		printDebug("getInstalledFeatures: ENTER");
		Properties instaledFeaturesProp = profile.listInstalledFeatures(true);
		// The feature names are the property keys; their values are dropped, and the array is
		// sized to the property count.
		installedFeatures = instaledFeaturesProp.keySet().toArray(new String[instaledFeaturesProp.size()]);

		printDebug("Installed features: " + Arrays.toString(installedFeatures));
		printDebug("getInstalledFeatures: EXIT");
	}

	/**
	 * Installs or uninstalls the necessary features in the profile.
	 *
	 * @param isInstall
	 *            - whether it is install or uninstall
	 *
	 * @throws ToolException
	 */
	protected void manageInstallProfile(boolean isInstall) throws ToolException
	{
		printDebug("configureFeatures: ENTER");

		String[] features = new String[] {
			IOSGiProfile.ProfileType.MINIMAL.getProfileFeature(),
			FEATURE_APPLICATION};

		File[] dependentRepositories = osgiUtils.collectDependentRepositories(getProductProp(), true, false);

		// Two separate lists are built from the same dependent repositories so the artifact
		// repository and the metadata repository are each added to only one of them.
		List<File> artRepos = new ArrayList<File>(Arrays.asList(dependentRepositories));
		artRepos.add(osgiUtils.getPlatformArtifactsRepository());

		List<File> metaRepos = new ArrayList<File>(Arrays.asList(dependentRepositories));
		metaRepos.add(osgiUtils.getPlatformMetadataRepository(IOSGiProfile.ProfileType.MINIMAL));

		if (isInstall)
		{
			// Install always requests the minimal profile feature plus FEATURE_APPLICATION,
			// whereas uninstall removes whatever getInstalledFeatures found.
			osgiUtils.createInstallProfile(features, artRepos, metaRepos);
		}
		else
		{
			osgiUtils.removeInstallProfile(installedFeatures, artRepos, metaRepos);
		}

		printDebug("configureFeatures: EXIT");
	}

	/**
	 * Extracts all files from the archived introspection repository.
	 *
	 * @throws ToolException
	 */
	protected void extractIntrospectRepository() throws ToolException
	{
		printDebug("extractIntrospectRepository : ENTER");
		File bundlesLocation = osgiUtils.getBundleDir(getProductProp());
		File repoDir = new File(getInstallerAccess().getInstallDir(), INTROSPECT_REPO_DIR);

		printDebug("Introspection p2 archived repo directory is " + repoDir.getAbsolutePath());
		printDebug("Searching for file starting with: " + INTROSPECT_REPO_PREFIX);

		File[] repos = repoDir.listFiles(new IntrospectRepoFilter());

		// With no archive present, an existing bundle directory counts as an earlier extraction,
		// so this step can run again without failing; only a missing bundle directory with no
		// archive is an error.
		if (repos == null || repos.length == 0) {
			if (bundlesLocation.exists()) {
				printDebug("Repository is already unzipped.");
			} else {
				printDebug("extractIntrospectRepository: EXIT");
				throw new OSGiException("Missing introspection p2 archived reposiotry in directory "
						+ repoDir.getAbsolutePath());
			}
		} else {
			// Sorting compares whole file names as strings, so of sd-introspect-p2repo-1.0.zip and
			// sd-introspect-p2repo-1.1.zip the second sorts last and is the one extracted.
			Arrays.sort(repos, new IntrospectRepoVersionCompare());
			File repoFile = repos[repos.length - 1];

			if (!bundlesLocation.exists() && !bundlesLocation.mkdirs()) {
				printDebug("extractIntrospectRepository: EXIT");
				throw new OSGiException("Could not create directory " + bundlesLocation.getAbsolutePath());
			}

			printDebug("Unzipping repository " + repoFile.getAbsolutePath() + " into "
					+ bundlesLocation.getAbsolutePath());
			iTools.unzipFile(repoFile, bundlesLocation, null);

			printDebug("Unzip of repository is done.");
			printDebug("Deleting zip repository file " + repoFile.getAbsolutePath());
			// The archive is removed once unpacked so a later run takes the already-extracted
			// path; if the delete fails it is scheduled for removal when the JVM exits.
			if (!repoFile.delete()) {
				repoFile.deleteOnExit();
			}
		}

		printDebug("extractIntrospectRepository : EXIT");
	}

	/**
	 * Zips and removes directory with archivede introspection p2 repository.
	 *
	 * @throws ToolException
	 */
	protected void removeIntrospectRepository() throws ToolException
	{
		printDebug("removeIntrospectRepository : ENTER");

		// Nothing is packed when no local product matches this panel's product property.
		String[] products = InstallerUtils.findLocalProducts(installerAccess, getProductProp(), true, false);
		if ((products == null) || (products.length <= 0)) {
			printDebug("removeIntrospectRepository : EXIT");
			return;
		}

		File bundlesLocation = osgiUtils.getBundleDir(getProductProp());
		File repoDir = new File(getInstallerAccess().getInstallDir(), INTROSPECT_REPO_DIR);

		if (!repoDir.exists() && !repoDir.mkdirs()) {
			printError("Could not create target directory " + repoDir.getAbsolutePath());
			return;
		}

		if (!bundlesLocation.exists()) {
			printDebug("removeIntrospectRepository : EXIT");
			return;
		}

		InstallerProductProps ipp = this.installerAccess.getInstallerProductProps();
		// The version of the CustomInstall product, when one is found, goes into the archive name,
		// for example sd-introspect-p2repo-<fullVersion>.zip; without it the name is just
		// sd-introspect-p2repo.zip, which the extract filter still accepts.
		String[] wirProductID = InstallerUtils.findLocalProducts(installerAccess, "CustomInstall", true, true);

		StringBuilder fileName = new StringBuilder(INTROSPECT_REPO_PREFIX);
		if (wirProductID != null && wirProductID.length > 0) {
			IVersion version = iTools.getVersion(productID,
					ipp.productVersionString(wirProductID[0], this.installerAccess.getEncryptionLevel()));
			fileName.append('-').append(version.getFullVersion());
		}
		fileName.append(".zip");

		File repoFile = new File(repoDir, fileName.toString());

		// Zipping happens before the bundle directory is deleted, so a zip failure throws and
		// leaves the directory in place.
		iTools.zip(repoFile, bundlesLocation);

		iTools.delete(bundlesLocation);

		printDebug("removeIntrospectRepository : EXIT");

	}

	protected int init(boolean install)
	{
		printInfo("init: ENTER");

		// Get the product ID given the property
		String[] products = InstallerUtils.findProducts(installerAccess, getProductProp(), true, false);
		if ((products != null) && (products.length > 0))
		{
			// The first matching product ID is kept; it stays null when none is found, and
			// initProfile later passes it to storeProfileName.
			productID = products[0];
		}

		try
		{
			printInfo("Getting ITools object...");
			iTools = InstallerToolsFactory.getTools(installerAccess);

			if (DistManUtils.isAnyWindows())
			{
				printDebug("Getting IWinTool object...");
				// winTool is only created on Windows and remains null on other platforms.
				winTool = InstallerToolsFactory.getWinTool(installerAccess);
			}

			printInfo("Getting IOSGiUtils object...");
			osgiUtils = OSGiProfilesFactory.getOSGiUtils(installerAccess);

			printDebug("Getting object to get ports from the environment...");
			portsEnv = osgiUtils.getPortsEnv();
		}
		catch (ToolException e)
		{
			String message = (install) ? "Profile installation cannot be proceed.\nReason: " + e.getMessage()
					: "Profile uninstallation cannot be proceed.\nReason: " + e.getMessage();
			registerError(message);
			// The wrapped exception's stack trace is printed when one is present, otherwise the
			// ToolException's own.
			DebugLog.printStackTrace((e.getException() == null) ? e : e.getException());
			printInfo("init: EXIT");
			// Returning zero reports no work units, so no steps are built for this panel.
			return 0;
		}

		printInfo("init: EXIT");
		return initSteps(this);
	}

	@Override
	public String getPanelID()
	{
		return ID;
	}

	public int beginPanel(boolean install)
	{
		String productProp = getProductProp();

		if (install)
		{
			addTextBlock(getStatusTextID(), "WIS.Install.Status.text", new String[] { msg(productProp + ".displayName") }); //$NON-NLS-1$
		}
		else
		{
			addTextBlock(getStatusTextID(), "WIS.Uninstall.Status.text", new String[] { msg(productProp + ".displayName") }); //$NON-NLS-1$
		}

		int steps = init(install);
		printDebug("Steps to execute: " + steps);
		return steps;
	}

	public void executePanel(boolean install, int workUnitsLeft)
	{
		// The step is looked up by the remaining work-unit count, which maps each executePanel
		// call to one entry of the subclass's Steps.
		final STEP step = getSteps().get(workUnitsLeft);

		final String displayName = msg(getProductProp() + ".displayName"); //$NON-NLS-1$
		// For example, WISSharedBundles with a step label X gives the bundle key
		// WISSharedBundles.X.text.
		final String msgID = getProductProp() + "." + step.getLabelId() + ".text"; //$NON-NLS-1$ //$NON-NLS-2$

		if (installerAccess.isConsoleInstall())
		{
			setText(getStatusTextID(), msgID, new String[] { displayName });
		}
		else
		{
			// In GUI mode the footer label is updated through the Swing event thread rather than
			// the calling thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					DMLabel footerLabel = installerAccess.getFooterLabel();
					footerLabel.setText(msg(msgID, displayName));
				}
			});
		}

		// A failing step does not stop this method; it registers an error and returns normally.
		if (!step.invoke())
		{
			String reason = ""; //$NON-NLS-1$

			if (step.hasFailReason())
			{
				Throwable failReason = step.getFailReason();
				Throwable cause = failReason.getCause();
				// The reason joins the failure's message with its cause's message, for example "A.
				// Cause: B".
				reason = failReason.getMessage() + (cause == null ? "" : ". Cause: " + cause.getMessage());
				DebugLog.printStackTrace(failReason);
			}

			registerErrorWithBundle(step.getLabelId() + ".error",
					new String[] { (profile != null) ? profile.getName() : "", displayName, reason }); //$NON-NLS-1$
		}
	}

	@Override
	public void printError(String message)
	{
		// Each print method prefixes the panel ID so log lines can be told apart between
		// subclasses sharing this code.
		DebugLog.debug(12, getPanelID() + "> " + message);
	}

	@Override
	public void printWarning(String message)
	{
		DebugLog.debug(13, getPanelID() + "> " + message);
	}

	@Override
	public void printInfo(String message)
	{
		DebugLog.debug(15, getPanelID() + "> " + message);
	}

	public void printDebug(String message)
	{
		DebugLog.debug(16, getPanelID() + "> " + message);
	}

	public void registerWarning(String message)
	{
		// Differs from registerError only in the second InstallerError argument, 1 here and 0
		// there.
		this.installerAccess.registerError(new InstallerError(getProductProp(), 1, message));
	}

	@Override
	public void registerError(String message)
	{
		this.installerAccess.registerError(new InstallerError(getProductProp(), 0, message));
	}

	@Override
	public void registerErrorWithBundle(String bundleKey, String[] bundleArgs)
	{
		String productProp = getProductProp();

		if (bundleArgs == null)
		{
			// The registered text is the bare key followed by the localized message found under
			// productProp.bundleKey; arguments are substituted only when supplied.
			this.installerAccess.registerError(new InstallerError(getProductProp(), 0,
					bundleKey + " " + msg(productProp + "." + bundleKey)));
		}
		else
		{
			this.installerAccess.registerError(new InstallerError(getProductProp(), 0,
					bundleKey + " " + msg(productProp + "." + bundleKey, bundleArgs)));
		}
	}

	private static class IntrospectRepoVersionCompare implements Comparator<File>, Serializable
	{
		private static final long serialVersionUID = 7550096358406319788L;

		@Override
		public int compare(File f1, File f2)
		{
			String name1 = f1.getName();
			String name2 = f2.getName();

			// Plain string comparison of file names.
			return name1.compareTo(name2);
		}

	}

	private static class IntrospectRepoFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name)
		{
			// Matches archives named with the introspect prefix and a .zip suffix, including the
			// versioned names written by removeIntrospectRepository.
			if (name.startsWith(INTROSPECT_REPO_PREFIX) && name.endsWith(".zip")) {
				return true;
			}
			return false;
		}
	}

}
