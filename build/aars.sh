#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, generates R with Debian's aapt
# from the app's resources and each AAR's, and tells Robolectric where the packaged resources lie.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-res
res=() pkgs=() assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    unzip -qo "$aar" classes.jar -d "$t/aar-res/$name" && unzip -qo "$t/aar-res/$name/classes.jar" -d "$out"
    if unzip -l "$aar" 'res/*/*' >/dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$t/aar-res/$name"
        res+=(-S "$t/aar-res/$name/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$t/aar-res/$name/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talvetro.kicau.burung.master.gacor.lengkap
PROPS
