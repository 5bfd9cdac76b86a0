package com.zallador.wis.install;

import com.zallador.install.tools.ToolException;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

/**
 * This custom panel extracts or removes the introspect P2 repository
 */
@CustomPanel(name = "WISIntrospectInstallPanel", type = PanelTypes.PROGRESSGROUP_PANEL, stage = Stages.FILECOPYPROVISION_STAGE, installBefore = "com.zallador.wis.install.WISInstallPanel,com.zallador.plm.spm.install.SPMInstallPanel", installAfter = "com.zallador.osgi.install.OSGiInstallPanel", uninstallBefore = "com.zallador.osgi.install.OSGiInstallPanel", uninstallAfter = "com.zallador.wis.install.WISInstallPanel,com.zallador.plm.spm.install.SPMInstallPanel", flags = "AlwaysExecuteType", rankBias = "77", resourceBundle = "com.zallador.wis.install.WISInstallMessages")
public class WISIntrospectInstallPanel extends WISInstallActions
{
	/**
	 * Runs after the OSGi panel on install and before it on uninstall. WISInstallPanel is placed
	 * after this panel on install and before it on uninstall.
	 */
	private static final String ID = WISIntrospectInstallPanel.class.getSimpleName();

	protected static final String STATUS_LABEL_ID = "WISSharedBundles.Status.L";

	private Steps steps;

	/**
	 * Always exactly one step: extraction on install, archiving on uninstall. So the panel reports
	 * 1 work unit, or 0 if the step cannot be added.
	 */
	@Override
	protected int initSteps(Object caller)
	{
		boolean canContinue = true;

		// Initializes the steps that will be performed from this panel.
		boolean isInstall = installerAccess.getInstaller();

		steps = new Steps(caller, isInstall);
		if (isInstall) {
			canContinue &= steps.add(STEP.EXTRACT_INTROSPECT_REPO);
		} else {
			canContinue &= steps.add(STEP.REMOVE_INTROSPECT_REPO);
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
	public String getPanelID()
	{
		return ID;
	}

	@Override
	public String getProductProp()
	{
		return "WISSharedBundles";
	}

	@Override
	protected String getStatusTextID()
	{
		return STATUS_LABEL_ID;
	}

	/**
	 * Extracts introspection p2 archived repository.
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if repository extraction was successful; false otherwise.
	 */
	public boolean extractIntrospectRepository(final STEP step)
	{
		printInfo("Extracting introspect repository...");

		try
		{
			// Any ToolException, including a missing archive or a directory that cannot be
			// created, becomes the step's fail reason and is reported by executePanel.
			extractIntrospectRepository();
		}
		catch (ToolException e)
		{
			step.setFailReason(e);
			return false;
		}

		printInfo("Introspect repository was extracted successfully.");

		return true;
	}

	/**
	 * Zips introspection repository into the install/repo directory and removes the bundle directory
	 *
	 * @param step
	 *            - the step that should be performed.
	 *
	 * @return true, if repository removal was successful; false otherwise.
	 */
	public boolean removeIntrospectRepository(final STEP step)
	{
		printInfo("Remove introspect repository...");

		try
		{
			// This returns normally both when there is nothing to archive and when the target
			// directory cannot be created.
			removeIntrospectRepository();
		}
		catch (ToolException e)
		{
			step.setFailReason(e);
			return false;
		}

		printInfo("Introspect repository was removed successfully.");

		return true;
	}

}
