#!/bin/sh
# Resources for an AAR-based app with Debian's aapt v1 (framework-res = API 29).
# In:  target/aar/*.aar (copied by maven-dependency-plugin), src/main/res, src/main/AndroidManifest.xml
# Out: AAR classes -> target/classes, R.java -> target/generated-sources/r, resource apk -> target/app.ap_
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r
S="-S src/main/res"; P=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # aapt v1 quirks: no <id> tag, no re-typed android: attrs, no forward @id/ refs, no android:lStar (API 31)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id /<item type="id" /g; s#</id>#</item>#g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S="$S -S $d/res"
  fi
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
# foregroundServiceType "microphone" is API 30, unknown to the API 29 framework: aapt links without it
sed 's/ android:foregroundServiceType="microphone"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
exec aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M $T/AndroidManifest.xml $S -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/app.ap_
