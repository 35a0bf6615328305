#!/usr/bin/env python3
"""Build step for Maven (exec-maven-plugin, generate-sources): puts the AARs that
maven-dependency-plugin copied to target/aars on the class path and makes R with aapt.

For each AAR: its classes.jar goes into target/classes, its res/ into a work folder with what
aapt v1 cannot read fixed, its package noted. Then aapt links the app's resources with all of
theirs, writes R for the app and for every library package, and the resource table that
Robolectric reads (named in target/test-classes/com/android/tools/test_config.properties).
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
aars = os.path.join(target, 'aars')
work = os.path.join(target, 'aar-res')
classes = os.path.join(target, 'classes')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
res = os.path.join(base, 'src', 'main', 'res')
gen = os.path.join(target, 'generated-sources', 'r')
apk = os.path.join(target, 'resources.ap_')

NEW_QUALIFIER = re.compile(r'-v(\d+)(?=-|$)')


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr\s+[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'(<attr\s+)format="[^"]*"\s+([^>]*name="android:[^"]+")', r'\1\2', text)
    return text


def copy_res(src, dst):
    for folder in os.listdir(src):
        m = NEW_QUALIFIER.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        shutil.copytree(os.path.join(src, folder), os.path.join(dst, folder))
        for name in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if folder.startswith('values'):
                text = fix_values(text)
            elif folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)


def main():
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(work)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    packages, res_dirs = [], []
    for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not aar.endswith('.aar'):
            continue
        name = aar[:-4]
        out = os.path.join(work, name)
        with zipfile.ZipFile(os.path.join(aars, aar)) as z:
            z.extractall(out)
        jar = os.path.join(out, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        lib_res = os.path.join(out, 'res')
        if os.path.isdir(lib_res) and os.listdir(lib_res):
            fixed = os.path.join(out, 'res-fixed')
            os.makedirs(fixed)
            copy_res(lib_res, fixed)
            res_dirs.append(fixed)
            packages.append(package)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest]
    if os.path.isdir(res):
        cmd += ['-S', res]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.cyvitix.smartBike\n'
                % (apk, manifest))


if __name__ == '__main__':
    main()
