// Stand-in for the installer host: a product version.
package com.zallador.install.tools;

public interface IVersion {
	/** The five dot-separated numbers of the version. */
	String getFullVersion();
}
