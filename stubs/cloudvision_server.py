#!/usr/bin/env python3
"""Stand-in for Google Cloud Vision's server, which can't be had here.

POST /v1/images:annotate reads each request's base64 image with Debian's tesseract (English) and
answers its text as the first textAnnotations description, as Cloud Vision does; an image without
text gets an empty response. Listens on 127.0.0.1.
Usage: python3 stubs/cloudvision_server.py [PORT]   (default 8088)
"""
import base64
import json
import subprocess
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.split("?")[0] != "/v1/images:annotate":
            self.send_error(404)
            return
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        responses = []
        for request in body.get("requests", []):
            with tempfile.NamedTemporaryFile(suffix=".jpg") as image:
                content = request["image"]["content"]  # the client sends it URL-safe, unpadded
                image.write(base64.urlsafe_b64decode(content + "=" * (-len(content) % 4)))
                image.flush()
                text = subprocess.run(["tesseract", image.name, "stdout", "-l", "eng"],
                                      capture_output=True, text=True).stdout
            responses.append({"textAnnotations": [{"description": text}]} if text.strip() else {})
        answer = json.dumps({"responses": responses}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8088), Handler).serve_forever()
