#!/bin/bash
# Build steps Maven has no plugin for. $1 = target directory.
#  1. unpack each AAR's classes.jar (copied to target/aars) into target/classes;
#  2. aapt: com.android.carl.Media.R (and the extra packages' R, RecyclerView's with its AAR's
#     resources) and the resource package app.ap_
#     that Robolectric reads through test_config.properties;
#  3. the native stand-in libcl_center_client.so (stubs/native) into target/native.
# $2 = the JDK home, for jni.h.
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r"

for aar in "$target"/aars/*.aar; do
  unzip -qo "$aar" classes.jar -d "$target/aar-tmp" && unzip -qo "$target/aar-tmp/classes.jar" -d "$classes"
  rm -f "$target/aar-tmp/classes.jar"
done

# RecyclerView reads its XML attributes through its own R (android.support.v7.recyclerview)
rm -rf "$target/aar-res" && unzip -qo "$target"/aars/com.android.support.recyclerview-v7-*.aar 'res/*' -d "$target/aar-res"

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$target/aar-res/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.belronix.apps:android.support.v7.recyclerview \
  -J "$target/generated-sources/r" -F "$target/app.ap_"

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libcl_center_client.so" "$base/stubs/native/cl_center_client.c"
