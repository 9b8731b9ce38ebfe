#!/usr/bin/env python3
"""Stand-in for the app's outside HTTP APIs (not rebuilt here), answering from what it is asked.

  GET /v1/forecast?latitude=&longitude=&temperature_unit=   weather API: current weather and today's range
                                                            (temperature falls with distance from the equator)
  GET /v1/search?name=                                      geocoding API: the places of a small table whose
                                                            name contains the asked name
  GET /poetry/one                                           poetry API: the next line of a small table
  GET /geoip, /v1/info, /geo   [?ip=]                       geo-IP APIs: the country of the caller's address (or
                                                            ip=) from a small table of networks, as JSON
                                                            (country_code, countryCode) or as text lines

Python 3, standard library only: python3 stubs/outside_apis_standin.py PORT [--down PATH ...]
(each --down PATH answers 503, as an API that is out of service)
"""
import ipaddress
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PLACES = [
    ("Beijing", 39.9075, 116.39723, "China", "Beijing", "Asia/Shanghai"),
    ("Shanghai", 31.22222, 121.45806, "China", "Shanghai", "Asia/Shanghai"),
    ("Shenzhen", 22.54554, 114.0683, "China", "Guangdong", "Asia/Shanghai"),
    ("Oslo", 59.91273, 10.74609, "Norway", "Oslo", "Europe/Oslo"),
]


def forecast(q):
    lat, lon = float(q["latitude"][0]), float(q["longitude"][0])
    celsius = round(30 - abs(lat) * 0.5, 1)
    conv = (lambda c: round(c * 9 / 5 + 32, 1)) if q.get("temperature_unit", ["celsius"])[0] == "fahrenheit" else (lambda c: c)
    day = time.strftime("%Y-%m-%d")
    return {
        "latitude": lat, "longitude": lon,
        "current": {"temperature_2m": conv(celsius), "apparent_temperature": conv(celsius - 1),
                    "relative_humidity_2m": int(40 + abs(lon) % 50), "weather_code": int(abs(lat + lon)) % 4,
                    "wind_speed_10m": round(abs(lon) % 20, 1)},
        "daily": {"temperature_2m_max": [conv(celsius + 4)], "temperature_2m_min": [conv(celsius - 5)],
                  "sunrise": [day + "T06:00"], "sunset": [day + "T18:30"]},
    }


def search(q):
    name = q.get("name", [""])[0].lower()
    return {"results": [dict(zip(("name", "latitude", "longitude", "country", "admin1", "timezone"), p))
                        for p in PLACES if name and name in p[0].lower()]}


POEMS = [
    ("床前明月光，疑是地上霜。", "静夜思", "李白"),
    ("春眠不觉晓，处处闻啼鸟。", "春晓", "孟浩然"),
    ("白日依山尽，黄河入海流。", "登鹳雀楼", "王之涣"),
]
served = [0]


def poem(q):
    content, origin, author = POEMS[served[0] % len(POEMS)]
    served[0] += 1
    return {"content": content, "origin": origin, "author": author}


# (network, country code, country name, region); this machine's own calls come from the loopback.
NETWORKS = [
    ("127.0.0.0/8", "CN", "中国", "广东 深圳"),
    ("1.0.1.0/24", "CN", "中国", "福建 福州"),
    ("8.8.8.0/24", "US", "美国", "加利福尼亚"),
    ("203.0.113.0/24", "JP", "日本", "东京"),
]


def locate(handler, q):
    ip = q.get("ip", [handler.client_address[0]])[0]
    addr = ipaddress.ip_address(ip)
    for net, code, name, region in NETWORKS:
        if addr in ipaddress.ip_network(net):
            return ip, code, name, region
    return ip, None, None, None


def ipsb(handler, q):
    ip, code, _, _ = locate(handler, q)
    return {"ip": ip, "country_code": code} if code else {"ip": ip}


def ippure(handler, q):
    ip, code, _, _ = locate(handler, q)
    return {"ip": ip, "countryCode": code}


def ping0(handler, q):
    ip, code, name, region = locate(handler, q)
    return "%s\n%s\n" % (ip, "%s %s" % (name, region) if code else "未知")


ROUTES = {"/v1/forecast": forecast, "/v1/search": search, "/poetry/one": poem}
GEO_ROUTES = {"/geoip": ipsb, "/v1/info": ippure, "/geo": ping0}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        url = urlparse(self.path)
        route = ROUTES.get(url.path)
        geo = GEO_ROUTES.get(url.path)
        if url.path in DOWN:
            route = geo = None
        status, body = (200, route(parse_qs(url.query))) if route else (200, geo(self, parse_qs(url.query))) if geo else (503, {"error": "out of service"}) if url.path in DOWN else (404, {"error": "not found"})
        text = isinstance(body, str)
        data = (body if text else json.dumps(body, ensure_ascii=False)).encode()
        self.send_response(status)
        self.send_header("Content-Type", "text/plain; charset=utf-8" if text else "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


DOWN = set(sys.argv[i + 1] for i, a in enumerate(sys.argv) if a == "--down")

if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
