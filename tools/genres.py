#!/usr/bin/env python3
"""Regenerates src/main/res/values/public.xml and ids.xml from R.java and what res/ holds,
creates blank placeholder PNGs for drawables the code or layouts name, then checks the pins
with aapt -J. Run from the project root:  python3 tools/genres.py"""
import os, re, subprocess, sys, glob, struct, zlib, tempfile

ROOT = os.getcwd()
RJ = 'src/main/java/com/gallatro/ui/R.java'
RES = 'src/main/res'

def parse_r(text):
    r, cur = {}, None
    for line in text.splitlines():
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cur = m.group(1); r.setdefault(cur, {}); continue
        m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
        if m and cur and cur != 'styleable':
            r[cur][m.group(1)] = m.group(2)
    return r

R = parse_r(open(RJ, encoding='utf-8').read())

def png(path):
    def chunk(t, d):
        c = struct.pack('>I', len(d)) + t + d
        return c + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    w = h = 8
    raw = b''.join(b'\0' + b'\xee\xee\xee' * w for _ in range(h))
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

java = ''
for base in ('src/main/java', 'stubs'):
    for p in glob.glob(base + '/**/*.java', recursive=True):
        if not p.endswith('/R.java'):
            java += open(p, encoding='utf-8', errors='replace').read()
xmls = {}
for p in glob.glob(RES + '/**/*.xml', recursive=True):
    if os.path.basename(p) not in ('public.xml', 'ids.xml'):
        xmls[p] = open(p, encoding='utf-8').read()
manifest = open('src/main/AndroidManifest.xml', encoding='utf-8').read()
allxml = '\n'.join(xmls.values()) + manifest

code_refs = set(re.findall(r'(?<![\w.])R\.(\w+)\.(\w+)', java))
xml_refs = set(re.findall(r'@\+?(\w+)/([\w.]+)', allxml))

# placeholder drawables
os.makedirs(RES + '/drawable', exist_ok=True)
have_draw = {os.path.splitext(os.path.basename(p))[0] for p in glob.glob(RES + '/drawable*/*')}
for t, n in code_refs | xml_refs:
    if t == 'drawable' and n not in have_draw and n in R.get('drawable', {}):
        png(f'{RES}/drawable/{n}.png'); have_draw.add(n)

# what res holds
present = set()
for p in glob.glob(RES + '/*/*'):
    d = os.path.basename(os.path.dirname(p)).split('-')[0]
    if d != 'values':
        present.add((d, os.path.splitext(os.path.basename(p))[0]))
for p, x in xmls.items():
    if '/values' not in p:
        continue
    for tag, name in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|plurals)\s[^>]*?name="([^"]+)"', x):
        t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
        present.add((t, name))
    for t, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', x):
        present.add((t, name))
# ids: used by code or layouts and held by R.java
ids = {n for t, n in code_refs | xml_refs if t == 'id' and n in R['id']}
custom = {(t, n) for t, n in code_refs | xml_refs if t in ('mainactivity', 'main_list', 'newsactivity_list') and n in R.get(t, {})}
with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(ids):
        f.write(f'    <item type="id" name="{n}" />\n')
    for t, n in sorted(custom):
        f.write(f'    <item type="{t}" name="{n}" format="boolean">false</item>\n')
    f.write('</resources>\n')
present |= {('id', n) for n in ids} | custom

with open(RES + '/values/public.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(present):
        key = n.replace('.', '_')
        if key in R.get(t, {}):
            f.write(f'    <public type="{t}" name="{n}" id="{R[t][key]}" />\n')
    f.write('</resources>\n')

present_keys = {(t, n.replace('.', '_')) for t, n in present}
missing = sorted((t, n) for t, n in code_refs if t != 'styleable' and (t, n) not in present_keys)
print('code names not in res:', len(missing))
for t, n in missing:
    print(f'  R.{t}.{n}')
missing_x = sorted((t, n) for t, n in xml_refs if t in ('drawable', 'layout', 'string', 'color', 'style', 'anim', 'array', 'dimen')
                   and (t, n.replace('.', '_')) not in present_keys)
if missing_x:
    print('xml refs not in res:', missing_x)
# check the pins with aapt
if '--check' in sys.argv:
    out = tempfile.mkdtemp()
    p = subprocess.run(['aapt', 'package', '-f', '-M', 'src/main/AndroidManifest.xml', '-S', RES, '-I',
                        '/usr/share/android-framework-res/framework-res.apk', '-J', out, '-F', out + '/r.ap_'],
                       capture_output=True, text=True)
    if p.returncode:
        print(p.stderr); sys.exit(1)
    G = parse_r(open(glob.glob(out + '/**/R.java', recursive=True)[0]).read())
    bad = [(t, n, R[t][n], G[t].get(n)) for t, n in code_refs if t in G and n in R.get(t, {}) and G[t].get(n) not in (None, R[t][n])]
    print('pins differing from R.java:', bad or 'none')
