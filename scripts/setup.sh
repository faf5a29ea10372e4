#!/bin/sh
# Installs the system tools the Maven build runs: aapt (1), the API-29 framework resources it links against, unzip.
set -e
export DEBIAN_FRONTEND=noninteractive
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update
  apt-get install -y --no-install-recommends aapt android-framework-res unzip
fi
