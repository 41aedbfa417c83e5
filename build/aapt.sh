#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (classes into target/classes,
# res for aapt), then makes R (target/generated-sources/r) and target/resources.ap_ with Debian's aapt.
set -e
framework_res=$1
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res_args=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && unzip -qo "../$(basename "$aar")")
    fi
    [ -f "$dir/classes.jar" ] && (cd target/classes && unzip -qo "../../$dir/classes.jar")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
    -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    --custom-package com.evralix.qianghongbao \
    --extra-packages com.evralix.hongbao360:android.support.compat:com.makeramen.roundedimageview \
    -I "$framework_res" \
    -F target/resources.ap_
