#!/usr/bin/env bash
# Android build steps Maven cannot do by itself. Run by exec-maven-plugin in generate-sources.
#   $1 = project basedir, $2 = build directory (target), $3 = R package (manifest package)
# 1. unzip classes.jar (and libs/*.jar) of every compile/runtime AAR into target/classes, and of
#    test-only AARs (androidx.test:monitor, ...) into target/test-classes
# 2. relocate kotlin-android-extensions for the unshaded compiler in kotlin-maven-plugin
# 3. aapt package: app res + every AAR's res -> R.java (app + one R per library package) and resources.ap_
# 4. write com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; TARGET=$2; PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
AARDIR=$TARGET/aar
CLASSES=$TARGET/classes; TEST_CLASSES=$TARGET/test-classes
GEN_R=$TARGET/generated-sources/r
mkdir -p "$AARDIR/x" "$CLASSES" "$TEST_CLASSES" "$GEN_R"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

# AAR res is written for aapt2; make it digestible by aapt v1 (edits the copy under target/ only):
#  - <id name="x"/>                       -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/>  -> <attr name="android:x"/>  (aapt v1: "already been defined")
#  - ="@id/x" -> ="@+id/x" outside values/  (aapt v1 rejects forward references)
patch_res() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr((?:\s+[a-z:]+="[^"]*")*?)\s+format="[^"]*"((?:\s+[a-z:]+="[^"]*")*?\s+name="android:[^"]*")}{<attr$1$2}g;
    s{<attr(\s+name="android:[^"]*")\s+format="[^"]*"}{<attr$1}g;
  '
  # aapt2 accepts forward references (@id/x before @+id/x); aapt v1 does not
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
}

# unpack one AAR (once) and copy its classes into $2
unpack() {
  local aar=$1 dest=$2 dir
  dir=$AARDIR/x/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -d "$dir/res" ] && patch_res "$dir/res"
    touch "$dir/.done"
  fi
  local jars=()
  [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && jars+=("$j"); done
  for j in "${jars[@]}"; do
    unzip -qo "$j" -d "$dest" -x "META-INF/MANIFEST.MF" "module-info.class" "META-INF/versions/*" 2>/dev/null || true
  done
  echo "$dir"
}

# AAR classes go to target/aar/classes (main) and target/aar/test-classes (test-only AARs).
# kotlin-maven-plugin gets target/aar/classes through an explicit -classpath (see pom.xml): with the AAR
# classes inside its own output dir (target/classes) kotlinc reports "Cannot access class X.Y" for nested
# classes, and kapt drops target/classes from its class path altogether. javac and surefire read
# target/classes, so the same files are hard-linked there too.
AAR_CLASSES=$AARDIR/classes; AAR_TEST_CLASSES=$AARDIR/test-classes
rm -rf "$AAR_CLASSES" "$AAR_TEST_CLASSES"; mkdir -p "$AAR_CLASSES" "$AAR_TEST_CLASSES"
main_dirs=()
while IFS= read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  main_dirs+=("$(unpack "$aar" "$AAR_CLASSES")")
done < <(tr "|" "\n" < "$AARDIR/main-aars.txt")

while IFS= read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  tr "|" "\n" < "$AARDIR/main-aars.txt" | grep -qxF "$aar" && continue
  unpack "$aar" "$AAR_TEST_CLASSES" >/dev/null
done < <(tr "|" "\n" < "$AARDIR/test-aars.txt")

# Kotlin 1.9 rejects .kotlin_module files with metadata >= 2.0 (room-rxjava2 2.8.4 ships 2.1.0). Only the
# top-level-function index is lost, which this app does not use from those libraries.
for km in "$AAR_CLASSES"/META-INF/*.kotlin_module; do
  [ -f "$km" ] || continue
  major=$(od -An -tu4 --endian=big -j4 -N4 "$km" | tr -d ' ')
  if [ "${major:-0}" -ge 2 ]; then echo "android-prep: dropping $(basename "$km") (Kotlin metadata $major.x)"; rm -f "$km"; fi
done

cp -alf "$AAR_CLASSES/." "$CLASSES/" 2>/dev/null || cp -rf "$AAR_CLASSES/." "$CLASSES/"
cp -alf "$AAR_TEST_CLASSES/." "$TEST_CLASSES/" 2>/dev/null || cp -rf "$AAR_TEST_CLASSES/." "$TEST_CLASSES/"

# --- 2. Kotlin Android Extensions, relocated -------------------------------------------------------
TOOLS=$TARGET/tools
if [ ! -f "$TOOLS/kotlin-android-extensions-unshaded.jar" ] || [ "$TOOLS/kotlin-android-extensions.jar" -nt "$TOOLS/kotlin-android-extensions-unshaded.jar" ]; then
  java -cp "$TOOLS/asm.jar:$TOOLS/asm-commons.jar" "$BASE/scripts/Relocate.java" \
    "$TOOLS/kotlin-android-extensions.jar" "$TOOLS/kotlin-android-extensions-unshaded.jar"
fi

# --- 3. aapt ---------------------------------------------------------------------------------------
# The app's res is staged under target/ and patched like the AARs' (see patch_res). aapt v1 has no
# "navigation" resource type: the app's navigation graph lives in res/xml.
STAGED=$TARGET/res-app
rm -rf "$STAGED"; mkdir -p "$STAGED"
cp -r "$BASE/src/main/res/." "$STAGED/"
patch_res "$STAGED"
res_args=(-S "$STAGED")
pkgs=()
for d in "${main_dirs[@]}"; do
  has_res=0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); has_res=1; fi
  # an R class for every library that has resources or an R.txt (its classes may read its R)
  if [ $has_res = 1 ] || [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

rm -rf "$GEN_R"; mkdir -p "$GEN_R"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$GEN_R" \
  -F "$TARGET/resources.ap_"
{ set +x; } 2>/dev/null

# --- 4. Robolectric test config ---------------------------------------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$STAGED
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-prep: ${#main_dirs[@]} AARs, R packages: $PKG:$extra"
