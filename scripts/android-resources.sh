#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into the classes folder,
# and runs Debian's aapt over the app's and the AARs' resources (R sources + resources.ap_).
# Usage: android-resources.sh <project dir> <build dir>
set -euo pipefail
base=$1; build=$2
mkdir -p "$build/classes" "$build/generated-sources/r"
res=(); pkgs=()
for aar in "$build"/aars/*.aar; do
    d=$build/aar/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$build/classes"
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$build/generated-sources/r" -F "$build/resources.ap_"
