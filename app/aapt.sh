#!/usr/bin/env bash
# Runs Debian's aapt over the app's res ($1/res, $1/AndroidManifest.xml, $1/assets) and the AndroidX AARs' res ($2/*/res):
# R.java for the app's package, for each package whose R the code uses and for each AAR's package, into
# $3/generated-sources/r, and the resource apk that Robolectric reads, named in the test config it writes.
set -euo pipefail
main=$1 aars=$2 target=$3
framework=/usr/share/android-framework-res/framework-res.apk
# packages whose R the first commit's code uses beside the manifest's (com.alipay.mobile.beevideo and
# com.alipay.mobile.nebulamyweb keep their own R.java)
packages=(com.sollator.sdk com.mivitro.logassitant com.mpaas.mriver.jsapi com.huawei.hms.scankit)
res_dirs=(-S "$main/res")
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=$main/assets
[ -d "$assets" ] || { assets=$target/assets; mkdir -p "$assets"; }
mkdir -p "$target/generated-sources/r"
rm -rf "$target/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -I "$framework" "${res_dirs[@]}" -A "$assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.apk
android_custom_package=com.jaltetia.zhixiaole
PROPS
