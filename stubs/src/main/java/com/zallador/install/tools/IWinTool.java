// Stand-in for the installer host: the Windows-only tools, of which the panels call none.
package com.zallador.install.tools;

public interface IWinTool {
}
