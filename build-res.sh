#!/usr/bin/env bash
# Unpacks the AARs onto the class path and compiles the resources with Debian's aapt into R
# for the app and for every library package that has resources.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r
if [ ! -d $T/aar-x ]; then
  mkdir -p $T/aar-x.tmp
  for aar in $T/aar/*.aar; do
    d=$T/aar-x.tmp/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
  done
  mv $T/aar-x.tmp $T/aar-x
fi
res=() ; pkgs=()
for d in $T/aar-x/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_
