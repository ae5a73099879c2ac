#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every unpacked AAR under
# target/classes, runs Debian's aapt once over the app's and the libraries' resources (R classes
# into target/generated-sources/r, the resource package into target/resources.ap_) and writes the
# test_config.properties through which Robolectric finds the app.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
aars=$target/aars
files=$target/aar-files
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$aars"

for file in "$files"/*.aar; do
    dir=$aars/$(basename "$file" .aar)
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done

packages=()
resdirs=()
for aar in "$aars"/*/; do
    aar=${aar%/}
    stamp=$aar/.unpacked
    if [ ! -e "$stamp" ]; then
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
        done
        touch "$stamp"
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        packages+=("$pkg")
        resdirs+=(-S "$aar/res")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    --extra-packages "$extra" \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${resdirs[@]}" \
    -I "$framework" \
    -J "$gen" \
    -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.rentavel.dragonce
PROPS
