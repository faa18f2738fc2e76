#!/bin/bash
# Unpacks the AARs Maven copied (classes into the class path, res for aapt) and makes R and the
# resource apk with Debian's aapt. Argument: the build directory (default target).
set -e
T=$(realpath -m "${1:-target}")
mkdir -p $T/generated-sources/r $T/classes $T/test-classes
S=""; P=""
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aars/$n-aar; rm -rf $d; mkdir -p $d; (cd $d && unzip -q -o ../$n.aar)
  dest=$T/classes; case $n in monitor|espresso-idling-resource) dest=$T/test-classes;; esac
  [ -f $d/classes.jar ] && (cd $dest && unzip -q -o $d/classes.jar)
  [ -d $d/res ] && find $d/res -name "*.xml" -path "*values*" -exec sed -i "s/<id name=/<item type=\"id\" name=/g" {} +
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; pkg=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$pkg"; fi
done
mkdir -p src/main/assets
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/res.apk
