/*
 * Install-time panel that writes the actual installation directory into the provisioned profile.
 * executePanel first runs variable substitution over the two setenv scripts and log_config.xml,
 * setting OSGI_INSTALL_AREA and JAVA_EXEC. It then rewrites config.ini with three path properties.
 * A failure in either part registers an installer error and does not stop the other part; on
 * uninstall nothing is done.
 */
package com.zallador.wis.install;

import com.zallador.distman.utils.SimplifiedInstallerProgressGroupPanel;
import com.zallador.install.tools.IVarsSubstitute;
import com.zallador.install.tools.InstallerToolsFactory;
import com.zallador.install.tools.ToolException;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

@CustomPanel(name = "WISAgentInstallPanel", type = PanelTypes.PROGRESSGROUP_PANEL, stage = Stages.FILECOPYPROVISION_STAGE, installBefore = "com.zallador.wis.install.WISProvisionCopyFilesProgressPanel", installAfter = "com.zallador.wis.install.WISInstallPanel", rankBias = "80", resourceBundle = "com.zallador.wis.install.WISInstallMessages")
public class WISAgentInstallPanel extends SimplifiedInstallerProgressGroupPanel {

	@Override
	public int beginPanel(boolean install) {
		// One work unit covers the whole panel; worksUnitsLeft is not used.
		return 1;
	}

	@Override
	public void executePanel(boolean install, int worksUnitsLeft) {
		if (install) {

			// Backslashes become forward slashes so every path and value written here uses one
			// separator, e.g. C:\Apps\WIS becomes C:/Apps/WIS.
			String installDir = installerAccess.getInstallDir().replace('\\','/');
			try {
				IVarsSubstitute varsSubstitute = InstallerToolsFactory.getVarsSubstitute(installerAccess);
				varsSubstitute.addFile(installDir + "/install/profile/bin/setenv.bat"); //$NON-NLS-1$
				varsSubstitute.addFile(installDir + "/install/profile/bin/setenv.sh"); //$NON-NLS-1$
				varsSubstitute.addFile(installDir + "/install/profile/configuration/logging/log_config.xml");
				varsSubstitute.setVar("OSGI_INSTALL_AREA",installDir + "/install/profile");
				varsSubstitute.setVar("JAVA_EXEC", installerAccess.getInstallJVMBin(false));
				Vector<File> substitutionFailures = varsSubstitute.substitute();
				
				// substitute returns the files it could not process; a null or empty result
				// registers no error.
				if(substitutionFailures != null && substitutionFailures.size() > 0){
					registerError("Cannot write the install path into " + substitutionFailures);
				}
			} catch (ToolException e) {
				e.printStackTrace();
				registerError("Cannot write the install path into the profile scripts: " + e.getMessage());
			}

			Properties configProps = new Properties();
			try {
				// The existing entries are loaded first so only the three keys below are replaced;
				// the input stream closes before the output stream truncates the same file.
				try (FileInputStream in = new FileInputStream(installDir + "/install/profile/configuration/config.ini")) {
					configProps.load(in);
				}
				configProps.setProperty("com.zallador.install.root", installDir);
				configProps.setProperty("osgi.install.area",installDir + "/install/profile");
				configProps.setProperty("com.zallador.platform.logging.configroot",installDir + "/install/profile/configuration");
				try (FileOutputStream out = new FileOutputStream(installDir + "/install/profile/configuration/config.ini")) {
					configProps.store(out, "");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				registerError("Cannot write the install path into config.ini: " + e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				registerError("Cannot write the install path into config.ini: " + e.getMessage());
			}
		}
	}

	private void registerError(String message) {
		// Errors are filed under the WISSharedBundles feature ID, the value of
		// IWISDefaults.WIS_SB, with code 0.
		installerAccess.registerError(new InstallerError("WISSharedBundles", 0, message));
	}
}
