#!/usr/bin/env python3
"""Stand-in for the app's content server, which can't be had here.

It serves, computed from the sample data in data/ and the request, what the client reads: the XML
and JSON API under /forapp (paths, parameters and reply shapes: PROTOCOL.md) and the files under
/users/<uid>/ (page images, covers, zips, PDF, EPUB, office file, audio, slides, movies, named
images) and /html/. What clients change (hit counts, logins, stamps, points, coupons used, Q&A,
reservations, survey answers, tokens) is kept in a state folder outside git; logs go to
log.txt beside it. Python 3 standard library only.

    python3 stubs/server/server.py --port 8080 [--state DIR]
"""
import argparse
import io
import json
import math
import os
import random
import re
import struct
import tempfile
import threading
import wave
import zipfile
import zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit
from xml.sax.saxutils import escape, quoteattr

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
LOCK = threading.RLock()
STATE = {}
STATE_DIR = None
CACHE = {}
INVALID, WRONG, DONE = 'INVALID_PARAMETER', 'WRONG_ACCESS', 'ALREADY_PROCESSED_DATA'
BOOK_TAGS = ('costType agent code title publisher author summary date link cover mainData contants_flag pdfLink '
             'pageTotal islandhold landpagecount downloadWay bookType per isnew upfiletime uptime secret').split()
XL, GL, GT, GP, GS, LH = 1.5, 60, 210, 24, 22, 44  # XLImg scale; glyph grid: left, top, pitch, size, line height
DIGITS = ('111101101101111 010110010010111 111001111100111 111001111001111 101101111001001 '
          '111100111001111 111100111101111 111001001001001 111101111101111 111101111001111').split()


class NotFound(Exception):
    pass


# ---------------------------------------------------------------- data, state, helpers

def data(name):
    """data/<name>.json, read again when the file changes."""
    p = os.path.join(DATA, name + '.json')
    m = os.path.getmtime(p)
    if CACHE.get(p, (None,))[0] != m:
        with open(p, encoding='utf-8') as f:
            CACHE[p] = (m, json.load(f))
    return CACHE[p][1]


def cached(key, make):
    if key not in CACHE:
        CACHE[key] = make()
    return CACHE[key]


def state(key, init):
    if key not in STATE:
        STATE[key] = init
    return STATE[key]


def save():
    p = os.path.join(STATE_DIR, 'state.json')
    with open(p + '.tmp', 'w', encoding='utf-8') as f:
        json.dump(STATE, f, ensure_ascii=False)
    os.replace(p + '.tmp', p)


def uptime(*o):
    """An uptime is taken from the data it covers, so it changes whenever that data changes."""
    return str(zlib.crc32(json.dumps(o, sort_keys=True, ensure_ascii=False).encode()) & 0x7fffffff)


def now(fmt='%Y-%m-%d %H:%M:%S'):
    return datetime.now().strftime(fmt)


def cfg():
    return data('app')


def uid():
    return cfg()['uid']


def absu(base, v):
    return base + v if v.startswith('/') else v


def img_url(base, name):
    return '%s/users/%s/images/%s' % (base, uid(), name)


def book_url(base, code, *p):
    return '/'.join(('%s/users/%s/books/%s' % (base, uid(), code),) + p)


def el(tag, v):
    v = ''.join(el(t, x) for t, x in v) if isinstance(v, list) else escape(str(v))
    return '<%s>%s</%s>' % (tag, v, tag)


def xml(body):
    return 'text/xml; charset=utf-8', ('<?xml version="1.0" encoding="UTF-8"?><response>%s</response>' % body).encode()


def js(o):
    return 'application/json; charset=utf-8', json.dumps(o, ensure_ascii=False).encode()


# ---------------------------------------------------------------- generated files

def png(w, h, bg, rects=(), fg=(80, 80, 80)):
    rows = [bytearray(bytes(bg) * w) for _ in range(h)]
    for x0, y0, x1, y1 in rects:
        x0, x1 = max(0, int(x0)), min(w, int(x1))
        for y in range(max(0, int(y0)), min(h, int(y1))):
            rows[y][x0 * 3:x1 * 3] = bytes(fg) * (x1 - x0)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(b'\0' + r for r in rows), 9)) + chunk(b'IEND', b''))


def frame(w, h, k=4):
    return [(0, 0, w, k), (0, h - k, w, h), (0, 0, k, h), (w - k, 0, w, h)]


def digits(s, x, y, u):
    return [(x + (4 * i + c) * u, y + r * u, x + (4 * i + c + 1) * u, y + (r + 1) * u)
            for i, d in enumerate(s) for r in range(5) for c in range(3) if DIGITS[int(d)][3 * r + c] == '1']


def colour(name):
    c = zlib.crc32(name.encode())
    return 150 + c % 100, 150 + (c >> 8) % 100, 150 + (c >> 16) % 100


def named_png(name, w=300, h=400):
    return png(w, h, colour(name), frame(w, h))


def glyph(j, i):
    """Box of character i on text line j of a page, in XLImg pixels (left, top, right, bottom)."""
    return GL + i * GP, GT + j * LH, GL + i * GP + GS, GT + j * LH + GS


def page_png(b, n, s):
    """Page n as a plain placeholder at s times the XLImg size: number in blocks, a box per character."""
    w, h = int(b['size'][0] * XL), int(b['size'][1] * XL)
    lines = b['pages'][n - 1].get('lines', []) if n else []
    marks = frame(w, h, 6) + digits(str(n), GL, 60, 16)
    marks += [glyph(j, i) for j, t in enumerate(lines) for i, c in enumerate(t) if not c.isspace()]
    bg = ((250, 244, 230), (232, 242, 250), (236, 248, 236), (250, 236, 240))[n % 4]
    return png(int(w * s), int(h * s), bg, [[v * s for v in r] for r in marks])


def wav(name):
    f, rate = 220 + zlib.crc32(name.encode()) % 660, 8000
    out = io.BytesIO()
    with wave.open(out, 'wb') as w:
        w.setnchannels(1), w.setsampwidth(1), w.setframerate(rate)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * f * i / rate)) for i in range(rate // 2)))
    return out.getvalue()


def mp4():
    box = lambda t, d: struct.pack('>I', 8 + len(d)) + t + d
    mvhd = (struct.pack('>5I', 0, 0, 0, 1000, 1000) + struct.pack('>IH', 0x10000, 0x100) + bytes(10)
            + struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000) + bytes(24) + struct.pack('>I', 1))
    return box(b'ftyp', b'isom\0\0\2\0isomiso2mp41') + box(b'moov', box(b'mvhd', mvhd))


def pdf(lines):
    objs, kids = ['<</Type/Catalog/Pages 2 0 R>>', '', '<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>'], []
    for t in lines:
        s = 'BT /F1 24 Tf 72 700 Td (%s) Tj ET' % re.sub(r'([()\\])', r'\\\1', t)
        objs.append('<</Length %d>>stream\n%s\nendstream' % (len(s), s))
        objs.append('<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 3 0 R>>>>/Contents %d 0 R>>' % len(objs))
        kids.append('%d 0 R' % len(objs))
    objs[1] = '<</Type/Pages/Kids[%s]/Count %d>>' % (' '.join(kids), len(kids))
    out, offs = '%PDF-1.4\n', []
    for i, o in enumerate(objs, 1):
        offs.append(len(out))
        out += '%d 0 obj\n%s\nendobj\n' % (i, o)
    xref = len(out)
    out += 'xref\n0 %d\n0000000000 65535 f \n%s' % (len(objs) + 1, ''.join('%010d 00000 n \n' % o for o in offs))
    return (out + 'trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)).encode('latin-1')


def zipped(entries):
    """A zip with fixed dates (same bytes on every build, so Range resumes work); 'mimetype' stored."""
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w') as z:
        for name, d in entries:
            zi = zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0))
            zi.compress_type = zipfile.ZIP_STORED if name == 'mimetype' else zipfile.ZIP_DEFLATED
            z.writestr(zi, d)
    return out.getvalue()


def folder(path):
    """Files of a data folder; an empty .png/.wav/.mp4 is filled with a generated placeholder."""
    out = []
    for root, dirs, files in os.walk(path):
        dirs.sort()
        for f in sorted(files):
            p = os.path.join(root, f)
            with open(p, 'rb') as fh:
                d = fh.read()
            if not d:
                d = {'.png': lambda: named_png(f), '.wav': lambda: wav(f), '.mp4': mp4}[os.path.splitext(f)[1]]()
            out.append((os.path.relpath(p, path).replace(os.sep, '/'), d))
    return out


# ---------------------------------------------------------------- books

def books():
    return data('books')['books']


def book(code):
    for b in books():
        if b['code'] == code:
            return b
    raise NotFound(code)


def page_file(n):
    return 'p%03d_img.png' % n


def audios(b):
    return [p['audio'] for p in b.get('pages', []) if 'audio' in p] + ([b['bgm']] if 'bgm' in b else [])


def main_json(base, b):
    code, (w, h) = b['code'], b['size']
    pages = [{'filename': page_file(0), 'width': str(w), 'height': str(h)}]
    for n, p in enumerate(b['pages'], 1):
        e = {'filename': page_file(n), 'width': str(w), 'height': str(h)}
        for k in ('inlinks', 'outlinks', 'tells', 'out_video', 'maps', 'slides'):
            if k in p:
                e[k] = [dict({'opacity': 30, 'bgColor': '#3366FF'}, **r) for r in p[k]]
        for r in e.get('outlinks', []) + e.get('out_video', []):
            r['link'] = absu(base, r['link'])
        for r in e.get('maps', []):
            r['map_url'] = absu(base, r['map_url'])
        for r in e.get('slides', []):
            r['slide_file'] = [book_url(base, code, 'slide', f) for f in r['slide_file']]
        if 'audio' in p:
            e['audio'] = [{'file': book_url(base, code, 'audio', p['audio'])}]
        pages.append(e)
    m = {'title': b['title'], 'agent': uid(), 'flip': b['flip'], 'contants_flag': 'N', 'pages': pages}
    if 'bgm' in b:
        m['bgm'] = {'link': book_url(base, code, 'audio', b['bgm']), 'use': 'Y', 'repeat': 'Y'}
    return m


def book_fields(base, b):
    code, up = b['code'], uptime(b)
    link = book_url(base, code, code + '.epub') if 'epub' in b else book_url(base, code, b['office']) if 'office' in b else ''
    return {'costType': 'free', 'agent': uid(), 'code': code, 'title': b['title'], 'publisher': b['publisher'],
            'author': b['author'], 'summary': b['summary'], 'date': b['date'], 'link': link,
            'cover': book_url(base, code, 'cover.png'),
            'mainData': book_url(base, code, 'maindata', 'maindata.json') if 'pages' in b else '',
            'contants_flag': 'N', 'pdfLink': book_url(base, code, code + '.pdf') if 'pdf' in b else '',
            'pageTotal': str(len(b.get('pages') or b.get('pdf') or [])), 'islandhold': b.get('islandhold', 'N'),
            'landpagecount': b.get('landpagecount', '1'), 'downloadWay': b['downloadWay'], 'bookType': b['bookType'],
            'per': '0', 'isnew': b['isnew'], 'upfiletime': up, 'uptime': up, 'secret': b.get('secret', 'N')}


def book_el(base, b):
    f = book_fields(base, b)
    return el('book', [(k, f[k]) for k in BOOK_TAGS])


def subcategories(idx):
    out, cats = {idx}, data('books')['categories']
    while True:
        more = {c['idx'] for c in cats if c['parent_idx'] in out} - out
        if not more:
            return out
        out |= more


def r_book_list(q, base):
    typ, v, bs = q.get('type', 'normal'), q.get('value', ''), books()
    if typ == 'normal':
        secret = cfg().get('secret_word') and any(b.get('secret') == 'Y' for b in bs)
        return xml(''.join(book_el(base, b) for b in bs) + el('category_flag', 'Y' if data('books')['categories'] else 'N')
                   + el('uid_secret', 'Y' if secret else 'N'))
    bs = [b for b in bs if (b.get('secret') == 'Y') == (q.get('secret') == 'Y')]
    if typ in ('date', 'pop'):
        bs = sorted(bs, key=lambda b: b['date'], reverse=True)
        if typ == 'pop':
            hits = state('hits', {})
            bs.sort(key=lambda b: -hits.get(b['code'], 0))
    elif typ == 'title':
        bs = sorted(bs, key=lambda b: b['title'])
    elif typ == 'search':
        mode, words = v[:2], v[2:].lower().split()
        if mode == 'id':
            bs = [b for b in bs if b['code'] == v[2:]]
        else:
            text = lambda b: ' '.join(b[k] for k in ('title', 'author', 'publisher', 'summary')).lower()
            bs = [b for b in bs if words and all(w in text(b) for w in words)]
    elif typ == 'category':
        ids = subcategories(v)
        bs = [b for b in bs if ids & set(b['category'])]
    else:
        raise NotFound(typ)
    return xml(''.join(el('book', [('code', b['code'])]) for b in bs))


def r_book_single(q, base):
    try:
        return xml(book_el(base, book(q.get('code', ''))))
    except NotFound:
        return xml('')


def r_category(q, base):
    return xml(''.join(el('category', [(k, c[k]) for k in ('idx', 'name', 'parent_idx', 'depth')])
                       for c in data('books')['categories']))


def r_count(q, base):
    hits = state('hits', {})
    if any(b['code'] == q.get('code') for b in books()):
        hits[q['code']] = hits.get(q['code'], 0) + 1
        save()
    return xml('Y')


def r_img_zip(q, base):
    b = book(q.get('code', ''))
    return xml(el('zip_url', book_url(base, b['code'], 'img.zip') if 'pages' in b else ''))


def r_audio_zip(q, base):
    b = book(q.get('code', ''))
    return xml(el('zip_url', book_url(base, b['code'], 'audio.zip') if audios(b) else 'N'))


def r_search(q, base):
    """Matches of the word on each page: glyph boxes first (response_glyph), then text snippets (response_line)."""
    b, word = book(q.get('code', '')), q.get('word', '')
    w, h = int(b['size'][0] * XL), int(b['size'][1] * XL)
    boxes = lines = ''
    for n, p in enumerate(b.get('pages', []) if word else [], 1):
        g, t = '', ''
        for j, line in enumerate(p.get('lines', [])):
            i = line.find(word)
            while i >= 0:
                for k in range(i, i + len(word)):
                    l, tp, r, bt = glyph(j, k)
                    g += '<Glyph c=%s b="%d" l="%d" t="%d" r="%d"/>' % (quoteattr(line[k]), bt, l, tp, r)
                t += el('Text', line[max(0, i - 10):i + len(word) + 10])
                i = line.find(word, i + len(word))
        if g:
            key = page_file(n)[:-8]
            boxes += '<Page id="%s" w="%d" h="%d">%s</Page>' % (key, w, h, g)
            lines += '<Page id="%s">%s</Page>' % (key, t)
    return xml('<response_glyph>%s</response_glyph><response_line>%s</response_line>' % (boxes, lines))


# ---------------------------------------------------------------- menus, boards, movies, enterprise pages

def r_menu_color(q, base):
    return xml(el('template_key', cfg()['menu_color']))


def r_footer(q, base):
    return xml(''.join(el('list', [('key_name', k), ('name', n), ('icon', i)]) for k, n, i in cfg()['footer']))


def account(q):
    return next((a for a in cfg()['accounts'] if a['id'] == q.get('id') and a['pw'] == q.get('pw')), None)


def r_login(q, base):
    a = account(q)
    if not a:
        return xml(el('result', 'N'))
    key, keys = q.get('login_key', ''), state('login_keys', {})
    if keys.setdefault(a['id'], key) != key:
        return xml(el('result', 'key_false'))
    save()
    return xml(el('result', 'Y') + el('agent_code', a['agent_code']))


def r_login_preview(q, base):
    return xml(el('result', 'true' if account(q) else 'false'))


def r_secret(q, base):
    return xml('Y' if q.get('word') and q.get('word') == cfg().get('secret_word') else 'N')


def posts(n):
    return sorted(data('boards')[n], key=lambda p: p['date'], reverse=True)


def r_board(q, base):
    n, size = q.get('board', '1'), data('boards')['page_size']
    ps, page = posts(n), int(q.get('page') or 1)
    body = ''.join(el('board', [('idx', p['idx']), ('title', p['title']), ('date', p['date']), ('content', p['content'])]
                      + [x for s, u in p.get('imgs', []) for x in (('img_src', img_url(base, s)), ('img_url', absu(base, u)))])
                   for p in ps[(page - 1) * size:page * size])
    return xml(body + el('total_page', max(1, math.ceil(len(ps) / size))) + el('uptime', list_uptime(q)))


def r_movie(q, base):
    ms = data('movies')
    return xml(''.join(el('movie', [('idx', m['idx']), ('title', m['title']), ('thumb', img_url(base, m['thumb'])),
                                    ('url', '%s/users/%s/movies/%s' % (base, uid(), m['file'])), ('date', m['date'])])
                       for m in ms) + el('uptime', list_uptime({'type': 'movie'})))


def list_uptime(q):
    """The uptime of the movie list (type=movie) or of board n, the same in the list and in /uptime."""
    n = q.get('board', '1')
    return uptime('movie', data('movies')) if q.get('type') == 'movie' else uptime('board', n, posts(n))


def r_uptime(q, base):
    return xml(el('uptime', list_uptime(q)))


def r_contact(q, base):
    m = q.get('menu', '')
    v = cfg()['contacts'].get(m)
    return xml(el('email' if m == 'email' else 'tel', v) if v else '')


def r_link(q, base):
    m = q.get('menu', '')
    if m.startswith('html'):
        p = cfg()['html'].get(m)
        return js({'result': 'success', 'url': p} if p else {'result': 'fail'})
    a = cfg()['links'].get(m)
    return xml(el('address', absu(base, a[0])) + el('web_type', a[1]) if a else '')


def r_image_menu(q, base):
    return xml(''.join(el('single_title', t) + el('single_img', img_url(base, i)) + el('single_data', d)
                       for t, i, d in cfg()['image_menu']))


def ent_items(typ, q):
    e = data('enterprise')
    if typ == 'access' and q.get('page_type', '1') != '1':
        typ = 'access' + q['page_type']
    if typ == 'place_of_business_test' and 'idx' in q:
        typ += 'Page'
    items = e[typ]
    return typ, items[q.get('idx', '')] if isinstance(items, dict) else items


def ent_xml(base, items, parent=''):
    out = ''
    for tag, v in items:
        if isinstance(v, list):
            out += '<%s>%s</%s>' % (tag, ent_xml(base, v, tag), tag)
        else:
            out += el(tag, img_url(base, v) if tag in ('single_img', 'img2') or (tag == 'img' and parent == 'img_set_first') else v)
    return out


def r_ent(q, base, typ):
    typ, items = ent_items(typ, q)
    return xml(el('uptime', uptime(typ, items)) + ent_xml(base, items))


def r_gcm(q, base):
    j_fcm_user(q, base, q.get('device_id', ''), None, None)
    save()
    return xml('Y')


def r_log(q, base):
    with open(os.path.join(STATE_DIR, 'log.txt'), 'a', encoding='utf-8') as f:
        f.write(json.dumps(dict(q, time=now()), ensure_ascii=False) + '\n')
    return xml('Y')


# ---------------------------------------------------------------- JSON API (JsonEnterpriseTask)

def entry(t, d, second=None):
    return dict({'type': t, 'data': d}, **({} if second is None else {'second': second}))


def stamp_users():
    return dict(data('content')['stamp_users'], **state('stamp_users', {}))


def card(q):
    try:
        code = json.loads(q.get('param') or '{}').get('stamp_code')
    except ValueError:
        code = None
    return next((c for c in data('content')['stamp_cards'] if c['stamp_code'] == code), None)


def card_state(sid, c):
    return state('cards', {}).setdefault(sid, {}).setdefault(c['stamp_code'], {'seals': [], 'used': 0})


def history(sid, label):
    state('stamp_history', {}).setdefault(sid, []).append({'stamp_history_date': now(), 'stamp_history_label': label})


def points(sid):
    return state('points', {}).setdefault(sid, [])


def day_count(dates):
    return sum(d[:10] == now('%Y-%m-%d') for d in dates)


def j_updated(q, base, dev, sid, a):
    c, b, p = data('content'), data('boards'), cfg()['point']
    ok = lambda l: {'result': 'Y', 'list': l}
    return {'data': {
        'stamp': ok([{'idx': s['idx']} for s in c['stamp_cards']]),
        'news': ok([{'idx': str(x['idx'])} for x in b['1']]), 'news2': ok([{'idx': str(x['idx'])} for x in b['2']]),
        'catalogue': ok([{'code': x['code']} for x in books() if x.get('secret') != 'Y']),
        'coupon': ok([{'uptime': uptime(*ent_items('coupon', {}))}]),
        'new_coupon': ok([{'idx': x['idx']} for x in c['coupon1']]), 'access': ok(cfg()['access_push']),
        'point': {'result': 'Y', 'list': {k: p[k] for k in ('is_day', 'day_point', 'is_stamp', 'stamp_point', 'is_fri', 'fri_point')}}}}


def j_saving_point(q, base, dev, sid, a):
    sid, p = a[0] or sid, cfg()['point']
    kind = {'1': 'day', '2': 'stamp', '3': 'fri'}.get(a[1])
    if not kind or p['is_' + kind] != '1' or sid not in stamp_users():
        return INVALID
    h = points(sid)
    if kind != 'stamp' and day_count([x['date'] for x in h if x['kind'] == a[1]]):
        return DONE
    h.append({'date': now(), 'kind': a[1], 'point': int(p[kind + '_point'])})
    return {}


def j_use_coupon1(q, base, dev, sid, a):
    c = next((c for c in data('content')['coupon1'] if c['idx'] == a[0]), None)
    if not c:
        return INVALID
    uses = state('coupon1', {}).setdefault(dev, {})
    if c['numofuse'] != '0' and uses.get(c['idx'], 0) >= int(c['numofuse']):
        return DONE
    uses[c['idx']] = uses.get(c['idx'], 0) + 1
    return {}


def j_survey(q, base, dev, sid, a):
    s = data('content')['survey']
    return {'data': {'uptime': int(uptime(s)), 'default': s['default'], 'list': s['list']}}


def j_update_survey(q, base, dev, sid, a):
    try:
        answers = {x['idx']: x['answer'] for x in json.loads(q.get('data', ''))}
    except (ValueError, TypeError, KeyError):
        return INVALID
    state('survey', {})[dev] = {'date': now(), 'uptime': uptime(data('content')['survey']), 'answers': answers}
    return {}


def j_fcm_user(q, base, dev, sid, a):
    state('tokens', {})[dev] = q.get('token', '')
    return {}


def j_create_stamp_id(q, base, dev, sid, a):
    new = None
    while not new or new in stamp_users():
        new = str(random.randint(10000000, 99999999))
    state('stamp_users', {})[new] = ''
    return {'data': new}


def j_user_name(q, base, dev, sid, a):
    sid = a[1] or sid
    if not a[0] or sid not in stamp_users():
        return INVALID
    state('stamp_users', {})[sid] = a[0]
    return {}


def qnas(dev):
    return data('content')['qna'] + [x for x in state('qna', []) if x['device_id'] == dev]


def j_qna_insert(q, base, dev, sid, a):
    try:
        d = json.loads(q.get('data', ''))
        t, c = d['b_title'], d['b_content']
    except (ValueError, TypeError, KeyError):
        return INVALID
    all_idx = [int(x['idx']) for x in data('content')['qna'] + state('qna', [])]
    state('qna', []).append({'idx': str(max(all_idx + [0]) + 1), 'is_open': '0', 'b_title': t, 'b_content': c,
                             'date': now(), 'answer': None, 'device_id': dev})
    return {}


def j_qna_delete(q, base, dev, sid, a):
    mine = [x for x in state('qna', []) if x['device_id'] == dev and x['idx'] == a[0]]
    if mine:
        state('qna', []).remove(mine[0])
        return {}
    return WRONG if any(x['idx'] == a[0] for x in data('content')['qna']) else DONE


def j_use_stamp_coupon(q, base, dev, sid, a):
    c = card(q)
    if not c or sid not in stamp_users():
        return INVALID
    s = card_state(sid, c)
    if len(s['seals']) < c['stamp_on_count']:
        return DONE
    s['seals'], s['used'] = [], s['used'] + 1
    history(sid, '「%s」クーポン使用' % c['stamp_title'])
    return {}


def j_store2_info(q, base, dev, sid, a):
    s = next((s for s in data('content')['stores'] if s['idx'] == a[0]), None)
    if not s:
        return INVALID
    return {'data': dict(s, img=img_url(base, s['img']), store_web=absu(base, s['store_web']),
                         imgs=['users/%s/images/%s' % (uid(), i) for i in s['imgs']])}


def reservations():
    return data('content')['reservation']['seed'] + state('reservations', [])


def j_reservation_time(q, base, dev, sid, a):
    return {'data': sorted(({'start': r['start'], 'end': r['end'], 'state': r['state']} for r in reservations()
                            if r['person'] == a[1] and r['start'][:10] == a[0][:10]), key=lambda r: r['start'])}


def j_add_reservation(q, base, dev, sid, a):
    name, tel, start, person, content = a
    r = data('content')['reservation']
    try:
        t = datetime.strptime(start, '%Y-%m-%d %H:%M:%S')
    except ValueError:
        return INVALID
    first, last = map(int, r['week'][t.weekday()].split('@|@|'))
    if not name or not tel or person not in r['persons'] or start[:10] in r['closed'] or not first <= t.hour <= last:
        return INVALID
    if any(x['person'] == person and x['state'] != '3' and x['start'] <= start < x['end'] for x in reservations()):
        return DONE
    state('reservations', []).append({'person': person, 'start': start, 'end': (t + timedelta(hours=1)).strftime('%Y-%m-%d %H:%M:%S'),
                                      'state': '1', 'name': name, 'tel': tel, 'content': content, 'device_id': dev})
    return {}


def j_point_history(q, base, dev, sid, a):
    return {'data': points(sid)[::-1]}


def card_public(c):
    return {k: v for k, v in c.items() if k != 'qr_code'}


def m_stamp_coupon(q, base, dev, sid, a):
    if sid not in stamp_users():
        return INVALID
    return {'user_name': stamp_users()[sid], 'list': [entry('stamp_coupon', card_public(c)) for c in data('content')['stamp_cards']]}


def m_stamp_detail(q, base, dev, sid, a):
    c = card(q)
    if not c or sid not in stamp_users():
        return INVALID
    s, res = card_state(sid, c), {}
    if a[0]:
        if a[0] != c['qr_code']:
            return WRONG
        if len(s['seals']) >= c['stamp_on_count'] or day_count(s['seals']) >= c['stamp_numofuse']:
            return DONE
        s['seals'].append(now())
        history(sid, '「%s」スタンプ' % c['stamp_title'])
        res = {'sealed': 'Y', 'issued': 'Y' if len(s['seals']) == c['stamp_on_count'] else 'N'}
    full = len(s['seals']) >= c['stamp_on_count']
    res['list'] = [entry('stamp_coupon_detail', dict(card_public(c), stamp_seal_count=len(s['seals']), is_enable='1' if full else '0'))]
    return res


def m_stamp_history(q, base, dev, sid, a):
    return {'list': [entry('stamp_date_label', h) for h in state('stamp_history', {}).get(sid, [])[::-1]]}


def m_stamp_my_coupon(q, base, dev, sid, a):
    return {'list': [entry('stamp_my_coupon', {k: c[k] for k in ('stamp_code', 'stamp_title', 'start_date', 'end_date')})
                     for c in data('content')['stamp_cards'] if len(card_state(sid, c)['seals']) >= c['stamp_on_count']]}


def m_my_point(q, base, dev, sid, a):
    if sid not in stamp_users():
        return INVALID
    return {'user_name': stamp_users()[sid], 'list': [entry('single_data', {
        'back_color': cfg()['point']['back_color'], 'point': sum(x['point'] for x in points(sid)), 'user_id': sid})]}


def m_coupon1(q, base, dev, sid, a):
    uses, today = state('coupon1', {}).get(dev, {}), now('%Y-%m-%d')
    return {'list': [entry('single_data', dict(c, use_count=str(uses.get(c['idx'], 0))))
                     for c in data('content')['coupon1'] if not c['end_date'] or c['end_date'] >= today]}


def m_qna(q, base, dev, sid, a):
    return {'list': [entry('qna_content', {k: v for k, v in x.items() if k != 'device_id'})
                     for x in sorted(qnas(dev), key=lambda x: x['date'], reverse=True)]}


def m_ceo1(q, base, dev, sid, a):
    return {'list': data('content')['ceo1']}


def m_reser2(q, base, dev, sid, a):
    r = data('content')['reservation']
    mine = [{'start': x['start'], 'end': x['end'], 'state': x['state']} for x in state('reservations', []) if x['device_id'] == dev]
    return {'list': [entry('single_data', r['closed']), entry('single_data', r['week']), entry('single_data', r['persons'])]
                    + [entry('single_data', x) for x in sorted(mine, key=lambda x: x['start'])]}


def m_store2(q, base, dev, sid, a):
    return {'list': [entry('single_data', dict({k: s[k] for k in ('idx', 'store_name', 'store_address', 'latitude', 'longitude')},
                                               img=img_url(base, s['img']))) for s in data('content')['stores']]}


def m_sns(q, base, dev, sid, a):
    return {'list': [entry('single_data', cfg()['sns'])]} if cfg().get('sns') else INVALID


def m_home_tp(q, base, dev, sid, a):
    t = dict(cfg()['home_tp'])
    t['list'] = [dict(x, link=absu(base, x['link'])) if x['type'] == '1' else x for x in t['list']]
    return {'data': t}


JSON_API = {
    'getUpdatedContent': j_updated, 'savingPoint': j_saving_point, 'useCoupon1': j_use_coupon1, 'getSurvey': j_survey,
    'updateSurvey': j_update_survey, 'insertFcmUser': j_fcm_user, 'createStampId': j_create_stamp_id,
    'insertUserName': j_user_name, 'qnaInsert': j_qna_insert, 'qnaDelete': j_qna_delete, 'useCoupon': j_use_stamp_coupon,
    'getStore2Info': j_store2_info, 'getReservationTime': j_reservation_time, 'addReservation': j_add_reservation,
    'getPointHistory': j_point_history,
    'stamp_coupon': m_stamp_coupon, 'stamp_coupon_detail': m_stamp_detail, 'stamp_show_history': m_stamp_history,
    'stamp_my_coupon': m_stamp_my_coupon, 'point_my_point': m_my_point, 'coupon1_0': m_coupon1, 'qna_content': m_qna,
    'ceo1': m_ceo1, 'reser2_0and1': m_reser2, 'store2_content': m_store2, 'sns': m_sns, 'home_tp': m_home_tp}


def r_json(q, base, name):
    a = [q.get('arg%d' % i, '') for i in range(1, 6)]
    res = JSON_API[name](q, base, q.get('device_id', ''), q.get('stamp_id', ''), a)
    save()
    return js({'result': 'N', 'error': res} if isinstance(res, str) else dict(res, result='Y'))


# ---------------------------------------------------------------- files

def r_file(p, base):
    if p[0] == 'images' and len(p) == 2:
        size = next((s for s, names in cfg()['images'].items() if p[1] in names), None)
        if not size:
            raise NotFound(p[1])
        return 'image/png', cached(('img', p[1], size), lambda: named_png(p[1], *map(int, size.split('x'))))
    if p[0] == 'movies' and len(p) == 2 and any(m['file'] == p[1] for m in data('movies')):
        return 'video/mp4', mp4()
    if p[0] != 'books' or len(p) < 3:
        raise NotFound(p)
    b, rest = book(p[1]), p[2:]
    code, key = b['code'], (base, uptime(b))
    if rest == ['cover.png']:
        return 'image/png', cached(('cover', code) + key, lambda: png(200, 280, colour(code), frame(200, 280, 8) + digits(code[1:], 30, 40, 12)))
    if 'pages' in b:
        m = re.match(r'p(\d{3})_img\.png$', rest[-1])
        scale = {'XLImg': 1, 'MImg': 1 / XL, 'thumbnail': 0.2}.get(rest[0])
        if len(rest) == 2 and scale and m and int(m.group(1)) <= len(b['pages']):
            return 'image/png', cached((rest[0], code, m.group(1)) + key, lambda: page_png(b, int(m.group(1)), scale))
        if rest == ['maindata', 'maindata.json']:
            return js(main_json(base, b))
        if rest == ['img.zip']:
            return 'application/zip', cached(('zip', code) + key, lambda: zipped(
                [('maindata/maindata.json', js(main_json(base, b))[1])]
                + [('%s/%s' % (d, page_file(n)), page_png(b, n, s)) for d, s in (('XLImg', 1), ('MImg', 1 / XL), ('thumbnail', 0.2))
                   for n in range(len(b['pages']) + 1)]))
        if rest == ['audio.zip'] and audios(b):
            return 'application/zip', cached(('azip', code) + key, lambda: zipped([(f, wav(f)) for f in audios(b)]))
        if len(rest) == 2 and rest[0] == 'audio' and rest[1] in audios(b):
            return 'audio/wav', wav(rest[1])
        if len(rest) == 2 and rest[0] == 'slide' and any(rest[1] in s['slide_file'] for pg in b['pages'] for s in pg.get('slides', [])):
            return 'image/png', cached(('slide', rest[1]), lambda: named_png(rest[1], 320, 240))
    if 'pdf' in b and rest == [code + '.pdf']:
        return 'application/pdf', pdf(b['pdf'])
    if 'epub' in b and rest == [code + '.epub']:
        return 'application/epub+zip', cached(('epub', code) + key, lambda: zipped(
            [('mimetype', b'application/epub+zip')] + folder(os.path.join(DATA, 'epub', b['epub']))))
    if 'office' in b and rest == [b['office']]:
        return 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', cached(
            ('office', code) + key, lambda: zipped(folder(os.path.join(DATA, 'office', code))))
    raise NotFound(p)


API = {'menu_color': r_menu_color, 'footer': r_footer, 'book_list': r_book_list, 'book_single': r_book_single,
       'category': r_category, 'secret': r_secret, 'login': r_login, 'login_preview': r_login_preview, 'count': r_count,
       'img_zip': r_img_zip, 'audio_zip': r_audio_zip, 'image_menu': r_image_menu, 'uptime': r_uptime, 'board': r_board,
       'movie': r_movie, 'contact': r_contact, 'link': r_link, 'search': r_search, 'gcm': r_gcm,
       'log': r_log}


def dispatch(path, q, base):
    p = path.strip('/').split('/')
    if p[0] == 'forapp' and len(p) in (2, 3):
        with LOCK:
            if len(p) == 3 and p[1] in ('ent', 'json'):
                return (r_ent if p[1] == 'ent' else r_json)(q, base, p[2])
            if len(p) == 2 and p[1] in API:
                return API[p[1]](q, base)
    elif p[0] == 'html' and len(p) == 2 and os.path.isfile(os.path.join(DATA, 'html', p[1])):
        with open(os.path.join(DATA, 'html', p[1]), 'rb') as f:
            return 'text/html; charset=utf-8', f.read()
    elif p[0] == 'users' and len(p) >= 3 and p[1] == uid():
        return r_file(p[2:], base)
    raise NotFound(path)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.reply(b'')

    def do_POST(self):
        self.reply(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def reply(self, body):
        """Parameters come from the query string and the form body; 'Range: bytes=N-' gives 206, or 200 when N is past the end."""
        u = urlsplit(self.path.encode('latin-1', 'replace').decode('utf-8', 'replace'))
        q = dict(parse_qsl(u.query, keep_blank_values=True))
        q.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        base = 'http://' + (self.headers.get('Host') or '%s:%d' % self.server.server_address[:2])
        try:
            ctype, d = dispatch(unquote(u.path), q, base)
        except (NotFound, KeyError):
            return self.send_error(404)
        except ValueError:
            return self.send_error(400)
        m, start = re.match(r'bytes=(\d+)-', self.headers.get('Range', '')), 0
        if m and int(m.group(1)) < len(d):
            start = int(m.group(1))
        self.send_response(206 if m and start else 200)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(d) - start))
        if m and start:
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, len(d) - 1, len(d)))
        self.end_headers()
        self.wfile.write(d[start:])


def main():
    global STATE_DIR
    ap = argparse.ArgumentParser(description='Stand-in content server for the e-book app.')
    ap.add_argument('--port', type=int, default=8080, help='port on 127.0.0.1 (0: any free port)')
    ap.add_argument('--state', default=os.path.join(tempfile.gettempdir(), 'ebook-server-state'), help='state folder')
    args = ap.parse_args()
    STATE_DIR = args.state
    os.makedirs(STATE_DIR, exist_ok=True)
    p = os.path.join(STATE_DIR, 'state.json')
    if os.path.exists(p):
        with open(p, encoding='utf-8') as f:
            STATE.update(json.load(f))
    srv = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('serving http://127.0.0.1:%d/ (state: %s)' % (srv.server_address[1], STATE_DIR), flush=True)
    srv.serve_forever()


if __name__ == '__main__':
    main()
