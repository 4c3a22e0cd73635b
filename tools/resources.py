#!/usr/bin/env python3
"""Writes the game's binary resources into src/main/resources: plain single-colour placeholder
images, the animation descriptors AnimationData reads, and minimal MIDI tunes.

Descriptor layout (big-endian shorts): frame count, then for each frame width, height, time in ms,
next frame, offsetX (anchor from the left), offsetY (height above the anchor). An animation's image
holds its frames side by side, and below them the same row again, which AnimatedSprite shows for a
mirrored sprite."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def png(name, w, h, rgb):
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    open(os.path.join(OUT, name), 'wb').write(data)

def F(w, h, time=500, nxt=None, ox=None, oy=None):
    return [w, h, time, nxt, w // 2 if ox is None else ox, h - 1 if oy is None else oy]

# File name as the title stage loads it: (colour, frames, frame count); a frame's next frame is
# itself unless given, and frame numbers no class uses get a small filler frame.
ANIMATIONS = {
    # PlayerUnit: 0-1 hurt, 2 idle, 4 fall, 6 walk, 10 bash, 11-12 duck, 13-14 stand up,
    # 15 fall carrying, 17-18 throw, 19-21 punch, 22 walk carrying, 26 idle carrying, 27 stunned.
    'p': ((200, 60, 40), {0: F(14, 30, 200, 1), 1: F(14, 30, 200), 2: F(14, 30), 4: F(14, 30),
          6: F(14, 30, 150), 10: F(14, 30), 11: F(14, 25, 100, 12), 12: F(14, 16, 200),
          13: F(14, 25, 100, 14), 14: F(14, 30, 100), 15: F(14, 30), 17: F(14, 30, 150, 18),
          18: F(14, 30, 150), 19: F(18, 30, 100, 20), 20: F(18, 30, 100, 21), 21: F(18, 30, 100),
          22: F(14, 30, 150), 26: F(14, 30), 27: F(14, 16)}, 28),
    # PartnerUnit: 0 duck, 1-2 hurt, 3 idle, 6 walk or fall, 8-10 punch, 11 stand, 15 stretch,
    # 16 stretch push, 17 knocked down.
    'q': ((60, 120, 220), {0: F(10, 24), 1: F(10, 28, 200, 2), 2: F(10, 28, 200), 3: F(10, 28),
          6: F(10, 26, 150), 8: F(14, 28, 100, 9), 9: F(14, 28, 100, 10), 10: F(14, 28, 100, 3),
          11: F(10, 28), 15: F(12, 28), 16: F(12, 24), 17: F(10, 10)}, 18),
    'zi': ((60, 120, 220), {0: F(8, 4, ox=0), 1: F(8, 8, ox=0)}, 2),    # stretch: arm, fist
    't': ((150, 110, 70), {0: F(16, 16)}, 1),                           # rock or crate
    's': ((255, 40, 40), {0: F(4, 4)}, 1),                              # shot
    # Player2: 2 knocked out, 3-5 aim and fire, 6 knocked flying, 8 patrol (guard), 12-13
    # platform turret, 14 and 18 crawler, 19-20 aimed gun.
    'u': ((40, 140, 40), {2: F(20, 12, 600), 3: F(20, 28, 300, 4), 4: F(20, 28, 100, 5),
          5: F(20, 28, 300), 6: F(20, 28), 8: F(20, 28, 150), 12: F(16, 12), 13: F(16, 12, 300),
          14: F(16, 10, 150), 18: F(16, 6, 300), 19: F(16, 16, 800), 20: F(16, 16, 300)}, 21),
    'v': ((255, 80, 160), {0: F(12, 12)}, 1),                           # extra life
    'w': ((120, 70, 40), {0: F(16, 48), 1: F(16, 48, 300)}, 2),         # breakable wall
    'zd': ((120, 90, 60), {0: F(16, 32), 1: F(16, 32, 300)}, 2),        # breakable block
    'x': ((255, 255, 120), {0: F(8, 8, 200, 1), 1: F(8, 8, 200, 0), 2: F(8, 8, 200, 3),
          3: F(8, 8, 200, 2)}, 4),                                        # spark
    # Platform: 0 hoverlift (32 pixels of it are engine), 6 stopped, 7 moving.
    'r': ((200, 200, 200), {0: F(80, 17), 6: F(48, 12), 7: F(48, 12)}, 8),
    'y': ((60, 60, 200), {0: F(16, 4), 1: F(16, 48)}, 2),               # gate: open, shut
    'z': ((120, 200, 255), {0: F(16, 4), 1: F(16, 48)}, 2),             # timed gate: open, shut
    'ze': ((80, 160, 80), {0: F(16, 16)}, 1),                           # decoration
    'zf': ((255, 160, 0), {0: F(12, 12), 1: F(12, 12), 2: F(12, 12)}, 3),   # console pad
    'zg': ((0, 200, 200), {0: F(16, 8), 3: F(16, 8, 300, 4), 4: F(16, 8, 300, 5),
           5: F(16, 8, 300, 0)}, 6),                                       # teleport pad: 3-5 beaming
    'zh': ((255, 255, 255), {0: F(8, 8)}, 1),                           # handhold
    'zj': ((200, 200, 0), {0: F(30, 20), 1: F(30, 20)}, 2),             # weight switch
    # Soldier (boss weak point): 0 shut, 1-3 opening and open, 4-5 closing, 6-9 breaking.
    'zm': ((255, 0, 255), {0: F(16, 16), 1: F(16, 16, 300, 2), 2: F(16, 16, 300, 3),
           3: F(16, 16, 1500, 4), 4: F(16, 16, 300, 5), 5: F(16, 16, 300, 0),
           6: F(16, 16, 150, 7), 7: F(16, 16, 150, 8), 8: F(16, 16, 150, 9), 9: F(16, 16, 150)}, 10),
    'zn': ((100, 100, 100), {0: F(16, 16), 1: F(16, 16, 300, 0)}, 2),   # claw sensor
    'zk': ((160, 160, 170), {0: F(16, 8), 1: F(16, 16)}, 2),            # claw: arm, head
    # Commander (boss): fires on the way into frame 5.
    'zl': ((110, 110, 130), {0: F(48, 64, 500, 1), 1: F(48, 64, 300, 2), 2: F(48, 64, 300, 3),
           3: F(48, 64, 300, 4), 4: F(48, 64, 300, 5), 5: F(48, 64, 300, 0)}, 6),
    'zq': ((255, 200, 0), {1: F(12, 24, 150), 3: F(12, 24), 4: F(12, 24)}, 5),    # runner
}
# Effect rows (Projectile types 2 to 6): four frames in a loop.
for name, colour in (('zo', (255, 120, 0)), ('zp', (150, 150, 150)), ('zs', (200, 200, 255)),
                     ('zz', (255, 255, 0)), ('zza', (255, 60, 0))):
    ANIMATIONS[name] = (colour, {i: F(16, 16, 150, (i + 1) % 4) for i in range(4)}, 4)

def animation(file):
    colour, frames, count = ANIMATIONS[file]
    rows = []
    for i in range(count):
        f = frames.get(i) or F(8, 8)
        w, h, time, nxt, ox, oy = f
        rows.append((w, h, time, i if nxt is None else nxt, ox, oy))
    data = struct.pack('>h', count) + b''.join(struct.pack('>hhhhhh', *r) for r in rows)
    open(os.path.join(OUT, file + '.dat'), 'wb').write(data)
    png(file + '.png', sum(r[0] for r in rows), 2 * max(r[1] for r in rows), colour)

# Title, menu, HUD and dialog images: name, width, height, colour.
IMAGES = [('a', 120, 100, (200, 30, 30)), ('b', 176, 20, (250, 190, 90)), ('c', 80, 30, (255, 255, 255)),
          ('d', 40, 40, (255, 220, 0)), ('e', 12, 12, (208, 80, 15)), ('f', 12, 12, (208, 80, 15)),
          ('g', 176, 60, (40, 40, 60)), ('h', 8, 8, (255, 80, 80)), ('i', 32, 53, (200, 60, 40)),
          ('j', 32, 53, (60, 120, 220)), ('k', 32, 53, (120, 200, 60)), ('zt', 8, 6, (255, 255, 255)),
          ('zu', 6, 4, (255, 255, 255)), ('zv', 8, 6, (255, 255, 255)), ('zw', 6, 4, (255, 255, 255)),
          ('zx', 8, 6, (255, 255, 255)), ('zy', 6, 4, (255, 255, 255)), ('za', 8, 6, (0, 0, 0)),
          ('zb', 8, 8, (0, 0, 0)), ('zc', 10, 24, (255, 255, 255))]

def midi(name, notes):
    track = b''
    for n in notes:
        track += b'\x00\x90' + bytes([n, 96]) + b'\x60\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    data = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    open(os.path.join(OUT, name + '.mid'), 'wb').write(data)

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for file in ANIMATIONS:
        animation(file)
    for name, w, h, colour in IMAGES:
        png(name + '.png', w, h, colour)
    for i, name in enumerate('abcdef'):
        midi(name, [60 + i, 64 + i, 67 + i, 72 + i])
