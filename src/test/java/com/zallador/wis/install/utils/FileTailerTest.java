package com.zallador.wis.install.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileTailerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileThatStopsGrowingEndsWithErrorAndFinishedListenerWithOk() throws Exception {
		File file = tmp.newFile("progress.txt");
		Files.write(file.toPath(), "first\nsecond\n".getBytes());

		FileTailer idle = new FileTailer(file, 1, 1);
		assertTrue(idle.call().toString().contains("message=Timeout 1, code=1"));

		List<String> lines = new ArrayList<String>();
		FileTailer finishing = new FileTailer(file, 1, 30);
		finishing.registerListener(new IFileTailerListener() {
			@Override
			public void fileUpdated(String line) {
				lines.add(line);
			}

			@Override
			public boolean isFinnished() {
				return lines.contains("second");
			}
		});
		assertTrue(finishing.call().toString().contains("code=0"));
	}
}
