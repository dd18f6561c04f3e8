#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs (classes onto the class path),
# compiles the resources with Debian's aapt into R.java and a resources .ap_, and writes the
# test_config.properties that Robolectric's binary resources read.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/aapt
unpacked=$target/aar-unpacked
mkdir -p "$gen" "$unpacked" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 rejects <id name="x"/> in values
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

# Assets: the SDK's own, and for tests the example game's too.
assets=$target/merged-assets
rm -rf "$assets"; mkdir -p "$assets"
for a in "$root/src/main/assets" "$root/example/assets"; do
    [ -d "$a" ] && cp -r "$a"/. "$assets"/
done

aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}

# The test host: the example game's manifest (its activity and Application) over the same resources.
manifest=$root/src/main/AndroidManifest.xml
[ -f "$root/example/AndroidManifest.xml" ] && manifest=$root/example/AndroidManifest.xml
aapt package -f --auto-add-overlay -M "$manifest" "${res_args[@]}" -A "$assets" \
    -I "$framework" -F "$target/test-resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/test-resources.ap_
android_merged_manifest=$manifest
android_merged_assets=$assets
android_custom_package=com.game.sdk
PROPS
