package com.zallador.wis.install;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class WISConditionPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void answersTrueOnInstallAndUninstall() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		assertTrue(InstallRun.run(dir).output.contains("WISConditionPanel answers true"));
		assertTrue(InstallRun.run(dir, "-uninstall").output.contains("WISConditionPanel answers true"));
	}
}
