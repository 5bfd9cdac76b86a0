// Stand-in for the installer host: product look-ups over the installer's product list.
package com.zallador.distman.utils;

import com.wm.distman.install.IInstallerAccess;

public class InstallerUtils {

	/** The ids of the products that have the word. */
	public static String[] findProducts(IInstallerAccess access, String word, boolean selected, boolean exact) {
		return access.getInstallerProductProps().findProducts(word).toArray(new String[0]);
	}

	/** The ids of the products that have the word and are local. */
	public static String[] findLocalProducts(IInstallerAccess access, String word, boolean selected, boolean exact) {
		return access.getInstallerProductProps().findProducts(word, "local").toArray(new String[0]);
	}
}
