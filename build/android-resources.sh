#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR that Maven copied, puts its
# classes.jar into the output folder, hands its res/ to Debian's aapt, which makes R for the app,
# the reader and each AAR package plus the resources apk, and writes the test_config.properties
# through which Robolectric finds them.
set -euo pipefail
base=$1 target=$2
aars=$target/aars classes=$target/classes gen=$target/generated-sources/r
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$classes" "$gen" "$target/assets"
res=() packages=(com.garlano.pdfreader)
for aar in "$aars"/*.aar; do
  dir=$aars/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.apk"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$target/assets
android_custom_package=com.multitema.google.openline
PROPS
