#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and
# Debian's aapt makes the R classes (app and every AAR package) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages that the project's own code imports besides the manifest package.
OWN_R="com.jd.unalbumwidget com.jd.lib.un.basewidget com.jd.android.hybrid com.jd.android.webview com.jd.android.qrcode.scanner com.weltetia.common.res com.jd.pocdemo.baseinfomodule"

mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r"
res=() pkgs=($OWN_R)
for aar in "$T"/aar/*.aar; do
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; touch "$d/.done"
  fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests use (androidx.test, from Robolectric): classes only.
mkdir -p "$T/test-classes"
for aar in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$T/test-aar.jar" && unzip -qo "$T/test-aar.jar" -d "$T/test-classes"
  rm -f "$T/test-aar.jar"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.weltetia.mpaas.demo' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" "${assets[@]}" -F "$T/resources.ap_"
