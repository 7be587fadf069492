#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), run by exec-maven-plugin from pom.xml.

1. Unpacks each AAR of target/aars: its classes.jar and libs/*.jar go into target/aar-classes,
   copied into target/classes.
2. Debian's aapt links src/main/res with the AARs' res: R.java of in.srplus, com.prisavan and each
   library, compiled into target/classes; target/resources.ap_ for Robolectric.
3. Writes com/android/tools/test_config.properties for Robolectric.
4. Mirrors the sources that pom.xml's exclusion list leaves in into target/included-src (Kotlin's
   source root: kotlinc compiles the .kt files there and resolves the .java files beside them).
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(BASE, "target")
# where R and the resources apk go; the whole-tree compile (tools/whole_compile.sh) sets its own
OUT = os.environ.get("PREPARE_OUT", TARGET)
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SOURCE_ROOTS = ["src/main/java", "stubs"]


def excludes():
    pom = open(os.path.join(BASE, "pom.xml"), encoding="utf-8").read()
    block = pom.split("<!-- EXCLUDES-BEGIN -->")[1].split("<!-- EXCLUDES-END -->")[0]
    return re.findall(r"<exclude>\s*([^<\s]+)\s*</exclude>", block)


def ant_match(path, pattern):
    regex = ""
    i = 0
    while i < len(pattern):
        if pattern.startswith("**/", i):
            regex += "(?:.*/)?"
            i += 3
        elif pattern.startswith("**", i):
            regex += ".*"
            i += 2
        elif pattern[i] == "*":
            regex += "[^/]*"
            i += 1
        else:
            regex += re.escape(pattern[i])
            i += 1
    return re.fullmatch(regex, path) is not None


def fix_aapt2_forms(res_dir):
    for root, _, files in os.walk(res_dir):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            text = open(path, encoding="utf-8").read()
            new = text
            if os.path.basename(root).startswith("values"):
                new = re.sub(r"<id name=", '<item type="id" name=', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
                new = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r"<attr \1", new)
            elif os.path.basename(root).startswith("layout"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def unpack_aars():
    aars = os.path.join(TARGET, "aars")
    out = os.path.join(TARGET, "aar-unpacked")
    classes = os.path.join(TARGET, "aar-classes")
    os.makedirs(classes, exist_ok=True)
    packages, res_dirs = [], []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        dest = os.path.join(out, name[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, "classes.jar")]
            libs = os.path.join(dest, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.endswith(".class") or not member.startswith("META-INF/"):
                                z.extract(member, classes)
            if os.path.isdir(os.path.join(dest, "res")):
                fix_aapt2_forms(os.path.join(dest, "res"))
        manifest = os.path.join(dest, "AndroidManifest.xml")
        if os.path.isfile(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if m:
                packages.append(m.group(1))
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    if OUT == TARGET:
        shutil.copytree(classes, os.path.join(TARGET, "classes"), dirs_exist_ok=True)
    return packages, res_dirs


def run_aapt(packages, res_dirs):
    rdir = os.path.join(OUT, "r")
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(BASE, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    extra = sorted(set(packages + ["com.prisavan"]) - {"in.srplus"})
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(extra),
            "-J", rdir, "-F", os.path.join(OUT, "resources.ap_")]
    subprocess.run(cmd, check=True)
    rfiles = [os.path.join(r, f) for r, _, fs in os.walk(rdir) for f in fs if f.endswith(".java")]
    subprocess.run(["javac", "-nowarn", "-d", os.path.join(OUT, "classes")] + rfiles, check=True)


def write_test_config():
    d = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=in.srplus\n")


def mirror_sources(all_sources):
    pats = [] if all_sources else excludes()
    out = os.path.join(TARGET, "included-src")
    shutil.rmtree(out, ignore_errors=True)
    for root_rel in SOURCE_ROOTS:
        root = os.path.join(BASE, root_rel)
        for dirpath, _, files in os.walk(root):
            for name in files:
                if not (name.endswith(".java") or name.endswith(".kt")):
                    continue
                rel = os.path.relpath(os.path.join(dirpath, name), root).replace(os.sep, "/")
                if any(ant_match(rel, p) for p in pats):
                    continue
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copyfile(os.path.join(dirpath, name), dest)


if __name__ == "__main__":
    packages, res_dirs = unpack_aars()
    run_aapt(packages, res_dirs)
    if OUT == TARGET:
        write_test_config()
        mirror_sources(False)
