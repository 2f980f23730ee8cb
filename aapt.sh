#!/usr/bin/env bash
# Run by Maven in generate-sources, from target/: unpacks each AAR that copy-dependencies put in
# aar/, puts its classes into classes/, compiles the app's res/ with Debian's aapt (the committed
# R.java stays the app's R; aapt's R for each AAR package is kept) and tells Robolectric where
# the compiled resources are.
# Arguments: the project's folder and the framework-res.apk to link against.
set -e
base=$1
res=() pkgs=()
mkdir -p classes test-classes/com/android/tools
for a in aar/*/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 1 rejects the <id name="X"/> shorthand.
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf generated-sources/aapt; mkdir -p generated-sources/aapt
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" "${res[@]}" -J generated-sources/aapt \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
rm -rf generated-sources/aapt/jp
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" jp.co.miralia.android.mgfileserverviewer_ver2 \
  > test-classes/com/android/tools/test_config.properties
