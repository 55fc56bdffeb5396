#!/bin/bash
# Unpacks the AARs that Maven copied (their classes into target/classes, the test-only ones' into
# target/test-classes) and makes R and target/resources.ap_ with aapt from src/main/res and their res.
set -e
cd "$(dirname "$0")/target"
res=(-S ../src/main/res) pkgs=
for aar in aar/*.aar aar-test/*.aar; do
    dir=unpacked/$(basename "$aar" .aar) out=classes
    [[ $aar == aar-test/* ]] && out=test-classes
    rm -rf "$dir" && mkdir -p "$dir" $out && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J generated-sources/r -F resources.ap_
