# Writer of the 3D stand-in files under stubs/web/models/ (models of the game database's 3D viewer host, their
# animations and textures), from the description below, in the format that toon2/ModelLoader's javadoc defines.
# Run: python3 stubs/models/write.py
import struct, zlib, math, os
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'web', 'models') + '/'

def s(t):
    b = t.encode('utf-8'); return struct.pack('<i', len(b)) + b

REG = [(0,0,.5,.25),(0,.25,.5,.25),(0,.5,.5,.125),(0,.625,.5,.375),(.5,0,.5,.25),(.5,.25,.5,.125),(.5,.375,.5,.25),(.5,.625,.5,.25),(.5,.875,.5,.125)]

class Geo:
    def __init__(self): self.v = []; self.i = []; self.meshes = []
    def box(self, x0, y0, z0, x1, y1, z1, bone=-1, reg=None):
        base = len(self.v)
        rx, ry, rw, rh = reg if reg else (0, 0, 1, 1)
        cx, cy, cz = (x0+x1)/2, (y0+y1)/2, (z0+z1)/2
        for k in range(8):
            x = x1 if k & 1 else x0; y = y1 if k & 2 else y0; z = z1 if k & 4 else z0
            n = (x-cx, y-cy, z-cz); l = math.sqrt(sum(c*c for c in n)) or 1
            n = tuple(c/l for c in n)
            u = rx + (rw if (k & 1) ^ ((k >> 1) & 1) else 0); v = 1 - (ry + (0 if k & 4 else rh))
            self.v.append(((x, y, z), n, bone, (u, v)))
        for a, b, c in [(0,2,1),(1,2,3),(4,5,6),(5,7,6),(0,1,4),(1,5,4),(2,6,3),(3,6,7),(0,4,2),(2,4,6),(1,3,5),(3,7,5)]:
            self.i += [base+a, base+b, base+c]
    def mesh(self, geoset, tex, parts):
        start = len(self.i)
        for p in parts: self.box(*p)
        self.meshes.append((geoset, start, len(self.i) - start, tex))

def vec3(times=(), keys=(), typ=1):
    if not times: return b'\0' + struct.pack('<iii', 0, 0, 0)
    return b'\1' + struct.pack('<i', len(times)) + b''.join(struct.pack('<i', t) for t in times) + struct.pack('<ii', typ, len(keys)) + b''.join(struct.pack('<3f', *k) for k in keys)

def quat(times=(), angles=(), axis=(1,0,0)):
    if not times: return b'\0' + struct.pack('<iii', 0, 0, 0)
    keys = []
    for a in angles:
        h = math.radians(a) / 2; keys.append((axis[0]*math.sin(h), axis[1]*math.sin(h), axis[2]*math.sin(h), math.cos(h)))
    return b'\1' + struct.pack('<i', len(times)) + b''.join(struct.pack('<i', t) for t in times) + struct.pack('<ii', 1, len(keys)) + b''.join(struct.pack('<4f', *k) for k in keys)

def model(geo, materials=(), specials=(), baked=(), bones=(), slots=(), skins=None, facial=None, hairs=None, texrep=(), texanims=(), nanim=0, nloop=0, nactive=0, race=0, gender=0):
    skins = skins or (0, []); facial = facial or (0, []); hairs = hairs or (0, [])
    counts = [len(geo.v), len(geo.i), len(materials), len(geo.meshes), len(specials), len(baked), len(bones), len(slots), len(skins[1]), len(facial[1]), len(hairs[1])]
    b = struct.pack('<i', 510)
    for k, n in enumerate(counts): b += struct.pack('<iH' if k == 1 else '<ih', 0, n)
    b += struct.pack('<i', 0)
    for n in (len(texrep), len(texanims), 0, 0, nanim, nloop, nactive): b += struct.pack('<hi', n, 0)
    b += struct.pack('<fBB', 1.0, gender, race)
    for (p, n, bone, uv) in geo.v:
        bs = (max(bone, 0), 0, 0, 0); ws = (255 if bone >= 0 else 0, 0, 0, 0)
        b += struct.pack('<3f3f4B4B3f2f', *p, *n, *bs, *ws, *n, *uv)
    b += b''.join(struct.pack('<H', i) for i in geo.i)
    b += b''.join(s(m) for m in materials)
    for (g, st, c, t) in geo.meshes: b += struct.pack('<hiih', g, st, c, t)
    for (t, name) in specials: b += struct.pack('<B', t) + s(name)
    for (r, name) in baked: b += struct.pack('<B', r) + s(name)
    for (parent, pivot) in bones:
        b += struct.pack('<i3f3f', parent, *pivot, *pivot) + struct.pack('<16f', *[1.0 if k % 5 == 0 else 0.0 for k in range(16)])
    for (slot, bone, pos) in slots: b += struct.pack('<hh3f', slot, bone, *pos)
    for (cols, rows) in (skins, facial, hairs):
        b += struct.pack('<i', cols) + b''.join(s(x) for row in rows for x in row)
    b += b''.join(struct.pack('<h', t) for t in texrep)
    for (tr, rot, sc) in texanims: b += tr + rot + sc
    return b

def write(path, data):
    path = OUT + path; os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)

def png(path, rgb):
    raw = b''.join(b'\0' + bytes(rgb) * 8 for _ in range(8))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    write(path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 8, 8, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def character(name, race, gender, k, w):
    g = Geo()
    g.mesh(0, -1, [(-.12*w, -.25*w, 1.0*k, .12*w, .25*w, 1.55*k, 1, REG[4]), (-.12*w, -.22*w, .9*k, .12*w, .22*w, 1.0*k, 0, REG[5]),
                   (-.13, -.12, 1.55*k, .13, .12, 1.85*k, 2, REG[3]), (-.06, .25*w, .9*k, .06, .37*w, 1.5*k, 3, REG[0]),
                   (-.06, -.37*w, .9*k, .06, -.25*w, 1.5*k, 4, REG[0]), (-.08, .02, .1*k, .08, .2*w, .9*k, 5, REG[6]),
                   (-.08, -.2*w, .1*k, .08, -.02, .9*k, 6, REG[6])])
    g.mesh(501, -1, [(-.08, .02, 0, .1, .2*w, .1*k, 5, REG[8]), (-.08, -.2*w, 0, .1, -.02, .1*k, 6, REG[8])])
    g.mesh(502, -1, [(-.1, 0, 0, .14, .22*w, .25*k, 5, REG[8]), (-.1, -.22*w, 0, .14, 0, .25*k, 6, REG[8])])
    g.mesh(1, -6, [(-.14, -.13, 1.82*k, .14, .13, 1.9*k, 2)])
    g.mesh(2, -6, [(-.18, -.13, 1.4*k, -.1, .13, 1.9*k, 2), (-.14, -.13, 1.82*k, .14, .13, 1.9*k, 2)])
    g.mesh(102, -6, [(.1, -.08, 1.5*k, .16, .08, 1.62*k, 2)])
    g.mesh(1302, -1, [(-.2*w, -.26*w, .4*k, .2*w, .26*w, 1.0*k, 0, REG[5])])
    bones = [(-1, (0, 0, 1.0*k)), (0, (0, 0, 1.0*k)), (1, (0, 0, 1.55*k)), (1, (0, .3*w, 1.5*k)), (1, (0, -.3*w, 1.5*k)), (0, (0, .12*w, .9*k)), (0, (0, -.12*w, .9*k))]
    slots = [(1, 2, (0, 0, 1.88*k)), (3, 1, (0, 0, 1.52*k)), (13, 4, (0, -.31*w, .92*k)), (17, 4, (0, -.31*w, .92*k)), (21, 4, (0, -.31*w, .92*k)), (14, 3, (0, .31*w, .92*k)), (22, 3, (0, .31*w, .92*k))]
    skins = (2, [['textures/char/skin%d.png' % c, 'textures/char/face0.png', 'textures/char/face1.png'] for c in range(2)])
    hairs = (3, [['textures/char/hair%d.png' % c for c in range(3)] for st in range(2)])
    write('models/char/%s.mom' % name, model(g, specials=[(1, 'textures/char/skin0.png')], bones=bones, slots=slots, skins=skins, hairs=hairs, nanim=7, nloop=1, nactive=4, race=race, gender=gender))
    # animations: repos (aucune piste), Walk, Dance (boucles), Cheer, Roar
    none = vec3() + quat() + vec3()
    def anim(tracks):
        return b''.join(tracks.get(i, none) for i in range(7))
    T4 = (0, 250, 500, 750, 1000)
    walk = {5: vec3() + quat(T4, (0, 30, 0, -30, 0), (0, 1, 0)) + vec3(), 6: vec3() + quat(T4, (0, -30, 0, 30, 0), (0, 1, 0)) + vec3(),
            3: vec3() + quat(T4, (0, -20, 0, 20, 0), (0, 1, 0)) + vec3(), 4: vec3() + quat(T4, (0, 20, 0, -20, 0), (0, 1, 0)) + vec3()}
    T5 = (0, 300, 600, 900, 1200)
    dance = {1: vec3() + quat(T5, (0, 25, 0, -25, 0), (0, 0, 1)) + vec3(), 3: vec3() + quat(T5, (0, 60, 0, 60, 0), (1, 0, 0)) + vec3(),
             4: vec3() + quat(T5, (0, -60, 0, -60, 0), (1, 0, 0)) + vec3(), 0: vec3(T5, [(0, 0, 0), (0, 0, .05), (0, 0, 0), (0, 0, .05), (0, 0, 0)]) + quat() + vec3()}
    T3 = (0, 300, 700, 1000)
    cheer = {3: vec3() + quat(T3, (0, 150, 150, 0), (1, 0, 0)) + vec3(), 4: vec3() + quat(T3, (0, -150, -150, 0), (1, 0, 0)) + vec3()}
    roar = {2: vec3() + quat(T3, (0, -20, -20, 0), (0, 1, 0)) + vec3(), 3: vec3() + quat(T3, (0, -80, -80, 0), (0, 1, 0)) + vec3(),
            4: vec3() + quat(T3, (0, -80, -80, 0), (0, 1, 0)) + vec3()}
    write('models/char/%s.anm' % name, s('Walk') + b'\1' + s('Dance') + b'\1' + s('Cheer') + b'\0' + s('Roar') + b'\0'
          + anim({}) + anim(walk) + anim(dance) + anim(cheer) + anim(roar))

character('humanmale', 1, 0, 1.0, 1.0)
character('nightelffemale', 4, 1, 1.15, .9)
character('orcmale', 2, 0, 1.05, 1.2)

def item(path, tex, parts, texrep=(), texanims=()):
    g = Geo(); g.mesh(0, 0, parts)
    write(path, model(g, materials=[tex], texrep=texrep, texanims=texanims))

for i in ('61001', '61011', '61021'):
    item('models/armor/1/%s.oma' % i, 'textures/item/%s.png' % i, [(-.15, -.14, -.03, .15, .14, .12)])
for i in ('61002', '61012'):
    item('models/armor/3/%s.oma' % i, 'textures/item/%s.png' % i, [(-.12, -.36, -.04, .12, -.2, .1), (-.12, .2, -.04, .12, .36, .1)])
scroll = (vec3((0, 2000), [(0, 0, 0), (0, 1, 0)]), quat(), vec3())
item('models/item/61004.mom', 'textures/item/61004.png', [(-.03, -.03, -.8, .03, .03, 1.0), (-.07, -.07, 1.0, .07, .07, 1.15)], texrep=[0], texanims=[scroll])

def sis(path, geosets, layers):
    b = struct.pack('<B', len(geosets)) + b''.join(struct.pack('<BB', *g) for g in geosets)
    b += struct.pack('<B', len(layers)) + b''.join(struct.pack('<B', r) + s(t) for r, t in layers)
    write(path, b)
sis('models/armor/5/61003.sis', [(13, 2)], [(4, 'textures/armor/61003.png'), (5, 'textures/armor/61003.png'), (6, 'textures/armor/61003.png')])
sis('models/armor/5/61013.sis', [], [(4, 'textures/armor/61013.png'), (5, 'textures/armor/61013.png'), (0, 'textures/armor/61013.png')])
sis('models/armor/8/61005.sis', [(5, 2)], [(8, 'textures/armor/61005.png')])

# créature 33011 : corps et tête, rugit
g = Geo()
g.mesh(0, 0, [(-1.2, -.5, .8, 1.0, .5, 1.8, 0), (1.0, -.35, 1.4, 1.6, .35, 2.1, 1), (-1.0, -.45, 0, -.7, .45, .8, 0), (.6, -.45, 0, .9, .45, .8, 0)])
write('models/creature/33011.mom', model(g, materials=['textures/creature/33011.png'], bones=[(-1, (0, 0, 1.3)), (0, (1.0, 0, 1.6))], nanim=2, nloop=1, nactive=1))
none2 = (vec3() + quat() + vec3()) * 2
write('models/creature/33011.anm', s('Roar') + b'\0' + none2 + vec3() + quat() + vec3() + vec3() + quat((0, 400, 900, 1200), (0, -35, -35, 0), (0, 1, 0)) + vec3())
write('models/npc/33001.npc', s('humanmale') + s('1,61011,3,61012,5,61013,17,61004') + bytes([0, 1, 0, 1, 1]))

colours = {'char/skin0': (224, 172, 105), 'char/skin1': (141, 85, 36), 'char/face0': (240, 200, 160), 'char/face1': (200, 150, 110),
           'char/hair0': (40, 30, 20), 'char/hair1': (200, 160, 60), 'char/hair2': (180, 40, 40), 'armor/61003': (30, 120, 160),
           'armor/61005': (100, 70, 30), 'armor/61013': (200, 200, 210), 'item/61001': (220, 200, 60), 'item/61011': (170, 170, 190),
           'item/61021': (120, 60, 40), 'item/61002': (90, 40, 120), 'item/61012': (150, 150, 160), 'item/61004': (120, 80, 40),
           'creature/33011': (80, 120, 60)}
for name, rgb in colours.items():
    png('textures/%s.png' % name, rgb)
