#!/usr/bin/env bash
# Build glue for the Maven build (phase generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied, puts their classes on the class path and links all resources
# (the libraries' and src/main/res) with aapt2 into target/resources.ap_ and the R classes.
set -euo pipefail
target="$1"; base="$2"
fw=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1: folder of copied .aar files, $2: class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir="${aar%.aar}"
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  done
  rm -f "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA "$2"/META-INF/MANIFEST.MF
}
unpack "$target/aar-files/main" "$target/classes"
[ -d "$target/aar-files/test" ] && unpack "$target/aar-files/test" "$target/test-classes"

flat="$target/res-flat"; rm -rf "$flat"; mkdir -p "$flat"
links=(); packages=()
for dir in "$target"/aar-files/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<attr name="android:lStar"/>||g' {} +
  name=$(basename "$dir")
  aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
  links+=(-R "$flat/$name.zip")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ "$pkg" = com.google.accompanist.drawablepainter ] || packages+=("$pkg")
done
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt2 link --auto-add-overlay --min-sdk-version 26 --target-sdk-version 35 -I "$fw" \
  --manifest "$base/src/main/AndroidManifest.xml" "${links[@]}" -R "$flat/app.zip" \
  --java "$target/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -o "$target/resources.ap_"
# The app's own R.java in src/main/java serves; aapt's copy is not compiled.
rm -f "$target/generated-sources/r/com/torlatro/android/R.java"
