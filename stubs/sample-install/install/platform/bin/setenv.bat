@echo off
rem Environment of the install profile; the installer writes the paths in.
set OSGI_INSTALL_AREA=${OSGI_INSTALL_AREA}
set JAVA_EXEC=${JAVA_EXEC}
