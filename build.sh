#!/bin/bash
# Builds the app and runs its test.
set -e
B=build C=node_modules/@capacitor/android/capacitor/src/main
rm -rf $B; mkdir -p $B/classes/com/android/tools
npm ci
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -cachepath $B/cp -warn
CP=$(cat $B/cp) R= P=
for a in $(tr : '\n' <$B/cp | grep aar$ | sort -u); do
  d=$B/${a##*/}; unzip -q $a -d $d
  CP=$CP:$d/classes.jar P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
  [ ! -d $d/res ] || { aapt2 compile --dir $d/res -o $d.zip; R="$R -R $d.zip"; }
done
aapt2 compile --dir $C/res -o $B/c.zip
aapt2 compile --dir src/main/res -o $B/app.zip
awk '/class /{t=$5}/int /{n=$4;if(t=="style")gsub("_",".",n);print "com.valtedor.sevenminwomen:"t"/"n" = "$6}' \
  src/main/java/*/*/*/R.java | tr -d ';' >$B/ids
aapt2 link -o $B/app.apk -I $(grep -o '[^:]*instrumented[^:]*' $B/cp) --manifest src/main/AndroidManifest.xml \
  --min-sdk-version 24 --target-sdk-version 33 $R \
  -R $B/c.zip -R $B/app.zip --auto-add-overlay -A src/main/assets -A $C/assets --stable-ids $B/ids \
  --java $B/gen --extra-packages ${P#:} --custom-package com.getcapacitor.android
echo android_resource_apk=$B/app.apk >$B/classes/com/android/tools/test_config.properties
javac -d $B/classes -cp $(grep -o '[^:]*android-all-14[^:]*' $B/cp):$CP $(find src $C/java $B/gen -name '*.java')
java -cp $B/classes:$CP org.junit.runner.JUnitCore com.valtedor.sevenminwomen.MainActivityTest
