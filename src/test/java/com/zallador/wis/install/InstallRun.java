package com.zallador.wis.install;

import com.wm.distman.install.StandInInstaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** One run of the installer stand-in over an install directory, with what it printed. */
final class InstallRun {
	final StandInInstaller installer;
	final int exitCode;
	final String output;

	private InstallRun(StandInInstaller installer, int exitCode, String output) {
		this.installer = installer;
		this.exitCode = exitCode;
		this.output = output;
	}

	/** A copy of stubs/sample-install in a new folder under the parent. */
	static File sampleInstall(File parent) throws IOException {
		Path target = Files.createTempDirectory(parent.toPath(), "install");
		copy(new File("stubs/sample-install").toPath(), target);
		return target.toFile();
	}

	static void copy(Path source, Path target) throws IOException {
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : paths.collect(Collectors.toList())) {
				Path copy = target.resolve(source.relativize(path).toString());
				if (!Files.isDirectory(copy)) {
					Files.copy(path, copy, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
	}

	static StandInInstaller installer(File installDir, String... switches) throws IOException {
		List<String> args = new ArrayList<String>(Arrays.asList("-installDir", installDir.getPath()));
		args.addAll(Arrays.asList(switches));
		return new StandInInstaller(args.toArray(new String[0]));
	}

	static InstallRun run(File installDir, String... switches) throws Exception {
		StandInInstaller installer = installer(installDir, switches);
		PrintStream console = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		System.setOut(new PrintStream(output, true));
		try {
			return new InstallRun(installer, installer.run(), output.toString());
		} finally {
			System.setOut(console);
			System.out.print(output);
		}
	}

	String errors() {
		return installer.errors.toString();
	}

	static Properties properties(File file) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	static String read(File installDir, String path) throws IOException {
		return new String(Files.readAllBytes(new File(installDir, path).toPath()), "UTF-8");
	}
}
