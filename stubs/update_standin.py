#!/usr/bin/env python3
"""Stand-in for the app's update server and its download mirror (an outside HTTP service, not rebuilt here).

GET /manifest.json answers the update manifest: {"backend": {version, changelog, apk_url, sha256, apk_size},
"frontend": {version, versionCode, changelog, apk_url, sha256, apk_size}}; /app.apk is the APK (a zip holding an
AndroidManifest.xml) and /web.zip the web front end's archive (index.html and version.json), both made at start.
GET /sponsors.json answers a sponsor list (next to the manifest, where the app looks for it).
GET /mirror/<url> serves the path of <url> from here, as a download mirror that prefixes URLs would.
Python 3, standard library only:
    python3 stubs/update_standin.py PORT [--backend-version V] [--web-version V]
"""
import hashlib
import http.server
import io
import json
import sys
import urllib.parse
import zipfile


def zip_bytes(files):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        for name, text in files.items():
            z.writestr(name, text)
    return buf.getvalue()


def main():
    args = sys.argv[1:]
    port = int(args[0])
    backend = args[args.index("--backend-version") + 1] if "--backend-version" in args else "0.2.0"
    web = args[args.index("--web-version") + 1] if "--web-version" in args else "2.0.0"
    base = "http://127.0.0.1:%d" % port
    files = {
        "/app.apk": zip_bytes({"AndroidManifest.xml": "<manifest package=\"com.garmevel\"/>", "classes.dex": "dex\n"}),
        "/web.zip": zip_bytes({"index.html": "<!DOCTYPE html><title>web %s</title><p>web front end %s</p>\n" % (web, web),
                               "version.json": json.dumps({"version": web})}),
    }

    def entry(path, version, extra):
        body = files[path]
        return dict(version=version, apk_url=base + path, sha256=hashlib.sha256(body).hexdigest(), apk_size=len(body), **extra)

    manifest = json.dumps({
        "backend": entry("/app.apk", backend, {"changelog": "backend %s" % backend}),
        "frontend": entry("/web.zip", web, {"versionCode": int(web.split(".")[0]), "changelog": "web %s" % web}),
    }).encode()
    files["/manifest.json"] = manifest
    files["/sponsors.json"] = json.dumps({"version": 1, "updatedAt": "2026-12-01", "sponsors": [
        {"name": "Alice", "at": "2026-11"}, {"anonymous": True, "at": "2026-12-01"}]}).encode()

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_GET(self):
            path = self.path
            if path.startswith("/mirror/"):
                path = urllib.parse.urlsplit(urllib.parse.unquote(path[len("/mirror/"):])).path
            body = files.get(path.split("?")[0])
            if body is None:
                self.send_error(404)
                return
            self.send_response(200)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, *a):
            pass

    http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()


if __name__ == "__main__":
    main()
