// Stand-in for the installer host: the panel types that a @CustomPanel declares.
package com.wm.distman.install.props;

public interface PanelTypes {
	String CONDITION_PANEL = "ConditionPanel";
	String PROGRESSGROUP_PANEL = "ProgressGroupPanel";
}
