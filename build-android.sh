#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR and apklib dependencies,
# puts their classes on the class path and makes R and the resource table with aapt.
set -euo pipefail
out=$1
cd "$(dirname "$0")"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/assets"
res=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$out/aar/$name" && mkdir -p "$out/aar/$name"
  unzip -qo "$aar" -d "$out/aar/$name"
  [ -f "$out/aar/$name/classes.jar" ] && unzip -qo "$out/aar/$name/classes.jar" -d "$out/classes" -x 'META-INF/*'
  # the support library's classes serve Ion only: its res stays out
  [[ $name != com.android.support.* && $name != android.arch.* ]] && [ -d "$out/aar/$name/res" ] && [ -n "$(ls -A "$out/aar/$name/res")" ] && res+=(-S "$out/aar/$name/res")
done
# the pull-to-refresh library: its sources are built with the app
rm -rf "$out/ptr" && mkdir -p "$out/ptr"
unzip -qo "$out/extra/library.apklib" -d "$out/ptr"
res+=(-S "$out/ptr/res")
# map2d carries its tiles' assets in its jar
unzip -qo "$out/extra/map2d.jar" 'assets/*' -d "$out"
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages com.ms:androidx.core:androidx.swiperefreshlayout:com.handmark.pulltorefresh.library \
  -I /usr/share/android-framework-res/framework-res.apk -A "$out/assets" -F "$out/resources.ap_"
# the app keeps its own Manifest.java (the MIPUSH_RECEIVE permission)
rm -f "$out/generated-sources/r/org/melvevan/huipiao/Manifest.java"
