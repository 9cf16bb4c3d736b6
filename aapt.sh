# Unpacks the AARs (classes into target/classes) and makes R and resources.ap_ with Debian's aapt.
cd target
for a in dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" P="$P:$(grep -o ' package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
sed -i 's/<id name=/<item type="id" name=/' dependency/*/res/values*/*.xml
mkdir -p gen
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_
