#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that pom.xml copied to target/aar (and
# target/aar-test) into target/classes (target/test-classes), and has aapt make R.java for the app and
# for each library that has resources, and the resource apk that Robolectric loads, with the assets
# (the app's own and Leaflet's) gathered in target/assets.
set -euo pipefail
cd "$(dirname "$0")"
# aapt and the framework resources it links against come from Debian's packages.
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq && $sudo apt-get install -y -qq aapt android-framework-res
fi
t=target
rm -rf $t/aar-x $t/aar-res && mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r
packages=""
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  n=$(basename "$aar" .aar) x=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  out=$t/classes; [[ $aar == $t/aar-test/* ]] && out=$t/test-classes
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
  [ -s "$x/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")"
  [ -d "$x/res" ] && cp -r "$x/res" "$t/aar-res/$n"
done
# Debian's aapt predates the short <id name=".."/> form and the android:lStar attribute.
grep -rl '<id name' $t/aar-res | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
grep -rl 'android:lStar' $t/aar-res | xargs -r sed -i '/android:lStar/d'
libs=(); for r in $t/aar-res/*; do libs+=(-S "$r"); done
# The app's assets plus Leaflet's dist files (leaflet/leaflet.js, .css, images/) from its webjar.
rm -rf $t/assets && mkdir -p $t/assets/leaflet
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
unzip -qo $t/webjars/leaflet-*.jar 'META-INF/resources/webjars/leaflet/*/dist/*' -d $t/webjars/x
cp -r $t/webjars/x/META-INF/resources/webjars/leaflet/*/dist/{leaflet.js,leaflet.css,images} $t/assets/leaflet/
assets=(-A $t/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" "${assets[@]}" \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
