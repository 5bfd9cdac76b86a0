// Stand-in for the installer host: the OSGi install constants; the panels use none of its own.
package com.zallador.install.osgi.profiles;

public interface IOSGiDefaults {
}
