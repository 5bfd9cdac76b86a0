package com.zallador.wis.install;

import static org.junit.Assert.assertTrue;

import com.wm.distman.install.StandInInstaller;
import com.zallador.install.tools.InstallerToolsFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class WISIntrospectInstallPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void missingArchiveAndBundleDirectoryRegistersError() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		InstallerToolsFactory.getTools(null).delete(new File(dir, "install/bundles"));

		StandInInstaller installer = InstallRun.installer(dir);
		installer.drive(WISIntrospectInstallPanel.class);

		String errors = installer.errors.toString();
		assertTrue(errors, errors.contains("ExtractIntrospectRepository.error"));
		assertTrue(errors, errors.contains("Missing introspection p2 archived reposiotry"));
	}
}
