#!/usr/bin/env bash
# Unpacks the Android libraries that maven-dependency-plugin copied (AARs and the apklib), runs
# Debian's aapt over the app's and the libraries' resources, and writes Robolectric's config.
# Called by Maven at generate-sources with the framework-res.apk to link against.
set -euo pipefail
framework="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
target="$root/target"
libs="$target/android-libs"
classes="$target/classes"
mkdir -p "$classes" "$target/generated-sources/r" "$target/generated-sources/apklib" \
         "$target/test-classes/com/android/tools"

res_args=()
packages=()
for archive in "$libs"/*.aar "$libs"/*.apklib; do
    name="$(basename "$archive")"
    name="${name%.*}"
    dir="$libs/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$archive" -d "$dir"
    # androidx.test:monitor is for the tests alone: surefire adds its classes.jar itself.
    case "$name" in
        androidx.test.monitor-*) rm -rf "$libs/monitor"; mv "$dir" "$libs/monitor"; continue ;;
    esac
    # An AAR's classes (and its libs/ jars); the apklib's old libs/android-support-v4.jar stays out.
    if [ -f "$dir/classes.jar" ]; then
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        rm -rf "$classes/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        [ -n "$package" ] && packages+=("$package")
    fi
    # The apklib brings sources: only the circle indicator that the detail screen uses.
    if [ -d "$dir/src/com/viewpagerindicator" ]; then
        mkdir -p "$target/generated-sources/apklib/com/viewpagerindicator"
        cp "$dir/src/com/viewpagerindicator/CirclePageIndicator.java" \
           "$dir/src/com/viewpagerindicator/PageIndicator.java" \
           "$target/generated-sources/apklib/com/viewpagerindicator/"
    fi
done

extra="$(IFS=:; echo "${packages[*]}")"
mkdir -p "$target/android"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/android/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.selteza.swachhbharat
EOF
