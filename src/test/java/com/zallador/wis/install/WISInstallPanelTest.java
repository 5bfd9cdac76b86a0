package com.zallador.wis.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wm.distman.install.StandInInstaller;
import com.zallador.wis.install.IWISInstallSteps.STEP;
import com.zallador.wis.install.IWISInstallSteps.Steps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class WISInstallPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installUninstallAndInstallAgain() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		File bundles = new File(dir, "install/bundles/WISSharedBundles");

		assertEquals("[]", InstallRun.run(dir).errors());
		String features = InstallRun.read(dir, "install/profile/features.properties");
		assertTrue(features.contains(IWISDefaults.FEATURE_APPLICATION + "="));
		assertTrue(features.contains("com.zallador.osgi.profile.minimal.feature="));

		assertEquals("[]", InstallRun.run(dir, "-uninstall").errors());
		assertFalse(new File(dir, "install/profile").exists());
		assertFalse(bundles.exists());
		assertEquals(Arrays.asList("sd-introspect-p2repo-10.15.0.0.7.zip"), Arrays.asList(new File(dir, "install/repo").list()));

		assertEquals("[]", InstallRun.run(dir).errors());
		assertTrue(new File(bundles, "content.xml").isFile());
		assertEquals(0, new File(dir, "install/repo").list().length);
	}

	@Test
	public void fullUninstallDeletesProfileDirectory() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		StandInInstaller installer = InstallRun.installer(dir);
		installer.drive(WISInstallPanel.class);
		assertTrue(new File(dir, "install/profile/features.properties").isFile());

		StandInInstaller uninstaller = InstallRun.installer(dir, "-fullUninstall");
		uninstaller.drive(WISInstallPanel.class);

		assertEquals("[]", uninstaller.errors.toString());
		assertFalse(new File(dir, "install/profile").exists());
	}

	@Test
	public void stepsRunFromFirstToLastAsWorkUnitsCountDown() {
		Steps steps = new Steps(new WISInstallPanel(), false);
		steps.add(STEP.INIT_PROFILE);
		steps.add(STEP.GET_INSTALLED_FEATURES);
		steps.add(STEP.UNINSTALL_FEATURES);
		steps.add(STEP.DELETE_PROFILE);

		assertSame(STEP.INIT_PROFILE, steps.get(4));
		assertSame(STEP.DELETE_PROFILE, steps.get(1));
	}

	@Test
	public void stepWithoutItsCallbackIsNotAdded() throws Exception {
		StandInInstaller installer = InstallRun.installer(InstallRun.sampleInstall(tmp.getRoot()));
		WISIntrospectInstallPanel panel = new WISIntrospectInstallPanel();
		panel.setInstallerAccess(installer);

		assertFalse(new Steps(panel, true).add(STEP.INIT_PROFILE));
		assertTrue(installer.errors.toString(), installer.errors.toString().contains("AddStepFailed.error Cannot add step InitProfile"));
	}

	@Test
	public void failedStepRegistersItsErrorWithTheReason() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		File products = new File(dir, "products.properties");
		Files.write(products.toPath(), "wis/products/WIS_10.15.0.0.7/platform/WISCustomInstall = local,enabled,CustomInstall\n".getBytes());

		StandInInstaller installer = InstallRun.installer(dir);
		installer.drive(WISInstallPanel.class);

		String errors = installer.errors.toString();
		assertTrue(errors, errors.contains("InitProfile.error Cannot initialize profile  of WIS Shared Bundles: No product"));
	}
}
