#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Needs: aapt, android-framework-res, unzip, perl.
#  0. copy src/main/java to target/src-main, less the pom's exclusion list (paths under src/main/java)
#  1. unzip target/aar-files/*.aar (copied there by dependency:copy-dependencies) into target/aar/<g>.<a>/,
#     their classes.jar (+ libs/*.jar) into target/classes (= on the compile and test class path),
#     and rewrite their aapt2-style res/ so that aapt v1 accepts it
#  2. aapt v1: R.java for the app + every library package that has res, and target/aapt/resources.ap_
set -euo pipefail
BASE="$1"; TARGET="$2"; FRAMEWORK_RES="$3"; EXCLUDES="${4:-}"
AAR_FILES="$TARGET/aar-files"; AAR_DIR="$TARGET/aar"; CLASSES="$TARGET/classes"; GEN="$TARGET/generated-sources/r"; OUT="$TARGET/aapt"
mkdir -p "$CLASSES" "$GEN" "$OUT"

SRC="$TARGET/src-main"
rm -rf "$SRC"; cp -rp "$BASE/src/main/java" "$SRC"
for f in $EXCLUDES; do rm -rf "${SRC:?}/$f"; done

# AAR res/ is written for aapt2; make it acceptable to aapt v1
fix_aar_res() {
  local res="$1" dir
  # framework-res.apk is API 29: drop res/*-v30+ folders (e.g. material's values-v31 dynamic colors)
  for dir in "$res"/*-v[0-9]*; do
    [ -d "$dir" ] || continue
    [ "${dir##*-v}" -ge 30 ] 2>/dev/null && { echo "android-prep: dropping ${dir#$AAR_DIR/}"; rm -rf "$dir"; }
  done
  find "$res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[A-Za-z_]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[A-Za-z_]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # <attr name="android:X"/> in a declare-styleable with X newer than API 29 (androidx.core >= 1.7: android:lStar)
  # cannot link: drop it and remember "Styleable X" so that R gets Styleable_android_X = Styleable_X
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -i -ne '
      BEGIN { open(my $h, "<", "'"$FW_ATTRS"'") or die; %fw = map { chomp; ($_ => 1) } <$h>;
              open($d, ">>", "'"$DROPPED"'") or die; }
      $s = $1 if /<declare-styleable\s+name="([^"]+)"/;
      if (defined $s && /<attr\s+name="android:(\w+)"\s*\/>/ && !$fw{$1}) { print $d "$s $1\n"; next }
      print;'
  # aapt2 <macro> (material >= 1.7): inline @macro/x references, then drop the <macro> lines (perl is in Debian's base)
  if grep -rqs '<macro ' "$res"/values*/; then
    perl -0777 -i -pe '
      BEGIN { our %m; for my $f (glob(shift(@ARGV))) { open(my $h, "<", $f) or next; local $/; my $t = <$h>;
              $m{$1} = $2 while $t =~ m{<macro\s+name="([^"]+)"\s*>\s*(.*?)\s*</macro>}gs; }
              for (1..5) { for my $k (keys %m) { $m{$k} =~ s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge } } }
      s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}gs;
      s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
    ' "$res/values/*.xml" $(grep -rlE '@macro/|<macro ' "$res")
  fi
  # aapt2 resolves @id/x forward references, aapt v1 needs the id declared: declare every id the AAR uses
  local ids
  ids=$( (grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$res" --include='*.xml' || true) | sed -E 's#@\+?id/##' | sort -u)
  if [ -n "$ids" ]; then
    mkdir -p "$res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      for i in $ids; do
        grep -rqE "type=\"id\" name=\"$i\"|name=\"$i\" type=\"id\"" "$res"/values*/ 2>/dev/null || echo "  <item type=\"id\" name=\"$i\"/>"
      done
      echo '</resources>'; } > "$res/values/aapt1-ids.xml"
  fi
}

# public android:attr names of the API-29 framework-res.apk (to spot newer ones such as android:lStar)
mkdir -p "$AAR_DIR"; FW_ATTRS="$AAR_DIR/.framework-attrs.txt"; DROPPED="$AAR_DIR/.dropped-styleable-attrs.txt"
[ -s "$FW_ATTRS" ] || aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | sed -nE 's#.*spec resource 0x[0-9a-f]+ android:attr/([A-Za-z_]+).*#\1#p' | sort -u > "$FW_ATTRS"
touch "$DROPPED"

# unpack each AAR once (again only when the .aar is newer than its folder's stamp)
for f in "$AAR_FILES"/*.aar; do
  [ -e "$f" ] || continue
  d="$AAR_DIR/$(basename "$f" .aar)"
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"
    done
    [ -d "$d/res" ] && fix_aar_res "$d/res"
    touch "$d/.unpacked"
  fi
done

res_args=(); pkgs=()
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")
for d in "$AAR_DIR"/*/; do
  d="${d%/}"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  $([ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets") \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
# alias the dropped styleable indexes (e.g. ColorStateListItem_android_lStar -> ColorStateListItem_lStar)
sort -u "$DROPPED" | while read -r st at; do
  find "$GEN" -name R.java -print0 | xargs -0 -r sed -i -E \
    "s#^([[:space:]]*)public static final int ${st}_${at} = ([0-9]+);#&\n\1public static final int ${st}_android_${at} = \2;#"
done
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
echo "android-prep: $(ls -d "$AAR_DIR"/*/ | wc -l) AARs, R for app + ${#pkgs[@]} library packages"
