#!/usr/bin/env python3
"""Stand-in for a speed-test server (an outside HTTP service, not rebuilt here).

  GET  /download?bytes=N   -> N zero bytes (a Range header "bytes=a-b" gives 206 with Content-Range)
  POST /upload             -> reads the body and answers {"bytes": n}

Python 3, standard library only: python3 stubs/speedtest_standin.py PORT
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CHUNK = b"\0" * 65536


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/download":
            return self.answer(404, b"not found")
        total = int(parse_qs(url.query).get("bytes", ["0"])[0])
        start, end, status = 0, total - 1, 200
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes=") and total > 0:
            a, _, b = rng[6:].partition("-")
            start, end, status = int(a or 0), min(int(b) if b else total - 1, total - 1), 206
        length = max(end - start + 1, 0)
        self.send_response(status)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(length))
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, total))
        self.end_headers()
        while length > 0:
            n = min(length, len(CHUNK))
            self.wfile.write(CHUNK[:n])
            length -= n

    def do_POST(self):
        if urlparse(self.path).path != "/upload":
            return self.answer(404, b"not found")
        left, got = int(self.headers.get("Content-Length", "0")), 0
        while left > 0:
            data = self.rfile.read(min(left, 65536))
            if not data:
                break
            got += len(data)
            left -= len(data)
        self.answer(200, json.dumps({"bytes": got}).encode())

    def answer(self, status, body):
        self.send_response(status)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
