#!/bin/bash
# Android resource + AAR step for a Maven build without Gradle.
#  1. unpack each AAR that maven-dependency-plugin:copy-dependencies put into target/aars (and target/aars-test)
#     to target/aar/<name>/ ; unzip its classes.jar and libs/*.jar into target/classes (test ones: target/test-classes)
#  2. Debian aapt (v1): R.java for the app package and every library package (--extra-packages),
#     a resources APK (target/resources.ap_) linked against framework-res.apk
#  3. Robolectric's build-system API file target/test-classes/com/android/tools/test_config.properties
# usage: aapt-gen.sh <basedir> [framework apk for aapt -I]
#   default -I: Debian's /usr/share/android-framework-res/framework-res.apk (API 29: lacks android:lStar etc., see
#   strip_new_android_attrs)
set -euo pipefail
B="${1:?basedir}"
T="$B/target"
FRAMEWORK="${2:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$B/src/main/AndroidManifest.xml"
GEN="$T/generated-sources/r"
APK="$T/resources.ap_"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1" && rm -rf META-INF); fi
}
patch_res() { # make AAR res digestible for aapt v1 (these are aapt2-only forms)
  [ -d "$1" ] || return 0
  # <id name=".."/>  ->  <item type="id" name=".."/>   (aapt v1: "Found tag id where item is expected")
  # <dimen>30%</dimen> -> <item type="dimen" format="fraction">   (aapt v1: "Fraction types not allowed")
  # <attr format=".." name="android:x"/> inside a styleable -> <attr name="android:x"/>  (aapt v1: "Attribute android:x has already been defined")
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # layouts referring to an id declared further down (aapt v1: "No resource found that matches the given name ... @id/x")
  find "$1" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  # <macro name="m">v</macro> (material >= 1.7): inline every @macro/m as v, drop the macro definitions
  perl -e '
    my $res = shift; my %m;
    for my $f (glob("$res/values*/*.xml")) { open(my $h, "<", $f) or next; local $/; my $s = <$h>;
      while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } }
    exit 0 unless %m;
    for my $f (split /\n/, `find "$res" -name "*.xml"`) { open(my $h, "<", $f) or next; local $/; my $s = <$h>; close $h;
      my $o = $s;
      $s =~ s/[ \t]*<macro name="[^"]+">[^<]*<\/macro>\n?//g;
      $s =~ s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;
      if ($s ne $o) { open(my $w, ">", $f) or die; print $w $s; close $w } }' "$1"
}
strip_new_android_attrs() { # only for an API-29 framework (Debian's framework-res.apk): drop what it lacks
  # res/*-v30.. dirs (material: color-v31, values-v31, values-v34 use android:lStar, @android:color/system_*)
  find "$T"/aar/*/res -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} + 2>/dev/null || true
  for a in ${STRIP_ANDROID_ATTRS:-lStar}; do
    find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
      -e "/<attr name=\"android:$a\"[[:space:]]*\/>/d" -e "/<item name=\"android:$a\">/d" {} +
  done
}
unpack_all() { # dir-of-aars classes-dest
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d="$T/aar/$n"
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; extract "$f" "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$2"; done
      patch_res "$d/res"
      touch "$d/.done"
    fi
  done
}
unpack_all "$T/aars" "$T/classes"
unpack_all "$T/aars-test" "$T/test-classes"

case "$FRAMEWORK" in *framework-res.apk) strip_new_android_attrs ;; esac
rm -rf "$GEN" && mkdir -p "$GEN"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
args=(-S "$B/src/main/res")   # the app's own res first: earlier -S dirs win over later ones
pkgs=()
for f in $(ls "$T"/aars/*.aar 2>/dev/null | sort); do
  d="$T/aar/$(basename "$f" .aar)"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res"); pkgs+=("$p")
  elif [ -s "$d/R.txt" ]; then
    pkgs+=("$p")   # no res of its own, but an R class (ids of its dependencies)
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | grep -vx "$app_pkg" | paste -sd: - || true)
assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")   # the app's assets go into the resources APK
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${args[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} -F "$APK"
case "$FRAMEWORK" in *framework-res.apk) # androidx.core reads R.styleable.ColorStateListItem_android_lStar (SwitchCompat's
  # tints): give each stripped android:<attr> index the index of the library's own <attr> of that name, which it falls
  # back to when android:<attr> has no value
  for a in ${STRIP_ANDROID_ATTRS:-lStar}; do
    find "$GEN" -name R.java -exec perl -0pi -e "s/(public static (?:final )?int (\w+)_$a\s*=\s*(\d+);)/\$1\n        public static final int \$2_android_$a = \$3;/g unless /_android_$a\b/" {} +
  done ;;
esac
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
PROPS
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files; resources APK $(du -k "$APK" | cut -f1) KiB"
