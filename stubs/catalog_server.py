#!/usr/bin/env python3
# Stand-in for the maker's catalogue server, which can't be had here: serves the "more
# divinations" catalogue (apps.json) and its icon files from stubs/catalog over HTTP on this
# machine. The app's serverUrl string points at it.
# Usage: python3 stubs/catalog_server.py [port]   (default 8765, the port serverUrl names)
import functools
import http.server
import os
import sys

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalog")
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=root)
http.server.ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
