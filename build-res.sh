#!/bin/sh
# Unpacks every AAR that Maven copied to <build dir>/aars, puts its classes on the class path
# (<build dir>/classes) and makes every R class and <build dir>/resources.ap_ in one aapt run.
# Run by Maven (generate-sources) with the build directory as its argument.
set -e
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS="com.belnorex.yyad:com.jalvirex.mobile.account:com.jalvirex.fxc.mobile.account:com.peltaren.module.open:cn.com.solrinix.sdk.kaihu"
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  fi
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$PKGS"
B=$(pwd)
case $T in /*) A=$T ;; *) A=$B/$T ;; esac
{
  echo "android_resource_apk=$A/resources.ap_"
  echo "android_merged_manifest=$B/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.lormevio.stock"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$B/src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
