#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the class paths and compiles the app's and their resources with aapt
# into R classes and target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar/x" && mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$t"/aar/main/*.aar; do
    dir="$t/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$t/classes"; fi
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know the short form <id name="x"/>.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$dir/res")
    fi
    if [ -f "$dir/R.txt" ]; then packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
for aar in "$t"/aar/test/*.aar; do
    if [ -f "$t/aar/main/$(basename "$aar")" ]; then continue; fi
    dir="$t/aar/x/test-$(basename "$aar" .aar)"
    unzip -qo "$aar" classes.jar -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$t/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.elnedor.mbddigitalslate\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
# copy-dependencies never deletes old files: a stale AAR would clash after a version change.
rm -rf "$t/aar/main" "$t/aar/test"
