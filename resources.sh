#!/bin/bash
# Unpacks the AAR dependencies into target/classes and makes R and target/res.apk with aapt.
set -e
cd target
mkdir -p classes r
res=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F res.apk -J r --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d classes $(find r -name R.java)
