package com.zallador.wis.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProvisionLogReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsDownloadedBytesFromHeaderToJarsLine() throws Exception {
		File log = new File(tmp.getRoot(), "dwnProgress.log");
		List<Long> values = new ArrayList<Long>();
		List<Long> maxima = new ArrayList<Long>();
		ProvisionLogReader reader = new ProvisionLogReader(log, event -> {
			values.add(event.largeValue);
			maxima.add(event.largeMax);
		});
		reader.start();
		while (!reader.getReading()) {
			Thread.sleep(10);
		}
		Files.write(log.toPath(), Arrays.asList(
				"DOWNLOAD_PROGRESS_MON> 999 / 1000",
				"DOWNLOAD_PROGRESS_MON> START MIRRORING 2 PRODUCTS WITH SIZE: 1000",
				"DOWNLOAD_PROGRESS_MON> Start downloading file first.zip",
				"DOWNLOAD_PROGRESS_MON> 100 / 500",
				"DOWNLOAD_PROGRESS_MON> 250 / 500",
				"DOWNLOAD_PROGRESS_MON> Start downloading file second.zip",
				"DOWNLOAD_PROGRESS_MON> 50 / 500",
				"DOWNLOAD_PROGRESS_MON> Downloading jars",
				"DOWNLOAD_PROGRESS_MON> 500 / 500"));
		reader.join(10000);

		assertFalse(reader.isAlive());
		assertEquals(Arrays.asList(100L, 250L, 300L), values);
		assertEquals(Arrays.asList(1000L, 1000L, 1000L), maxima);
	}
}
