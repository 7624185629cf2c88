#!/usr/bin/env bash
# Builds androidx.lock into target/libs: one jar (classes, R) and a resource APK.
set -e
T=$PWD/target/libs; [ -f $T/androidx.jar ] && exit 0
rm -rf $T; mkdir -p $T/c $T/gen
while IFS=: read g a v t; do (cd $T && mvn -q dependency:copy -Dartifact=$g:$a:$v:$t -DoutputDirectory=d); done < androidx.lock
for f in $T/d/*.jar; do unzip -qo $f -d $T/c; done
for f in $T/d/*.aar; do
  n=$T/${f##*/}; unzip -qo $f -d $n; unzip -qo $n/classes.jar -d $T/c
  v=$n/res/values/values.xml; [ -f $v ] && sed -i 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/; /android:lStar/d' $v
  [ -d $n/res ] && S="$S -S $n/res"
  P=$P:$(grep -o 'package="[^"]*"' $n/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk -J $T/gen --extra-packages ${P#:} -F $T/res.ap_
javac -d $T/c $(find $T/gen -name '*.java')
jar cf $T/androidx.jar -C $T/c .
