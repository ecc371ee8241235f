#!/usr/bin/env bash
# Android resource step for a plain Maven build (no Android SDK, no Gradle).
#  1. unpack every AAR copied by maven-dependency-plugin (target/aar/{main,test}/*.aar -> same name without .aar)
#  2. ONE aapt (v1) call over the app res + the res/ of every main AAR that has one:
#       target/android/resources.ap_      resource APK read by Robolectric (binary resources mode)
#       target/generated-sources/aapt/    R.java for the app package + one R.java per AAR package
#                                         (--extra-packages), all with the same ids as resources.ap_
# Usage: aapt-res.sh <basedir> <build-dir>
set -euo pipefail

BASE=$1 TARGET=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/android

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

shopt -s nullglob
for aar in "$TARGET"/aar/*/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  # aapt2-only shorthand <id name="x"/> -> aapt1 syntax <item type="id" name="x"/>
  if [ -d "$dir/res" ]; then find "$dir/res" -path '*/values*/*.xml' -exec \
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +; fi
done

res_args=(-S "$BASE/src/main/res")          # first -S = the app (wins); following -S are overlays
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
pkgs=()
for dir in "$TARGET"/aar/main/*/; do
  dir=${dir%/}
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  [ -d "$dir/res" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n1 | cut -d'"' -f2)
  [ -n "$pkg" ] || { echo "no package attribute in $dir/AndroidManifest.xml" >&2; exit 1; }
  res_args+=(-S "$dir/res")
  pkgs+=("$pkg")
done
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" "${extra[@]}" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
