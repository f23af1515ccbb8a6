#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes (test AARs to target/test-classes), and one aapt run makes R for the app and
# every library, and the resource table that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aar
res=()
packages=()

unpack() {
    local from=$1 classes=$2 aar out jar package
    mkdir -p "$classes"
    for aar in "$from"/*.aar; do
        [ -e "$aar" ] || continue
        out=$aars/unpacked/$(basename "$aar" .aar)
        mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ "$3" = main ]; then
            [ -n "$(ls -A "$out/res" 2>/dev/null)" ] && res+=(-S "$out/res")
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
            [ -n "$package" ] && packages+=("$package")
        fi
    done
}

unpack "$aars/main" target/classes main
unpack "$aars/test" target/test-classes test
rm -rf target/classes/META-INF target/test-classes/META-INF

mkdir -p target/generated-sources/r target/robolectric
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$extra" \
    -F target/robolectric/resources.ap_
