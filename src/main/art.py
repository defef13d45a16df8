"""Writes the app's placeholder art: one solid shape in one colour per PNG. Run: python3 art.py"""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'res')

SHAPES = {
    'rect': lambda x, y, w, h: True,
    'circle': lambda x, y, w, h: (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (w / 2) ** 2,
    'left': lambda x, y, w, h: x >= abs(y - h / 2 + .5),    # triangle pointing left
    'right': lambda x, y, w, h: w - 1 - x >= abs(y - h / 2 + .5),
}


def png(path, w, h, rgb, shape='rect'):
    inside = SHAPES[shape]
    rows = b''.join(b'\0' + b''.join(bytes(rgb) + (b'\xff' if inside(x, y, w, h) else b'\0')
                                     for x in range(w)) for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))

    os.makedirs(os.path.dirname(os.path.join(RES, path)), exist_ok=True)
    with open(os.path.join(RES, path), 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


WHITE, BLUE, THEME, GRAY = (255, 255, 255), (95, 168, 255), (46, 123, 214), (170, 170, 170)
for name, shape in (('catalog', 'rect'), ('page_setting', 'circle'), ('repeat', 'left'), ('duraction', 'right')):
    png('drawable/img_%s_white.png' % name, 24, 24, WHITE, shape)
    png('drawable/img_%s_dark_blue.png' % name, 24, 24, BLUE, shape)
for i, rgb in enumerate(((46, 123, 214), (76, 175, 80), (255, 152, 0)), 1):
    png('drawable/img_lead_%d.png' % i, 90, 160, rgb)
png('drawable/img_back.png', 48, 48, WHITE, 'left')
png('drawable/img_pre_page.png', 48, 48, THEME, 'left')
png('drawable/img_next_page.png', 48, 48, THEME, 'right')
png('drawable/img_no_message.png', 48, 48, WHITE, 'circle')
png('drawable/img_upload.png', 80, 80, GRAY)
png('mipmap-mdpi/ic_launcher.png', 48, 48, THEME, 'circle')
