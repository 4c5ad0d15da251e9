#!/usr/bin/env python3
"""Pin app resources to the ids in the committed R.java; pre-declare every id (aapt v1 rejects forward @id refs).
usage: gen-public-xml.py R.java app-res-dir out.xml [lib-res-dir...]"""
import re, sys, os, glob
rjava, resdir, out = sys.argv[1:4]
allids = set()
for r in [resdir] + sys.argv[4:]:
    for f in glob.glob(os.path.join(r, '*', '*.xml')):
        allids.update(re.findall(r'@\+id/(\w+)', open(f, errors='ignore').read()))
defined = {}
for f in glob.glob(os.path.join(resdir, '*', '*')):
    d = os.path.basename(os.path.dirname(f)); typ = d.split('-')[0]
    txt = open(f, errors='ignore').read() if f.endswith('.xml') else ''
    if typ == 'values':
        for t, n in re.findall(r'<(\w+)[^>]*\bname="([^"]+)"', txt):
            if t == 'declare-styleable': continue
            t = {'string-array': 'array', 'integer-array': 'array'}.get(t, t)
            defined[(t, n.replace('.', '_'))] = n
        for n in re.findall(r'<attr[^>]*\bname="([^":]+)"', txt):
            defined[('attr', n)] = n
    else:
        n = os.path.basename(f).split('.')[0]; defined[(typ, n)] = n
    for n in re.findall(r'@\+id/(\w+)', txt):
        defined[('id', n)] = n
res, cls = [], None
for line in open(rjava):
    m = re.search(r'class (\w+) \{', line)
    if m: cls = m.group(1); continue
    m = re.search(r'public static final int (\w+) = (\d+);', line)
    if m and cls == 'id': defined.setdefault(('id', m.group(1)), m.group(1))  # ids: declare them all
    # aapt v1 aborts ('First type is not attr!') unless attr is type 0x01, so R.java's attrs are 0x7f01....
    if m and cls != 'styleable' and (cls, m.group(1)) in defined:
        res.append((cls, defined[(cls, m.group(1))], int(m.group(2))))
with open(out, 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- generated from R.java -->\n<resources>\n')
    allids.update(n for t, n, i in res if t == 'id')
    for n in sorted(allids):
        o.write(f'  <item type="id" name="{n}"/>\n')
    for t, n, i in res:
        o.write(f'  <public type="{t}" name="{n}" id="0x{i:08x}"/>\n')
    o.write('</resources>\n')
print(f'{len(res)} public ids', file=sys.stderr)
