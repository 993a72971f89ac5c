#!/usr/bin/env bash
# Unpacks the AARs listed by the build (classes into the class path, res for aapt) and runs aapt v1 once:
# R for the app and each library package, and target/resources.ap_ (resources + assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pkgs=com.chuangao.shouji
n=0
for aar in $(tr ':' ' ' < $t/aars.txt); do
  d=$t/aar/$((n++)); unzip -qo "$aar" -d $d
  # Robolectric's own AARs (androidx.test) go to the test class path and bring no res
  case $aar in */androidx/test/*) out=$t/test-classes;; *) out=$t/classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ $out = $t/classes ] && [ -n "$(ls -A $d/res 2>/dev/null)" ] || continue
  # aapt v1 dialect: <id name=.../> as <item type="id">, no format= on android: attrs, ids declared up front
  find $d/res -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name=("[^"]*")/<item type="id" name=\1/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
  ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' $d/res/layout* 2>/dev/null | sed 's/@+id\///' | sort -u || true)
  known=$(grep -rhoE '<item type="id" name="[^"]*"' $d/res/values* 2>/dev/null | sed -E 's/.*name="([^"]*)"/\1/' | sort -u || true)
  new=$(comm -23 <(echo "$ids") <(echo "$known") | grep . || true)
  if [ -n "$new" ]; then
    mkdir -p $d/res/values
    { echo '<resources>'; printf '  <item type="id" name="%s"/>\n' $new; echo '</resources>'; } > $d/res/values/aapt_ids.xml
  fi
  res+=(-S $d/res)
  pkgs+=:$(grep -m1 -oE 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  -J $t/generated-sources/r --extra-packages $pkgs -F $t/resources.ap_
