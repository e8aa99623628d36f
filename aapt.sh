#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/aar-classes and
# compiles the app's resources and assets, with the libraries' resources, into target/resources.ap_
# (read by Robolectric) and the R sources of the app and of every library package.
set -euo pipefail
cd "$(dirname "$0")"
target=target
rm -rf "$target/aar-unpacked" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/aar-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aar-classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra"
