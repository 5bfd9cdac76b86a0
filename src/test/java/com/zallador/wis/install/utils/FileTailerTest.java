package com.zallador.wis.install.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

public class FileTailerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Adds each line to the list and is finished once the last line has come. */
	private static IFileTailerListener collector(List<String> lines, String last) {
		return new IFileTailerListener() {
			@Override
			public void fileUpdated(String line) {
				lines.add(line);
			}

			@Override
			public boolean isFinnished() {
				return lines.contains(last);
			}
		};
	}

	@Test
	public void fileThatStopsGrowingEndsWithErrorAndFinishedListenerWithOk() throws Exception {
		File file = tmp.newFile("progress.txt");
		Files.write(file.toPath(), "first\nsecond\n".getBytes());

		FileTailer idle = new FileTailer(file, 1, 1);
		assertTrue(idle.call().toString().contains("message=Timeout 1, code=1"));

		FileTailer finishing = new FileTailer(file, 1, 30);
		finishing.registerListener(collector(new ArrayList<String>(), "second"));
		assertTrue(finishing.call().toString().contains("code=0"));
	}

	@Test(timeout = 30000)
	public void lineWrittenInTwoPartsReachesListenersWhole() throws Exception {
		File file = tmp.newFile("progress.txt");
		Files.write(file.toPath(), "IPM>> CONFIGURED a\nIPM>> E".getBytes());
		List<String> lines = new CopyOnWriteArrayList<String>();
		FileTailer tailer = new FileTailer(file, 1, 5);
		tailer.registerListener(collector(lines, "IPM>> END"));
		FutureTask<FileTailerStatus> tailing = new FutureTask<FileTailerStatus>(tailer);
		new Thread(tailing).start();
		while (lines.isEmpty()) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		Files.write(file.toPath(), "ND\n".getBytes(), StandardOpenOption.APPEND);

		assertTrue(tailing.get().toString().contains("code=0"));
		assertEquals(Arrays.asList("IPM>> CONFIGURED a", "IPM>> END"), lines);
	}
}
