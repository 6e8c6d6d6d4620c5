#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt: R.java (final ids) for the app, uilib and each
# AAR library that has resources, and the packaged resources (.ap_) that Robolectric reads.
# Usage: aapt.sh <root dir> <exploded AARs dir> <output dir>
set -euo pipefail
root=$1; aars=$2; out=$3
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
res=(); pkgs=com.cyvonia.business.uilib
for d in "$aars"/*; do
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$pkgs" -J "$out/generated-sources/r" -F "$out/app.ap_"
