#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, and runs aapt to make
# R classes and the resource package that Robolectric loads. Called by the pom in generate-sources.
set -euo pipefail
target="$1"
framework="$2"
base="$(pwd)"
aar="$target/aar"
classes="$target/classes"
tests="$target/test-classes"
mkdir -p "$classes" "$tests/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for kind in main test; do
  [ -d "$aar/$kind" ] || continue
  for f in "$aar/$kind"/*.aar; do
    [ -e "$f" ] || continue
    dir="$aar/x/$kind/$(basename "$f" .aar)"
    if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
    fi
    out="$classes"; [ "$kind" = test ] && out="$tests"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$tests/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elviza.view
EOF
