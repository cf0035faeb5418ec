#!/bin/bash
# Unpacks the AARs (classes into target/classes); aapt compiles app + library res once, R.java for every package.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
python3 -c 'import glob,zipfile as z
for a in glob.glob("target/aar/*.aar"): z.ZipFile(a).extractall(a[:-4]); z.ZipFile(a[:-4]+"/classes.jar").extractall("target/classes")'
a=(); p=()
for d in target/aar/*/res; do
  a+=(-S "$d")
  p+=("$(grep -o 'package="[^"]*"' "${d%res}AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
[ -d src/main/assets ] && a+=(-A src/main/assets)
x=$(IFS=:; echo "${p[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${a[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app-res.apk ${x:+--extra-packages "$x"}
