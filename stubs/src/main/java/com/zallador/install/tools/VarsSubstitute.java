// Stand-in for the installer host: replaces ${NAME} with each set variable in each added file.
package com.zallador.install.tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

class VarsSubstitute implements IVarsSubstitute {
	private final Vector<File> files = new Vector<File>();
	private final Map<String, String> vars = new LinkedHashMap<String, String>();

	@Override
	public void addFile(String path) {
		files.add(new File(path));
	}

	@Override
	public void setVar(String name, String value) {
		vars.put(name, value);
	}

	@Override
	public Vector<File> substitute() {
		Vector<File> failures = new Vector<File>();
		for (File file : files) {
			try {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				for (Map.Entry<String, String> var : vars.entrySet()) {
					text = text.replace("${" + var.getKey() + "}", var.getValue());
				}
				Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				failures.add(file);
			}
		}
		return failures;
	}
}
