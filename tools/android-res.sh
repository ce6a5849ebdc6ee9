#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class path, res for aapt) and runs Debian's aapt once over
# the app's res and every AAR's res: R classes into generated-sources/aapt, binary resources + manifest +
# assets into resources.ap_ (read by Robolectric).
# Needs aapt, android-framework-res, unzip and python3 (Debian packages).
# usage: android-res.sh TARGET_DIR MAIN_DIR APP_PACKAGE
set -euo pipefail
target=$1 main=$2 pkg=$3
framework=/usr/share/android-framework-res/framework-res.apk

res_dirs=() packages=()
for scope in main test; do
  [ -d "$target/aar/$scope" ] || continue
  classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$scope/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"; done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # aapt 1 reads none of these aapt2 forms: rewrite them in the unpacked copy.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"/>#<attr name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      lines=$( [ -f "$dir/R.txt" ] && wc -l < "$dir/R.txt" || echo 0 )
      res_dirs+=("$lines $dir/res")
      if [ "$lines" -gt 0 ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

# A library's R.txt holds its dependencies' symbols too: larger first, so each library overlays its dependencies.
args=()
while read -r _ dir; do args+=(-S "$dir"); done < <(printf '%s\n' "${res_dirs[@]}" | sort -rn)
extra=$(IFS=:; echo "${packages[*]}")

# Assets: the app's own, plus the database built from its schema (main/db/*.sql → assets/*.db).
rm -rf "$target/assets" && mkdir -p "$target/assets" "$target/generated-sources/aapt"
[ -d "$main/assets" ] && cp -r "$main/assets/." "$target/assets/"
for sql in "$main"/db/*.sql; do
  python3 -c 'import sqlite3, sys; db = sqlite3.connect(sys.argv[2]); db.executescript(open(sys.argv[1]).read()); db.commit()' \
    "$sql" "$target/assets/$(basename "$sql" .sql).db"
done
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" "${assets[@]}" \
  -I "$framework" --custom-package "$pkg" --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
