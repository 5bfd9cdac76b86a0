package com.zallador.wis.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.wm.distman.install.NetworkProxy;
import com.wm.distman.install.StandInInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Properties;

public class ProxyFileConfigurationGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void socksProxyWritesOneConfigurationWithoutUser() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		new File(dir, "install/profile").mkdirs();
		StandInInstaller installer = InstallRun.installer(dir, "-proxy", "socks://localhost:1080");

		ProxyFileConfigurationGenerator.getInstance(NetworkProxy.getActive(), installer).storeProxyDynamicConfiguration();

		File configuration = new File(dir, "install/profile/configuration");
		assertEquals(1, configuration.list().length);
		Properties socks = InstallRun.properties(new File(configuration, "com.zallador.proxy.socks.pid.properties"));
		assertEquals("socks", socks.getProperty("type"));
		assertEquals("1080", socks.getProperty("port"));
		assertFalse(socks.containsKey("user"));
		assertFalse(socks.containsKey("@secure.password"));
	}

	@Test
	public void unknownProxyTypeThrowsBeforeWriting() throws Exception {
		File dir = InstallRun.sampleInstall(tmp.getRoot());
		new File(dir, "install/profile").mkdirs();
		NetworkProxy proxy = new NetworkProxy(3, "localhost", "3128", "user", "pass");
		try {
			ProxyFileConfigurationGenerator.getInstance(proxy, InstallRun.installer(dir)).storeProxyDynamicConfiguration();
			fail("an unknown proxy type is refused");
		} catch (IllegalStateException e) {
			assertEquals("Unknown proxy type 3", e.getMessage());
		}
		assertFalse(new File(dir, "install/profile/configuration").exists());
	}
}
