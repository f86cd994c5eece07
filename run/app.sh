#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator: run/app.sh <jad file> [home folder]
# Each user needs its own home folder: MicroEmulator keeps the MIDlet's stores and files under it.
set -euo pipefail
cd "$(dirname "$0")/.."
jad=$(realpath "$1"); home=${2:-/tmp/$(basename "$1" .jad)}
mkdir -p "$home"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
run=(java -Duser.home="$home" -cp "$(cat target/cp.txt):target/classes" org.microemu.app.Main
     --rms file --impl org.microemu.cldc.file.FileSystem Main.MORANGE --propertiesjad "$jad")
if [ -n "${DISPLAY:-}" ]; then exec "${run[@]}"; else exec xvfb-run -a "${run[@]}"; fi
