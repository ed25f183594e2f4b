#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that
# dependency:copy-dependencies left in target/aar (classes into target/classes or,
# for test-scope AARs, target/test-classes; res/ kept for aapt), then runs Debian's
# aapt to make R and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
test_aars=" androidx.test.monitor androidx.test.espresso.espresso-idling-resource "
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  artifact=${name%-*}
  out="$target/classes"
  case "$test_aars" in *" $artifact "*) out="$target/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case "$out" in *test-classes) continue ;; esac
  [ -n "$package" ] && packages+=("$package")
  # androidx.core's resources clash with support-compat's: only its R package is made.
  if [ -d "$dir/res" ] && [ "$artifact" != androidx.core.core ]; then
    res_args+=(-S "$dir/res")
  fi
done
[ -d stubs/res ] && res_args+=(-S stubs/res)
extra=$(IFS=:; echo "${packages[*]}"):jp.co.selnonor.coelacanth.dialog
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/merrow.ap_"
