// Stand-in for the installer host: the ports of the environment; the panels call none of its members.
package com.zallador.install.osgi.profiles;

public interface IOSGiPortsEnv {
}
