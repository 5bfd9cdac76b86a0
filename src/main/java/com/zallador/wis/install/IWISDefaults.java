package com.zallador.wis.install;

import com.zallador.install.osgi.profiles.IOSGiDefaults;

/**
 * Constants shared by the WIS installer; DEFAULT_INSTANCE_NAME is also the profile instance name
 * under which proxy configuration is stored.
 */
public interface IWISDefaults extends IOSGiDefaults {

	/** Default install product code for WIS */
	public static final String PRODUCT_CODE = "WIS"; //$NON-NLS-1$
	/** WIS Default installation instance name */
	public static final String DEFAULT_INSTANCE_NAME = "profile"; //$NON-NLS-1$

	/** WIS Shared Libs Feature ID */
	public static final String WIS_SL = "WISSharedLibs"; //$NON-NLS-1$
	/** WIS Shared Bundles Feature ID */
	public static final String WIS_SB = "WISSharedBundles"; //$NON-NLS-1$
	/** WIS Application Feature ID */
	public static final String FEATURE_APPLICATION = "com.zallador.plm.sd.platform.provision.application.feature"; //$NON-NLS-1$

}
