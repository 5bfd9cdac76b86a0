package com.zallador.wis.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.distman.install.StandInInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

public class WISProvisionCopyFilesProgressPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File options(StandInInstaller installer) {
		return installer.getTempFilesUtils().nameFile("provisionOptions.properties");
	}

	/** A sample install whose provisioning application is the given script. */
	private File withApplication(String script) throws IOException {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		File application = new File(dir, "install/profile/bin/startApplication.sh");
		application.getParentFile().mkdirs();
		Files.write(application.toPath(), ("#!/bin/sh\n" + script + "\n").getBytes());
		application.setExecutable(true);
		return dir;
	}

	@Test
	public void provisioningInstallWithHttpProxy() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());

		InstallRun run = InstallRun.run(dir, "-features", "inputStreamRunnable", "-repoURL", "http://localhost:8080/repository/",
				"-user", "wis", "-pass", "secret", "-proxy", "http://proxyuser:proxypass@localhost:3128");

		assertEquals("[]", run.errors());
		assertFalse("the options with the password are deleted", options(run.installer).exists());
		assertTrue(run.output.contains("Provisioning WISIntegrationServer/10.15.0.0.7 from http://localhost:8080/repository/"));
		assertTrue(run.output.contains("Provisioning WISIntrospection/10.15.0.0.7 from http://localhost:8080/repository/"));
		assertTrue(run.output.contains("left of 2.0 KB"));
		for (String type : new String[] { "http", "https" }) {
			Properties proxy = InstallRun.properties(new File(dir, "install/profile/configuration/com.zallador.proxy." + type + ".pid.properties"));
			assertEquals(type, proxy.getProperty("type"));
			assertEquals("localhost", proxy.getProperty("host"));
			assertEquals("3128", proxy.getProperty("port"));
			assertEquals("proxyuser", proxy.getProperty("user"));
			assertEquals("proxypass", proxy.getProperty("@secure.password"));
			assertEquals("localhost|127.0.0.1", proxy.getProperty("nonProxyHost"));
		}
	}

	@Test
	public void repositoryFromServerUrlAndMissingPassword() throws Exception {
		File copy = new File(tmp.getRoot(), "options.copy");
		File dir = withApplication("cp \"$2\" " + copy.getAbsolutePath());
		StandInInstaller fromServer = InstallRun.installer(dir, "-features", "inputStreamRunnable", "-serverURL",
				"http://localhost:8080/cgi-bin/data.cgi", "-user", "wis", "-pass", "secret");
		fromServer.drive(WISProvisionCopyFilesProgressPanel.class);
		assertEquals("[]", fromServer.errors.toString());
		Properties options = InstallRun.properties(copy);
		assertEquals("http://localhost:8080/data/repository/", options.getProperty("sourceRepository"));
		assertEquals("wis", options.getProperty("user"));
		assertEquals("secret", options.getProperty("password"));
		assertEquals("WISIntegrationServer/10.15.0.0.7,WISIntrospection/10.15.0.0.7", options.getProperty("productList"));

		File marker = new File(dir, "ran");
		dir = withApplication("touch " + marker.getAbsolutePath());
		StandInInstaller noPassword = InstallRun.installer(dir, "-repoURL", "http://localhost:8080/repository/", "-user", "wis");
		noPassword.drive(WISProvisionCopyFilesProgressPanel.class);
		assertTrue(noPassword.errors.toString().contains("no password defined, aborting step"));
		assertFalse(marker.exists());
	}

	@Test
	public void operationFailedInOutputRegistersExitCodeError() throws Exception {
		File dir = withApplication("echo 'Operation failed: repository not reachable'\nexit 0");
		StandInInstaller installer = InstallRun.installer(dir, "-repoURL", "http://localhost:8080/repository/", "-user", "wis", "-pass", "wis");
		installer.drive(WISProvisionCopyFilesProgressPanel.class);
		assertEquals("[ERROR [WISSharedBundles] Provisioning step command exited with exit code -3]", installer.errors.toString());
	}
}
