#!/usr/bin/env bash
# Puts the classes of every AAR dependency on the class path and compiles the resources with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-test-classes $t/generated-sources/r $t/aar-res
res_args=(-S src/main/res) pkgs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar-res/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $name in androidx.test*) out=$t/aar-test-classes ;; *) out=$t/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
