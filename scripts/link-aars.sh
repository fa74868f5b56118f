#!/usr/bin/env bash
# Run by Maven (generate-sources), after dependency:copy-dependencies put the AARs in target/aar.
# Maven puts no AAR on a class path: their classes are expanded into target/classes, where the
# Kotlin and Java compilers and the tests see them. Their resources are linked with the app's in
# one aapt call, which writes target/resources.ap_ (Robolectric's resources) and the libraries' R
# classes. The app's R (and androidx.viewpager's) are the ones under src/main/java.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf $out/generated-sources/r
mkdir -p $out/classes $out/generated-sources/r
res=()
packages=()
for aar in $out/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # Android 10's aapt knows no android:lStar and takes ids only as <item type="id">.
        find "$dir/res" -name '*.xml' -exec sed -i -E -e '/android:lStar/d' \
            -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ "$package" = androidx.viewpager ] || packages+=("$package")
    fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_ -J $out/generated-sources/r
rm $out/generated-sources/r/com/privaza/axionic/R.java
