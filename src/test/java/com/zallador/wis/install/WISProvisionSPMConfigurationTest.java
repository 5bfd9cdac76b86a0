package com.zallador.wis.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.distman.install.StandInInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class WISProvisionSPMConfigurationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void script(File spm, String name, String body) throws Exception {
		File script = new File(spm, "bin/" + name);
		Files.write(script.toPath(), ("#!/bin/sh\nspm=$(cd \"$(dirname \"$0\")/..\" && pwd)\n" + body + "\n").getBytes());
		script.setExecutable(true);
	}

	@Test(timeout = 60000)
	public void startsSpmFollowsProgressToEndAndStopsIt() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		File spm = new File(dir, "profiles/SPM");
		Files.write(new File(spm, "templates/inbound/second-template.zip").toPath(), "second".getBytes());
		new File(spm, "logs").mkdirs();
		Files.write(new File(spm, "logs/progress.txt").toPath(), "IPM>> END\n".getBytes());
		script(spm, "startup.sh", "printf 'IPM>> CONFIGURED a\\nIPM>> FAILED b: no target\\nIPM>> END\\n' > \"$spm/logs/progress.txt\"");
		script(spm, "shutdown.sh", "touch \"$spm/stopped\"");

		StandInInstaller installer = InstallRun.installer(dir);
		installer.drive(WISProvisionSPMConfiguration.class);

		assertEquals("[ERROR [WISSharedBundles] IPM>> FAILED b: no target]", installer.errors.toString());
		assertTrue(InstallRun.read(dir, "profiles/SPM/logs/progress.txt").startsWith("IPM>> CONFIGURED a"));
		assertEquals(2, new File(spm, "logs").list().length);
		assertTrue(new File(spm, "stopped").exists());
	}

	@Test
	public void silentFileUnderSpmDeclaresNoWork() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		File spm = new File(dir, "profiles/SPM");

		InstallRun.installer(dir, "-silentFile", new File(spm, "silent.script").getAbsolutePath()).drive(WISProvisionSPMConfiguration.class);

		assertFalse(new File(spm, "logs").exists());
	}
}
