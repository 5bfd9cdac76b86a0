#!/bin/sh
# Environment of the install profile; the installer writes the paths in.
OSGI_INSTALL_AREA="${OSGI_INSTALL_AREA}"
JAVA_EXEC="${JAVA_EXEC}"
export OSGI_INSTALL_AREA JAVA_EXEC
