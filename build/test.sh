#!/usr/bin/env bash
# Builds the app and runs its tests against the portal stand-in: installs Debian's aapt and
# android-framework-res when missing, starts stubs/portal.py, runs mvn -B test (extra arguments
# go to Maven) and stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
bash stubs/start.sh
trap 'kill "$(cat target/stubs/portal.pid)" 2>/dev/null' EXIT
mvn -B test "$@"
