/*
 * Runs the provisioning download step of an install. beginPanel checks whether the install needs
 * provisioning and collects the enabled remote products flagged ProvisioningDownload. executePanel
 * then works out the repository URL and credentials, writes them and a product/version list into a
 * temporary properties file, and runs the profile's startApplication script with that file.
 * Progress comes back through actionPerformed, which a ProvisionLogReader drives from the
 * dwnProgress file, while ExecCommandRunnable scans the command output for failures. executePanel
 * reads ipp, provList and installDir as filled by beginPanel, so it must follow a beginPanel call
 * that returned 1.
 */
package com.zallador.wis.install;

import com.zallador.distman.utils.SimplifiedInstallerProgressGroupPanel;
import com.zallador.install.tools.ToolException;
import com.zallador.wis.install.utils.LimitSizeQueue;
import com.wm.distman.install.ConsoleProgressBar;
import com.wm.distman.install.DSConnect;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.DownloadStats;
import com.wm.distman.install.GenericUpdateEvent;
import com.wm.distman.install.GenericUpdateListener;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InputStreamRunnable;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.NetworkProxy;
import com.wm.distman.install.TempFilesUtils;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

@CustomPanel(name="WISProvisionCopyFilesProgressPanel",
  type = PanelTypes.PROGRESSGROUP_PANEL, stage = Stages.FILECOPYPROVISION_STAGE, 
  installAfter="com.zallador.wis.install.WISInstallPanel,com.zallador.plm.spm.install.SPMInstallPanel", 
  uninstallBefore="com.zallador.wis.install.WISInstallPanel,com.zallador.plm.spm.install.SPMInstallPanel",
  flags="AlwaysExecuteType",
  rankBias="81", resourceBundle = "com.zallador.wis.install.WISInstallMessages")
public class WISProvisionCopyFilesProgressPanel extends SimplifiedInstallerProgressGroupPanel implements GenericUpdateListener, IWISDefaults {
	/**
	 * Set at the start of beginPanel; isProvisioningInstall, initData and executePanel all read it
	 * afterwards.
	 */
	private InstallerProductProps ipp;
	/**
	 * Created only for console installs; while it is null, actionPerformed reports progress as
	 * panel text instead.
	 */
	private ConsoleProgressBar console;
	private List<String> provList;
	private String installDir;
	
	/**
	 * Returns 1 when there is provisioning work and 0 to skip the step; the product loop before
	 * the checks only writes debug output.
	 */
	public int beginPanel(boolean install) {
		ipp = installerAccess.getInstallerProductProps();

		String[] products = ipp.getRemoteProducts();
		if (products!=null) {
			for (int i=0;i<products.length;i++) {
				if (ipp.productIsOfType(products[i],"ProvisioningDownload")) {
					printDebug("Product ",products[i]," is of type ","ProvisioningDownload");
					if (ipp.productIsEnabled(products[i])) printDebug("And it's enabled");
					else printDebug("But it's not enabled");
				}
			}
		}
		// ipp must already be assigned here, because isProvisioningInstall filters its products.
		if (!isProvisioningInstall(installerAccess)) return 0;

		if (!initData()) return 0;
		
		printDebug("WISPCFPP> number of products: ",Integer.toString(provList.size()));
		addTextBlock("SpinnerProgressBlock", "WISProvisionCopyFilesProgressPanel.topMsg", null);
		setDisplayProp("SpinnerProgressBlock","spinner","true");
		
		return 1;
	}
	
	public void executePanel(boolean install, int workUnitsLeft) {
		simControlSpinners(true);

		if (installerAccess.isConsoleInstall()) console = new ConsoleProgressBar();
		printDebug("executePanel begin");
		DSConnect dsc = null;
		String repoURL=null;
		String user=null;
		String pass=null;
		try {
			dsc = installerAccess.getDSConnect();
			repoURL = dsc.getURLBase();
			user = dsc.getUsername();
			pass = dsc.getPassword();				
			//strip the cgi part of the URL and point it to the repository
			if (repoURL!=null) {
				URL url;
				try {
					url = new URL(repoURL);
				} catch (MalformedURLException murle) {
					registerError("WISPCFPP> url exception: "+murle.getMessage());
					return;
				}
				String file = url.getFile();
				printDebug("URLBase file is "+file);
				// The ".cgi" suffix is removed before the prefix checks; getFile normally begins
				// with "/", so usually the "/cgi-bin" branch is the one that matches.
				if (file.endsWith(".cgi")) file = file.substring(0, file.length()-4);
				if (file.startsWith("cgi-bin")) file = file.substring(7);
				if (file.startsWith("/cgi-bin")) file = file.substring(8);
				printDebug("modified URLBase file is "+file);
				URL normalizedUrl;
				try {
					// Only protocol, host, port and the trimmed path go into the new URL, so any
					// query string of the base address is dropped; a port of -1 is passed through
					// unchanged.
					normalizedUrl = new URL(url.getProtocol(),url.getHost(),url.getPort(),file);
				} catch (MalformedURLException murle) {
					registerError("WISPCFPP> url2 exception: "+murle.getMessage());
					return;			
				}
				repoURL = DistManUtils.concat(normalizedUrl.toExternalForm(), "/repository/");
			}
		} catch (IllegalAccessException iae) {
			printDebug("Cannot access DSConnect");
		}
		// Each of repoURL, user and pass can be overridden on its own by a switch of the same
		// name, whatever DSConnect returned.
		if (installerAccess.getCommandLineSwitch("repoURL")!=null) {
			repoURL = installerAccess.getCommandLineSwitch("repoURL");
		}
		printDebug("repoURL is "+repoURL);
		String userSwitch = installerAccess.getCommandLineSwitch("user");
		if (userSwitch!=null) {
			user = userSwitch;
		}
		String passSwitch = installerAccess.getCommandLineSwitch("pass");
		if (passSwitch!=null) {
			pass = passSwitch;
		}

		// All three values are required; the step stops with a registered error before anything is
		// written or run.
		if (repoURL==null) {
			registerError("WISPCFPP> cannot figure out URL of the repository, aborting step");
			return;
		}

		if (user==null) {
			registerError("WISPCFPP> no username defined, aborting step");
			return;
		}

		if (pass==null) {
			registerError("WISPCFPP> no password defined, aborting step");
			return;
		}
		
		File shellFile = DistManUtils.buildFile(installDir,"install","profile","bin","startApplication.bat");
		if (!DistManUtils.isAnyWindows()) shellFile = DistManUtils.buildFile(installDir,"install","profile","bin","startApplication.sh");
		List<String> cmdList = new ArrayList<String>();
		
		// On Windows the script runs through CMD.EXE /C; the extra leading quote pairs with the
		// doubled closing quote added to the properties argument, so cmd sees the whole command
		// line wrapped in one outer pair of quotes.
		if (DistManUtils.isAnyWindows()) {
			//add extra quotes on windows so the quoted properties filename evaluates to a quoted string		
			cmdList.add("CMD.EXE");
			cmdList.add("/C");
		}
		if (DistManUtils.isAnyWindows()) {
			cmdList.add("\"\""+shellFile.getAbsolutePath()+"\"");
		} else {
			cmdList.add(shellFile.getAbsolutePath());
		}
		
		Properties props = new Properties();
		props.setProperty("sourceRepository",repoURL);
		printDebug("sourceRepository: ",repoURL);
		props.setProperty("user",user);
		printDebug("user: ",user);
		props.setProperty("password",pass);
				
		NetworkProxy proxy = NetworkProxy.getActive();
		// Proxy settings are written out only when an active proxy exists and its type is nonzero;
		// if storing fails, an error is registered but the step goes on.
		if (proxy!=null && proxy.getType() != 0) {
			try {
				ProxyFileConfigurationGenerator.getInstance(proxy, installerAccess).storeProxyDynamicConfiguration();
			} catch (ToolException e) {
				registerError("Cannot store proxy configuration", e.getMessage());
			}
		}
		
		StringBuilder productListSB = new StringBuilder();
		for (String product : provList) {
			// The version is the text after the last '_' of the sub-path (the whole text when
			// there is none), or "0.0.0.0.0" when it is empty; it is then rebuilt from the first
			// five entries of extractVersionStrings as dotted parts.
			String productVersion = ipp.subPath(product, 2, -2);
			if (productVersion==null || productVersion.trim().isEmpty()) {
				productVersion = "0.0.0.0.0";
			} else {
				int index = productVersion.lastIndexOf('_');
				productVersion = productVersion.substring(index+1);
				
			}
			String[] versions = DistManUtils.extractVersionStrings(productVersion);
			StringBuilder versionSB = new StringBuilder();
			versionSB.append(versions[0]).append(".");
			versionSB.append(versions[1]).append(".");
			versionSB.append(versions[2]).append(".");
			versionSB.append(versions[3]).append(".");
			versionSB.append(versions[4]);
			productVersion = versionSB.toString();
			
			DebugLog.debug(19, "WISPCFP> product "+product+" has version string of "+productVersion);
			if (productListSB.length()>0) {
				productListSB.append(",");
			}
			// Entries take the form nodeName/version and are separated by commas, e.g.
			// "a/1.2.0.0.0,b/0.0.0.0.0".
			productListSB.append(ipp.getNodeName(product)).append("/");
			productListSB.append(productVersion);			
		}
		props.setProperty("productList",productListSB.toString());
		printDebug("productList: ",productListSB.toString());
		File provPFile = null;
		BufferedWriter bw = null;
		try {
			TempFilesUtils tfu = installerAccess.getTempFilesUtils();
			// The temp directory is created first because the properties file is written into it.
			tfu.getTempFilesDir().mkdirs();
			provPFile = tfu.nameFile("provisionOptions.properties");
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(provPFile),"UTF-8"));
			props.store(bw, "Properties for provisioning step");
		} catch (IOException ioe) {
			registerError("WISPCFPP> could not write out provisioning properties file ",ioe.getMessage());
			return;
		} finally {
			// A failure to close also ends the step, since the file may not have been fully
			// flushed.
			try {
				if (bw!=null) bw.close();
			} catch (IOException ioe) {
				registerError("WISPCFPP> could not close/flush provisioning properties file ",ioe.getMessage());
				return;
			}
		}
		StringBuilder propertiesArg = new StringBuilder();
		if (DistManUtils.isAnyWindows()) propertiesArg.append('\"');
		propertiesArg.append(provPFile.getAbsolutePath());
		if (DistManUtils.isAnyWindows()) propertiesArg.append('\"').append('\"');
		cmdList.add("-ip");
		cmdList.add(propertiesArg.toString());
		// Passes --debugLog to the script only at debug levels above 15.
		if (DebugLog.getDebugLevel()>15) cmdList.add("--debugLog");
		
		// The log reader starts before the command so it can follow download progress while the
		// command runs; it reports to this panel through actionPerformed and is stopped after the
		// command ends.
		File dwnProgressFile = installerAccess.getStandardLocation("dwnProgress");
		ProvisionLogReader plr = null;
		if (dwnProgressFile!=null) {
			plr = new ProvisionLogReader(dwnProgressFile, this);
			plr.start();
		}
		
		String[] cmd = cmdList.toArray(new String[cmdList.size()]);
		String tmpDir;
		int retCode = 0;
		try {
			ExecCommandRunnable outStream = new ExecCommandRunnable(true);
			ExecCommandRunnable errStream = new ExecCommandRunnable(false);
			tmpDir = System.getProperty("java.io.tmpdir");
			// A trailing backslash is removed from the temp path before it is handed to the
			// command as SAG_INSTALLER_TMPDIR.
			if (tmpDir.endsWith("\\")) tmpDir = tmpDir.substring(0, tmpDir.length()-1);
			// The two ExecCommandRunnable objects are passed for standard output and standard
			// error; their error flags are read once the call returns.
			retCode = DistManUtils.execCommand(cmd, new String[] { "SAG_INSTALLER_TMPDIR="+tmpDir }, outStream, errStream);
			//an error message may have shown up in the command output even with a zero exit code
			if (retCode==0 && (outStream.hasError() || errStream.hasError())) {
				// -3 marks a run that exited with 0 but printed the failure marker on either
				// stream.
				retCode = -3;
			}
		} catch (IOException ioe) {
			// When an exception is caught, retCode stays 0, so only the exception's error is
			// registered, not the exit-code one.
			registerError("Provisioning command returned an error: ",ioe.getMessage());
		} catch (InterruptedException ie) {
			registerError("Provisioning command interuppter with error: ",ie.getMessage());
		}

		if (retCode!=0) registerError("Provisioning step command exited with exit code ",Integer.toString(retCode));

		// Each matching line adds its number to the running totals, e.g. "totalProductsSize=1024"
		// adds 1024 to the bytes already counted in DownloadStats.
		if (installerAccess.isFeatureEnabled("installerDownloadStatistics")) {
			File provisioningDownloadFile = new File(installerAccess.getInstallDir(),"ProvisioningDownloadStatistics.txt");
			if (provisioningDownloadFile.exists()) {
				try (Scanner sc = new Scanner(provisioningDownloadFile)) {
					DownloadStats ds = installerAccess.getDownloadStats();
					String startMillisStr = "startMillis=";
					String stopMillisStr = "stopMillis=";
					String totalProductsSizeStr = "totalProductsSize=";
					while (sc.hasNextLine()) {
						String currentLine = sc.nextLine();
						if (currentLine.contains(startMillisStr)) {
							long startMillis = Long.parseLong(currentLine.replace(startMillisStr, "").trim());
							ds.setStartMillis(ds.getStartMillis() + startMillis);
						} else if (currentLine.contains(stopMillisStr)) {
							long stopMillis = Long.parseLong(currentLine.replace(stopMillisStr, "").trim());
							ds.setStopMillis(ds.getStopMillis() + stopMillis);
						} else if (currentLine.contains(totalProductsSizeStr)) {
							long totalProductsSize = Long.parseLong(currentLine.replace(totalProductsSizeStr, "").trim());
							ds.setTotalBytes(ds.getTotalBytes() + totalProductsSize);
						}
					}
				} catch (FileNotFoundException e) {
					DebugLog.debug(13, "Cannot read ProvisioningDownloadStatistics file.");
				}
				// The statistics file is deleted only when the JVM exits, not right away.
				provisioningDownloadFile.deleteOnExit();
			}
		}
		
		if (plr!=null) plr.setReading(false);
		
		// A null dwnProgress location also takes the "Cannot delete" branch.
		if (dwnProgressFile!=null && dwnProgressFile.delete()) {
			printInfo("Successfully deleted dwnProgress log!");
		} else {
			printInfo("Cannot delete dwnProgress log!");
		}
		
		// The properties hold the repository password, so they are kept only when debugging.
		if (DebugLog.getDebugLevel()<=15) {
			provPFile.delete();
		}
		simControlSpinners(false);
	}

	/**
	 * Returns false when there is no enabled ProvisioningDownload remote product, which makes
	 * beginPanel skip the step.
	 */
	private boolean initData() {
		provList = ipp.filterProducts("remoteProducts&&enabled&&flag==ProvisioningDownload");
		if (provList.size()==0) {
			printDebug("no provisioning products to execute");
			return false;
		}
		installDir = installerAccess.getInstallDir();
		
		return true;
	}
	
	/**
	 * Joins all parts after the "WISPCFPP> " prefix into one line and logs it at debug level 16;
	 * printInfo below does the same at level 15.
	 */
	private void printDebug(String... messages) {
		StringBuilder sb = new StringBuilder();
		sb.append("WISPCFPP> ");
		for (int i=0;i<messages.length;i++) {
			sb.append(messages[i]);
		}
		DebugLog.debug(16, sb.toString());
	}

	private void printInfo(String... messages) {
		StringBuilder sb = new StringBuilder();
		sb.append("WISPCFPP> ");
		for (int i=0;i<messages.length;i++) {
			sb.append(messages[i]);
		}
		DebugLog.debug(15, sb.toString());
	}

	/**
	 * Joins the message parts into one text and registers it as an InstallerError under the
	 * WISSharedBundles bundle.
	 */
	private void registerError(String... message) {
		InstallerError ie=new InstallerError("WISSharedBundles",0,DistManUtils.concat(message));
		installerAccess.registerError(ie);
	}
	
	/**
	 * The order of checks matters: a repoURL switch turns provisioning on even for image-reader
	 * installs, but never for image-writer installs or non-install runs.
	 */
	private boolean isProvisioningInstall(IInstallerAccess installerAccess) {
		if (!installerAccess.isInstaller()) {
			printDebug("not an install, isProvisioningInstall false");
			return false;
		}
		if (installerAccess.isImageWriterInstall()) {
			printDebug("image writer, isProvisioningInstall false");
			return false;
		}
		if (installerAccess.getCommandLineSwitch("repoURL")!=null) {
			printDebug("-repoURL used, isProvisioningInstall true");
			return true;
		}
		if (installerAccess.isImageReaderInstall()) {
			printDebug("image reader, isProvisioningInstall false");
			return false;
		}
		if (!installerAccess.isFeatureEnabled("inputStreamRunnable")) {
			printDebug("inputStreamReader false, isProvisioningInstall false");
			return false;			
		}
		List<String> provProdList = ipp.filterProducts("remoteProducts&&flag==RepoServerType");
		if (provProdList.size()==0) {
			printDebug("no RepoServerType products, isProvisioningInstall false");
		    return false;		
		}
		printDebug("isProvisioningInstall true");
		return true;
	}
	
	/**
	 * Reads one stream of the provisioning command, logs its lines and records whether the failure
	 * marker appeared.
	 */
	private class ExecCommandRunnable implements InputStreamRunnable {
		/**
		 * Any output line containing this text marks the run as failed.
		 */
		private static final String ERROR_MSGS = "Operation failed";
		
		private boolean hasError = false;
		private boolean stdout;
		private InputStream is;
		private IOException ioe;
		
		public ExecCommandRunnable(boolean stdout) {
			this.stdout = stdout;
			ioe = null;
			is = null;
		}
		
		public void setInputStream(InputStream is) {
			this.is = is;
		}

		public InputStream getInputStream() {
			return is;
		}

		public void setIOException(IOException ioe) {
		}

		public IOException getIOException() {
			return ioe;
		}

		public boolean hasError() {
			return hasError;
		}
		
		/**
		 * Every line is logged at level 19; below that level the last 200 lines are also kept and
		 * replayed through printInfo in the finally block, so they are logged even after a read
		 * error.
		 */
		public void run() {
			if (is==null) return;
			//keeps only the last lines of output to be logged at the end
			LimitSizeQueue<String> messageStack = new LimitSizeQueue<String>(200);
			BufferedReader br = null;
			try {
		      br = new BufferedReader(new InputStreamReader(is));
		      String line=null;
		      while ( (line = br.readLine()) != null) {
		    	  
		    	  if (line.indexOf(ERROR_MSGS)>=0) {
		    		  hasError = true;
		    	  }
		    	  
		  		  if (stdout) DebugLog.debug(19, "WISPCFPP> cmd output: "+line);
		  		  else DebugLog.debug(19, "WISPCFPP> err output: "+line);
		  		  if (DebugLog.getDebugLevel()<19) {
		  			messageStack.add(line);
		  		  }
		      }
		    } catch ( IOException e ) {
		       this.ioe = e;
			} finally {
		      while (!messageStack.isEmpty()) {
		    	  WISProvisionCopyFilesProgressPanel.this.printInfo(messageStack.removeFirst());
		      }
		      DistManUtils.safeClose(br);
		    }			
		}
		
	}
	
	/**
	 * Progress callback: a max of zero or less is ignored, which avoids dividing by zero. On the
	 * console, val=50 and max=200 give 25, so the bar shows 25; values under 1% truncate to 0 and
	 * are skipped. Otherwise the panel shows the remaining and total bytes.
	 */
	@Override
	public void actionPerformed(GenericUpdateEvent gue) {
		long val = gue.largeValue;
		long max = gue.largeMax;
		if (max<=0) return;
		if (console!=null && installerAccess.isConsoleInstall()) {
			float result = ((float)val/(float)max)*100f;
	    	if ((int)result!=0 || (int)result==1) {
	    		console.update((int)result);
	    	}
		} else {
			setProgressText(false,"WISProvisionCopyFilesProgressPanel.bytesLeft",new String[]{DistManUtils.byteDisplayString(max-val),DistManUtils.byteDisplayString(max)});
		}
	}
		
}
