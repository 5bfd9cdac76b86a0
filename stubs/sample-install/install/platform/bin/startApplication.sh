#!/bin/sh
# Stand-in for the provisioning application: for each product of the -ip file's productList it
# writes download progress into dwnProgress.log in $SAG_INSTALLER_TMPDIR, prints a line, and at the
# end writes ProvisioningDownloadStatistics.txt into the install directory.
while [ $# -gt 0 ]; do
	[ "$1" = "-ip" ] && ip="$2"
	shift
done
bin=$(cd "$(dirname "$0")" && pwd)
. "$bin/setenv.sh"
home=$(cd "$bin/../../.." && pwd)
log="${SAG_INSTALLER_TMPDIR:-/tmp}/dwnProgress.log"
prop() { sed -n "s/^$1=//p" "$ip" | sed 's/\\\(.\)/\1/g'; }
repo=$(prop sourceRepository)
products=$(prop productList | tr ',' ' ')
count=$(echo $products | wc -w)
size=1024
start=$(date +%s%3N)
echo "Provisioning with $JAVA_EXEC into $OSGI_INSTALL_AREA"
sleep 0.5
echo "DOWNLOAD_PROGRESS_MON> START MIRRORING $count PRODUCTS WITH SIZE: $((count * size))" > "$log"
for product in $products; do
	echo "Provisioning $product from $repo"
	echo "DOWNLOAD_PROGRESS_MON> Start downloading file ${product%%/*}.zip" >> "$log"
	for bytes in 256 512 $size; do
		sleep 0.6
		echo "DOWNLOAD_PROGRESS_MON> $bytes / $size" >> "$log"
	done
done
echo "DOWNLOAD_PROGRESS_MON> Downloading jars" >> "$log"
sleep 0.6
printf 'startMillis=%s\nstopMillis=%s\ntotalProductsSize=%s\n' "$start" "$(date +%s%3N)" "$((count * size))" > "$home/ProvisioningDownloadStatistics.txt"
