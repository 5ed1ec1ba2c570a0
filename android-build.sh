#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase initialize) after maven-dependency-plugin copied the pinned AARs
# to target/aar/{main,test}. It
#  1. unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test),
#     so kotlin-maven-plugin and surefire see them on their class paths;
#  2. compiles app + all library res with aapt (v1, Debian) against API-29 framework-res.apk into
#     target/resources.ap_ (binary resources for Robolectric) and R.java for the app and every library
#     package whose AAR has an R.txt (--extra-packages), then javac's the R classes into target/classes;
#  3. writes com/android/tools/test_config.properties (Robolectric "build system API") into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")"
T=target; X=$T/aar/x; FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  echo "android-build: installing Debian aapt + android-framework-res"
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi

stamp=$T/aar/.done
if [ -f $stamp ] && [ -z "$(find pom.xml "$0" src/main/res src/main/AndroidManifest.xml -newer $stamp | head -1)" ]; then
  echo "android-build: up to date"; exit 0
fi

rm -rf $X $T/generated-sources/r; mkdir -p $T/classes $T/test-classes
S=(); P=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    d=$X/$(basename $aar .aar); mkdir -p $d
    unzip -q -o $aar classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml -d $d 2>/dev/null || true
    for j in $d/classes.jar $d/libs/*.jar; do
      [ -f $j ] && unzip -q -o $j -d $out
    done
    [ -d $d/res ] && S+=(-S $d/res)
    [ -s $d/R.txt ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)")
  done
done

# aapt v1 knows neither aapt2's <id name=".."/> shorthand nor API-31 android:lStar (framework-res is API 29):
# patch the unpacked copies. android:lStar becomes a local attr "android_lStar", so the generated field
# androidx.core.R$styleable.ColorStateListItem_android_lStar still exists.
sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
          -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' $X/*/res/values/*.xml

gen=$T/generated-sources/r; mkdir -p $gen
aapt package -f -m --auto-add-overlay --min-sdk-version 26 --target-sdk-version 35 \
  -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J $gen -F $T/resources.ap_
javac -nowarn -encoding UTF-8 -d $T/classes $(find $gen -name R.java)

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.pullit
EOF
touch $stamp
echo "android-build: $(ls $T/aar/main/*.aar $T/aar/test/*.aar | wc -l) AARs unpacked, R for ${#P[@]} library packages"
