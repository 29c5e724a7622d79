#!/usr/bin/env python3
"""Stand-in for the campus portal server (campus.example and portal.example), which cannot be had here.

A small working replacement of the paths the app calls: login with a session cookie, logout, the
paged and filtered post stream, post types, the user's groups, new posts, comments, post options
and the comments and notifications pages. Everything lives in memory, from the seed below.
Usage: portal.py CERT KEY [PORT]  (serves HTTPS on 127.0.0.1, port 443 by default)
"""
import html
import json
import secrets
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 5
BASE = '/apps/portal2/'

USERS = {
    '1001': {'senha': 'aluno123', 'perfil': {
        'id': 1, 'nome': 'Ana Souza', 'matricula': '1001', 'tipo': 'ALUNO', 'curso': 'Engenharia Civil',
        'email': 'ana@campus.example', 'menus': ['mural', 'portal', 'calendario', 'sair']}},
    '2001': {'senha': 'prof123', 'perfil': {
        'id': 2, 'nome': 'Carlos Lima', 'matricula': '2001', 'tipo': 'PROFESSOR',
        'email': 'carlos@campus.example', 'menus': ['mural', 'portal', 'sair']}},
}
TYPES = [{'id': '1', 'nome': 'Mural'}, {'id': '2', 'nome': 'Avisos'}, {'id': '3', 'nome': 'Eventos'},
         {'id': '4', 'nome': 'Vagas'}]
GROUPS = {
    '1001': [{'codigo': 'ENG1', 'nome': 'Engenharia Civil - 1º período'}, {'codigo': 'CALC', 'nome': 'Cálculo I'}],
    '2001': [{'codigo': 'CALC', 'nome': 'Cálculo I'}, {'codigo': 'PROF', 'nome': 'Professores'}],
}
LINK = {'type': 'link', 'label': 'Abrir', 'link': 'https://campus.example/connect/www/evento.html'}
POSTS = [
    {'id': 1, 'tipo': '1', 'autor': 2, 'data': '01/12/2026', 'texto': 'Bem-vindos ao mural!', 'actions': []},
    {'id': 2, 'tipo': '2', 'autor': 2, 'data': '02/12/2026', 'texto': 'Prova de Cálculo remarcada.', 'actions': []},
    {'id': 3, 'tipo': '3', 'autor': 2, 'data': '03/12/2026', 'texto': 'Semana acadêmica.', 'actions': [LINK]},
    {'id': 4, 'tipo': '1', 'autor': 1, 'data': '04/12/2026', 'texto': 'Alguém tem as notas de aula?', 'actions': []},
    {'id': 5, 'tipo': '2', 'autor': 2, 'data': '05/12/2026', 'texto': 'Biblioteca em horário especial.', 'actions': [
        {'type': 'links', 'label': 'Links', 'links': [
            {'label': 'Horários', 'link': 'https://campus.example/biblioteca'},
            {'label': 'Acervo', 'link': 'https://portal.example/acervo'}]}]},
    {'id': 6, 'tipo': '3', 'autor': 2, 'data': '06/12/2026', 'texto': 'Palestra sobre pontes.', 'actions': [
        {'type': 'openAsHTML', 'label': 'Detalhes', 'html': '<h2>Palestra</h2><p>Auditório, 19h.</p>'}]},
    {'id': 7, 'tipo': '1', 'autor': 1, 'data': '07/12/2026', 'texto': 'Grupo de estudos na sexta.', 'actions': [
        {'type': 'link', 'label': 'Mapa', 'rel': 'external', 'link': 'https://maps.example/campus'}]},
    {'id': 8, 'tipo': '2', 'autor': 2, 'data': '08/12/2026', 'texto': 'Rematrícula aberta.', 'actions': []},
    {'id': 9, 'tipo': '3', 'autor': 1, 'data': '09/12/2026', 'texto': 'Carona para a semana acadêmica?', 'actions': []},
]
COMMENTS = {3: [{'autor': 1, 'texto': 'Vou participar!'}]}
NOTIFICATIONS = {
    '1001': [{'titulo': 'Novo aviso', 'acao': 'post', 'valor': '8,2', 'lida': False},
             {'titulo': 'Calendário atualizado', 'acao': 'view', 'valor': 'calendario', 'lida': False}],
    '2001': [{'titulo': 'Novo comentário', 'acao': 'post', 'valor': '3,3', 'lida': False}],
}
SESSIONS = {}  # session id -> matricula
TOKENS = {}  # session id -> mobile token
lock = threading.Lock()


def nome(user_id):
    return [u['perfil']['nome'] for u in USERS.values() if u['perfil']['id'] == user_id][0]


def post_json(post, matricula):
    own = post['autor'] == USERS[matricula]['perfil']['id']
    return {'id': str(post['id']), 'tipo': post['tipo'], 'autor': nome(post['autor']), 'data': post['data'],
            'texto': post['texto'], 'actions': post['actions'],
            'options': [{'nome': 'Excluir', 'codigo': 'excluir'}] if own else []}


class Portal(BaseHTTPRequestHandler):

    def send(self, status, body, ctype='application/json; charset=utf-8', headers=()):
        data = (json.dumps(body, ensure_ascii=False) if not isinstance(body, str) else body).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def session(self):
        for part in (self.headers.get('Cookie') or '').split(';'):
            name, _, value = part.strip().partition('=')
            if name == 'JSESSIONID' and value in SESSIONS:
                return value
        return None

    def do_GET(self):
        self.route(parse_qs(urlsplit(self.path).query))

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        self.route(parse_qs(self.rfile.read(length).decode('utf-8')))

    def route(self, params):
        path = urlsplit(self.path).path
        arg = lambda name, default='': params.get(name, [default])[0]
        with lock:
            sid = self.session()
            if path == BASE + 'json/login' and self.command == 'POST':
                return self.login(arg('matricula'), arg('senha'))
            if path == BASE + 'json/login' and arg('sessao') in SESSIONS:
                # Second step of the login: the portal host gets the same session cookie.
                sid = arg('sessao')
                perfil = dict(USERS[SESSIONS[sid]]['perfil'], mobileToken=TOKENS[sid])
                return self.send(200, perfil, headers=[('Set-Cookie', 'JSESSIONID=%s; Path=/' % sid)])
            if sid is None:
                return self.send(401, {'mensagem': 'Sessão expirada, entre novamente!'})
            matricula = SESSIONS[sid]
            if path == BASE + 'json/login/sair':
                if arg('token', TOKENS[sid]) != TOKENS[sid]:
                    return self.send(403, {'mensagem': 'Token inválido!'})
                del SESSIONS[sid], TOKENS[sid]
                return self.send(200, {'mensagem': 'Até logo!'})
            if path == BASE + 'json/stream':
                return self.stream(matricula, arg('page', '1'), arg('tipoPost'), arg('postId'))
            if path == BASE + 'json/stream/types':
                return self.send(200, TYPES)
            if path == BASE + 'json/perfil/grupos':
                return self.send(200, GROUPS[matricula])
            if path == BASE + 'mural/save':
                return self.save_post(matricula, arg('texto'), arg('codigos'))
            if path == BASE + 'json/stream/adicionarComentario':
                return self.add_comment(matricula, arg('postId'), arg('texto'))
            if path == BASE + 'json/stream/comentarios':
                return self.send(200, [{'autor': nome(c['autor']), 'texto': c['texto']}
                                       for c in COMMENTS.get(int(arg('postId', '0') or 0), [])])
            if path.startswith(BASE + 'json/stream/executarOpcao/'):
                return self.execute_option(matricula, path.split('/')[-2], arg('opcao'))
            if path == '/connect/www/notificacoes.html':
                return self.notifications_page(matricula)
            if path == '/connect/www/stream-comentarios.html':
                return self.send(200, COMMENTS_PAGE, 'text/html; charset=utf-8')
            return self.send(404, {'mensagem': 'Recurso não encontrado!'})

    def login(self, matricula, senha):
        user = USERS.get(matricula)
        if user is None or user['senha'] != senha:
            return self.send(401, {'mensagem': 'Matrícula ou senha inválida!'})
        sid = secrets.token_hex(16)
        SESSIONS[sid] = matricula
        TOKENS[sid] = secrets.token_hex(8)
        # The session is opened on campus.example and handed to portal.example, which answers the profile.
        return self.send(303, {}, headers=[('Set-Cookie', 'JSESSIONID=%s; Path=/' % sid),
                                           ('Location', 'https://portal.example%sjson/login?sessao=%s' % (BASE, sid))])

    def stream(self, matricula, page, tipo, post_id):
        posts = sorted(POSTS, key=lambda p: -p['id'])
        if tipo:
            posts = [p for p in posts if p['tipo'] == tipo]
        if post_id:
            posts = [p for p in posts if str(p['id']) == post_id]
        start = (max(int(page or 1), 1) - 1) * PAGE_SIZE
        unread = len([n for n in NOTIFICATIONS.get(matricula, []) if not n['lida']])
        return self.send(200, {'posts': [post_json(p, matricula) for p in posts[start:start + PAGE_SIZE]],
                               'notificationCount': unread})

    def save_post(self, matricula, texto, codigos):
        if not texto.strip() or len(texto.strip()) > 140 or not codigos:
            return self.send(400, {'mensagem': 'Post inválido!'})
        # "Todos;" is all of the user's groups; otherwise only codes of the user's own groups.
        codes = set(c for c in codigos.split(';') if c)
        if codes != {'Todos'} and not (codes and codes <= set(g['codigo'] for g in GROUPS[matricula])):
            return self.send(400, {'mensagem': 'Grupo inválido!'})
        POSTS.append({'id': max([p['id'] for p in POSTS] + [0]) + 1, 'tipo': '1', 'grupos': codigos,
                      'autor': USERS[matricula]['perfil']['id'], 'data': time.strftime('%d/%m/%Y'), 'texto': texto,
                      'actions': []})
        return self.send(200, {'mensagem': 'Post publicado com sucesso!'})

    def add_comment(self, matricula, post_id, texto):
        post = [p for p in POSTS if str(p['id']) == post_id]
        if not post or not texto.strip():
            return self.send(400, {'mensagem': 'Comentário inválido!'})
        COMMENTS.setdefault(post[0]['id'], []).append({'autor': USERS[matricula]['perfil']['id'], 'texto': texto})
        return self.send(200, {'mensagem': 'Comentário adicionado!'})

    def execute_option(self, matricula, post_id, opcao):
        post = [p for p in POSTS if str(p['id']) == post_id]
        if not post or opcao != 'excluir' or post[0]['autor'] != USERS[matricula]['perfil']['id']:
            return self.send(403, {'mensagem': 'Operação não permitida!'})
        POSTS.remove(post[0])
        return self.send(200, {'mensagem': 'Post excluído com sucesso!'})

    def notifications_page(self, matricula):
        items = ''.join('<li><a href="#" onclick="notificacaoService.onNotificationClick(\'%s\', \'%s\'); return false;">'
                        '%s</a></li>' % (n['acao'], n['valor'], html.escape(n['titulo']))
                        for n in NOTIFICATIONS.get(matricula, []))
        for n in NOTIFICATIONS.get(matricula, []):
            n['lida'] = True
        return self.send(200, '<!DOCTYPE html><html><head><meta charset="utf-8"></head><body><ul>%s</ul></body></html>'
                         % items, 'text/html; charset=utf-8')

    def log_message(self, fmt, *args):
        sys.stderr.write('portal: %s\n' % (fmt % args))


COMMENTS_PAGE = '''<!DOCTYPE html><html><head><meta charset="utf-8"></head><body>
<ul id="comentarios"></ul>
<script>
function buscarComentarios() {
    fetch('/apps/portal2/json/stream/comentarios?postId=' + localVars.getString('postId'))
        .then(function (r) { return r.json(); })
        .then(function (lista) {
            var ul = document.getElementById('comentarios');
            ul.innerHTML = '';
            lista.forEach(function (c) {
                var li = document.createElement('li');
                li.textContent = c.autor + ': ' + c.texto;
                ul.appendChild(li);
            });
        });
}
buscarComentarios();
</script></body></html>'''

if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[3]) if len(sys.argv) > 3 else 443), Portal)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[1], sys.argv[2])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
