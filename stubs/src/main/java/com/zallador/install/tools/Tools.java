// Stand-in for the installer host: the install tools, doing the file and process work for real.
package com.zallador.install.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class Tools implements ITools {

	@Override
	public void unzipFile(File zipFile, File targetDir, FilenameFilter filter) throws ToolException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (filter != null && !filter.accept(targetDir, entry.getName())) {
					continue;
				}
				File target = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new ToolException("Cannot unzip " + zipFile, e);
		}
	}

	@Override
	public void zip(File zipFile, File sourceDir) throws ToolException {
		Path source = sourceDir.toPath();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)); Stream<Path> paths = Files.walk(source)) {
			for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
				out.putNextEntry(new ZipEntry(source.relativize(path).toString().replace('\\', '/')));
				Files.copy(path, out);
				out.closeEntry();
			}
		} catch (IOException e) {
			throw new ToolException("Cannot zip " + sourceDir + " into " + zipFile, e);
		}
	}

	@Override
	public void delete(File file) throws ToolException {
		if (!file.exists()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(file.toPath())) {
			for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(path);
			}
		} catch (IOException e) {
			throw new ToolException("Cannot delete " + file, e);
		}
	}

	/** The numbers of the version string, padded with zeros or cut to five. */
	@Override
	public IVersion getVersion(String productId, String version) {
		String fullVersion = String.join(".", Arrays.copyOf((version + ".0.0.0.0.0").split("\\."), 5));
		return () -> fullVersion;
	}

	@Override
	public IProcessHandler getProcessHandler() {
		return this::execute;
	}

	private ProcessStatus execute(String command, File workDir) throws IOException {
		File out = File.createTempFile("process", ".out");
		File err = File.createTempFile("process", ".err");
		try {
			Process process = new ProcessBuilder(command).directory(workDir).redirectOutput(out).redirectError(err).start();
			int exitCode = process.waitFor();
			return new ProcessStatus(exitCode, new String(Files.readAllBytes(out.toPath())), new String(Files.readAllBytes(err.toPath())));
		} catch (InterruptedException e) {
			throw new InterruptedIOException(command + " was interrupted");
		} finally {
			out.delete();
			err.delete();
		}
	}
}
