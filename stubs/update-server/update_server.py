#!/usr/bin/env python3
"""STAND-IN for the app's update server (https://updates.example), which cannot be had. It is not the real
server: it only serves the files of a folder over HTTPS, so that the in-app updater can run end to end here.

  <dir>/app-update/manifest.json   the manifest that UpdateManager.checkForUpdates asks for
  <dir>/<any other file>           e.g. the package that the manifest's standaloneApkUrl names

At start it makes, once, in <dir>.tls: a self-signed certificate for updates.example (openssl), a JVM trust store
holding it (truststore.p12, password changeit, made with the JDK's keytool) and a hosts file mapping
updates.example and localhost to 127.0.0.1; point the JVM at them with -Djavax.net.ssl.trustStore and
-Djdk.net.hosts.file (README). With --package FILE it first copies FILE into <dir> and writes a manifest
offering it as version --version-code/--version-name with its SHA-256.
"""
import argparse
import functools
import hashlib
import http.server
import json
import os
import shutil
import ssl
import subprocess

args = argparse.ArgumentParser(description=__doc__.split("\n")[0])
args.add_argument("--dir", default="update-root", help="folder to serve (default update-root)")
args.add_argument("--port", type=int, default=443, help="the app's URL has no port, so 443 (default)")
args.add_argument("--package", help="a package to offer; writes the manifest")
args.add_argument("--version-code", type=int, default=52)
args.add_argument("--version-name", default="1.10.52")
a = args.parse_args()

root = os.path.abspath(a.dir)
tls = root + ".tls"
os.makedirs(root, exist_ok=True)
os.makedirs(tls, exist_ok=True)
cert, key, trust = (os.path.join(tls, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
if not os.path.exists(cert):
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "365",
                    "-subj", "/CN=updates.example", "-addext", "subjectAltName=DNS:updates.example",
                    "-keyout", key, "-out", cert], check=True)
if not os.path.exists(trust):
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "updates", "-file", cert, "-keystore", trust,
                    "-storetype", "PKCS12", "-storepass", "changeit"], check=True)
with open(os.path.join(tls, "hosts"), "w") as f:
    f.write("127.0.0.1 localhost\n127.0.0.1 updates.example\n")

if a.package:
    name = os.path.basename(a.package)
    shutil.copyfile(a.package, os.path.join(root, name))
    with open(a.package, "rb") as f:
        sha = hashlib.sha256(f.read()).hexdigest()
    os.makedirs(os.path.join(root, "app-update"), exist_ok=True)
    with open(os.path.join(root, "app-update", "manifest.json"), "w") as f:
        json.dump({"enabled": True, "latestVersionCode": a.version_code, "versionName": a.version_name,
                   "required": False, "remindAfterDays": 7, "title": "New update available",
                   "message": "Stand-in update " + a.version_name,
                   "standaloneApkUrl": "https://updates.example/" + name, "sha256": sha}, f, indent=2)

context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(cert, key)
server = http.server.ThreadingHTTPServer(
    ("127.0.0.1", a.port), functools.partial(http.server.SimpleHTTPRequestHandler, directory=root))
server.socket = context.wrap_socket(server.socket, server_side=True)
print("update stand-in: https://updates.example:%d/ serves %s" % (a.port, root), flush=True)
print("JVM options: -Djdk.net.hosts.file=%s -Djavax.net.ssl.trustStore=%s -Djavax.net.ssl.trustStorePassword=changeit"
      % (os.path.join(tls, "hosts"), trust), flush=True)
server.serve_forever()
