#!/usr/bin/env bash
# Resource step of the build: unpacks every AAR that Maven copied to target/aar-files, puts its classes on the
# class path (CLASSES_DIR), packages src/main/res with the AARs' res/ using Debian's aapt, and writes R.java for
# the app, its sibling packages and each AAR's package, plus the resource APK that Robolectric loads.
# Usage: tools/aapt.sh BASEDIR R_OUTPUT_DIR APK_FILE [CLASSES_DIR]
set -euo pipefail
base=$1; rdir=$2; apk=$3; classes=${4:-}
res=(-S "$base/src/main/res")
pkgs=com.ixlelio.wsutils:com.ixlelio.gntutils
for f in "$base"/target/aar-files/*.aar; do
  d="$base/target/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  fi
  if [ -n "$classes" ] && [ ! -e "$d/.classes-done" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]; fi  # 11: nothing but META-INF
    done
    touch "$d/.classes-done"
  fi
  # androidx.core and androidx.legacy (needed by Firebase's classes) repeat support-compat's resources in
  # other formats: their classes come along, their res/ does not.
  case $(basename "$d") in androidx.core.*|androidx.legacy.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$rdir" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$apk" --extra-packages "$pkgs"
# The app keeps its own Manifest.java (permission names), which aapt would write again.
rm -f "$rdir/com/ixlelio/woldshaking/Manifest.java"
