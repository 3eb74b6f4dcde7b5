#!/bin/sh
# Maven's build step: unpacks the .aar libraries, makes R and the resources with Debian's aapt, configures Robolectric.
set -e
t=$PWD/target
res="-S src/main/res"
packages=
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for aar in "$t"/aar/*.aar; do
    dir="$t/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || (cd "$t/classes" && unzip -qo "$dir/classes.jar")
    [ ! -d "$dir/res" ] || res="$res -S $dir/res"
    [ ! -s "$dir/R.txt" ] || packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -F "$t/classes/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/classes/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selvenor.lappliw
END
