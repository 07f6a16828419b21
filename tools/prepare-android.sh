#!/usr/bin/env bash
# Run by the Maven build (generate-sources). Unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path (target/classes; androidx.test's, which are test
# dependencies, in target/test-classes), and runs Debian's aapt over the app's res and theirs:
# R.java for the app and for each AAR package, and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); packages=()
for aar in $t/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  dest=$t/classes
  case ${dir##*/} in androidx.test.*) dest=$t/test-classes;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest"; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
