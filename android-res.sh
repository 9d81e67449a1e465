#!/usr/bin/env bash
# The Android step of pom.xml: unpacks the AARs that Maven copied to target/aar, puts their classes
# on the class path, links all resources with aapt into target/resources.ap_ and compiles R.
set -e
t=target
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt 10 refuses <id name=".."/> in values: it reads the same as <item type="id" name=".."/>.
    grep -rlZ '<id ' "$d/res/values"* | xargs -0r sed -i -E 's#<id name=("[^"]*")[^>]*/>#<item type="id" name=\1/>#g'
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/gen $t/classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
