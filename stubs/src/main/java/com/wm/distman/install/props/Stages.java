// Stand-in for the installer host: the install stages, numbered in the order the host runs them.
package com.wm.distman.install.props;

public interface Stages {
	int PRODSELECT_STAGE = 1;
	int FILECOPYPROVISION_STAGE = 2;
}
