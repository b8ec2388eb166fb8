#!/usr/bin/env python3
# Stand-in for the licence server, written from the mod's caller (SupabaseLicenseClient); not the
# server's code. It answers the three RPCs under /rest/v1/rpc/ and refuses every key, always.
# Start: python3 stubs/license_server.py [PORT]  (no port or 0: a free one). It prints its URL, for
# SYDETOR_SUPABASE_URL, with a SYDETOR_SUPABASE_KEY that starts sb_publishable_, and logs each
# request on standard error.
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

RPCS = {"activate_license", "check_license", "deactivate_device"}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        prefix, _, rpc = self.path.rpartition("/")
        if prefix != "/rest/v1/rpc" or rpc not in RPCS:
            return self.answer(404, {"message": "no such function"})
        if not (self.headers.get("apikey") or "").startswith("sb_publishable_"):
            return self.answer(401, {"message": "no publishable key"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"null")
        except ValueError:
            body = None
        if not isinstance(body, dict) or not isinstance(body.get("p_key"), str) or not body.get("p_device"):
            return self.answer(400, {"message": "p_key and p_device are required"})
        # No key is known here, so none is valid.
        self.answer(200, {"ok": False, "code": "invalid_key", "max_devices": 0})

    def answer(self, status, doc):
        data = json.dumps(doc).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
