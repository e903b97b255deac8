#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resources apk with aapt.
# Called by Maven in generate-sources: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -eu
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(-S "$root/src/main/res"); packages=()
unpack() { # aar-file dir classes-dir
  rm -rf "$2"; mkdir -p "$2"; unzip -qo "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$3" || [ $? = 11 ]; }
  done
  return 0
}
for aar in "$target"/aar/main/*.aar; do
  dir="$target/aar/unpacked/$(basename "$aar" .aar)"
  unpack "$aar" "$dir" "$target/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/aar/unpacked/$(basename "$aar" .aar)" "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
