#!/bin/bash
# Puts the AARs' classes on the class paths and links the app's and the AARs' resources with
# Debian's aapt into target/resources.ap_ (loaded by Robolectric) and the R classes.
# Run by Maven in generate-sources; $1 is the framework-res.apk to link against.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
unpack() {
    local d=$t/aars/$(basename "$1" .aar)
    unzip -qqo "$1" -d "$d"
    # The project has its own ImageHeaderParserUtils, which Glide's decoders call.
    unzip -qqo "$d/classes.jar" -d "$2" -x 'com/bumptech/glide/load/ImageHeaderParserUtils*' 'META-INF/*' >/dev/null 2>&1
    for jar in "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1
    done
    if [ -d "$d/res" ]; then
        # aapt reads neither <id> tags nor format= on redeclared android: attributes.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=("[^"]*")/<item type="id" name=\1/g' \
            -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*"\s+(name="android:)/<attr \1/g' {} +
        res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    return 0
}
for aar in $(tr ':' ' ' < $t/aars.txt); do unpack "$aar" $t/classes; done
# The test class path's AARs, less the app's.
for aar in $(tr ':' '\n' < $t/test-aars.txt | grep -vxFf <(tr ':' '\n' < $t/aars.txt)); do
    unpack "$aar" $t/test-classes
done
# Ids that Material's resources name without declaring them.
material=$(ls -d $t/aars/material-*)
mkdir -p "$material/res/values"
cp build/material-ids.xml "$material/res/values/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$1" -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -0 "" -F $t/resources.ap_
