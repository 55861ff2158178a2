#!/usr/bin/env bash
# Makes R.java (the app's and each library's, with final ids) and the resource package with Debian's aapt.
# $1: the app's folder, $2: its build folder, $3: the unpacked AARs.
set -e
app=$1 target=$2 unpacked=$3
args=() packages=()
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$app/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$app/src/main/res" "${args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"
