#!/usr/bin/env python3
"""Rewrites build/excluded-files.txt, the one list of first-commit files that the build leaves out.

Compiles every part's src/main/java (and stubs/) together with javac, as the pom's build does, drops
the files with errors again and again until the rest compiles, and lists each first-commit file that
was dropped under the first error that kept it out. A new file that does not compile yet is listed
too, marked "new", until it is mended. Run from the project root:  python3 build/exclusions.py
"""
import collections, os, re, subprocess, sys

FIRST = "a2a361962c83d35a5c311f34aa4114788b330838"
LIST = "build/excluded-files.txt"
out = "target/exclusions"
os.makedirs(out, exist_ok=True)
cp_file = f"{out}/classpath.txt"
if not os.path.isfile(cp_file):
    subprocess.run(["mvn", "-q", "dependency:build-classpath", "-DincludeScope=compile", f"-Dmdep.outputFile={cp_file}"], check=True)
cp = open(cp_file).read().strip()

git = lambda *a: subprocess.run(["git", *a], capture_output=True, text=True).stdout.split("\n")
files = sorted(f for f in git("ls-files", "--cached", "--others", "--exclude-standard", "*.java")
               if re.match(r"^[^/]+/src/main/java/", f) and os.path.isfile(f))
first = set(git("ls-tree", "-r", "--name-only", FIRST))
err_re = re.compile(r"^(\S+\.java):\d+: error: (.*)$")


def javac(srcs):
    with open(f"{out}/sources.txt", "w") as f:
        f.write("\n".join(srcs) + "\n")
    cmd = ["javac", "-J-Xmx12g", "-encoding", "UTF-8", "-implicit:none", "-nowarn", "-Xmaxerrs", "10000000",
           "-sourcepath", f"{out}/none", "--patch-module", "jdk.unsupported=stubs/src/patch/java", "-d", f"{out}/classes", "-cp", cp, f"@{out}/sources.txt"]
    r = subprocess.run(cmd, capture_output=True, text=True, errors="replace")
    first_err, cur = {}, None
    for line in (r.stdout + r.stderr).split("\n"):
        m = err_re.match(line)
        if m:
            cur = m.group(1) if m.group(1) not in first_err else None
            if cur:
                first_err[cur] = m.group(2)
        elif cur and line.strip().startswith("symbol:"):
            first_err[cur] += " (" + " ".join(line.split()[1:]) + ")"
            cur = None
    return first_err


keep, reasons, rnd = list(files), {}, 0
while True:
    errs = javac(keep)
    if not errs:
        break
    rnd += 1
    for f, msg in errs.items():
        reasons[f] = msg if rnd == 1 else "uses a file left out: " + msg
    keep = [f for f in keep if f not in errs]
    print(f"round {rnd}: {len(errs)} files dropped, {len(keep)} left", flush=True)

# Lombok's processor does not run in a pass that has other errors, so its files get another try
# beside the files that compile.
lombok = [f for f in reasons if "import lombok" in open(f, encoding="utf-8", errors="replace").read()]
if lombok and not javac(keep + lombok):
    keep += lombok
    for f in lombok:
        del reasons[f]
with open(f"{out}/compiles.txt", "w") as f:
    f.write("\n".join(keep) + "\n")
groups = collections.defaultdict(list)
for f, msg in reasons.items():
    groups[msg if f in first else "new: " + msg].append(f)
with open(LIST, "w") as f:
    f.write("# Files not yet in the build (first-commit files, and new ones marked 'new'), read by the pom's\n"
            "# javac as exclude patterns.\n"
            "# Each stands under a '#' line with the first error that keeps it out ('#' lines match no file).\n"
            "# Made by build/exclusions.py; a file leaves the list as soon as it compiles.\n")
    for msg in sorted(groups):
        f.write(f"\n# {msg}\n" + "".join(p + "\n" for p in sorted(groups[msg])))
new_bad = sorted(f for f in reasons if f not in first)
print(f"{len(keep)} of {len(files)} files compile; {len(reasons) - len(new_bad)} first-commit and "
      f"{len(new_bad)} new files listed")
