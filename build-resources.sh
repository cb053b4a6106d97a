#!/bin/bash
# Run by Maven before compiling: unpacks the AARs in target/aar, puts their classes in target/classes
# and links the app's resources with theirs into R sources and the apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
res="-S src/main/res"
mkdir -p target/classes target/r
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/resources.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
