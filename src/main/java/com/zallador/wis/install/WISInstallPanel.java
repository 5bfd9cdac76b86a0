package com.zallador.wis.install;

import com.zallador.install.osgi.profiles.OSGiException;
import com.zallador.install.osgi.profiles.OSGiProfilesFactory;
import com.zallador.install.tools.ToolException;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

import java.io.File;

/**
 * This class performs actions related to WIS profile installation and uninstallation of features from the currently
 * installed profile.
 */
@CustomPanel(name = "WISInstallPanel", type = PanelTypes.PROGRESSGROUP_PANEL, stage = Stages.FILECOPYPROVISION_STAGE, installBefore = "com.zallador.plm.spm.install.SPMInstallPanel", installAfter = "com.zallador.wis.install.WISIntrospectInstallPanel", uninstallBefore = "com.zallador.wis.install.WISIntrospectInstallPanel", uninstallAfter = "com.zallador.plm.spm.install.SPMInstallPanel", rankBias = "80", resourceBundle = "com.zallador.wis.install.WISInstallMessages")
public class WISInstallPanel extends WISInstallActions
{
	/**
	 * Runs after WISIntrospectInstallPanel on install and before it on uninstall, so the
	 * introspection repository is extracted before the profile is created and archived after the
	 * profile is deleted.
	 */
	private static final String ID = WISInstallPanel.class.getSimpleName();

	protected static final String STATUS_LABEL_ID = "WISSharedBundles.Status.L";

	private Steps steps;
	/**
	 * Set by initProfile. INIT_PROFILE is the first step in every sequence, so the later steps log
	 * and use this name.
	 */
	private String profileName;

	/**
	 * If any step fails to be added, 0 is returned and no step runs. A full uninstall skips
	 * reading and removing features and only deletes the profile.
	 */
	@Override
	protected int initSteps(Object caller)
	{
		boolean canContinue = true;
		// Initializes the steps that will be performed from this panel.
		boolean isInstall = installerAccess.getInstaller();
		steps = new Steps(caller, isInstall);
		canContinue &= steps.add(STEP.INIT_PROFILE);
		if (isInstall) {
			canContinue &= steps.add(STEP.CREATE_PROFILE); // this step will install necessary features to profile
		} else {
			if (!installerAccess.isFullUninstall()) {
				canContinue &= steps.add(STEP.GET_INSTALLED_FEATURES);
				canContinue &= steps.add(STEP.UNINSTALL_FEATURES);
			}
			canContinue &= steps.add(STEP.DELETE_PROFILE);
		}

		if (canContinue) {
			return steps.size();
		}

		return 0;
	}

	@Override
	protected Steps getSteps()
	{
		return steps;
	}

	@Override
	protected String getStatusTextID()
	{
		return STATUS_LABEL_ID;
	}

	@Override
	public String getPanelID()
	{
		return ID;
	}

	@Override
	public String getProductProp()
	{
		return "WISSharedBundles";
	}

	/**
	 * Initializes Profile instance.
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if Profile instance is successfully initialized; false otherwise.
	 */
	public boolean initProfile(final STEP step)
	{
		printInfo("Initializing profile instance...");

		profileName = null;
		try
		{
			profileName = osgiUtils.findProfileName(getProductProp());
			if (profileName == null)
			{
				// Falls back to "profile" when no profile name is recorded for the product.
				profileName = DEFAULT_INSTANCE_NAME;
			}

			if (step.isInstall())
			{
				// The name is only persisted during install.
				osgiUtils.storeProfileName(productID, profileName);
			}

			// The profile instance is built from profileName. It is stored in the shared field
			// that executePanel reads for error messages.
			profile = OSGiProfilesFactory.newProfileInstance(installerAccess, profileName);

			// Get the profile root path
			String profileRootPath = osgiUtils.getProfileRoot(getProductProp());
			// A non-blank root path is resolved against the install directory. Otherwise the
			// instance keeps its own root.
			if ((profileRootPath != null) && (!profileRootPath.trim().isEmpty()))
			{
				String installDir = installerAccess.getInstallDir();
				profile.setProfileRoot(new File(installDir, profileRootPath));
			}
		}
		catch (ToolException e)
		{
			step.setFailReason(e);
			return false;
		}

		printInfo("The profile name is '" + profileName + "'.");

		return true;
	}

	/**
	 * Creates the profile and installs its features.
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if profile instance and its features are successfully installed; false otherwise.
	 */
	public boolean createProfile(final STEP step)
	{
		printInfo("Creating instance of profile " + profileName + " for product " + msg(getProductProp() + ".displayName") + "...");

		try
		{
			manageInstallProfile(step.isInstall());
		}
		catch (ToolException e)
		{
			step.setFailReason(e);
			return false;
		}

		printInfo("Instance for profile " + profileName + " was created successfully.");

		return true;
	}

	/**
	 * Gets the list of installed features in the profile.
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if installed features were retrieved successfully; false otherwise.
	 */
	public boolean getInstalledFeatures(final STEP step)
	{
		printInfo("Getting installed features for install profile " + profileName + "...");

		try
		{
			// During install nothing is read and the step still returns true.
			if (!step.isInstall()) {
				getInstalledFeatures();
			}
		}
		catch (ToolException e)
		{
			DebugLog.printStackTrace(e);
			step.setFailReason(e);
			return false;
		}

		printInfo("Configuration of bundles is done.");

		return true;
	}

	/**
	 * Uninstalls features from the profile
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if features were uninstalled successfully; false otherwise.
	 */
	public boolean uninstallFeatures(final STEP step)
	{
		printInfo("Uninstall features from profile " + profileName + "...");

		try
		{
			manageInstallProfile(step.isInstall());
		}
		catch (ToolException e)
		{
			DebugLog.printStackTrace(e);
			step.setFailReason(e);
			return false;
		}

		printInfo("All feature from profile " + profileName + " uninstalled sucessfully.");

		return true;
	}

	/**
	 * Deletes profile instance and the profile itself.
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if profile instance and its features are successfully deleted; false otherwise.
	 */
	public boolean deleteProfile(final STEP step)
	{
		printInfo("Deleting profile " + profileName + "...");

		try
		{
			// Full uninstall deletes the profile directory outright; otherwise the profile deletes
			// itself.
			if (installerAccess.isFullUninstall()) {
				iTools.delete(profile.getProfileDir());
			} else {
				profile.delete();
			}
		}
		catch (ToolException e)
		{
			step.setFailReason(e);
			return false;
		}

		printInfo("Profile deleted successfully.");

		return true;
	}

	/**
	 * Loads the configuration of the profile.
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if profile configuration is successfully loaded; false otherwise.
	 */
	public boolean loadConfig(final STEP step)
	{
		printInfo("Loading configuration of profile " + profileName + "...");

		try
		{
			// Needs profile to be set.
			profileProperties = profile.loadConfiguration();

			// A null configuration fails without a fail reason, so the registered error carries an
			// empty reason.
			if (profileProperties == null)
			{
				printError("Could not load configuration for profile " + profileName + ".");
				return false;
			}
		}
		catch (OSGiException e)
		{
			step.setFailReason(e);
			return false;
		}

		printInfo("Configuration loaded successfully.");

		return true;
	}

}
