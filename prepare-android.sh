#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources); does what the Android
# Gradle plugin would do:
#   1. unpacks each AAR that maven-dependency-plugin copied into target/aar-files/,
#   2. puts each AAR's classes.jar and libs/*.jar into target/classes (main AARs)
#      or target/test-classes (test AARs, such as androidx.test:monitor),
#   3. compiles the app's res/ with each library's res/ through aapt into
#      target/resources.ap_, with an R.java for the app and each library package.
# usage: prepare-android.sh <basedir> <builddir> <framework-res.apk> <app-package>
set -euo pipefail
BASE=$1 OUT=$2 FRAMEWORK=$3 APP_PKG=$4

extract() { # <zip> <destdir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$(realpath "$1")"); fi
}

unpack_aars() { # <aar-files dir> <unpack dir> <classes dir>
  local src=$1 dst=$2 classes=$3
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    rm -rf "$dst/$name"
    extract "$aar" "$dst/$name"
    for jar in "$dst/$name"/classes.jar "$dst/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$classes"; fi
    done
  done
}

unpack_aars "$OUT/aar-files/main" "$OUT/aars" "$OUT/classes"
unpack_aars "$OUT/aar-files/test" "$OUT/test-aars" "$OUT/test-classes"

# -S order = priority (first wins); libraries are overlays (--auto-add-overlay).
res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
done
extra_args=()
[ ${#pkgs[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

gen="$OUT/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${asset_args[@]}" \
  "${extra_args[@]}" \
  -J "$gen" \
  -F "$OUT/resources.ap_"
# the app keeps its own com.fenretro.Manifest (permission names); drop aapt's copy of it
rm -f "$gen/${APP_PKG//.//}/Manifest.java"
