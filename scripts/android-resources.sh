#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar-main and target/aar-test on the class path (their
# classes.jar and libs/*.jar unzipped into target/classes and target/test-classes), then has Debian's
# aapt make R for the app and every library package, and the resources package Robolectric reads.
set -euo pipefail
basedir=$1
framework_res=$2
target=$basedir/target
generated=$target/generated-sources/aapt

unpack() {
    local aars=$1 classes=$2
    mkdir -p "$classes"
    for aar in "$aars"/*.aar; do
        [ -e "$aar" ] || continue
        local out=$target/aar/$(basename "$aar" .aar)
        rm -rf "$out"
        mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
        done
        echo "$out" >> "$target/aar/$(basename "$aars").list"
    done
}

rm -rf "$target/aar" "$generated"
mkdir -p "$target/aar" "$generated"
unpack "$target/aar-main" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res_args=(-S "$basedir/src/main/res")
packages=()
while read -r lib; do
    if [ -d "$lib/res" ]; then
        # aapt 1 does not know the <id name="x"/> shorthand.
        find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$lib/res")
    fi
    if [ -s "$lib/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
done < "$target/aar/aar-main.list"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework_res" -J "$generated" --extra-packages "$extra" -F "$target/resources.ap_"
