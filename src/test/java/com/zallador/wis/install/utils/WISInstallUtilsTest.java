package com.zallador.wis.install.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class WISInstallUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void renameProgressFileMovesFileToItsModifiedTime() throws Exception {
		File progress = tmp.newFile("progress.txt");
		progress.setLastModified(LocalDateTime.of(2026, 1, 2, 9, 5, 7).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());

		WISInstallUtils.renameProgressFile(progress);
		assertArrayEquals(new String[] { "progress.txt.20260102090507" }, tmp.getRoot().list());

		WISInstallUtils.renameProgressFile(progress);
		assertEquals(1, tmp.getRoot().list().length);
	}
}
