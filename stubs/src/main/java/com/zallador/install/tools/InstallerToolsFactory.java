// Stand-in for the installer host: hands out the install tools.
package com.zallador.install.tools;

import com.wm.distman.install.IInstallerAccess;

public class InstallerToolsFactory {

	public static ITools getTools(IInstallerAccess access) throws ToolException {
		return new Tools();
	}

	public static IWinTool getWinTool(IInstallerAccess access) throws ToolException {
		return new IWinTool() {
		};
	}

	public static IVarsSubstitute getVarsSubstitute(IInstallerAccess access) throws ToolException {
		return new VarsSubstitute();
	}
}
