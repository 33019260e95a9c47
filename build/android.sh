#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, resources beside them) and
# makes R.java and the resource apk from src/main/res with Debian's aapt.
# Usage: build/android.sh <target dir> <resource apk>
set -euo pipefail
target=$1
apk=$2
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1 = aar file, $2 = class folder
    local name dir
    name=$(basename "$1" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -qo "$1" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

for aar in "$target"/aar-files/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aar-files/test/*.aar; do
    [ -f "$target/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

gen=$(mktemp -d)
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:com.viewpagerindicator \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$target/aar/com.android.support.appcompat-v7/res" \
    -S "$target/aar/fr.avianey.com.viewpagerindicator.library/res" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$apk"
# Only changed R files are copied, so javac stays incremental.
(cd "$gen" && find . -name '*.java') | while read -r f; do
    mkdir -p "$(dirname "$target/generated-sources/r/$f")"
    cmp -s "$gen/$f" "$target/generated-sources/r/$f" || cp "$gen/$f" "$target/generated-sources/r/$f"
done
rm -rf "$gen"
