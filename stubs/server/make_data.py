# Stand-in data for the app's HTTP API stand-in (stubs/server): writes placeholder page
# images, chapter audio, banner/article/thumb images and each book's data.json into data/.
# Python 3 standard library only. Run: python3 stubs/server/make_data.py
import json, os, struct, wave, zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def png(path, w, h, rgb):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = (b'\x00' + bytes(rgb) * w) * h
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav(path, seconds):
    with wave.open(path, 'wb') as f:
        f.setnchannels(1)
        f.setsampwidth(1)
        f.setframerate(8000)
        f.writeframes(b'\x80' * int(8000 * seconds))


SENTENCES = [('Hello!', '你好！'), ('Good morning.', '早上好。'), ('How are you?', '你好吗？'),
             ("I'm fine, thank you.", '我很好，谢谢。'), ('What is your name?', '你叫什么名字？'),
             ('My name is Tom.', '我叫汤姆。'), ('Nice to meet you.', '很高兴见到你。'),
             ('This is my book.', '这是我的书。')]
COLOURS = [(230, 120, 100), (240, 200, 90), (140, 210, 120), (100, 180, 230), (170, 130, 220),
           (230, 150, 200), (120, 200, 200)]
SENTENCE = 1.5  # seconds per sentence; chapter audio is the chapter's sentences back to back


def book(name, chapter_pages):
    folder = os.path.join(DATA, 'books', name)
    os.makedirs(folder, exist_ok=True)
    chapters, page_no, s = [], 0, 0
    for c, count in enumerate(chapter_pages, 1):
        pages, t = [], 0.0
        for _ in range(count):
            png(os.path.join(folder, 'p%d.png' % (page_no + 1)), 360, 480, COLOURS[page_no % len(COLOURS)])
            mp3_list = []
            for top, bottom in ((40, 120), (160, 240)):
                mp3_list.append({'start': t, 'end': t + SENTENCE, 'n_title': SENTENCES[s % len(SENTENCES)][1],
                                 'left': 20, 'top': top, 'right': 340, 'bottom': bottom})
                t += SENTENCE
                s += 1
            pages.append({'img': '%s/p%d.png' % (name, page_no + 1), 'width': 360, 'height': 480, 'mp3_list': mp3_list})
            page_no += 1
        wav(os.path.join(folder, 'ch%d.wav' % c), t)
        chapters.append({'name': '第%d单元' % c, 'start_page': page_no - count, 'mp3': '%s/ch%d.wav' % (name, c), 'pages': pages})
    with open(os.path.join(folder, 'data.json'), 'w', encoding='utf-8') as f:
        json.dump({'chapters': chapters}, f, ensure_ascii=False, indent=1)


static = os.path.join(DATA, 'static')
os.makedirs(static, exist_ok=True)
png(os.path.join(static, 'banner1.png'), 720, 300, (70, 150, 220))
png(os.path.join(static, 'banner2.png'), 720, 300, (240, 160, 60))
for i in range(1, 4):
    png(os.path.join(static, 'article%d.png' % i), 200, 150, COLOURS[i])
    png(os.path.join(static, 'thumb%d.png' % i), 180, 240, COLOURS[i + 3])
book('book1', [3, 4])
book('book2', [2, 1])
