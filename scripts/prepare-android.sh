#!/usr/bin/env bash
# Android build step, run by Maven (pom.xml, initialize phase) once the AARs are copied to
# target/aar/<scope>/: unpacks them, puts each AAR's classes on the class paths, links the app's and the
# AARs' resources with Debian's aapt into target/app.ap_ (the libraries' R classes go to
# target/generated-sources/aapt), and points Robolectric at the result.
set -euo pipefail
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
APP_R=src/main/java/net/belrilor/meteireann/R.java

# AAR classes: compile scope into target/classes, test scope into target/test-classes.
if [ ! -f $T/aar-classes.stamp ]; then
  for aar in $T/aar/*/*.aar; do mkdir -p ${aar%.aar} && (cd ${aar%.aar} && jar xf "$aar"); done
  for jar in $T/aar/*/*/classes.jar $T/aar/*/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    out=$T/classes; case $jar in $T/aar/test/*) out=$T/test-classes;; esac
    mkdir -p $out && (cd $out && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
  done
  touch $T/aar-classes.stamp
fi

# The AARs' resources, rewritten where aapt (v1) reads them otherwise than aapt2.
rm -rf $T/res-lib $T/res-app $T/generated-sources/aapt
mkdir -p $T/res-lib $T/generated-sources/aapt
libs=() packages=()
for dir in $T/aar/compile/*/ $T/aar/runtime/*/; do
  [ -f $dir/AndroidManifest.xml ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)
  packages+=("$pkg")
  [ -d $dir/res ] || continue
  cp -r $dir/res $T/res-lib/$pkg
  find $T/res-lib/$pkg -path '*/values*' -name '*.xml' -exec perl -pi -e \
    's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" (name="android:)#<attr $1#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g' {} +
  libs+=(-S $T/res-lib/$pkg)
done

# The app's resources keep the ids of the committed R.java: a public.xml names each one defined.
# Only anim can't: aapt (v1) must give attr the first type id, which R.java gives anim.
# So R.java's anim ids are the ones aapt gives them (aapt dump resources target/app.ap_).
cp -r res $T/res-app
python3 - $APP_R $T/res-app > $T/res-app/values/public.xml <<'PY'
import re, sys, pathlib
r_java, res = open(sys.argv[1]).read(), pathlib.Path(sys.argv[2])
defined = set()
for f in res.rglob('*.xml'):
    text = f.read_text()
    defined |= {('id', n) for n in re.findall(r'@\+id/(\w+)', text)}
    if f.parent.name.startswith('values'):
        for tag, name in re.findall(r'<(\w+(?:-array)?)\s+name="([^"]+)"', text):
            defined.add(('array' if tag.endswith('array') else tag, name.replace('.', '_')))
for f in res.glob('*/*'):
    if not f.parent.name.startswith('values'):
        defined.add((f.parent.name.split('-')[0], f.name.split('.')[0]))
print('<resources>')
for _, name in sorted(n for n in defined if n[0] == 'id'):  # aapt (v1) makes public only ids declared in values
    print(f'  <item type="id" name="{name}" />')
for cls, body in re.findall(r'static final class (\w+) \{(.*?)\n  \}', r_java, re.S):
    for name, value in re.findall(r'int (\w+) = (0x[0-9a-f]+);', body):
        if (cls, name) in defined and cls != 'anim':
            real = name.replace('_', '.') if cls == 'style' and name.startswith('AppTheme_') else name
            print(f'  <public type="{cls}" name="{real}" id="{value}" />')
print('</resources>')
PY

aapt package -f -m -M AndroidManifest.xml -S $T/res-app "${libs[@]}" -A assets --auto-add-overlay \
  -I $FW -F $T/app.ap_ -J $T/generated-sources/aapt --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -f $T/generated-sources/aapt/net/belrilor/meteireann/R.java  # the committed R.java is the app's R

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=net.belrilor.meteireann
PROPS
