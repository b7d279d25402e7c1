#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied into target/libs, runs aapt over the app's and
# the libraries' res/ (making every R.java and the resource apk that Robolectric reads), and writes
# Robolectric's test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
libs="$target/libs"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=(com.slidingmenu.lib)
for aar in "$libs"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$libs/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ "$name" = test-monitor ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
        continue
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

rm -rf "$libs/pulltorefresh" && mkdir -p "$libs/pulltorefresh"
unzip -q -o "$libs/pulltorefresh.apklib" -d "$libs/pulltorefresh"
res_args+=(-S "$libs/pulltorefresh/res")
packages+=(com.handmark.pulltorefresh.library)

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=co.solvalor
PROPS
# The app keeps its own co.solvalor.Manifest, so aapt's copy of it is dropped.
rm -f "$target/generated-sources/r/co/solvalor/Manifest.java"
