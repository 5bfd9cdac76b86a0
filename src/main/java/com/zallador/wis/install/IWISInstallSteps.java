package com.zallador.wis.install;

import com.wm.distman.install.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Callback contract for a panel that drives STEPs. STEP.invoke and Steps.add cast their caller to
 * this interface, so every caller must implement it.
 */
public interface IWISInstallSteps {

	/** Unique ID for the panel gui */
	public abstract String getPanelID();

	/** Retrieve the product properties for the current session */
	public abstract String getProductProp();

	/** Output an error message on an unexpected event. */
	public abstract void printError(String msg);

	/** Output a warning message on an expected event. */
	public abstract void printWarning(String msg);

	/** Output an informative message on an expected event. */
	public abstract void printInfo(String msg);

	/** Registers a panel error with the messages from the resource bundle. */
	public abstract void registerError(String msgKey);

	/** Registers a panel error with the messages from the resource bundle with parameters. */
	public abstract void registerErrorWithBundle(String msgKey, String[] args);

	/**
	 * A public enum for steps involved in OSGi profile handling. Each step invokes a callback method of the same name on the caller.
	 * 
	 */
	public static enum STEP {

		/** Initialize the profile */
		INIT_PROFILE("InitProfile", "initProfile"), //$NON-NLS-1$ //$NON-NLS-2$

		/** Create target profile */
		CREATE_PROFILE("CreateProfile", "createProfile"), //$NON-NLS-1$ //$NON-NLS-2$

		/** Uninstall the installed features from the target profile */
		UNINSTALL_FEATURES("UninstallFeatures", "uninstallFeatures"), //$NON-NLS-1$ //$NON-NLS-2$

		/** Delete target profile */
		DELETE_PROFILE("DeleteProfile", "deleteProfile"), //$NON-NLS-1$ //$NON-NLS-2$

		/** Get installed features from profile */
		GET_INSTALLED_FEATURES("GetInstalledFeatures", "getInstalledFeatures"), //$NON-NLS-1$ //$NON-NLS-2$

		/** Extract the introspection repository */
		EXTRACT_INTROSPECT_REPO("ExtractIntrospectRepository", "extractIntrospectRepository"), //$NON-NLS-1$ //$NON-NLS-2$

		/** Remove the introspection repository */
		REMOVE_INTROSPECT_REPO("RemoveIntrospectRepository", "removeIntrospectRepository"), //$NON-NLS-1$ //$NON-NLS-2$
		;

		/**
		 * Enum constants are singletons, so these fields are shared by every Steps list. A later
		 * init overwrites the id, mode and caller and clears the skip and fail-reason state.
		 */
		private int stepID;
		private String method;
		private Object callObject;
		private Method callMethod;
		private String labelId;
		private boolean install;
		private Throwable invocationFailReason = null;
		private boolean isSkipped = false;

		/** Initialize a step by providing the label for the UI and the method to call */
		private STEP(String labelId, String method) {
			this.labelId = labelId;
			this.method = method;
		}

		/**
		 * Set up the step with an internal ID, setup (install/uninstall) and calling object.
		 * 
		 * @param id
		 *            The step ID to identify in UI
		 * @param install
		 *            Set to TRUE on install (not uninstall)
		 * @param caller
		 *            The instance of object with the function to invoke
		 * @return
		 *         The step itself
		 * @throws SecurityException
		 *             the security exception
		 * @throws NoSuchMethodException
		 *             the no such method exception
		 */
		public STEP init(int id, boolean install, Object caller) throws SecurityException, NoSuchMethodException {
			this.stepID = id;
			this.install = install;
			this.callObject = caller;
			this.isSkipped = false;
			this.invocationFailReason = null;
			try {
				// The caller needs a public method named after the step that takes one STEP
				// parameter and returns boolean. getMethod finds only public methods, inherited
				// ones included.
				callMethod = caller.getClass().getMethod(method, this.getClass());
			} catch (SecurityException e) {
				DebugLog.printStackTrace(e);
				throw e;
			} catch (NoSuchMethodException e) {
				DebugLog.printStackTrace(e);
				throw e;
			}
			return this;
		}

		/**
		 * Invoke the callback method
		 */
		public boolean invoke() {
			// The caller given to init must implement IWISInstallSteps, otherwise this cast throws
			// ClassCastException.
			IWISInstallSteps callerInstance = (IWISInstallSteps) callObject;

			callerInstance.printInfo("Invoke step " + labelId); //$NON-NLS-1$
			try {
				// The callback receives this step so it can call skip or setFailReason. A skipped
				// step reports success whatever the callback returned.
				boolean callSuccess = (Boolean) callMethod.invoke(callObject, this);
				if (isSkipped) {
					callerInstance.printInfo("Step " + labelId + " is skipped."); //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
				return callSuccess;
			} catch (IllegalArgumentException e) {
				callerInstance.printError("IllegalArgumentException: " + e.getMessage()); //$NON-NLS-1$
				DebugLog.printStackTrace(e);
				return false;
			} catch (IllegalAccessException e) {
				callerInstance.printError("IllegalAccessException: " + e.getMessage()); //$NON-NLS-1$
				DebugLog.printStackTrace(e);
				return false;
			} catch (InvocationTargetException e) {
				callerInstance.printError("InvocationTargetException: " + e.getMessage()); //$NON-NLS-1$
				DebugLog.printStackTrace(12, e);
				// The unwrapped cause is kept only if the callback did not already store its own
				// reason through setFailReason.
				if (invocationFailReason == null) {
					invocationFailReason = e.getCause();
				}
				if (invocationFailReason != null) {
					DebugLog.printStackTrace(12, e.getCause());
				}

				return false;
			}
		}

		/**
		 * The 1-based position assigned by Steps.add.
		 */
		public int getId() {
			return stepID;
		}

		/** Retrieve the label as used for the UI */
		public String getLabelId() {
			return labelId;
		}

		/** Retrieve the state for this Installation or Uninstallation session */
		public boolean isInstall() {
			return install;
		}

		/** Store the exception that was the cause for the function invocation to fail */
		public void setFailReason(Throwable e) {
			invocationFailReason = e;
		}

		/** Retrieve any exception thrown and stored by callback method */
		public Throwable getFailReason() {
			return invocationFailReason;
		}

		/** Check if a reason for failure was stored */
		public boolean hasFailReason() {
			return invocationFailReason != null;
		}

		/**
		 * Set the flag to indicate that the current step should be skipped.
		 */
		public void skip() {
			isSkipped = true;
		}
	}

	/**
	 * Ordered steps for one install or uninstall run; every added step is bound to the same caller
	 * and mode.
	 */
	public static class Steps extends ArrayList<STEP> {
		private static final long serialVersionUID = 1244956179434370160L;

		private Object caller;
		/** Set to TRUE on install (not uninstall) */
		private boolean install;

		/**
		 * Initialize Installer or Uninstaller Step collection.
		 * 
		 * @param caller
		 *            The instance caller with the callback methods
		 * @param install
		 *            <code>true</code> for install or <code>false</code> for uninstall
		 */
		public Steps(Object caller, boolean install) {
			super();
			this.caller = caller;
			this.install = install;
		}

		/** Return a STEP by the number of remaining work units */
		@Override
		public STEP get(int workUnitsLeft) {
			// Indexed by work units left, not by position. With 4 steps, workUnitsLeft 4 returns
			// the first step and 1 the last; values outside 1..size() throw
			// IndexOutOfBoundsException.
			return super.get(this.size() - workUnitsLeft);
		}

		@Override
		public boolean add(STEP step) {
			IWISInstallSteps callerInstance = (IWISInstallSteps) caller;
			try {
				// IDs are 1-based in insertion order, so the first step added gets id 1.
				return super.add(step.init(this.size() + 1, install, caller));
			} catch (SecurityException e) {
				// On failure the step is not added, false is returned and the error is registered
				// on the caller panel.
				callerInstance.registerErrorWithBundle("AddStepFailed.error", new String[] { step.getLabelId(), caller.getClass().getName(), e.getMessage() }); //$NON-NLS-1$
				DebugLog.printStackTrace(e);
			} catch (NoSuchMethodException e) {
				callerInstance.registerErrorWithBundle("AddStepFailed.error", new String[] { step.getLabelId(), caller.getClass().getName(), e.getMessage() }); //$NON-NLS-1$
				DebugLog.printStackTrace(e);
			}
			return false;
		}
	}
}
