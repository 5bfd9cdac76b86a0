// Stand-in for the installer host: the proxy given by -proxy (type 1 SOCKS, type 2 HTTP).
package com.wm.distman.install;

import java.net.URI;

public class NetworkProxy {
	private static NetworkProxy active;

	private final int type;
	private final String host;
	private final String port;
	private final String user;
	private final String pass;

	public NetworkProxy(int type, String host, String port, String user, String pass) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = pass;
	}

	/** http://[user:pass@]host:port is type 2, socks://host:port type 1, any other scheme type 0. */
	static void setActive(String uri) {
		if (uri == null) {
			active = null;
			return;
		}
		URI u = URI.create(uri);
		String info = u.getUserInfo();
		int colon = info == null ? -1 : info.indexOf(':');
		int type = "http".equals(u.getScheme()) ? 2 : "socks".equals(u.getScheme()) ? 1 : 0;
		active = new NetworkProxy(type, u.getHost(), Integer.toString(u.getPort()), colon < 0 ? info : info.substring(0, colon),
				colon < 0 ? null : info.substring(colon + 1));
	}

	public static NetworkProxy getActive() {
		return active;
	}

	public int getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
