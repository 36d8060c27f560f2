#!/bin/bash
# Unpacks the support-library aars: their classes into target/classes, their res for aapt; then aapt makes R and the resource apk.
set -e
t=$1; cd "$(dirname "$0")"
mkdir -p "$t/classes" "$t/generated-sources/r"
res=()
for a in "$t"/aar/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
for j in "$t"/aar/*.jar; do unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  --extra-packages com.makeramen.roundedimageview:com.shamanland.fonticon:pl.droidsonroids.gif:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.graphics.drawable \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
mkdir -p "$t/test-classes"
for a in "$t"/taar/*.aar; do unzip -p "$a" classes.jar > "$t/taar/c.jar"; unzip -q -o "$t/taar/c.jar" -d "$t/test-classes" -x 'META-INF/*'; done
