#!/usr/bin/env python3
"""Stand-in for the split service that nj.split.url names, a server of its own that can't be had here.

It answers the POST that AutoSplitRunner.getSplitData sends (JSON DeviceId, StartTime, EndTime,
jobWidth, Interval; times "yyyy-MM-dd HH:mm:ss") by cutting [StartTime, EndTime] into consecutive
pieces of Interval minutes, the last one shorter, numbered from 1.
"""
import json
import sys
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, HTTPServer

FORMAT = "%Y-%m-%d %H:%M:%S"


def split(request):
    start = datetime.strptime(request["StartTime"], FORMAT)
    end = datetime.strptime(request["EndTime"], FORMAT)
    step = timedelta(minutes=int(request["Interval"]))
    infos = []
    while start < end:
        piece_end = min(start + step, end)
        infos.append({"Id": len(infos) + 1, "StartTime": start.strftime(FORMAT), "EndTime": piece_end.strftime(FORMAT)})
        start = piece_end
    return {"DeviceId": request["DeviceId"], "WorkInfoCount": len(infos), "WorkInfos": infos}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            body = json.dumps(split(json.loads(self.rfile.read(int(self.headers["Content-Length"]))))).encode()
            self.send_response(200)
        except (KeyError, ValueError, TypeError) as e:
            body = json.dumps({"error": str(e)}).encode()
            self.send_response(400)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8090), Handler).serve_forever()
