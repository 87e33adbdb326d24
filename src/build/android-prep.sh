#!/usr/bin/env bash
# Usage: android-prep.sh <basedir> <buildDir> <appPackage>
# Unpacks the AARs' classes onto the class path and runs aapt for R and the resources apk.
set -euo pipefail
BASE="$1"; T="$2"; PKG="$3"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
explode() { # $1 dir of *.aar, $2 exploded root, $3 classes dir that is already on the class path
  local src="$1" out="$2" classes="$3" f n
  [ -d "$src" ] || return 0
  mkdir -p "$out" "$classes"
  for f in "$src"/*.aar; do
    n=$(basename "$f" .aar); rm -rf "$out/$n"; mkdir -p "$out/$n"; unz "$f" "$out/$n"
    for j in "$out/$n"/classes.jar "$out/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" "$classes"; fi
    done
    rm -rf "$classes/META-INF"
  done
}
explode "$T/aar-files"      "$T/aar"      "$T/classes"
explode "$T/test-aar-files" "$T/test-aar" "$T/test-classes"
MANIFEST="$T/AndroidManifest.xml"
sed "s/\${applicationId}/$PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then PKGS+=("$p"); fi
  fi
done
EXTRA=$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd:)
mkdir -p "$T/generated-sources/r"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" --custom-package "$PKG" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes a Manifest class too; the app's own Manifest.java stands for it
rm -f "$T/generated-sources/r/${PKG//.//}/Manifest.java"
