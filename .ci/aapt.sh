#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path and makes R and the resource APK with aapt.
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-x"
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
  d="$out/aar-x/$(basename "$aar" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.zalralor.devpackage)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.zalralor.app_9953
PROPS
