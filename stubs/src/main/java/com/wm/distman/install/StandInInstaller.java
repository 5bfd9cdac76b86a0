// Stand-in for the installer host: the runner. It parses the switches, finds the panels of
// com.zallador.wis.install by their @CustomPanel annotation, orders them as the annotations give and
// drives them as the host does; it is also the IInstallerAccess the panels ask.
package com.wm.distman.install;

import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.zallador.distman.utils.SimplifiedInstallerConditionPanel;
import com.zallador.distman.utils.SimplifiedInstallerProgressGroupPanel;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInInstaller implements IInstallerAccess {
	private static final String PANEL_PACKAGE = "com.zallador.wis.install";
	private static final List<String> FLAGS = Arrays.asList("uninstall", "fullUninstall", "console", "imageReader", "imageWriter");

	private final Map<String, String> switches = new HashMap<String, String>();
	private final Set<String> flags = new HashSet<String>();
	private final Set<String> features = new HashSet<String>();
	private final String installDir;
	private final InstallerProductProps productProps;
	private final DownloadStats downloadStats = new DownloadStats();
	private final TempFilesUtils tempFilesUtils = new TempFilesUtils();
	private final DMLabel footerLabel = new DMLabel();
	public final List<InstallerError> errors = new ArrayList<InstallerError>();

	public StandInInstaller(String... args) throws IOException {
		for (int i = 0; i < args.length; i++) {
			String name = args[i].substring(1);
			if (FLAGS.contains(name)) {
				flags.add(name);
			} else {
				switches.put(name, args[++i]);
			}
		}
		if (flags.contains("fullUninstall")) {
			flags.add("uninstall");
		}
		if (switches.get("installDir") == null) {
			throw new IllegalArgumentException("-installDir DIR is required");
		}
		installDir = new File(switches.get("installDir")).getAbsolutePath();
		String productsFile = switches.get("products");
		productProps = new InstallerProductProps(productsFile != null ? new File(productsFile) : new File(installDir, "products.properties"));
		if (switches.get("features") != null) {
			features.addAll(Arrays.asList(switches.get("features").split(",")));
		}
		DebugLog.level = switches.get("debug") != null ? Integer.parseInt(switches.get("debug")) : 15;
		NetworkProxy.setActive(switches.get("proxy"));
	}

	public static void main(String[] args) throws Exception {
		System.exit(new StandInInstaller(args).run());
	}

	/** Drives every panel, prints the registered errors and returns the exit code: 1 on any error. */
	public int run() throws ReflectiveOperationException, IOException, URISyntaxException {
		for (Class<?> panelClass : panelOrder(isInstaller())) {
			drive(panelClass);
		}
		int exitCode = 0;
		for (InstallerError error : errors) {
			System.out.println(error);
			exitCode = error.isError() ? 1 : exitCode;
		}
		if (isFeatureEnabled("installerDownloadStatistics")) {
			System.out.println(downloadStats);
		}
		return exitCode;
	}

	/** Creates the panel and drives it as its @CustomPanel type asks. */
	public void drive(Class<?> panelClass) throws ReflectiveOperationException {
		boolean install = isInstaller();
		CustomPanel annotation = panelClass.getAnnotation(CustomPanel.class);
		System.out.println("== " + annotation.name());
		Object panel = panelClass.newInstance();
		if (PanelTypes.CONDITION_PANEL.equals(annotation.type())) {
			SimplifiedInstallerConditionPanel condition = (SimplifiedInstallerConditionPanel) panel;
			condition.setInstallerAccess(this);
			System.out.println(annotation.name() + " answers " + condition.executePanel(install));
		} else {
			SimplifiedInstallerProgressGroupPanel group = (SimplifiedInstallerProgressGroupPanel) panel;
			group.setInstallerAccess(this);
			for (int workUnitsLeft = group.beginPanel(install); workUnitsLeft >= 1; workUnitsLeft--) {
				group.executePanel(install, workUnitsLeft);
			}
		}
	}

	/**
	 * The annotated panels by stage, then rank, then name, each placed after the panels that its
	 * installAfter (on uninstall its uninstallAfter, else its installAfter) names.
	 */
	private List<Class<?>> panelOrder(boolean install) throws ClassNotFoundException, IOException, URISyntaxException {
		List<Class<?>> left = new ArrayList<Class<?>>();
		for (URL dir : Collections.list(getClass().getClassLoader().getResources(PANEL_PACKAGE.replace('.', '/')))) {
			for (String name : new File(dir.toURI()).list()) {
				if (name.endsWith(".class") && !name.contains("$")) {
					Class<?> panelClass = Class.forName(PANEL_PACKAGE + "." + name.substring(0, name.length() - 6));
					if (panelClass.isAnnotationPresent(CustomPanel.class)) {
						left.add(panelClass);
					}
				}
			}
		}
		left.sort(Comparator.comparingInt((Class<?> c) -> c.getAnnotation(CustomPanel.class).stage())
				.thenComparingInt(c -> Integer.parseInt(c.getAnnotation(CustomPanel.class).rankBias()))
				.thenComparing(Class::getName));
		List<Class<?>> order = new ArrayList<Class<?>>();
		while (!left.isEmpty()) {
			Class<?> next = left.get(0);
			for (Class<?> candidate : left) {
				if (afterNone(candidate, left, install)) {
					next = candidate;
					break;
				}
			}
			left.remove(next);
			order.add(next);
		}
		return order;
	}

	private static boolean afterNone(Class<?> panelClass, List<Class<?>> panels, boolean install) {
		CustomPanel annotation = panelClass.getAnnotation(CustomPanel.class);
		String after = install || annotation.uninstallAfter().isEmpty() ? annotation.installAfter() : annotation.uninstallAfter();
		List<String> names = Arrays.asList(after.split(","));
		for (Class<?> other : panels) {
			if (names.contains(other.getName())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getInstallDir() {
		return installDir;
	}

	@Override
	public String getInstallJVMBin(boolean forInstaller) {
		return new File(new File(System.getProperty("java.home"), "bin"), DistManUtils.isAnyWindows() ? "java.exe" : "java").getAbsolutePath();
	}

	@Override
	public InstallerProductProps getInstallerProductProps() {
		return productProps;
	}

	@Override
	public int getEncryptionLevel() {
		return 0;
	}

	@Override
	public boolean getInstaller() {
		return isInstaller();
	}

	@Override
	public boolean isInstaller() {
		return !flags.contains("uninstall");
	}

	@Override
	public boolean isFullUninstall() {
		return flags.contains("fullUninstall");
	}

	@Override
	public boolean isConsoleInstall() {
		return flags.contains("console");
	}

	@Override
	public boolean isImageReaderInstall() {
		return flags.contains("imageReader");
	}

	@Override
	public boolean isImageWriterInstall() {
		return flags.contains("imageWriter");
	}

	@Override
	public boolean isFeatureEnabled(String feature) {
		return features.contains(feature);
	}

	@Override
	public String getCommandLineSwitch(String name) {
		return switches.get(name);
	}

	@Override
	public CommandLineArgs getCommandLineArgs() {
		return new CommandLineArgs(switches.get("silentFile"));
	}

	@Override
	public DSConnect getDSConnect() throws IllegalAccessException {
		if (switches.get("serverURL") == null) {
			throw new IllegalAccessException("No -serverURL given");
		}
		return new DSConnect(switches.get("serverURL"), switches.get("user"), switches.get("pass"));
	}

	@Override
	public DMLabel getFooterLabel() {
		return footerLabel;
	}

	@Override
	public TempFilesUtils getTempFilesUtils() {
		return tempFilesUtils;
	}

	@Override
	public File getStandardLocation(String name) {
		return new File(System.getProperty("java.io.tmpdir"), name + ".log");
	}

	@Override
	public DownloadStats getDownloadStats() {
		return downloadStats;
	}

	@Override
	public void registerError(InstallerError error) {
		errors.add(error);
	}
}
