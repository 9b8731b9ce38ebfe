#!/usr/bin/env python3
"""STAND-IN MODEM, not a real device: a small replacement for the ZTE modem that the app manages.

It speaks the modem's goform HTTP API as the app's GoformClient2 sends it, on 127.0.0.1:PORT:
  GET  /goform/goform_get_cmd_process?isTest=false&cmd=a,b&multi_data=1   -> {"a": "...", "b": "..."}
  POST /goform/goform_set_cmd_process  goformId=LOGIN&password=H           -> {"result": "0"} + cookie stok
       (H = upper(sha256(upper(sha256(password)) + LD)), LD from cmd=LD)
  POST /goform/goform_set_cmd_process  goformId=X&AD=...&k=v...            -> {"result": "success"|"failure"}
       (AD = md5(md5(wa_inner_version + cr_version) + RD), RD from cmd=RD; needs the login cookie)
It keeps the values it is set (every k=v of a set) and answers queries from them: device info, network and
signal, neighbour cells, Wi-Fi (goformId switchWiFiModule/switchWiFiChip also set wifi_onoff_state and wifi_chip), LAN,
traffic counters (growing while it runs), and the SMS it holds and the ones sent through it
(cmd=sms_data_total; goformId SEND_SMS, DELETE_SMS, SET_MSG_READ), and CHANGE_PASSWORD (oldPassword/newPassword
as upper(sha256(password))) changes the login password; CONNECT_NETWORK/DISCONNECT_NETWORK set ppp_status. Without a session, all but the public
commands answer "" and sets answer failure, as the device does.
Test controls (not part of the device): POST /_standin/drop_sessions forgets every login;
POST /_standin/sms with number=...&content=... delivers an incoming SMS; POST /_standin/station with
mac=...&hostname=... has a Wi-Fi client join (with leave=1, the client of that mac leave).
An AT command channel listens on 127.0.0.1:AT_PORT (default PORT+1): one command a line, replies end in OK/ERROR.

Run: python3 stubs/modem_standin.py PORT [AT_PORT] [--password PW]   (login password default "admin")
"""
import hashlib
import json
import secrets
import socketserver
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PUBLIC = {"LD", "RD", "wa_inner_version", "cr_version", "loginfo", "modem_main_state"}
START = time.time()
lock = threading.Lock()
password = "admin"
password_hash = ""
sessions = set()
challenge = {"LD": "", "RD": ""}
values = {
    "wa_inner_version": "BD_STANDIN_F50V1.0.0B01", "cr_version": "CR_STANDIN_1.0", "hardware_version": "F50-HW1",
    "web_version": "WEB_STANDIN_1.0", "model_name": "STANDIN-F50", "imei": "860000000000001",
    "imsi": "460000000000001", "iccid": "89860000000000000001", "msisdn": "13800000000",
    "modem_main_state": "modem_init_complete", "sim_slot": "0",
    "network_type": "LTE", "network_provider": "STANDIN", "ppp_status": "ppp_connected",
    "signalbar": "4", "rssi": "-65", "rsrp": "-90", "rsrq": "-9", "sinr": "15", "cell_id": "1a2b3c", "lte_band": "3",
    "neighbor_cell_info": [{"pci": "101", "earfcn": "1850", "rsrp": "-101"}],
    "lte_band_lock": "", "net_select": "NETWORK_auto", "BearerPreference": "NETWORK_auto",
    "wan_ipaddr": "10.0.0.2", "ipv6_wan_ipaddr": "", "wan_apn": "internet",
    "SSID1": "STANDIN-WIFI", "AuthMode": "WPA2PSK", "WPAPSK1": "12345678", "HideSSID": "0",
    "MAX_Access_num": "10", "wifi_onoff_state": "1", "WirelessMode": "4",
    "SSID": "STANDIN-WIFI", "EncrypType": "CCMP", "Password": "MTIzNDU2Nzg=", "ApMaxStationNumber": "10",
    "ApBroadcastDisabled": "0", "ChipIndex": "chip1", "wifi_chip": "chip1", "wifiPowerLevel": "2",
    "station_list": [{"mac_addr": "02:00:00:00:00:10", "hostname": "standin-phone", "ip_addr": "192.168.0.100"}],
    "lan_ipaddr": "192.168.0.1", "lan_netmask": "255.255.255.0", "mac_address": "02:00:00:00:00:01",
    "dhcp_type": "SERVER", "dhcpEnabled": "1", "dhcpStart": "192.168.0.100", "dhcpEnd": "192.168.0.200",
    "dhcpLease_hour": "24h",
    "battery_charging": "0", "battery_vol_percent": "80",
}
sms = [{"id": "1", "number": "10086", "content": "STANDIN: welcome", "tag": "1", "date": "24,01,01,08,00,00,+8"}]
next_sms_id = 2


def traffic():
    t = int(time.time() - START)
    rx, tx = 1000000 + t * 50000, 200000 + t * 10000
    return {"realtime_rx_bytes": rx, "realtime_tx_bytes": tx, "realtime_time": t, "realtime_rx_thrpt": 50000,
            "realtime_tx_thrpt": 10000, "monthly_rx_bytes": 10 * rx, "monthly_tx_bytes": 10 * tx,
            "monthly_time": 3600 + t}


def ucs2_hex(text):
    return text.encode("utf-16-be").hex().upper()


def from_ucs2_hex(text):
    try:
        return bytes.fromhex(text).decode("utf-16-be")
    except ValueError:
        return text


def sha256(s):
    return hashlib.sha256(s.encode()).hexdigest()


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def lookup(cmd, logged_in, query):
    if cmd == "LD":
        challenge["LD"] = secrets.token_hex(16).upper()
        return challenge["LD"]
    if cmd == "RD":
        challenge["RD"] = secrets.token_hex(16)
        return challenge["RD"]
    if cmd == "loginfo":
        return "ok" if logged_in else ""
    if not logged_in and cmd not in PUBLIC:
        return ""
    if cmd in ("sms_data_total", "sms_page_data"):
        tags = query.get("tags", ["10"])[0]
        rows = [m for m in sms if tags == "10" or m["tag"] == tags]
        return [dict(m, content=ucs2_hex(m["content"])) for m in rows]
    if cmd == "sms_capacity_info":
        return {"sms_nv_total": "100", "sms_nv_rev_total": str(sum(m["tag"] in "01" for m in sms)),
                "sms_nv_send_total": str(sum(m["tag"] == "2" for m in sms))}
    t = traffic()
    if cmd in t:
        return str(t[cmd])
    return values.get(cmd, "")


def set_cmd(form, logged_in):
    global next_sms_id, password_hash
    goform_id = form.get("goformId", "")
    if not logged_in or form.get("AD") != md5(md5(values["wa_inner_version"] + values["cr_version"]) + challenge["RD"]):
        return "failure"
    challenge["RD"] = ""
    if goform_id == "LOGOUT":
        return "success"
    if goform_id in ("CONNECT_NETWORK", "DISCONNECT_NETWORK"):
        values["ppp_status"] = "ppp_connected" if goform_id == "CONNECT_NETWORK" else "ppp_disconnected"
        return "success"
    if goform_id == "CHANGE_PASSWORD":
        if form.get("oldPassword", "") != password_hash or not form.get("newPassword"):
            return "failure"
        password_hash = form["newPassword"]
        return "success"
    if goform_id == "SEND_SMS":
        number, body = form.get("Number", ""), from_ucs2_hex(form.get("MessageBody", ""))
        if not number:
            return "failure"
        sms.append({"id": str(next_sms_id), "number": number, "content": body, "tag": "2",
                    "date": time.strftime("%y,%m,%d,%H,%M,%S,+8")})
        next_sms_id += 1
        return "success"
    if goform_id in ("DELETE_SMS", "SET_MSG_READ"):
        ids = {i for i in form.get("msg_id", "").split(";") if i}
        for m in list(sms):
            if m["id"] in ids:
                if goform_id == "DELETE_SMS":
                    sms.remove(m)
                elif m["tag"] == "1":
                    m["tag"] = "0"
        return "success"
    if goform_id == "switchWiFiModule":
        values["wifi_onoff_state"] = form.get("SwitchOption", "0")
    if goform_id == "switchWiFiChip":
        values.update(wifi_onoff_state="1", wifi_chip=form.get("ChipEnum", "chip1"))
    for k, v in form.items():
        if k not in ("goformId", "isTest", "AD"):
            values[k] = v
    if goform_id == "DHCP_SETTING":  # the device reports its LAN settings under its read names
        values.update(lan_ipaddr=form.get("lanIp", values["lan_ipaddr"]), lan_netmask=form.get("lanNetmask", values["lan_netmask"]))
    return "success"


class Goform(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def session(self):
        for part in (self.headers.get("Cookie") or "").split(";"):
            name, _, val = part.strip().partition("=")
            if name == "stok" and val in sessions:
                return True
        return False

    def reply(self, obj, cookie=None, code=200):
        data = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        if cookie:
            self.send_header("Set-Cookie", "stok=%s; path=/; HttpOnly" % cookie)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/goform/goform_get_cmd_process":
            return self.reply({"error": "not found"}, code=404)
        query = parse_qs(url.query)
        cmds = [c for c in query.get("cmd", [""])[0].split(",") if c]
        with lock:
            logged_in = self.session()
            answer = {c: lookup(c, logged_in, query) for c in cmds}
        if len(cmds) == 1 and cmds[0] in ("sms_data_total", "sms_page_data"):
            answer = {"messages": answer[cmds[0]] or []}
        self.reply(answer)

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode(), keep_blank_values=True).items()}
        with lock:
            if url.path == "/_standin/drop_sessions":
                sessions.clear()
                return self.reply({"result": "success"})
            if url.path == "/_standin/sms":
                global next_sms_id
                sms.append({"id": str(next_sms_id), "number": form.get("number", ""), "content": form.get("content", ""),
                            "tag": "1", "date": time.strftime("%y,%m,%d,%H,%M,%S,+8")})
                next_sms_id += 1
                return self.reply({"result": "success"})
            if url.path == "/_standin/station":
                stations = [c for c in values["station_list"] if c["mac_addr"] != form.get("mac")]
                if not form.get("leave"):
                    stations.append({"mac_addr": form.get("mac", ""), "hostname": form.get("hostname", ""), "ip_addr": ""})
                values["station_list"] = stations
                return self.reply({"result": "success"})
            if url.path != "/goform/goform_set_cmd_process":
                return self.reply({"error": "not found"}, code=404)
            if form.get("goformId") == "LOGIN":
                expected = sha256(password_hash + challenge["LD"]).upper()
                if not challenge["LD"] or form.get("password", "").upper() != expected:
                    return self.reply({"result": "3"})
                challenge["LD"] = ""
                token = secrets.token_hex(16)
                sessions.add(token)
                return self.reply({"result": "0"}, cookie=token)
            self.reply({"result": set_cmd(form, self.session())})


def at_answer(cmd):
    c = cmd.strip().upper()
    if c == "AT":
        return []
    if c == "ATI":
        return ["Manufacturer: STANDIN", "Model: " + values["model_name"], "Revision: " + values["cr_version"]]
    if c == "AT+CGSN":
        return [values["imei"]]
    if c == "AT+CIMI":
        return [values["imsi"]]
    if c == "AT+CSQ":
        return ["+CSQ: %d,99" % max(0, min(31, (int(values["rssi"]) + 113) // 2))]
    if c == "AT+COPS?":
        return ['+COPS: 0,0,"%s",7' % values["network_provider"]]
    if c == "AT+CGEQOSRDP":
        return ["+CGEQOSRDP: 1,9,0,0,0,0,150000,50000"]
    return None


class At(socketserver.StreamRequestHandler):
    def handle(self):
        for raw in self.rfile:
            cmd = raw.decode(errors="replace").strip()
            if not cmd:
                continue
            with lock:
                lines = at_answer(cmd)
            out = (lines or []) + (["OK"] if lines is not None else ["ERROR"])
            self.wfile.write(("\r\n" + "\r\n".join(out) + "\r\n").encode())
            self.wfile.flush()


class AtServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    global password, password_hash
    args = sys.argv[1:]
    if "--password" in args:
        i = args.index("--password")
        password = args[i + 1]
        del args[i:i + 2]
    password_hash = sha256(password).upper()
    port = int(args[0])
    at_port = int(args[1]) if len(args) > 1 else port + 1
    at = AtServer(("127.0.0.1", at_port), At)
    threading.Thread(target=at.serve_forever, daemon=True).start()
    http = ThreadingHTTPServer(("127.0.0.1", port), Goform)
    http.daemon_threads = True
    print("modem stand-in: goform on 127.0.0.1:%d, AT on 127.0.0.1:%d" % (port, at_port), flush=True)
    try:
        http.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
