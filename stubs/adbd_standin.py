#!/usr/bin/env python3
"""STAND-IN ADBD, not a real device: the device's adb daemon on TCP, as far as `adb connect` needs it.

It answers the adb server's CNXN with the device's own CNXN (no AUTH), so `adb connect localhost:PORT`
reports "connected" and `adb -s localhost:PORT get-state` answers "device" while it runs; it refuses
every stream the server opens (CLSE), so it runs no shell command. Stopping it drops the channel.

Run: python3 stubs/adbd_standin.py PORT   (the app's channel is localhost:5555)
"""
import socket
import struct
import sys
import threading

CNXN, OPEN, CLSE = 0x4E584E43, 0x4E45504F, 0x45534C43
VERSION, MAX_DATA = 0x01000001, 256 * 1024
BANNER = b"device::ro.product.name=standin;ro.product.model=standin;ro.product.device=standin;features=cmd"


def message(command, arg0, arg1, data=b""):
    return struct.pack("<6I", command, arg0, arg1, len(data), sum(data) & 0xFFFFFFFF, command ^ 0xFFFFFFFF) + data


def read_exact(conn, n):
    buf = b""
    while len(buf) < n:
        chunk = conn.recv(n - len(buf))
        if not chunk:
            raise ConnectionError("closed")
        buf += chunk
    return buf


def serve(conn):
    with conn:
        try:
            while True:
                command, arg0, arg1, length, _, _ = struct.unpack("<6I", read_exact(conn, 24))
                read_exact(conn, length)
                if command == CNXN:
                    conn.sendall(message(CNXN, VERSION, MAX_DATA, BANNER))
                elif command == OPEN:
                    conn.sendall(message(CLSE, 0, arg0))
        except (ConnectionError, OSError):
            pass


def main():
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", int(sys.argv[1])))
    server.listen(4)
    while True:
        conn, _ = server.accept()
        threading.Thread(target=serve, args=(conn,), daemon=True).start()


if __name__ == "__main__":
    main()
