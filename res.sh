#!/bin/sh
# Run by Maven (exec, generate-sources) after dependency:copy-dependencies has put every AAR in target/aar:
# unpacks each AAR, merges its classes.jar into target/classes (seen by kotlinc, javac and surefire),
# compiles app + library resources with Debian's aapt into target/app.ap_ (Robolectric binary resources)
# and compiles R for the app and for every library package that has resources into target/classes.
set -e
cd target
S= P=
for f in aar/*.aar; do
  d=${f%.aar}
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# aapt 10 does not know the <id name=".."/> shorthand used by lifecycle 2.3 / savedstate 1.1
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/*.xml
mkdir -p gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J gen --extra-packages "${P#:}"
javac -nowarn -d classes $(find gen -name R.java)
