#!/usr/bin/env bash
# Puts the AARs that Maven copied into $1/aars on the class path (their classes.jar and libs/*.jar
# are unzipped into $1/classes) and links their res/ with src/main/res in one run of Debian's aapt,
# which writes R.java for the app and for every library, and the resource table Robolectric reads.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
if [ ! -f "$target/aar/.done" ]; then
    rm -rf "$target/aar"; mkdir -p "$target/aar" "$target/classes"
    for f in "$target"/aars/*.aar; do
        d="$target/aar/$(basename "$f" .aar)"
        unzip -qo "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
        if [ -d "$d/res" ]; then
            # Forms that aapt 1 does not accept.
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
    done
    touch "$target/aar/.done"
fi
args=(); pkgs=()
for d in "$target"/aar/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.veltatra.manager
PROPS
