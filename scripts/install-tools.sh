#!/usr/bin/env bash
# Installs what the build needs beside Maven and a JDK 17: Debian's aapt, the framework resources it
# links against, and unzip.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
    exit 0
fi
sudo=""
[ "$(id -u)" -eq 0 ] || sudo=sudo
$sudo apt-get update
$sudo apt-get install -y aapt android-framework-res unzip
