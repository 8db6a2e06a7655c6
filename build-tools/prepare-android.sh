#!/usr/bin/env bash
# Maven generate-sources step: unpacks the AARs' classes, makes R.java and target/android/resources.ap_ with
# Debian's aapt, lists the Kotlin/Java sources for kotlinc and writes Robolectric's test_config.properties.
# Usage (from the project dir): prepare-android.sh RES_DIR ASSETS_DIR
set -euo pipefail
res_dir=$1 assets_dir=$2
base=$PWD t=$PWD/target a=$PWD/target/android
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $framework ] || { echo "needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
mkdir -p $t/classes $t/test-classes $a/aar

# AAR classes: main ones into target/classes, test-only ones into target/test-classes
unpack() { # aar, classes dir
  local d=$a/aar/$(basename $1 .aar)
  if [ ! -d $d ]; then
    unzip -q -o $1 -d $d.tmp
    if [ -d $d.tmp/res ]; then
      find $d.tmp/res -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
        s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)}{$1$2}g;
        s{(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
        s{<id\s+name=("[^"]*")\s*/>}{<item type="id" name=$1/>}g'
      find $d.tmp/res -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    fi
    mv $d.tmp $d
  fi
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $2; done
  return 0
}
for f in $a/aars/*.aar; do unpack $f $t/classes; done
for f in $a/test-aars/*.aar; do [ -f $a/aars/$(basename $f) ] || unpack $f $t/test-classes; done

# R for the app and for each library package whose classes use one
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
res_args=() pkgs=()
[ -d "$res_dir" ] && res_args+=(-S "$res_dir")
for f in $a/aars/*.aar; do
  d=$a/aar/$(basename $f .aar)
  [ -d $d/res ] && res_args+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -f $d/classes.jar ] && [ "$p" != "$app_pkg" ] && unzip -p $d/classes.jar | grep -acF "${p//.//}/R\$" >/dev/null && pkgs+=($p)
done
assets_args=()
[ -d "$assets_dir" ] && assets_args+=(-A "$assets_dir")
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --min-sdk-version 21 --target-sdk-version 30 \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets_args[@]}" -I $framework \
  --extra-packages "$extra" -J $t/generated-sources/r -F $a/resources.ap_
find $t/generated-sources/r -name R.java -print0 | xargs -0 perl -0777 -pi -e 's{/\*.*?\*/}{}gs; s{^\s*//.*\n}{}mg; s{\n\s*\n}{\n}g'

# kotlinc's sources: src/main/java without the files kept out of the build
find $base/src/main/java \( -name '*.kt' -o -name '*.java' \) \
  ! -name MediaReleaseViewVisitor.java ! -name PurchaseHistoryListener.kt ! -name ActivityDefaultViewModelFactory.kt \
  | sort | sed 's/.*/"&"/' > $a/main-sources.txt

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets_dir
android_resource_apk=$a/resources.ap_
android_custom_package=$app_pkg
PROPS
# copy-dependencies fills these afresh on each build, so an AAR dropped from the pom leaves nothing behind
rm -rf $a/aars $a/test-aars
