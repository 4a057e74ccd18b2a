#!/usr/bin/env bash
# Runs aapt (v1) over the app's res and assets plus every unpacked AAR's res.
# Usage: aapt.sh <basedir> <buildDir> <frameworkApk>
# Unpacks each AAR of <buildDir>/aar-files and <buildDir>/test-aar-files to <buildDir>/aars/<name>/ and
# <buildDir>/test-aars/<name>/; writes <buildDir>/generated-sources/r/**/R.java (the app and each library
# package that has resources) and <buildDir>/resources.ap_ (resources, binary manifest and assets).
set -euo pipefail
base=$1; build=$2; fw=$3
aars=$build/aars; gen=$build/generated-sources/r; apk=$build/resources.ap_
command -v aapt >/dev/null || { echo "aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$fw" ] || { echo "framework apk $fw not found" >&2; exit 1; }

unpack() { # <dir of .aar files> <dest>
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    unzip -q -o "$f" -d "$2/$(basename "$f" .aar)"
  done
}
unpack "$build/aar-files" "$aars"
unpack "$build/test-aar-files" "$build/test-aars"

args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  man=$d/AndroidManifest.xml
  [ -f "$man" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$man" | head -1)
  hasres=no
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    args+=(-S "$d/res"); hasres=yes
  fi
  # a library needs its own R class if it has resources or its code refers to <pkg>.R
  if [ $hasres = yes ] || { [ -f "$d/classes.jar" ] && grep -aq "${pkg//.//}/R\\$" <(unzip -p "$d/classes.jar"); }; then
    pkgs+=("$pkg")
  fi
done
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -A "$base/src/main/assets" \
  -I "$fw" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$apk"
