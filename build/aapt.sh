#!/usr/bin/env bash
# Unzips each AAR in <build>/aar (classes into <build>/classes, res kept for linking), then runs
# Debian's aapt1: R.java for the app and for each AAR's package, and the resource APK Robolectric loads.
# Usage: aapt.sh <build dir> <framework-res.apk>
set -euo pipefail
build=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$build/aar
mkdir -p "$build/classes" "$build/generated-sources/aapt" "$build/aapt"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  if [ ! -e "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'libs/*.jar' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp=$build/classes/.aar-$name-$(basename "$jar")
    [ -e "$stamp" ] && [ "$stamp" -nt "$jar" ] && continue
    unzip -q -o "$jar" -x 'META-INF/*' -d "$build/classes" >/dev/null 2>&1; touch "$stamp"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -J "$build/generated-sources/aapt" \
  -S "$root/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  "${assets[@]}" \
  -M "$root/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -F "$build/aapt/resources.ap_"
