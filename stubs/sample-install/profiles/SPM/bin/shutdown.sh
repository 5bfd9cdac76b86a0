#!/bin/sh
# Stand-in for the SPM profile: stops it.
echo "SPM profile stopped"
