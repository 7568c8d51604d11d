#!/usr/bin/env bash
# Unpacks the support library's AARs, which the build copies to target/aar: their classes go to
# target/classes, their resources beside the app's. aapt then writes R for the app and for each
# library with resources, and the resource package that Robolectric reads.
set -euo pipefail
target=$1 gen=$2
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" "$target/classes"
    (cd "$dir" && jar xf "$aar" && cd "$target/classes" && jar xf "$dir/classes.jar")
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/kanguru.ap_"
