#!/bin/sh
# Stand-in for the SPM profile: configures each inbound template, reporting an IPM>> line for it
# in logs/progress.txt, and ends that file with an END line.
spm=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$spm/logs"
for template in "$spm"/templates/inbound/*.zip; do
	[ -e "$template" ] && echo "IPM>> CONFIGURED $(basename "$template")"
done > "$spm/logs/progress.txt"
echo "IPM>> END" >> "$spm/logs/progress.txt"
echo "SPM profile started"
