package com.zallador.wis.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.distman.install.StandInInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Properties;

public class WISAgentInstallPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installWritesInstallPathAndJavaIntoProfile() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		String installDir = dir.getAbsolutePath().replace('\\', '/');
		String java = InstallRun.installer(dir).getInstallJVMBin(false);

		InstallRun.run(dir);

		for (String file : new String[] { "bin/setenv.sh", "bin/setenv.bat", "configuration/logging/log_config.xml" }) {
			String text = InstallRun.read(dir, "install/profile/" + file);
			assertTrue(file, text.contains(installDir + "/install/profile"));
			assertTrue(file, text.contains(java));
			assertFalse(file, text.contains("${"));
		}
		Properties config = InstallRun.properties(new File(dir, "install/profile/configuration/config.ini"));
		assertEquals(installDir, config.getProperty("com.zallador.install.root"));
		assertEquals(installDir + "/install/profile", config.getProperty("osgi.install.area"));
		assertEquals(installDir + "/install/profile/configuration", config.getProperty("com.zallador.platform.logging.configroot"));
		assertEquals("4", config.getProperty("osgi.bundles.defaultStartLevel"));
		assertEquals("true", config.getProperty("eclipse.ignoreApp"));
	}

	@Test
	public void profileFilesThatCannotBeWrittenAreRegistered() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		InstallRun.copy(new File(dir, "install/platform").toPath(), new File(dir, "install/profile").toPath());
		File setenv = new File(dir, "install/profile/bin/setenv.bat");
		setenv.delete();
		new File(dir, "install/profile/configuration/config.ini").delete();

		StandInInstaller installer = InstallRun.installer(dir);
		installer.drive(WISAgentInstallPanel.class);

		String errors = installer.errors.toString();
		assertTrue(errors, errors.contains("Cannot write the install path into [" + setenv.getPath() + "]"));
		assertTrue(errors, errors.contains("Cannot write the install path into config.ini:"));
	}

	@Test
	public void uninstallChangesNothing() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		InstallRun.copy(new File(dir, "install/platform").toPath(), new File(dir, "install/profile").toPath());

		InstallRun.installer(dir, "-uninstall").drive(WISAgentInstallPanel.class);

		for (String file : new String[] { "bin/setenv.sh", "configuration/config.ini" }) {
			assertEquals(InstallRun.read(dir, "install/platform/" + file), InstallRun.read(dir, "install/profile/" + file));
		}
	}
}
