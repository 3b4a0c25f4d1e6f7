#!/usr/bin/env bash
# Stages the sources that are in the build, and keeps the committed copies of generated code (Room
# *_Impl.java, DaggerAppComponent.java) away from kapt: kapt's javac fails with "duplicate class" when a
# processor generates a class that an input source already defines. So:
#   stage   (generate-sources, before kapt): link every file named by scripts/sources.txt (paths relative to
#           the project, a trailing / takes a whole folder) into target/build-src (kotlinc, javac) and,
#           without the committed generated files, into target/kapt-src (kapt).
#   dedupe  (process-sources, after kapt): delete kapt's copies of the committed generated files that are in
#           the build, so kotlinc/javac see only the committed ones.
set -euo pipefail
MODE=$1; BASE=$2; TARGET=$3
KAPT_COMMITTED=${KAPT_COMMITTED:-"*_Impl.java Dagger*.java"}
BUILD=$TARGET/build-src; STAGE=$TARGET/kapt-src; GEN=$TARGET/generated-sources/kapt/compile
committed() {
  local args=() first=1
  for g in $KAPT_COMMITTED; do
    [ $first = 1 ] || args+=(-o); args+=(-name "$g"); first=0
  done
  (cd "$BUILD" && find . -type f \( "${args[@]}" \) | sed 's#^\./##')
}
case $MODE in
  stage)
    rm -rf "$BUILD" "$STAGE" "$GEN" "$TARGET/generated-sources/kaptKotlin" "$TARGET/kaptStubs"
    mkdir -p "$BUILD" "$STAGE" "$TARGET/no-sources"
    grep -v '^\s*\(#\|$\)' "$BASE/scripts/sources.txt" | while read -r entry; do
      root=${entry%%/java/*}/java
      find "$BASE/$entry" -type f \( -name '*.kt' -o -name '*.java' \) | while read -r f; do
        rel=${f#"$BASE/$root/"}
        mkdir -p "$BUILD/$(dirname "$rel")"
        ln -f "$f" "$BUILD/$rel" 2>/dev/null || cp "$f" "$BUILD/$rel"
      done
    done
    cp -al "$BUILD/." "$STAGE/" 2>/dev/null || cp -r "$BUILD/." "$STAGE/"
    committed | while read -r f; do rm -f "$STAGE/$f"; echo "kapt-sources: hidden from kapt: $f"; done ;;
  dedupe)
    committed | while read -r f; do
      if [ -f "$GEN/$f" ]; then rm -f "$GEN/$f"; echo "kapt-sources: using committed $f (dropped kapt's copy)"; fi
    done ;;
  *) echo "usage: $0 stage|dedupe BASE TARGET" >&2; exit 2 ;;
esac
