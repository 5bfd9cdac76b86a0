/*
 * Installer progress panel that, for a normal install not made from an image, starts the SPM
 * profile under the OSGi profiles directory, follows its progress log until the profile reports
 * the end of its configuration, and then shuts it down. beginPanel obtains the tools and claims
 * two work steps. executePanel counts the .zip templates once; only when there are some does it
 * start the profile and tail its log with workLeft 2, and stop the profile with workLeft 1. A
 * FileTailer reads the log on a worker thread, and its listener sets isFinnished, which the panel
 * checks once the tailer's result arrives.
 */
package com.zallador.wis.install;

import com.zallador.distman.utils.SimplifiedInstallerProgressGroupPanel;
import com.zallador.install.osgi.profiles.IOSGiUtils;
import com.zallador.install.osgi.profiles.OSGiProfilesFactory;
import com.zallador.install.tools.IProcessHandler;
import com.zallador.install.tools.ITools;
import com.zallador.install.tools.InstallerToolsFactory;
import com.zallador.install.tools.ProcessStatus;
import com.zallador.install.tools.ToolException;
import com.zallador.wis.install.utils.FileTailer;
import com.zallador.wis.install.utils.FileTailerStatus;
import com.zallador.wis.install.utils.IFileTailerListener;
import com.zallador.wis.install.utils.WISInstallUtils;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Registers the panel for the file-copy provisioning stage, after the named copy-files panel, with
 * its texts taken from the named message bundle.
 */
@CustomPanel(name = "WISProvisionSPMConfiguration", type = PanelTypes.PROGRESSGROUP_PANEL, stage = Stages.FILECOPYPROVISION_STAGE, //
	installAfter = "com.zallador.wis.install.WISProvisionCopyFilesProgressPanel", //
	flags = "AlwaysExecuteType", rankBias = "81", //
	resourceBundle = "com.zallador.wis.install.WISInstallMessages" //
)
public class WISProvisionSPMConfiguration extends SimplifiedInstallerProgressGroupPanel {

	private ITools iTools;
	private IOSGiUtils osgiUtils;
	private File spmDirectory;
	/**
	 * Set by FileEventListener on the tailer thread when an END line arrives; executePanel reads
	 * it only after get() returns, which orders the read after the listener's write.
	 */
	public boolean isFinnished;

	/**
	 * Static, so every instance shares it; it stays null until initSteps builds the SPM
	 * logs/progress.txt path, and the wait loop treats null as not yet created.
	 */
	private static File fileMonitor;
	private static final String panelID = "WISSPMCONF";
	private static final String productProp = "WISSharedBundles";

	/**
	 * -1 means initSteps has not run yet; afterwards it holds the count of .zip templates, and 0
	 * skips both startup and shutdown.
	 */
	private int productToConfigure;
	/**
	 * Seconds, used in three ways: the wait for the progress file, the tailer's limit on time
	 * without new output, and the limit on get().
	 */
	private int timeout = 900; // 15 min timeout for all products
	private ExecutorService executorService;
	private Future<FileTailerStatus> executorServiceStatus;
	private int totalWork;

	public WISProvisionSPMConfiguration() {
		productToConfigure = -1;
	}

	/**
	 * Returns the number of work steps. It is 2 for a normal install and 0 to skip the panel on
	 * uninstall, when the tools cannot be obtained, when the silent script lies inside the SPM
	 * directory, or for image reader or writer installs.
	 */
	@Override
	public int beginPanel(boolean install) {
		if (install == false) {
			printDebug("Skip it during uninstall");
			return 0;
		}

		try {
			osgiUtils = OSGiProfilesFactory.getOSGiUtils(installerAccess);
			iTools = InstallerToolsFactory.getTools(installerAccess);

			spmDirectory = new File(osgiUtils.getProfilesDir(), "SPM");
		} catch (ToolException e) {
			registerError("Cannot initialize tools");
			DebugLog.printStackTrace(e.getException() == null ? e : e.getException());
			printInfo("init ENTER");
			return 0;
		}

		String silentFilename = installerAccess.getCommandLineArgs().getSilentFilename();
		// The check is a plain string prefix on the absolute path, so any silent script stored
		// under the SPM directory skips the panel.
		if (silentFilename != null && silentFilename.isEmpty() == false && silentFilename.startsWith(spmDirectory.getAbsolutePath())) {
			printInfo("This is script install from spm profile");
			return 0;
		}

		if (installerAccess.isImageReaderInstall() == false && installerAccess.isImageWriterInstall() == false) {
			addTextBlock("WISProvisionSPMConfiguration", "WISProvisionSPMConfiguration.configure.products", null);
			setDisplayProp("WISProvisionSPMConfiguration", "spinner", "true");

			totalWork = 2; // startup, shutdown
			printDebug("Steps to execute: " + totalWork);
			return totalWork;
		} else {
			printInfo("Skip panel when installing from image");
			return 0;
		}
	}

	/**
	 * With totalWork 2, workLeft 2 starts the profile and waits for its configuration, and
	 * workLeft 1 stops it; any other value except 1 only waits, without starting.
	 */
	@Override
	public void executePanel(boolean install, int workLeft) {
		printInfo("executePanel ENTER");
		// initSteps runs on the first call only; it moves any existing progress file aside, so it
		// must not run again once the profile has begun writing.
		if (productToConfigure == -1) {
			productToConfigure = initSteps();
		}

		if (productToConfigure > 0 && workLeft != 1) {
			if (workLeft == totalWork) {
				try {
					// A startup that throws is recorded but does not skip the wait below, which
					// then fails on its own if no progress file appears.
					simControlSpinners(true);
					startSpm();
				} catch (IOException e) {
					registerError("Cannot start spm");
					DebugLog.printStackTrace(12, e);
				}
			}

			this.executorService = Executors.newCachedThreadPool();

			int timeToWait = timeout;
			// The pre-decrement allows at most timeout - 1 sleeps: with 900, up to 899 one-second
			// waits before giving up.
			while ((fileMonitor == null || !fileMonitor.exists()) && --timeToWait > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					// ignore
				}
			}

			if (fileMonitor != null && fileMonitor.exists()) {
				// Polls every 2 seconds and ends with an error after timeout seconds with no new
				// output; the listener's END line makes it end normally.
				FileTailer tailer = new FileTailer(fileMonitor, 2, timeout);
				tailer.registerListener(new FileEventListener());

				try {
					executorServiceStatus = executorService.submit(tailer);

					// Without an END line, on timeout or on a failed tailer an error is registered.
					// shutdown() does not interrupt a running tailer.
					FileTailerStatus status = executorServiceStatus.get(timeout, TimeUnit.SECONDS);
					printInfo("Status: " + status);
					if (!isFinnished) {
						registerError("Platform Manager did not finish the configuration: " + status);
					}
				} catch (InterruptedException | ExecutionException | TimeoutException e) {
					registerError("Platform Manager did not finish the configuration: " + e);
					DebugLog.printStackTrace(12, e);
				}

				executorService.shutdown();
			} else {
				registerError("Cannot start Platform Manager within " + timeout + " seconds.");
			}
		}

		// The final step stops the profile whenever products were counted, even if startup or the
		// wait failed, and the finally block always turns the spinners off.
		if (workLeft == 1 && productToConfigure > 0) {
			try {
				stopSPM();
			} catch (IOException e) {
				registerError("Cannot stop spm profile");
				DebugLog.printStackTrace(e);
			} finally {
				simControlSpinners(false);
			}
		}

		printInfo(String.format("executePanel remaining steps %d EXIT", workLeft));
	}

	/**
	 * Counts the .zip files in SPM/templates/inbound and returns 0, leaving fileMonitor unset,
	 * when that directory is absent. It then moves the old progress.txt aside, so the wait in
	 * executePanel ends only once the started profile writes a new one; a failed move is recorded,
	 * but the count is still returned.
	 */
	protected int initSteps() {
		printInfo("init ENTER");
		File spmTemplateDirectory = spmDirectory.toPath().resolve("templates").resolve("inbound").toFile();
		if (spmTemplateDirectory.exists() == false) {
			printDebug(String.format("Directory %s does not exist. No products to configure", spmTemplateDirectory.toString()));
			return 0;
		}

		String[] configurationZipFiles = spmTemplateDirectory.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".zip")) {
					printDebug(String.format("Configuration file %s found", name));
					return true;
				}

				return false;
			}
		});

		int numberOfConfigurationFiles = configurationZipFiles.length;

		// Backup file
		fileMonitor = new File(spmDirectory, new StringBuilder("logs").append(File.separator).append("progress.txt").toString());

		try {
			WISInstallUtils.renameProgressFile(fileMonitor);
		} catch (IOException e) {
			registerError(String.format("Cannot move file: %s. Reason: %s", fileMonitor.getAbsolutePath(), e.getMessage()));
			DebugLog.printStackTrace(12, e);
		}

		printInfo("init EXIT");
		return numberOfConfigurationFiles;
	}

	public void startSpm() throws IOException {
		printInfo("startSpm ENTER");
		execSPM("startup");
		printInfo("startSpm EXIT");
	}

	public void stopSPM() throws IOException {
		printInfo("shutdown ENTER");
		execSPM("shutdown");
		printInfo("shutdown EXIT");
	}

	/**
	 * Runs bin/<command>.bat on Windows or bin/<command>.sh elsewhere, passing null as the second
	 * argument. A nonzero exit code is registered and both output streams are logged, but nothing
	 * is thrown, so callers carry on.
	 */
	private void execSPM(final String command) throws IOException {
		File spmBin = new File(spmDirectory, "bin");
		File spmStartupScript;

		if (DistManUtils.isAnyWindows()) {
			spmStartupScript = new File(spmBin, command + ".bat");
		} else {
			spmStartupScript = new File(spmBin, command + ".sh");
		}

		IProcessHandler procHandler = iTools.getProcessHandler();
		ProcessStatus status = procHandler.execute(spmStartupScript.getAbsolutePath(), null);

		if (status.getExitCode() != 0) {
			registerError(String.format("Cannot %s SPM profile. Exit code %s", command, status.getExitCode()));
			printError("Output stream: " + status.getOutputStreamMsg());
			printError("Error stream: " + status.getErrorStreamMsg());
		}
	}

	/**
	 * The print helpers each add the panel ID as a prefix and differ only in the DebugLog level
	 * they pass.
	 */
	public void printError(String message) {
		DebugLog.debug(12, panelID + "> " + message);
	}

	public void printWarning(String message) {
		DebugLog.debug(13, panelID + "> " + message);
	}

	public void printInfo(String message) {
		DebugLog.debug(15, panelID + "> " + message);
	}

	public void printDebug(String message) {
		DebugLog.debug(16, panelID + "> " + message);
	}

	/**
	 * Both register helpers file the message under the WISSharedBundles property; warnings pass 1
	 * and errors 0 as the second value.
	 */
	public void registerWarning(String message) {
		installerAccess.registerError(new InstallerError(productProp, 1, message));
	}

	public void registerError(String message) {
		installerAccess.registerError(new InstallerError(productProp, 0, message));
	}

	/**
	 * An inner class, so it can set the panel's isFinnished and call registerError. Lines without
	 * the IPM>> prefix are ignored. END is tested first, so a FAILED line that ends in END only
	 * marks completion; other FAILED lines are registered without stopping the tailer.
	 */
	class FileEventListener implements IFileTailerListener {
		private static final String LINE_PREFIX = "IPM>>";
		String lastMessage = "";

		public FileEventListener() {
		}

		@Override
		public void fileUpdated(String line) {
			if (line.startsWith(LINE_PREFIX) == false) {
				return;
			}

			if (line.endsWith("END")) {
				isFinnished = true;
				return;
			} else if (line.startsWith(String.format("%s %s", LINE_PREFIX, "FAILED"))) {
				registerError(line);
				return;
			}
		}

		@Override
		public boolean isFinnished() {
			return isFinnished;
		}
	}
}
