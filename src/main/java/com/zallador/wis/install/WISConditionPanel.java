/*
 * Condition panel placed in the product selection stage, ordered by its annotation between the
 * download and license panels on install. executePanel ignores the install flag and returns true,
 * so the condition is met in every session.
 */
package com.zallador.wis.install;

import com.zallador.distman.utils.SimplifiedInstallerConditionPanel;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

@CustomPanel(name = "WISConditionPanel", type = PanelTypes.CONDITION_PANEL, stage = Stages.PRODSELECT_STAGE, installBefore = "com.wm.distman.custominstall.LicenseAgreeWizardPanel", installAfter = "com.wm.distman.custominstall.DLJarsProgressPanel", uninstallAfter = "com.wm.distman.custominstall.LangPackSelectWizardPanel", flags = "AlwaysExecuteType", rankBias = "20", resourceBundle = "com.zallador.wis.install.WISInstallMessages")
public class WISConditionPanel extends SimplifiedInstallerConditionPanel {

	@Override
	public boolean executePanel(boolean install) {
		return true;
	}

}
