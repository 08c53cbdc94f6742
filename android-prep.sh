#!/bin/sh
# Run by Maven after the AARs are copied to target/aar: unpacks their classes, links all res/ with
# aapt, compiles the R classes and tells Robolectric where the resources are.
set -e
T=$PWD/target
rm -rf "$T/android"
mkdir -p "$T/android/gen" "$T/classes" "$T/test-classes/com/android/tools"
RES="-S src/main/res"
PKGS=""
for aar in "$T"/aar/*.aar; do
  d="$T/android/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" -J "$T/android/gen" -F "$T/android/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/android/gen" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.wc.wzl
EOF
