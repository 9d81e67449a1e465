#!/usr/bin/env python3
"""Stand-in for the IPTV panel's player API (GET /player_api.php), so the app can log in here.

    python3 stubs/panel_server.py --port 8080 --accounts stubs/accounts.json

Serves on 127.0.0.1. Every answer comes from the accounts file, the request and the clock:
a matching username and password gets that account's user_info with auth 1 and the server_info,
anything else gets auth 0, and any other path 404.
"""
import argparse
import json
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

USER_FIELDS = ("username", "password", "status", "exp_date", "is_trial",
               "active_cons", "created_at", "max_connections")


def answer(accounts, query, host, port):
    user = query.get("username", [""])[0]
    password = query.get("password", [""])[0]
    account = next((a for a in accounts
                    if user and a["username"] == user and a["password"] == password), None)
    if account is None:
        return {"user_info": {"auth": 0}}
    now = time.time()
    return {
        "user_info": dict(auth=1, **{k: account[k] for k in USER_FIELDS}),
        "server_info": {
            "url": urlsplit("//" + host).hostname,
            "port": str(port),
            "https_port": "",
            "server_protocol": "http",
            "rtmp_port": "",
            "timezone": time.strftime("%Z", time.localtime(now)),
            "timestamp_now": int(now),
            "time_now": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(now)),
        },
    }


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--accounts", default="stubs/accounts.json")
    args = parser.parse_args()
    with open(args.accounts, encoding="utf-8") as f:
        accounts = json.load(f)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            parts = urlsplit(self.path)
            if parts.path != "/player_api.php":
                self.send_error(404)
                return
            host = self.headers.get("Host") or "127.0.0.1"
            body = json.dumps(answer(accounts, parse_qs(parts.query), host, args.port)).encode()
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    print(f"panel stand-in on http://127.0.0.1:{args.port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
