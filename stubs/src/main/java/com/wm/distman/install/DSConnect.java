// Stand-in for the installer host: the connection to the download server given by -serverURL.
package com.wm.distman.install;

public class DSConnect {
	private final String urlBase;
	private final String username;
	private final String password;

	public DSConnect(String urlBase, String username, String password) {
		this.urlBase = urlBase;
		this.username = username;
		this.password = password;
	}

	public String getURLBase() {
		return urlBase;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
