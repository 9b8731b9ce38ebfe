#!/usr/bin/env python3
"""Stand-in for ttyd (the web terminal server the app starts; Debian here does not package it).

Takes ttyd's command line as the app gives it (-W -p PORT -i ADDRESS --max-clients N COMMAND ARGS...), answers
the WebSocket /ws with subprotocol "tty" and speaks ttyd's protocol: the client's first message is JSON
({"AuthToken", "columns", "rows"}), then "0"+input and "1"+{"columns","rows"}; the server sends "0"+output.
Each connection runs COMMAND in a pseudo-terminal (/bin/sh when COMMAND does not exist here).
Python 3, standard library only.
"""
import base64
import hashlib
import json
import os
import pty
import select
import socket
import struct
import sys
import threading


def parse(argv):
    port, addr, cmd, i = 7681, "127.0.0.1", [], 0
    while i < len(argv):
        a = argv[i]
        if a in ("-p", "--port"):
            port = int(argv[i + 1]); i += 2
        elif a in ("-i", "--interface"):
            addr = argv[i + 1]; i += 2
        elif a in ("-m", "--max-clients"):
            i += 2
        elif a.startswith("-") and not cmd:
            i += 1
        else:
            cmd = argv[i:]; break
    if not cmd or not os.path.exists(cmd[0]):
        cmd = ["/bin/sh"] + cmd[1:]
    return port, addr, cmd


def recv_frame(sock):
    head = sock.recv(2, socket.MSG_WAITALL)
    if len(head) < 2:
        return None, None
    op, n = head[0] & 0x0F, head[1] & 0x7F
    if n == 126:
        n = struct.unpack(">H", sock.recv(2, socket.MSG_WAITALL))[0]
    elif n == 127:
        n = struct.unpack(">Q", sock.recv(8, socket.MSG_WAITALL))[0]
    mask = sock.recv(4, socket.MSG_WAITALL) if head[1] & 0x80 else b"\0\0\0\0"
    data = sock.recv(n, socket.MSG_WAITALL) if n else b""
    return op, bytes(b ^ mask[i % 4] for i, b in enumerate(data))


def send_frame(sock, data, op=2):
    n = len(data)
    head = bytes([0x80 | op]) + (bytes([n]) if n < 126 else bytes([126]) + struct.pack(">H", n) if n < 65536 else bytes([127]) + struct.pack(">Q", n))
    sock.sendall(head + data)


def serve(conn, cmd):
    req = b""
    while b"\r\n\r\n" not in req:
        chunk = conn.recv(4096)
        if not chunk:
            return
        req += chunk
    headers = dict(l.split(": ", 1) for l in req.decode().split("\r\n")[1:] if ": " in l)
    key = {k.lower(): v for k, v in headers.items()}.get("sec-websocket-key", "")
    accept = base64.b64encode(hashlib.sha1((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").encode()).digest()).decode()
    conn.sendall(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                  "Sec-WebSocket-Accept: %s\r\nSec-WebSocket-Protocol: tty\r\n\r\n" % accept).encode())
    op, first = recv_frame(conn)
    if op is None or op == 8:
        return
    pid, fd = pty.fork()
    if pid == 0:
        os.execvp(cmd[0], cmd)

    def pump():
        try:
            while True:
                data = os.read(fd, 4096)
                if not data:
                    break
                send_frame(conn, b"0" + data)
        except OSError:
            pass
        try:
            send_frame(conn, b"", 8)
        except OSError:
            pass

    threading.Thread(target=pump, daemon=True).start()
    try:
        while True:
            op, data = recv_frame(conn)
            if op is None or op == 8:
                break
            if data[:1] == b"0":
                os.write(fd, data[1:])
    finally:
        try:
            os.kill(pid, 9)
        except OSError:
            pass
        conn.close()


def main():
    port, addr, cmd = parse(sys.argv[1:])
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind((addr, port))
    srv.listen(8)
    print("ttyd stand-in on %s:%d running %s" % (addr, port, cmd), flush=True)
    while True:
        conn, _ = srv.accept()
        threading.Thread(target=serve, args=(conn, cmd), daemon=True).start()


if __name__ == "__main__":
    main()
