// Stand-in for the installer host: the failure of an OSGi profile tool.
package com.zallador.install.osgi.profiles;

import com.zallador.install.tools.ToolException;

public class OSGiException extends ToolException {
	private static final long serialVersionUID = 1L;

	public OSGiException(String message) {
		super(message);
	}

	public OSGiException(String message, Exception exception) {
		super(message, exception);
	}
}
