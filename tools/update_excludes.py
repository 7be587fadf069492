#!/usr/bin/env python3
"""Rewrites pom.xml's exclusion list: the files of src/main/java and stubs/ that don't compile.

Starts from all files, compiles (kotlinc, then javac, on the classpath that tools/whole_compile.sh
uses), leaves out each file with an error of its own, and repeats until the rest compiles.
Run tools/whole_compile.sh once first (it makes target/jar-cp.txt and target/aar-classes).
Usage: tools/update_excludes.py [--keep-out PATTERN ...]   (PATTERN: ant pattern kept excluded)
"""
import os, re, subprocess, sys, tempfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = ["src/main/java", "stubs"]
ERR = re.compile(r"^((?:src/main/java|stubs)/[^:]+\.(?:java|kt)):\d+(?::\d+)?: error")


def sources():
    out = []
    for root in ROOTS:
        for d, _, fs in os.walk(os.path.join(BASE, root)):
            for f in fs:
                if f.endswith((".java", ".kt")):
                    out.append(os.path.relpath(os.path.join(d, f), BASE))
    return sorted(out)


def rel_to_root(path):
    for root in ROOTS:
        if path.startswith(root + "/"):
            return path[len(root) + 1:]
    return path


def compile_errors(files, tmp):
    cp = open(os.path.join(BASE, "target/jar-cp.txt")).read().strip()
    cp += ":" + os.path.join(BASE, "target/aar-classes") + ":" + os.path.join(tmp, "classes")
    kc = subprocess.run(["bash", os.path.join(BASE, "tools/whole_compile.sh")], capture_output=True, text=True,
                        env=dict(os.environ, OUT=tmp, PRINT_KOTLINC_CP="1")).stdout.strip().splitlines()[-1]
    bad = set()
    kts = [f for f in files if f.endswith(".kt")]
    javas = [f for f in files if f.endswith(".java")]
    ktout = os.path.join(tmp, "kt")
    if kts:
        r = subprocess.run(["java", "-Xmx3g", "-cp", kc, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
                            "-no-stdlib", "-no-reflect", "-nowarn", "-jvm-target", "17",
                            "-Xnullability-annotations=@android.annotation:warn", "-cp", cp,
                            "-d", ktout] + kts + javas, cwd=BASE, capture_output=True, text=True)
        bad |= {m.group(1) for m in map(ERR.match, (r.stdout + r.stderr).splitlines()) if m}
        if r.returncode != 0 and not bad:
            bad |= set(kts)
    if bad:
        return bad
    lst = os.path.join(tmp, "files.txt")
    open(lst, "w").write("\n".join(javas))
    r = subprocess.run(["javac", "-proc:none", "-nowarn", "-Xmaxerrs", "1000000", "-encoding", "UTF-8",
                        "-cp", cp + ":" + ktout, "-d", os.path.join(tmp, "java"), "@" + lst],
                       cwd=BASE, capture_output=True, text=True)
    return {m.group(1) for m in map(ERR.match, (r.stdout + r.stderr).splitlines()) if m}


def main():
    keep_out = sys.argv[sys.argv.index("--keep-out") + 1:] if "--keep-out" in sys.argv else []
    sys.path.insert(0, os.path.join(BASE, "tools"))
    from android_prepare import ant_match
    files = [f for f in sources() if not any(ant_match(rel_to_root(f), p) for p in keep_out)]
    excluded = [f for f in sources() if f not in files]
    with tempfile.TemporaryDirectory() as tmp:
        env = dict(os.environ, PREPARE_OUT=tmp)
        subprocess.run(["python3", os.path.join(BASE, "tools/android_prepare.py")], env=env, check=True,
                       capture_output=True)
        while True:
            bad = compile_errors(files, tmp)
            print("errors in %d files" % len(bad), file=sys.stderr)
            if not bad:
                break
            files = [f for f in files if f not in bad]
            excluded += sorted(bad)
    lines = "".join("            <exclude>%s</exclude>\n" % p for p in keep_out)
    lines += "".join("            <exclude>%s</exclude>\n" % rel_to_root(f) for f in sorted(excluded)
                     if not any(ant_match(rel_to_root(f), p) for p in keep_out))
    pom_path = os.path.join(BASE, "pom.xml")
    pom = open(pom_path, encoding="utf-8").read()
    head, rest = pom.split("<!-- EXCLUDES-BEGIN -->\n")
    _, tail = rest.split("<!-- EXCLUDES-END -->")
    open(pom_path, "w", encoding="utf-8").write(head + "<!-- EXCLUDES-BEGIN -->\n" + lines + "<!-- EXCLUDES-END -->" + tail)
    print("%d files compile, %d excluded" % (len(files), len(excluded)))


if __name__ == "__main__":
    main()
