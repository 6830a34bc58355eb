#!/usr/bin/env python3
# Stand-in for the app's backend (the lottery seller's server), for running and testing the app here.
# Python 3 standard library only. It does the real work on its data file (data.json beside it, or
# --data PATH): sellers and their tokens, modules and their draws, customers' pending PIN bets and the
# stored bets. It answers the endpoints the app calls (see ../shared/protocol.md): always HTTP 200,
# JSON objects whose values are all strings, except jsonImpressao (plain text), the ticket page
# (/bilhete, HTML) and /logo.png (a placeholder image).
#
#   python3 stubs/server.py [--port 8765] [--data PATH]
#
# Draw dates are stored as a day offset from today plus an hour, so the data works on any date.
import argparse
import html
import json
import math
import os
import random
import re
import secrets
import struct
import threading
import unicodedata
import zlib
from datetime import date, datetime, time, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TOKEN_ERRO = "token nao identificado"
FMT = "%Y-%m-%d %H:%M:%S"
BOLAO = ("3", "4", "5", "6", "11", "12", "13", "19", "20")
BANDEIRAS = ["Argentina", "Brasil", "Chile", "Uruguai", "Colombia",
             "Italia", "Inglaterra", "Alemanha", "Espanha", "Franca"]
# Zoo mode code -> (name, digits per group, min groups, max groups, highest value); see
# ZooActivity.buscaModoEscolhido/formataCampo. Combined modes join their groups with "x".
ZOO = {"20": ("Grupo", 2, 1, 1, 25), "21": ("Dezena", 2, 1, 1, 99), "22": ("Centena", 3, 1, 1, 999),
       "23": ("Milhar", 4, 1, 1, 9999), "24": ("Milhar e Centena", 4, 1, 1, 9999),
       "25": ("Milhar, Centena e Dezena", 4, 1, 1, 9999), "26": ("Grupo combinado", 2, 2, 10, 25),
       "27": ("Duque de grupo", 2, 2, 2, 25), "28": ("Duque de dezena", 2, 2, 2, 99),
       "29": ("Terno de dezena", 2, 3, 3, 99), "30": ("Terno de grupo", 2, 3, 3, 25),
       "31": ("Centena e Dezena", 3, 1, 1, 999), "32": ("Centena invertida", 3, 1, 1, 999),
       "33": ("Grupo combinado invertido", 2, 1, 10, 25), "34": ("Milhar com centena invertida", 4, 1, 1, 9999),
       "35": ("Milhar seca invertida", 4, 1, 1, 9999), "36": ("Passe", 2, 2, 2, 25),
       "37": ("Passe vai e vem", 2, 2, 2, 25)}

LOCK = threading.Lock()
D = {}          # the data file's contents
CFG = {}        # path and port


# ---------------------------------------------------------------- helpers

def salvar():
    tmp = CFG["data"] + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(D, f, indent=1, ensure_ascii=False)
        f.write("\n")
    os.replace(tmp, CFG["data"])


def num(s):
    """Money/number text ("12.50", "2.5", "R$ 1.234,56") to float, or None."""
    s = str(s if s is not None else "").replace("R$", "").replace("\xa0", "").replace(" ", "")
    if "," in s:
        s = s.replace(".", "").replace(",", ".")
    try:
        f = float(s)
    except ValueError:
        return None
    return f if math.isfinite(f) else None


def dinheiro(v):
    return "%.2f" % float(v)


def brl(v):
    return "R$ " + ("{:,.2f}".format(num(v) or 0.0)).replace(",", "_").replace(".", ",").replace("_", ".")


def ascii_(s):
    return unicodedata.normalize("NFKD", str(s)).encode("ascii", "ignore").decode("ascii")


def br(dh):
    """yyyy-MM-dd HH:mm:ss -> dd/MM/yyyy HH:mm"""
    return datetime.strptime(dh, FMT).strftime("%d/%m/%Y %H:%M")


def quando(s):
    return datetime.combine(date.today() + timedelta(days=int(s["dia"])), time.fromisoformat(s["hora"]))


def aberto(s):
    # A zoo extraction stays on sale for its whole day; any other draw until its date and hour.
    return int(s["dia"]) >= 0 if s.get("zoo") else quando(s) > datetime.now()


def modulo(mid):
    return next((m for m in D["modulos"] if m["id"] == mid), None)


def sorteio(m, sid):
    return next((s for s in m["sorteios"] if s["id"] == sid), None) if m else None


def extracao(eid):
    """Zoo extraction id = yyyyMMdd + two-digit schedule code."""
    r = re.fullmatch(r"(\d{8})(\d{2})", str(eid or ""))
    if not r:
        return None
    try:
        dia = datetime.strptime(r.group(1), "%Y%m%d").date()
    except ValueError:
        return None
    e = next((e for e in D["extracoes"] if int(e["codigo"]) == int(r.group(2))), None)
    if not e:
        return None
    return {"id": eid, "dia": (dia - date.today()).days, "hora": e["horario"] + ":00", "nome": e["nome"], "zoo": True}


def vendedor(p):
    t = p.get("token", "")
    return next((v for v in D["vendedores"] if t and t in v.get("tokens", [])), None) if t else None


def link(host, aid):
    return "http://%s/bilhete?id=%s" % (host, aid)


def res(msg, **kw):
    return {"resultado": [dict(mensagem=msg, **kw)]}


def faixa(m, s):
    """Lowest and highest number of a number game's draw."""
    t = m["id"]
    if t == "15":
        return 0, int(m["numeros"]) - 1
    if t in ("14", "16", "18"):
        return (0 if t == "16" else 1), int(s["numero_maximo"])
    return 1, int(m["numeros"])


def largura(mid):
    return 3 if mid == "16" else 2 if mid in ("1", "2", "15", "17") else 0


def vendidos(sid):
    """Numbers (and bingo cards) on the bets of a draw that are not cancelled."""
    nums, cartelas = set(), set()
    for a in D["apostas"]:
        if a["sorteio_id"] == sid and a["situacao"] != "3" and a["modulo_id"] in ("14", "16", "18"):
            ns = [int(x) for x in a["palpite"].split(",") if x]
            nums.update(ns)
            cartelas.add(tuple(sorted(ns)))
    return nums, cartelas


def numeros(texto, lo, hi, tag=False):
    """Parses "b-3,b-17," or "12,345," into a list of ints; returns (erro, lista)."""
    lista = []
    for item in (x.strip() for x in str(texto or "").split(",")):
        if not item:
            continue
        r = re.fullmatch(r"(?:b-)?(\d{1,5})" if tag else r"(\d{1,5})", item)
        if not r:
            return "Número inválido: %s" % item, None
        n = int(r.group(1))
        if not lo <= n <= hi:
            return "Número fora da faixa (%d a %d): %s" % (lo, hi, item), None
        if n in lista:
            return "Número repetido: %s" % item, None
        lista.append(n)
    if not lista:
        return "Escolha os números da aposta!", None
    return None, lista


def junta(lista, mid):
    return ",".join(str(n).zfill(largura(mid)) for n in lista)


def igual(a, b):
    return b is not None and abs(a - b) < 0.005


# ---------------------------------------------------------------- bet validation (jsonSalvarAposta)
# Each returns (mensagem de erro, None) or (None, campos of the bet, with its total "valor").

def v_seninha(m, s, p, valor):
    cot = next((c for c in m.get("cotacoes", []) if c["id"] == p.get("cotacao_id")), None)
    if not cot:
        return "Selecione uma cotação válida!", None
    e, ns = numeros(p.get("palpite"), *faixa(m, s), tag=True)
    if e:
        return e, None
    if len(ns) != int(cot["nome"]) or p.get("quantidade_numeros", cot["nome"]) != cot["nome"]:
        return "Escolha exatamente %s números para esta cotação!" % cot["nome"], None
    if valor < num(m["valor_minimo"]) - 0.005:
        return "O valor mínimo é de %s!" % brl(m["valor_minimo"]), None
    premio = min(valor * num(cot["taxa"]), num(m["premio_maximo"]))
    return None, {"palpite": junta(ns, m["id"]), "valor": dinheiro(valor), "cotacao_id": cot["id"],
                  "premio_possivel": dinheiro(premio)}


def v_cartela(m, s, p, valor):
    """Dezena da Sorte (15) and Bolão 25 (17): exactly `partidas` tagged numbers at the module's value."""
    e, ns = numeros(p.get("palpite"), *faixa(m, s), tag=True)
    if e:
        return e, None
    if len(ns) != int(m["partidas"]) or p.get("quantidade_numeros", m["partidas"]) != m["partidas"]:
        return "Escolha exatamente %s números!" % m["partidas"], None
    if not igual(valor, num(m["valor"])):
        return "O valor da aposta deve ser %s!" % brl(m["valor"]), None
    return None, {"palpite": junta(ns, m["id"]), "valor": dinheiro(valor)}


def v_rifa(m, s, p, valor):
    """Rifa (14), Centena da Sorte (16): numbers not yet sold in the draw, valor per number.
    Bingo (18): one card of `partidas` numbers not sold before, valor per card."""
    e, ns = numeros(p.get("palpite"), *faixa(m, s))
    if e:
        return e, None
    if not igual(valor, num(s["valor"])):
        return "O valor deve ser %s!" % brl(s["valor"]), None
    nums, cartelas = vendidos(s["id"])
    if m["id"] == "18":
        if len(ns) != int(m["partidas"]):
            return "A cartela deve ter %s números!" % m["partidas"], None
        if tuple(sorted(ns)) in cartelas:
            return "Esta cartela já foi vendida neste sorteio!", None
        ns.sort()
    else:
        ja = [str(n).zfill(largura(m["id"])) for n in ns if n in nums]
        if ja:
            return "Número já vendido neste sorteio: %s" % ", ".join(ja), None
    total = valor if m["id"] == "18" else valor * len(ns)
    return None, {"palpite": junta(ns, m["id"]), "valor": dinheiro(total)}


def v_bolao(m, s, p, valor):
    jogos = {j["id"]: j for j in s["partidas"]}
    escolhas = {}
    for item in (x.strip() for x in str(p.get("partidas") or "").split(",")):
        if not item:
            continue
        jid, _, pk = item.partition(":")
        pk = pk.strip().upper()
        if jid not in jogos:
            if jid in ("", "null") or "null" in pk:
                return "Preencha o palpite de todas as partidas!", None
            return "A partida %s não pertence a este sorteio!" % jid, None
        j = jogos[jid]
        nome = "%s x %s" % (j["timeCasa"], j["timeVisitante"])
        if jid in escolhas:
            return "Mais de um palpite para %s!" % nome, None
        ok = pk in ("1", "X", "2") if s["metodo_insercao"] == "2" else re.fullmatch(r"\d{1,2}-\d{1,2}", pk)
        if not ok:
            return "Palpite inválido para %s: %s" % (nome, pk or "vazio"), None
        escolhas[jid] = pk
    falta = [j for j in s["partidas"] if j["id"] not in escolhas]
    if falta:
        return "Falta o palpite de %s x %s!" % (falta[0]["timeCasa"], falta[0]["timeVisitante"]), None
    if not igual(valor, num(m["valor"])):
        return "O valor da aposta deve ser %s!" % brl(m["valor"]), None
    return None, {"partidas": "".join("%s:%s," % (j["id"], escolhas[j["id"]]) for j in s["partidas"]),
                  "valor": dinheiro(valor)}


def v_campeao(m, s, p, valor):
    a, b, c = (str(p.get(k, "")) for k in "abc")
    if not (re.fullmatch(r"\d{5}", a) and re.fullmatch(r"\d{4}", b) and re.fullmatch(r"\d", c)):
        return "Escolha 5 bandeiras na linha A, 4 na linha B e 1 na linha C!", None
    inst = next((i for i in D["instituicoes"] if i["id"] == p.get("instituicao_id")), None)
    if not inst:
        return "Escolha uma instituição!", None
    if valor < num(m["valor_minimo"]) - 0.005:
        return "O valor mínimo é de %s!" % brl(m["valor_minimo"]), None
    return None, {"palpite": "A:%s B:%s C:%s" % (a, b, c), "valor": dinheiro(valor), "a": a, "b": b, "c": c,
                  "telefone": p.get("telefone", ""), "cpf": p.get("cpf", ""), "instituicao_id": inst["id"]}


def v_zoo(m, s, p, valor):
    linhas, soma = [], 0.0
    for row in (x.strip() for x in str(p.get("palpite") or "").split(",")):
        if not row:
            continue
        partes = row.split("-", 3)
        if len(partes) != 4:
            return "Palpite mal formado: %s" % row, None
        modo, palpite, premios, v = (x.strip() for x in partes)
        if modo not in ZOO:
            return "Modalidade desconhecida: %s" % (modo or "vazia"), None
        nome, dig, gmin, gmax, hi = ZOO[modo]
        grupos = palpite.lower().split("x")
        if not (gmin <= len(grupos) <= gmax and all(re.fullmatch(r"\d{%d}" % dig, g) for g in grupos)):
            qtd = str(gmin) if gmin == gmax else "%d a %d" % (gmin, gmax)
            return "%s: informe %s número(s) de %d dígitos (%s)" % (nome, qtd, dig, palpite or "vazio"), None
        if len(set(grupos)) != len(grupos) or not all((1 if hi == 25 else 0) <= int(g) <= hi for g in grupos):
            return "%s: palpite inválido (%s)" % (nome, palpite), None
        if not re.fullmatch(r"1/5|[1-5]{1,5}", premios) or len(set(premios)) != len(premios):
            return "%s %s: escolha os prêmios (1 a 5)!" % (nome, palpite), None
        vl = num(v)
        if vl is None or vl <= 0:
            return "%s %s: valor inválido" % (nome, palpite), None
        soma += vl
        linhas.append({"modo": modo, "palpite": palpite.lower(), "premios": premios, "valor": dinheiro(vl)})
    if not linhas:
        return "O carrinho está vazio!", None
    if abs(soma - valor) >= 0.01:
        return "O valor total (%s) não confere com os palpites (%s)!" % (brl(valor), brl(soma)), None
    if valor < num(m["valor_minimo"]) - 0.005:
        return "O valor mínimo é de %s!" % brl(m["valor_minimo"]), None
    brinde = str(p.get("milhar_brinde", "") or "").strip()
    if brinde in ("0", ""):
        brinde = ""
    elif not re.fullmatch(r"\d{4}", brinde):
        return "A milhar brinde deve ter 4 dígitos!", None
    return None, {"palpite": ",".join("%s-%s-%s-%s" % (x["modo"], x["palpite"], x["premios"], x["valor"])
                                      for x in linhas), "valor": dinheiro(valor), "linhas": linhas,
                  "milhar_brinde": brinde, "extracao": s["nome"]}


def validador(mid):
    if mid in BOLAO:
        return v_bolao
    return {"1": v_seninha, "2": v_seninha, "7": v_zoo, "9": v_campeao, "14": v_rifa, "15": v_cartela,
            "16": v_rifa, "17": v_cartela, "18": v_rifa}.get(mid)


def vender(v, p):
    m = modulo(p.get("tipo", ""))
    if not m or not validador(m["id"]):
        return "Módulo não encontrado!", None
    cliente = str(p.get("cliente", "")).strip()
    if not cliente:
        return "Informe o nome do cliente!", None
    s = extracao(p.get("sorteio_id")) if m["id"] == "7" else sorteio(m, p.get("sorteio_id"))
    if not s:
        return "Sorteio não encontrado neste módulo!", None
    if not aberto(s):
        return "Este sorteio já foi encerrado!", None
    valor = num(p.get("valor"))
    if valor is None or valor <= 0:
        return "Valor inválido!", None
    erro, campos = validador(m["id"])(m, s, p, valor)
    if erro:
        return erro, None
    aid = max([int(a["id"]) for a in D["apostas"]] + [1000]) + 1
    a = {"id": str(aid), "vendedor_id": v["id"], "modulo_id": m["id"], "sorteio_id": s["id"],
         "sorteio_datahora": quando(s).strftime(FMT), "cliente": cliente, "palpite": "",
         "dataHora": datetime.now().strftime(FMT), "situacao": "0", "premio": "0.00"}
    a.update(campos)
    D["apostas"].append(a)
    return None, a


# ---------------------------------------------------------------- endpoints

def acessar_conta(p, h):
    if p.get("acao") != "acessarConta":
        return res("Ação desconhecida!", token="")
    nome, email, tel, senha = (str(p.get(k, "")).strip() for k in ("nome", "email", "telefone", "senha"))
    email = email.lower()
    if not email or not senha:
        return res("Informe o e-mail e a senha!", token="")
    v = next((x for x in D["vendedores"] if x["email"].lower() == email), None)
    if nome or tel:                                  # registration
        if not (nome and tel):
            return res("Preencha nome, e-mail, telefone e senha!", token="")
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
            return res("E-mail inválido!", token="")
        if v:
            return res("E-mail já cadastrado!", token="")
        v = {"id": str(max(int(x["id"]) for x in D["vendedores"]) + 1), "nome": nome, "email": email,
             "telefone": tel, "senha": senha, "tokens": []}
        D["vendedores"].append(v)
    elif not v or v["senha"] != senha:
        return res("E-mail ou senha inválidos!", token="")
    tok = secrets.token_hex(16)
    v["tokens"] = (v.get("tokens", []) + [tok])[-20:]
    salvar()
    return res("ok", token=tok)


CAMPOS_MODULO = ("id", "nome", "titulo", "partidas", "numeros", "valor", "premio", "valor_minimo", "premio_maximo")


def json_modulos(p, h):
    if not vendedor(p):
        return {"modulo": []}
    t = p.get("tipo", "")
    return {"modulo": [{k: m[k] for k in CAMPOS_MODULO} for m in D["modulos"] if not t or m["id"] == t]}


def json_sorteios(p, h):
    m = modulo(p.get("tipo", "")) if vendedor(p) else None
    abertos = sorted((s for s in (m["sorteios"] if m else []) if aberto(s)), key=quando)
    return {"sorteios": [{"id": s["id"], "dataHora": quando(s).strftime(FMT), "valor": s["valor"],
                          "numero_maximo": s["numero_maximo"]} for s in abertos]}


def draw_do_pedido(p):
    sid = p.get("sorteioId") or p.get("sorteio_id") or ""
    for m in D["modulos"]:
        s = sorteio(m, sid)
        if s:
            return m, s
    return None, None


def json_premios(p, h):
    m, s = draw_do_pedido(p) if vendedor(p) else (None, None)
    return {"premios": [dict(x, modulo_id=m["id"], sorteio_id=s["id"]) for x in s.get("premios", [])] if s else []}


def json_sugestoes(p, h):
    m, s = draw_do_pedido(p) if vendedor(p) else (None, None)
    if not s or not aberto(s):
        return {"sugestoes": []}
    lo, hi = faixa(m, s)
    livres = sorted(set(range(lo, hi + 1)) - vendidos(s["id"])[0])
    return {"sugestoes": [{"sugestao": str(n)} for n in sorted(random.sample(livres, min(10, len(livres))))]}


def json_cartelas(p, h):
    m, s = draw_do_pedido(p) if vendedor(p) else (None, None)
    if not s or not aberto(s):
        return {"sugestoes": []}
    lo, hi = faixa(m, s)
    cartelas = vendidos(s["id"])[1]
    for _ in range(100):
        c = tuple(sorted(random.sample(range(lo, hi + 1), int(m["partidas"]))))
        if c not in cartelas:
            return {"sugestoes": [{"sugestao": str(n)} for n in c]}
    return {"sugestoes": []}


def json_bolao(p, h):
    m = modulo(p.get("tipo", "")) if vendedor(p) else None
    s = sorteio(m, p.get("sorteio_id")) if m and m["id"] in BOLAO else None
    if not s or not aberto(s):
        return {"bolao": []}
    logo = "http://%s/logo.png" % h
    return {"bolao": [{"id": j["id"], "dataHora": quando(j).strftime(FMT), "competicao": j["competicao"],
                       "timeCasa": j["timeCasa"], "timeVisitante": j["timeVisitante"], "time1_logo": logo,
                       "time2_logo": logo, "api_id": j["api_id"], "metodo_insercao": s["metodo_insercao"],
                       "sorteio_titulo": s["titulo"], "sorteio_premio": s["premio"], "sorteio_valor": s["valor"]}
                      for j in s["partidas"]]}


def json_cotacoes(p, h):
    m = modulo(p.get("tipo", "")) if vendedor(p) else None
    return {"cotacoes": [dict(c) for c in m.get("cotacoes", [])] if m else []}


def json_instituicoes(p, h):
    return {"instituicoes": [dict(i) for i in D["instituicoes"]] if vendedor(p) else []}


def json_extracoes(p, h):
    try:
        dia = datetime.strptime(p.get("data") or date.today().isoformat(), "%Y-%m-%d").date()
    except ValueError:
        return {"extracoes": []}
    if not vendedor(p):
        return {"extracoes": []}
    return {"extracoes": [{"id": dia.strftime("%Y%m%d") + "%02d" % int(e["codigo"]), "horario": e["horario"],
                           "nome": e["nome"]} for e in D["extracoes"]]}


CAMPOS_PIN = {"cliente": "", "palpites": "", "sorteio_id": "0", "modulo_id": "0", "modulo_nome": "",
              "sorteio_premio": "0.00", "sorteio_acumulado": "0.00", "sorteio_datahora": "",
              "sorteio_valor": "0.00", "valor": "0.00"}


def pin_pendente(pin):
    """(erro, pending bet, module, draw) for a customer's PIN."""
    pe = next((x for x in D["pins"] if pin and x["pin"] == pin), None)
    if not pe:
        return "PIN não encontrado!", None, None, None
    if pe["situacao"] != "pendente":
        return "Este PIN já foi finalizado!", None, None, None
    m = modulo(pe["modulo_id"])
    s = sorteio(m, pe["sorteio_id"])
    if not s or not aberto(s):
        return "O sorteio deste PIN já foi encerrado!", None, None, None
    return None, pe, m, s


def json_verifica_pin(p, h):
    if not vendedor(p):
        return {"resultado": [dict(CAMPOS_PIN, mensagem=TOKEN_ERRO)]}
    erro, pe, m, s = pin_pendente(str(p.get("pin", "")).strip())
    if erro:
        return {"resultado": [dict(CAMPOS_PIN, mensagem=erro)]}
    return {"resultado": [{"mensagem": "ok", "cliente": pe["cliente"], "palpites": pe["palpites"],
                           "sorteio_id": s["id"], "modulo_id": m["id"], "modulo_nome": m["nome"],
                           "sorteio_premio": s.get("premio", m["premio"]), "sorteio_acumulado": "0.00",
                           "sorteio_datahora": quando(s).strftime(FMT), "sorteio_valor": s["valor"],
                           "valor": pe["valor"]}]}


def json_salvar_aposta(p, h):
    def erro(msg):
        return res(msg, aposta_id="", link_whatsapp="")
    v = vendedor(p)
    if not v:
        return erro(TOKEN_ERRO)
    pe = None
    if p.get("modo") == "sim" or ("modo" not in p and p.get("pin")):
        # A customer's pending bet (PinActivity, or Bolão's PIN dialog) becomes this seller's sale.
        pin = str(p.get("pin", "")).strip()
        if not pin:
            return erro("Informe o PIN do cliente!")
        msg, pe, m, s = pin_pendente(pin)
        if msg:
            return erro(msg)
        if p.get("tipo") and p["tipo"] != m["id"]:
            return erro("Este PIN é de outro módulo (%s)!" % m["nome"])
        cot, palpites = pe["palpites"].partition(":")[::2] if m["id"] in ("1", "2", "15") else ("0", pe["palpites"])
        p = {"tipo": m["id"], "sorteio_id": s["id"], "valor": pe["valor"], "cotacao_id": cot,
             "cliente": str(p.get("cliente", "")).strip() or pe["cliente"],
             ("partidas" if m["id"] in BOLAO else "palpite"): palpites}
    msg, a = vender(v, p)
    if msg:
        return erro(msg)
    if pe:
        pe.update(situacao="finalizado", aposta_id=a["id"], vendedor_id=v["id"])
        a["pin"] = pe["pin"]
    salvar()
    return res("ok", aposta_id=a["id"], link_whatsapp=link(h, a["id"]))


def json_relatorio(p, h):
    v = vendedor(p)
    if not v:
        return {"relatorio": []}

    def dia(k, padrao):
        try:
            return datetime.strptime(str(p.get(k, "")).strip(), "%d/%m/%Y").date()
        except ValueError:
            return padrao
    d1, d2 = dia("data1", date.min), dia("data2", date.max)
    out = []
    for a in sorted(D["apostas"], key=lambda a: int(a["id"]), reverse=True):
        if a["vendedor_id"] == v["id"] and d1 <= datetime.strptime(a["dataHora"], FMT).date() <= d2:
            m = modulo(a["modulo_id"])
            out.append({"id": a["id"], "tipo": a["modulo_id"], "valor": a["valor"], "dataHora": a["dataHora"],
                        "cliente": a["cliente"], "situacao": a["situacao"], "nome_modulo": m["nome"] if m else "",
                        "link_whatsapp": link(h, a["id"]), "premio": a["premio"], "link_bilhete": link(h, a["id"])})
    return {"relatorio": out}


def json_acoes(p, h):
    v = vendedor(p)
    if not v:
        return res(TOKEN_ERRO)
    if p.get("acao") != "cancelarAposta":
        return res("Ação desconhecida!")
    a = next((a for a in D["apostas"] if a["id"] == p.get("id") and a["vendedor_id"] == v["id"]), None)
    if not a:
        return res("Aposta não encontrada para este vendedor!")
    if a["situacao"] == "3":
        return res("Esta aposta já foi cancelada!")
    if a["situacao"] != "0":
        return res("Aposta já apurada não pode ser cancelada!")
    a["situacao"] = "3"
    salvar()
    return res("ok")


def json_mudar_senha(p, h):
    v = vendedor(p)
    if not v:
        return res(TOKEN_ERRO)
    nova = str(p.get("nova", ""))
    if p.get("atual", "") != v["senha"]:
        return res("Senha atual incorreta!")
    if len(nova) < 6:
        return res("A nova senha deve ter ao menos 6 caracteres!")
    if nova != p.get("confirmacao", ""):
        return res("A confirmação não confere com a nova senha!")
    v["senha"] = nova
    salvar()
    return res("ok")


# ---------------------------------------------------------------- receipt, rules, ticket page

def linhas_aposta(a):
    """The receipt of a stored bet, one entry a line, with !d1/!d2/!d3 emphasis marks."""
    m = modulo(a["modulo_id"]) or {"nome": "Modulo " + a["modulo_id"], "sorteios": []}
    sep = "-" * 32
    L = ["!d2  NORDERIA", "!d1" + m["nome"], "!d1Aposta N " + a["id"], "Data: " + br(a["dataHora"]),
         "Cliente: " + a["cliente"]]
    if a["modulo_id"] == "7":
        L.append("Extracao: %s %s" % (a.get("extracao", ""), br(a["sorteio_datahora"])))
    else:
        L.append("Sorteio N %s: %s" % (a["sorteio_id"], br(a["sorteio_datahora"])))
    L.append(sep)
    if a.get("partidas"):
        jogos = {j["id"]: j for j in (sorteio(m, a["sorteio_id"]) or {}).get("partidas", [])}
        for item in filter(None, a["partidas"].split(",")):
            jid, _, pk = item.partition(":")
            j = jogos.get(jid)
            L.append("%s x %s: %s" % (j["timeCasa"], j["timeVisitante"], pk) if j else item)
    elif a.get("linhas"):
        for x in a["linhas"]:
            L.append("%s %s" % (ZOO[x["modo"]][0], x["palpite"].replace("x", "-")))
            L.append("  Premios %s  %s" % (x["premios"], brl(x["valor"])))
        if a.get("milhar_brinde"):
            L.append("!d1Milhar brinde: " + a["milhar_brinde"])
    elif a.get("a"):
        for nome, linha in (("A", a["a"]), ("B", a["b"]), ("C", a["c"])):
            L.append("Linha %s: %s" % (nome, ", ".join(BANDEIRAS[int(d)] for d in linha)))
        inst = next((i["nome"] for i in D["instituicoes"] if i["id"] == a.get("instituicao_id")), "")
        L.append("Instituicao: " + inst)
    else:
        ns = a["palpite"].split(",")
        for i in range(0, len(ns), 8):
            L.append(("!d1Numeros: " if i == 0 else "!d1") + " ".join(ns[i:i + 8]))
    L += [sep, "!d1Valor: " + brl(a["valor"])]
    if a.get("premio_possivel"):
        L.append("Premio possivel: " + brl(a["premio_possivel"]))
    if a["situacao"] == "3":
        L.append("!d2CANCELADA")
    L.append("!d3Boa sorte!")
    return L


def linhas_regras(m):
    L = ["!d2  REGRAS", "!d1" + m["nome"]] + m["regras"].split("|")
    L += ["Valor: " + brl(m["valor"]), "Valor minimo: " + brl(m["valor_minimo"]), "Premio: " + brl(m["premio"]),
          "-" * 32, "!d1Sorteios:"]
    if m["id"] == "7":
        L += ["Diario %s: %s" % (e["horario"], e["nome"]) for e in D["extracoes"]]
    for s in sorted(m["sorteios"], key=quando):
        L.append("N %s %s %s" % (s["id"], quando(s).strftime("%d/%m/%Y %H:%M"),
                                 "(aberto)" if aberto(s) else "(encerrado)"))
        L += ["  %s: %s" % (x["descricao"], brl(x["valor"])) for x in s.get("premios", [])]
    return L


def impressao(p, h):
    v = vendedor(p)
    if not v:
        txt = ["Token nao identificado"]
    elif p.get("tipo") == "regras":
        m = modulo(p.get("id", ""))
        txt = linhas_regras(m) if m else ["Modulo nao encontrado"]
    else:
        a = next((a for a in D["apostas"] if a["id"] == p.get("id") and a["vendedor_id"] == v["id"]), None)
        txt = linhas_aposta(a) if a else ["Aposta nao encontrada"]
        if a and p.get("2avia") == "sim":
            txt.insert(1, "!d1SEGUNDA VIA")
    return "text/plain; charset=utf-8", ("|".join(ascii_(x).replace("|", "/") for x in txt) + "|").encode("ascii")


def bilhete(p, h):
    a = next((a for a in D["apostas"] if a["id"] == p.get("id")), None)
    linhas = linhas_aposta(a) if a else ["!d1Bilhete não encontrado"]
    corpo = []
    for x in linhas:
        marca = re.search(r"!d[123]", x)
        x = html.escape(re.sub(r"!d[123]", "", x).strip())
        corpo.append("<h2>%s</h2>" % x if marca and marca.group() == "!d2" else
                     "<p><b>%s</b></p>" % x if marca else "<p>%s</p>" % x)
    pagina = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Bilhete %s</title>"
              "<meta name=\"viewport\" content=\"width=device-width\"></head>"
              "<body style=\"font-family:monospace\">%s</body></html>") % (html.escape(p.get("id", "")), "".join(corpo))
    return "text/html; charset=utf-8", pagina.encode("utf-8")


def png(tam=48, cor=(0x1E, 0x88, 0xE5)):
    """A solid circle on a transparent square: the placeholder logo."""
    r = tam / 2
    linhas = b"".join(b"\x00" + b"".join(bytes(cor) + (b"\xff" if (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r
                                                        else b"\x00") for x in range(tam)) for y in range(tam))

    def bloco(tipo, dados):
        return struct.pack(">I", len(dados)) + tipo + dados + struct.pack(">I", zlib.crc32(tipo + dados))
    return (b"\x89PNG\r\n\x1a\n" + bloco(b"IHDR", struct.pack(">IIBBBBB", tam, tam, 8, 6, 0, 0, 0)) +
            bloco(b"IDAT", zlib.compress(linhas)) + bloco(b"IEND", b""))


LOGO = png()
ROTAS = {"": acessar_conta, "jsonModuloConfiguracoes": json_modulos, "jsonSorteios": json_sorteios,
         "jsonSorteioPremios": json_premios, "jsonSorteioSugestoes": json_sugestoes,
         "jsonSorteioCartelas": json_cartelas, "jsonSalvarAposta": json_salvar_aposta, "jsonBolao": json_bolao,
         "jsonCotacoes": json_cotacoes, "jsonInstituicoes": json_instituicoes, "jsonExtracoes": json_extracoes,
         "jsonVerificaPin": json_verifica_pin, "jsonRelatorio": json_relatorio, "jsonAcoes": json_acoes,
         "jsonMudarSenha": json_mudar_senha, "jsonImpressao": impressao, "bilhete": bilhete,
         "logo.png": lambda p, h: ("image/png", LOGO)}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        u = urlsplit(self.path)
        p = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        corpo = self.corpo().decode("utf-8", "replace").strip()
        if corpo.startswith("{"):
            try:
                p.update({k: str(v) for k, v in json.loads(corpo).items() if v is not None})
            except (ValueError, AttributeError):
                pass
        else:
            p.update({k: v[-1] for k, v in parse_qs(corpo, keep_blank_values=True).items()})
        rota = u.path.rstrip("/").rsplit("/", 1)[-1]
        host = self.headers.get("Host") or "127.0.0.1:%d" % CFG["port"]
        with LOCK:
            try:
                r = ROTAS[rota](p, host) if rota in ROTAS else res("Rota desconhecida: " + rota)
            except Exception as e:          # a stand-in answers 200 even on its own errors
                r = res("Erro no servidor: %s" % e)
        tipo, dados = r if isinstance(r, tuple) else \
            ("application/json; charset=utf-8", json.dumps(r, ensure_ascii=False).encode("utf-8"))
        self.send_response(200)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(dados)))
        self.end_headers()
        self.wfile.write(dados)

    do_POST = do_GET

    def corpo(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            dados = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    self.rfile.readline()
                    return dados
                dados += self.rfile.read(n)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def log_message(self, *args):
        pass                                # quiet: callers may not drain stderr


def main():
    ap = argparse.ArgumentParser(description="Stand-in backend for the app")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    CFG.update(data=args.data, port=args.port)
    with open(args.data, encoding="utf-8") as f:
        D.update(json.load(f))
    srv = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stub listening on 127.0.0.1:%d" % args.port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
