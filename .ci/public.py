#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res ships is pinned to the number that
the first commit's R.java gives it. With "check DIR", compares aapt's R (DIR/generated-r) with R.java instead."""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/mz/zhaiyong/R.java")


def read_r(path):
    values, cur = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            cur = m.group(1)
            continue
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and cur != "styleable":
            values[(cur, m.group(1))] = int(m.group(2), 0)
    return values


def shipped():
    found = set()
    value_tags = {"color": "color", "string": "string", "dimen": "dimen", "style": "style", "integer": "integer",
                  "string-array": "array", "integer-array": "array", "array": "array", "attr": "attr"}
    for d in sorted(os.listdir(RES)):
        folder = os.path.join(RES, d)
        kind = d.split("-")[0]
        for f in sorted(os.listdir(folder)):
            text = open(os.path.join(folder, f), encoding="utf-8", errors="replace").read()
            if kind == "values":
                if f == "public.xml":
                    continue
                for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([^\"]+)\"", text):
                    if tag in value_tags:
                        found.add((value_tags[tag], name.replace(".", "_")))
                    elif tag == "item":
                        m = re.search(r"<item\s+type=\"id\"\s+name=\"" + re.escape(name) + "\"", text)
                        if m:
                            found.add(("id", name))
            else:
                found.add((kind, f.split(".")[0]))
            for name in re.findall(r"@\+id/(\w+)", text):
                found.add(("id", name))
    return found


def write():
    r = read_r(R_JAVA)
    rows = sorted((t, n, r[(t, n)]) for t, n in shipped() if (t, n) in r)
    out = ["<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<!-- Written by .ci/public.py: the numbers of R.java. -->", "<resources>"]
    out += ["    <item type=\"id\" name=\"%s\"/>" % n for t, n, v in rows if t == "id"]
    out += ["    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>" % (t, n, v) for t, n, v in rows]
    out.append("</resources>")
    open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8").write("\n".join(out) + "\n")
    missing = sorted("%s/%s" % k for k in shipped() if k not in r)
    if missing:
        print("not in R.java (cannot be pinned):", " ".join(missing))


def check(build):
    want = read_r(R_JAVA)
    got = read_r(os.path.join(build, "generated-r/R.java"))
    bad = ["%s.%s" % k for k, v in got.items() if k in want and want[k] != v]
    if bad:
        sys.exit("numbers differ from R.java: " + " ".join(bad))
    print("R numbers match R.java for %d resources" % len(got))


if __name__ == "__main__":
    check(sys.argv[2]) if len(sys.argv) > 2 and sys.argv[1] == "check" else write()
